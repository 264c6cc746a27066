/*
 * Validates a server's certificate chain with the platform's X.509 trust manager, built from the
 * KeyStore given to the constructor. validate() parses the raw chain bytes into certificates and
 * checks them with an auth type derived from the cipher suite's key exchange. The result is
 * written to serverTrusted[0] and traced. When no trust manager could be created, validate() does
 * nothing.
 */
package DraviNo;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class delegates the SSL certificate chain validation to the TrustManager portion of the
 * platform implementation.
 */
public class PlatformCertValidator
  implements CertificateValidator
{
  /**
   * Key-exchange names for which toAuthType() returns "UNKNOWN" instead of a TrustManager auth
   * type.
   */
  private static final String[] NAMED_GROUPS = { "ecdhe_secp256r1", "ecdhe_secp384r1",
      "ecdhe_secp521r1", "ecdhe_x25519", "ecdhe_x448", "ffdhe_2048", "ffdhe_3072", "ffdhe_4096",
      "ffdhe_6144", "ffdhe_8192", };

  // platform validation object
  private X509TrustManager trustManager;

  /**
   * Constructor of <code>PlatformCertValidator</code>.
   * 
   * @param keyStore
   *          the KeyStore to provide the trust anchor certificate(s)
   */
  public PlatformCertValidator(KeyStore keyStore)
    throws KeyStoreException
  {
    try
    {
      // If the "X.509" algorithm is unavailable, the catch below leaves trustManager null.
      TrustManagerFactory tmf = TrustManagerFactory.getInstance("X.509");
      tmf.init(keyStore);
      // Now get the corresponding TrustManager
      for (TrustManager t : tmf.getTrustManagers())
      {
        // The first X509TrustManager the factory returns is used; the others are ignored.
        if (t instanceof X509TrustManager)
        {
          trustManager = (X509TrustManager) t;
          break;
        }
      }
    }
    catch (NoSuchAlgorithmException ex)
    {
      // ignore: without a trust manager no validation is performed
    }
  }

  @Override
  public void validate(Trace trace, byte[] certChain, Object cipherSuite,
    boolean[] serverTrusted)
  {
    // Without a trust manager serverTrusted[0] is not written, so the caller's initial value
    // stands.
    if (null != trustManager)
    {
      String keyExchange = CipherSuites.getKeyExchange(cipherSuite);
      CertificateException error = null;
      X509Certificate[] chain = null;

      try
      {
        ByteArrayInputStream bais = new ByteArrayInputStream(certChain);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Every certificate in the byte stream is read, in the order it appears.
        chain = cf.generateCertificates(bais).toArray(new X509Certificate[] {});
        trustManager.checkServerTrusted(chain, toAuthType(keyExchange));
        serverTrusted[0] = true;
      }
      catch (CertificateException ex)
      {
        // Parse failures also land here; in that case chain stays null and no certificates are
        // logged.
        error = ex;
        serverTrusted[0] = false;
      }

      // Failures are logged when level 2 is enabled, successes only at level 4; the hex dump of
      // the raw chain is always logged at level 4.
      if (trace != null
          && (((error != null) && trace.isEnabled(2, TraceArea.SSL)) || trace
              .isEnabled(4, TraceArea.SSL)))
      {
        if (error != null)
        {
          trace.log(2, TraceArea.SSL,
              "Platform SSL validation complete. Accepted: {0}",
              serverTrusted[0]);
          trace.logException(2, TraceArea.SSL, error);
          if (chain != null)
          {
            for (X509Certificate cert : chain)
            {
              trace.log(2, TraceArea.SSL, "Server certificate: [{0}]",
                  CertificateFormatter.format(cert));
            }
          }
        }
        else
        {
          trace.log(4, TraceArea.SSL,
              "Platform SSL validation complete. Accepted: {0}",
              serverTrusted[0]);
        }
        try
        {
          trace.log(4, TraceArea.SSL, "Certificate chain: [{0}]",
              MessageUtil.toHex(certChain));
        }
        catch (ConversionException e)
        {
          // ignore
        }
      }
    }
  }

  @Override
  public boolean isPlatformValidator()
  {
    return true;
  }

  /**
   * Empty names pass through, named-group names give "UNKNOWN", and listed descriptive names map
   * to auth types, e.g. "DH Ephemeral" gives "DHE_RSA". Any other name is returned unchanged.
   */
  private String toAuthType(String keyExchange)
  {
    if (MessageUtil.isEmpty(keyExchange)) { return keyExchange; }
    if (MessageUtil.arrayContains(NAMED_GROUPS, keyExchange)) { return "UNKNOWN"; }
    if (keyExchange.equals("ECDH Ephemeral ECDSA")) { return "ECDHE_ECDSA"; }
    if (keyExchange.equals("ECDH Ephemeral RSA")) { return "ECDHE_RSA"; }
    if (keyExchange.equals("ECDH Anonymous")) { return "ECDH_anon"; }
    if (keyExchange.equals("DH")) { return "DH_RSA"; }
    if (keyExchange.equals("DH Ephemeral")) { return "DHE_RSA"; }
    if (keyExchange.equals("ECDH")) { return "ECDH_ECDSA"; }
    if (keyExchange.equals("DH Anonymous")) { return "DH_anon"; }
    return keyExchange;
  }
}
