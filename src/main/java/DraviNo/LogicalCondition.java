package DraviNo;

/** Two conditions joined by AND or OR. */
class LogicalCondition implements Condition {

  private final Condition left;
  private final Condition right;

  /**
   * Left and right keep their written order.
   */
  LogicalCondition(Condition left, Condition right) {
    this.left = left;
    this.right = right;
  }

  Condition getLeft() {
    return left;
  }

  Condition getRight() {
    return right;
  }
}
