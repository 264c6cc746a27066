package DraviNo;

/** A FROM source: a subquery or table, with its join and the join's element group. */
class TableSource {

  private final QueryBlock query;
  private final JoinSpec join;
  private final ElementList elementGroup;

  /**
   * All three are stored as given, and nothing here checks for null.
   */
  TableSource(QueryBlock query, JoinSpec join, ElementList elementGroup) {
    this.query = query;
    this.join = join;
    this.elementGroup = elementGroup;
  }

  QueryBlock getQuery() {
    return query;
  }

  JoinSpec getJoin() {
    return join;
  }

  ElementList getElementGroup() {
    return elementGroup;
  }
}
