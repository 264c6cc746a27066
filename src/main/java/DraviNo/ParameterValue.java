package DraviNo;

/** A parameter bound for one evaluation: name, value, label and java.sql.Types code. */
class ParameterValue {

  private final String name;
  private final Object value;
  private final String label;
  private final int type;

  /**
   * type is a java.sql.Types code; nothing here checks it against the value.
   */
  ParameterValue(String name, Object value, String label, int type) {
    this.name = name;
    this.value = value;
    this.label = label;
    this.type = type;
  }

  String getName() {
    return name;
  }

  Object getValue() {
    return value;
  }

  String getLabel() {
    return label;
  }

  int getType() {
    return type;
  }
}
