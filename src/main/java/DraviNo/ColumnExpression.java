package DraviNo;

/** A column reference. */
class ColumnExpression implements Expression {

  @Override
  public Expression getOperand() {
    // A column reference has no operand, so this always returns null.
    return null;
  }
}
