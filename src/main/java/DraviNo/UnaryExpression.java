package DraviNo;

/** An operator applied to one expression. */
class UnaryExpression implements Expression {

  /**
   * Set once by the constructor and stored as given, null included.
   */
  private final Expression operand;

  UnaryExpression(Expression operand) {
    this.operand = operand;
  }

  @Override
  public Expression getOperand() {
    return operand;
  }
}
