package DraviNo;

/** A request parameter as it goes into the URL. */
class NameValuePair {

  final String name;
  final String value;

  /**
   * Both are kept exactly as given; nothing here encodes them for the URL.
   */
  NameValuePair(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
