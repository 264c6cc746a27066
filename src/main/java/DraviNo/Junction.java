package DraviNo;

/** How a composite filter joins its two sides. */
public enum Junction {
  /**
   * And needs both sides to hold; Or needs either side.
   */
  And, Or
}
