package DraviNo;

import java.security.PrivateKey;
import java.security.PublicKey;

/** The RSA key pair a CryptoEngine signs, verifies, encrypts and decrypts with. */
public class CryptoParams {
    /**
     * Public and mutable; a CryptoEngine holding this object uses whatever keys are set at call
     * time.
     */
    public PublicKey publicKey;
    public PrivateKey privateKey;
}
