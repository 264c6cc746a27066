/*
 * Contract for a crypto backend. init stores a key set, reset drops it, and the other calls
 * encrypt, decrypt, hash, sign or verify using those keys.
 */
package DraviNo;

/** Cipher, digest and signature operations over the keys given to init. */
public interface CryptoProvider {

    void init(CryptoParams args) throws CryptoException;

    CryptoParams getParams();

    void reset();

    byte[] encrypt(byte[] data, boolean isSigning, byte[] password, String algorithm, String signatureType) throws CryptoException;

    byte[] decrypt(byte[] data, boolean isPublicKey, byte[] password, String algorithm, String signatureType) throws CryptoException;

    byte[] digest(byte[] data, String outputFormat, boolean isRSA, String secret, int signatureType) throws CryptoException;

    /**
     * The signature comes first here, whereas CryptoEngine.verify takes the original data first.
     */
    boolean verify(byte[] signature, byte[] originalData, String id, boolean isSecure, String outputFormat, int signatureType, boolean withId) throws CryptoException;
}
