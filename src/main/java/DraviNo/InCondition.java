package DraviNo;

/** element IN (condition), where the condition is a value list or a subquery. */
class InCondition implements Condition {

  private final Condition condition;
  private final ExpressionElement element;

  InCondition(Condition condition, ExpressionElement element) {
    // The condition is the value list or subquery; the element is the tested expression.
    this.condition = condition;
    this.element = element;
  }

  Condition getCondition() {
    return condition;
  }

  ExpressionElement getElement() {
    return element;
  }
}
