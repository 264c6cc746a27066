package DraviNo;

/** Checked error of the hashing and cipher code. */
public class CryptoException extends Exception {

  public CryptoException(String message) {
    super(message);
  }

  public CryptoException(String message, Throwable cause) {
    // CryptoEngine passes the JDK's GeneralSecurityException here as the cause.
    super(message, cause);
  }
}
