package DraviNo;

/** The checked error of the REST driver and the script elements: a text code with a message. */
public class SchemaNotFoundException extends Exception {

  /**
   * A text code, such as "404" for SchemaUtil's not-found errors.
   */
  private final String code;

  public SchemaNotFoundException(String code, String message) {
    super(message);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
