package DraviNo;

/** The query model's scopes and its column derived from a query's result. */
final class QueryModel {

  static final class Scope {

    /** The clause a column appears in. */
    enum Kind {
      SELECT, WHERE, GROUP_BY, HAVING, ORDER_BY
    }
  }

  static class DerivedColumn extends AbstractColumn {

    DerivedColumn(ExpressionNode owner, ExpressionNode group, String name, TableRef meta,
        String displayName, String label, ResultNode parent) {
      super(owner, group, name, meta, displayName, label, parent);
    }

    @Override
    protected AbstractColumn createCopy() {
      // The copy shares owner, group, metadata and parent with this column; only the column object
      // is new.
      return new DerivedColumn(getOwner(), getGroup(), getName(), getMetadata(), getDisplayName(),
          getLabel(), getParent());
    }
  }
}
