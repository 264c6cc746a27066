package DraviNo;

/** A column reference. */
class ColumnExpression implements Expression {

  private final String name;

  ColumnExpression(String name) {
    this.name = name;
  }

  String getName() {
    return name;
  }

  @Override
  public Expression getOperand() {
    return null;
  }
}
