package DraviNo;

/** An item of a SELECT list: a name ("*" for all columns) and an alias. */
public class QueryColumn {

  private final String name;
  private final String alias;

  /**
   * Both are kept as given; nothing here checks them.
   */
  public QueryColumn(String name, String alias) {
    this.name = name;
    this.alias = alias;
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }
}
