package DraviNo;

/** Operation names and operator support of the query builders. */
class QueryUtil {

  static final int SELECT = 0;

  private static final String[] OPERATION_NAMES = {"SELECT", "INSERT", "UPDATE", "DELETE"};

  static String getOperationName(int operationType) {
    // Only codes 0 to 3 are valid; any other code throws ArrayIndexOutOfBoundsException.
    return OPERATION_NAMES[operationType];
  }

  /** Whether the comma list of operators (e.g. "=,<>,Like,IS") holds the operator, ignoring case. */
  static boolean supportsOperator(String operators, FilterOperator op) {
    // split trims each item, so "=, <>" matches just as "=,<>" does.
    return MessageUtil.arrayContains(MessageUtil.split(operators, ","), OperatorFormat.toSymbol(op), true);
  }
}
