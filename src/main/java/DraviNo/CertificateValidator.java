package DraviNo;

/** Checks a server's certificate chain. */
interface CertificateValidator
{
  /** Sets serverTrusted[0] to whether the chain (concatenated certificates) is trusted. */
  void validate(Trace trace, byte[] certChain, Object cipherSuite, boolean[] serverTrusted);

  boolean isPlatformValidator();
}
