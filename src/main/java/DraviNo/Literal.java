package DraviNo;

import java.time.LocalDateTime;

/** A literal of a query: its kind, its raw value and its java.sql.Types code. */
class Literal implements ExpressionNode {

  private final LiteralType literalType;
  private final Object raw;
  private final int type;

  Literal(LiteralType literalType, Object raw, int type) {
    this.literalType = literalType;
    this.raw = raw;
    this.type = type;
  }

  @Override
  public Literal getLiteral() {
    return this;
  }

  LiteralType getLiteralType() {
    return literalType;
  }

  Object getRaw() {
    return raw;
  }

  int getType() {
    return type;
  }

  String getString(String def) {
    return raw == null ? def : raw.toString();
  }

  boolean getBoolean(boolean def) {
    // Text other than "true" in any case, such as "yes", gives false.
    return raw == null ? def : raw instanceof Boolean ? (Boolean) raw : Boolean.parseBoolean(raw.toString().trim());
  }

  Double getNumber(Double def) {
    // Non-numeric text throws NumberFormatException; "1e3" gives 1000.0.
    return raw == null ? def : raw instanceof Number ? ((Number) raw).doubleValue() : Double.valueOf(raw.toString().trim());
  }

  /** Text is read as an ISO date-time, with a space or a 'T' between date and time. */
  DateTimeValue getDateTime(DateTimeValue def) {
    // A date alone, with no time, throws DateTimeParseException.
    return raw == null ? def : raw instanceof DateTimeValue ? (DateTimeValue) raw
        : new DateTimeValue(LocalDateTime.parse(raw.toString().trim().replace(' ', 'T')));
  }
}
