package DraviNo;

/** Reads cipher suites given by their standard names (as SSLSession.getCipherSuite() gives them). */
final class CipherSuites
{
  private CipherSuites()
  {
  }

  /**
   * The suite's key-exchange description: the names PlatformCertValidator maps back to auth types,
   * other key exchanges as the suite names them ("RSA", "DHE_DSS", ...). A suite without a key
   * exchange in its name (TLS 1.3) gives "UNKNOWN", or the text itself when that is a named group
   * such as "ecdhe_x25519". Never null or empty.
   */
  static String getKeyExchange(Object cipherSuite)
  {
    String name = String.valueOf(cipherSuite);
    // indexOf gives -1 when there is no '_', so start is then 0.
    int start = name.indexOf('_') + 1;
    int with = name.indexOf("_WITH_");
    // "TLS_AES_128_GCM_SHA256" has no "_WITH_", so with is -1 and this branch is taken.
    if (with <= start)
    {
      return name.startsWith("ecdhe_") || name.startsWith("ffdhe_") ? name : "UNKNOWN";
    }
    // "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256" gives "ECDHE_RSA" here.
    String kx = name.substring(start, with);
    switch (kx)
    {
      case "ECDHE_ECDSA": return "ECDH Ephemeral ECDSA";
      case "ECDHE_RSA": return "ECDH Ephemeral RSA";
      case "ECDH_anon": return "ECDH Anonymous";
      case "DH_RSA": return "DH";
      case "DHE_RSA": return "DH Ephemeral";
      case "ECDH_ECDSA": return "ECDH";
      case "DH_anon": return "DH Anonymous";
      // Exchanges not listed above, such as "RSA", come back as the suite spells them.
      default: return kx;
    }
  }
}
