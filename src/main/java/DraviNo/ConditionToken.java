package DraviNo;

/** One side of a condition handed to a query builder: a column with its name, or literal values. */
class ConditionToken {

  final ColumnInfo column;
  final String text;
  final String[] values;

  /**
   * The values array is kept as passed, not copied.
   */
  ConditionToken(ColumnInfo column, String text, String[] values) {
    this.column = column;
    this.text = text;
    this.values = values;
  }
}
