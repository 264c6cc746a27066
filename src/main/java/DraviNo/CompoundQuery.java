package DraviNo;

/** Two queries joined by UNION, INTERSECT or EXCEPT. */
class CompoundQuery implements QueryBlock {

  private final QueryBlock left;
  private final QueryBlock right;

  /**
   * Only the two operands are kept here; the operation that joins them is not stored in this
   * class.
   */
  CompoundQuery(QueryBlock left, QueryBlock right) {
    this.left = left;
    this.right = right;
  }

  QueryBlock getLeft() {
    return left;
  }

  QueryBlock getRight() {
    return right;
  }
}
