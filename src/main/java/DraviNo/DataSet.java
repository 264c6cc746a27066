package DraviNo;

/** The columns of a set of rows; a record column has one description per field. */
class DataSet {

  private final ColumnInfo[][] columns;

  DataSet(ColumnInfo[]... columns) {
    this.columns = columns;
  }

  /** A negative index counts from the end; the field is ignored for a column with one field. */
  ColumnInfo getColumnInfo(int index, int field) {
    // -1 is the last column: with 5 columns it reads columns[4].
    ColumnInfo[] column = columns[index < 0 ? columns.length + index : index];
    // A column with a single description answers for any field.
    return column.length == 1 ? column[0] : column[field];
  }
}
