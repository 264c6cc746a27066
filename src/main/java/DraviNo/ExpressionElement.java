package DraviNo;

/** An element that holds one expression. */
class ExpressionElement implements SqlElement {

  private final Expression expression;

  ExpressionElement(Expression expression) {
    // The expression is kept as given; null is not rejected.
    this.expression = expression;
  }

  Expression getExpression() {
    return expression;
  }
}
