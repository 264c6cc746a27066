package DraviNo;

/** One ORDER BY item: a column name and a direction. */
public class SortOrder {

  /**
   * The name as given; no case folding happens here.
   */
  private final String columnName;
  private final SortDirection direction;

  public SortOrder(String columnName, SortDirection direction) {
    this.columnName = columnName;
    this.direction = direction;
  }

  public String getColumnName() {
    return columnName;
  }

  public SortDirection getDirection() {
    return direction;
  }
}
