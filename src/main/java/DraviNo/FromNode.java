package DraviNo;

/** The FROM of a statement: the schema (or table) it names. */
class FromNode {

  private final TableRef table;

  FromNode(TableRef table) {
    // The table reference is kept as given, without checks.
    this.table = table;
  }

  TableRef getTable() {
    return table;
  }
}
