/*
 * Builds one trace line from a certificate's subject, issuer, serial and validity dates.
 */
package DraviNo;

import java.security.cert.X509Certificate;

/** One-line description of a certificate for trace output. */
final class CertificateFormatter
{
  private CertificateFormatter()
  {
  }

  static String format(X509Certificate cert)
  {
    // The serial is printed in hex, so serial 255 appears as ff.
    return "subject=" + cert.getSubjectX500Principal() + ", issuer=" + cert.getIssuerX500Principal()
        + ", serial=" + cert.getSerialNumber().toString(16) + ", valid " + cert.getNotBefore() + " to "
        + cert.getNotAfter();
  }
}
