package DraviNo;

/** Unchecked wrapper of a configuration error. */
public class ConfigException extends RuntimeException {

  public ConfigException(Throwable cause) {
    // The message becomes the cause's toString(), as RuntimeException(Throwable) sets it.
    super(cause);
  }
}
