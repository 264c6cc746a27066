/*
 * Holds one operand condition, which getOperand returns as given.
 */
package DraviNo;

class NotCondition implements Condition {

  private final Condition operand;

  NotCondition(Condition operand) {
    this.operand = operand;
  }

  Condition getOperand() {
    return operand;
  }
}
