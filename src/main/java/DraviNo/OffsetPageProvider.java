package DraviNo;

/**
 * Pages by offset. Enabled (the service pages by itself), a marker is the next page's token, a plain
 * offset. Otherwise setPageSize and setOffset prime it, and each marker then only says that a next
 * page exists: the token is made here as "offset:size", from the primed offset onwards, one page
 * further each time. A marker is ignored when the provider is neither enabled nor primed.
 */
class OffsetPageProvider implements PageProvider {

  private boolean enabled;
  private boolean primed;
  private int pageSize;
  private int offset;
  private String nextPage;

  void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  void setPageSize(int pageSize) {
    this.pageSize = pageSize;
    primed = true;
  }

  void setOffset(int offset) {
    this.offset = offset;
    primed = true;
  }

  @Override
  public void setNextPage(String marker) {
    // A null marker always clears the token, even when primed, and leaves the offset where it is.
    if (marker == null || enabled) {
      nextPage = marker;
    } else if (primed) {
      nextPage = offset + ":" + pageSize;
      // With offset 0 and size 100, markers give "0:100", then "100:100", then "200:100".
      offset += pageSize;
    }
  }

  @Override
  public String getNextPage() {
    return nextPage;
  }

  /** The offset of a token made here; its page size goes into sizeOut[0]. */
  static int parseToken(String token, int[] sizeOut) {
    String[] parts = MessageUtil.split(token, ":");
    // A token with no size part leaves sizeOut[0] as it was; "200:50" gives offset 200 and size
    // 50.
    sizeOut[0] = MessageUtil.toInt(parts.length > 1 ? parts[1] : null, sizeOut[0]);
    return MessageUtil.toInt(parts[0], 0);
  }
}
