/*
 * Presents a CryptoEngine through the CryptoProvider interface, passing each encrypt, decrypt,
 * digest and verify call straight on. Before init, calls go to a default engine with default
 * CryptoParams. init swaps in a new engine set up from the given params and keeps those params for
 * getParams.
 */
package DraviNo;

public class CipherAdapter implements CryptoProvider {
    CryptoEngine engine = new CryptoEngine();
    CryptoParams params = new CryptoParams();

    @Override
    public void init(CryptoParams args) throws CryptoException {
        // A new engine is made on each init, so no state carries over from the previous one.
        engine = new CryptoEngine();
        engine.init(args);
        params = args;
    }

    @Override
    public CryptoParams getParams() {
        return this.params;
    }

    @Override
    public void reset() {
        engine.reset();
    }

    @Override
    public byte[] encrypt(byte[] data, boolean isSigning, byte[] password, String algorithm, String signatureType) throws CryptoException {
        return engine.encrypt(data, isSigning, password, algorithm, signatureType);
    }

    @Override
    public byte[] decrypt(byte[] data, boolean isPublicKey, byte[] password, String algorithm, String signatureType) throws CryptoException {
        return engine.decrypt(data, isPublicKey, password, algorithm, signatureType);
    }

    @Override
    public byte[] digest(byte[] data, String outputFormat, boolean isRSA, String secret, int signatureType) throws CryptoException {
        return engine.digest(data, outputFormat, isRSA, secret, signatureType);
    }

    @Override
    public boolean verify(byte[] signature, byte[] originalData, String id, boolean isSecure, String outputFormat, int signatureType, boolean withId) throws CryptoException {
        // The engine takes the original data and id before the signature, unlike this method's own
        // parameter order.
        return engine.verify(originalData, id, signature, isSecure, outputFormat, signatureType, withId);
    }
}
