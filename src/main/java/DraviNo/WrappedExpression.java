/*
 * Adds no state or behavior to UnaryExpression; the constructor only forwards the operand.
 */
package DraviNo;

/** A bracketed expression. */
class WrappedExpression extends UnaryExpression {

  WrappedExpression(Expression operand) {
    super(operand);
  }
}
