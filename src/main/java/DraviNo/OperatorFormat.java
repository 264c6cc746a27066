package DraviNo;

/** The text of a filter operator in a service's filter and in its lists of supported operators. */
class OperatorFormat {

  /** "=", "<>", "<", ">", "<=", ">=" for the comparisons, else the operator's name (LIKE, IS, ...). */
  static String toSymbol(FilterOperator op) {
    switch (op) {
      case EQUAL: return "=";
      case NOT_EQUAL: return "<>";
      case SMALLER: return "<";
      case BIGGER: return ">";
      case SMALLER_EQUAL: return "<=";
      case BIGGER_EQUAL: return ">=";
      // Every other operator keeps its upper-case enum name; QueryUtil compares it ignoring case.
      default: return op.name();
    }
  }
}
