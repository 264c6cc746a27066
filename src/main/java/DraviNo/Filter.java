package DraviNo;

/**
 * One condition of a WHERE clause: a column, an operator and the literal values as text (one for a
 * comparison, the list for IN, none for IS NULL).
 */
public class Filter {

  private final String column;
  private final FilterOperator operator;
  private final String[] values;

  /**
   * The array is kept as passed, not copied; an empty one suits IS NULL.
   */
  public Filter(String column, FilterOperator operator, String... values) {
    this.column = column;
    this.operator = operator;
    this.values = values;
  }

  public String getColumn() {
    return column;
  }

  public FilterOperator getOperator() {
    return operator;
  }

  /** The first value, or null when there is none. */
  public String getValue() {
    // Callers of IN should read getValues, since this gives only the first.
    return values.length == 0 ? null : values[0];
  }

  public String[] getValues() {
    return values;
  }
}
