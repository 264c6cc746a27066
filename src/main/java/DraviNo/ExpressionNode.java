package DraviNo;

/** An expression of the query model that a column can be grouped by. */
interface ExpressionNode {

  /**
   * A literal node returns itself, as Literal does.
   */
  Literal getLiteral();
}
