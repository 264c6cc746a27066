package DraviNo;

/** A table or schema a column belongs to. */
class TableRef {

  private final String schema;
  private final String name;
  /**
   * True for a table, false for a schema. StatementNode passes false with the schema as the name.
   */
  private final boolean table;

  TableRef(String schema, String name, boolean table) {
    this.schema = schema;
    this.name = name;
    this.table = table;
  }

  String getName() {
    return name;
  }

  String getSchema() {
    return schema;
  }

  boolean isTable() {
    return table;
  }
}
