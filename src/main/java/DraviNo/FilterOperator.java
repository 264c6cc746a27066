package DraviNo;

/** The comparison of a filter condition; each constant's name is its text in the filter. */
public enum FilterOperator {
  /**
   * Renaming a constant changes the filter text it stands for.
   */
  EQUAL, NOT_EQUAL, SMALLER, SMALLER_EQUAL, BIGGER, BIGGER_EQUAL, LIKE, IN, NOT_IN, IS, IS_NOT
}
