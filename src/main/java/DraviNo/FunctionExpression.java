/*
 * A call expression holding its argument elements in order, unmodifiable through List.of; it has
 * no single operand, so getOperand returns null.
 */
package DraviNo;

import java.util.List;

/** A function call with its arguments. */
class FunctionExpression implements Expression {

  private final List<SqlElement> arguments;

  FunctionExpression(SqlElement... arguments) {
    this.arguments = List.of(arguments);
  }

  Iterable<SqlElement> getArguments() {
    return arguments;
  }

  @Override
  public Expression getOperand() {
    return null;
  }
}
