package DraviNo;

/** A parameter of a request: its name, value, the operator it came with, and its URL form if any. */
class QueryParameter {

  private final String name;
  private final String value;
  private final FilterOperator operator;
  private final NameValuePair pair;

  /**
   * Nothing here checks the arguments; pair may be null when the parameter has no URL form.
   */
  QueryParameter(String name, String value, FilterOperator operator, NameValuePair pair) {
    this.name = name;
    this.value = value;
    this.operator = operator;
    this.pair = pair;
  }

  String getName() {
    return name;
  }

  String getValue() {
    return value;
  }
}
