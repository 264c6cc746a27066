package DraviNo;

/** Holds the token of the next page for the host, which loads again while one is set. */
interface PageProvider {

  /** Sets the next page's token; null clears it. */
  void setNextPage(String token);

  /** The next page's token, or null when there is none. */
  String getNextPage();
}
