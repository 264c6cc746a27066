package DraviNo;

/** The direction of an ORDER BY item. */
public enum SortDirection {
  /**
   * These are the only directions an ORDER BY item can carry.
   */
  Asc, Desc
}
