/*
 * Holds a query parameter's name and its text value, which it gives as a VARCHAR string literal.
 */
package DraviNo;

import java.sql.Types;

/** A named query parameter; its value is text. */
class ParameterNode implements ExpressionNode {

  private final String name;
  private final String value;

  ParameterNode(String name, String value) {
    this.name = name;
    this.value = value;
  }

  String getName() {
    return name;
  }

  Object getValue() {
    return value;
  }

  @Override
  public Literal getLiteral() {
    // Each call makes a new literal from the same value.
    return new Literal(LiteralType.STRING, value, Types.VARCHAR);
  }
}
