package DraviNo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Base of the hash engines: data goes in block by block and the digest of a finished run is kept in
 * hashValue. An engine made with a JDK digest name does its work through that MessageDigest.
 */
public abstract class HashEngine {

    /** Length of the digest in bits. */
    protected int hashSize;
    /** Digest of the last finished run. */
    protected byte[] hashValue;

    private MessageDigest digest;

    /**
     * With no digest, a subclass made this way must override update, finish and initEngines, or
     * they throw NullPointerException.
     */
    protected HashEngine() {
    }

    protected HashEngine(String algorithm, int bits) throws CryptoException {
        // Bits, not bytes: 256 for a 32-byte digest.
        hashSize = bits;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(algorithm, e);
        }
    }

    protected void update(byte[] data, int off, int len) throws CryptoException {
        digest.update(data, off, len);
    }

    protected byte[] finish() throws CryptoException {
        return digest.digest();
    }

    /** Starts the engine over for a new run. */
    public void initEngines() throws CryptoException {
        digest.reset();
    }

    /** Hashes len bytes of in from off and copies them to out at outOff, unless that is the same place. */
    public int transformBlock(byte[] in, int off, int len, byte[] out, int outOff) throws CryptoException {
        update(in, off, len);
        // Copying onto the very same bytes is skipped; a null out only hashes.
        if (out != null && (out != in || outOff != off)) {
            System.arraycopy(in, off, out, outOff, len);
        }
        return len;
    }

    /** Hashes the last bytes, keeps the digest in hashValue, starts over and returns those last bytes. */
    public byte[] transformFinalBlock(byte[] in, int off, int len) throws CryptoException {
        update(in, off, len);
        hashValue = finish();
        // Reset after finishing, so the next run starts empty whatever finish left behind.
        initEngines();
        // A copy of the last bytes, so later changes to in do not reach the result.
        return Arrays.copyOfRange(in, off, off + len);
    }
}
