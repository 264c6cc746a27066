/*
 * Computes one digest by feeding the same bytes through two hash engines in lockstep. update
 * passes each block to the primary engine and then to the secondary. finish closes both with an
 * empty final block and joins their digests, primary first, into one 36-byte array. initEngines
 * replaces both engines with new ones, so calling it discards all data fed so far.
 */
package DraviNo;

/**
 * Runs two hash engines over the same data and concatenates their results.
 */
public class CascadeCipher extends HashEngine {

    private HashEngine primary;
    private HashEngine secondary;

    public CascadeCipher() throws CryptoException {
        // 288 bits gives a 36-byte hashValue in finish.
        hashSize = 288;
        initEngines();
    }

    @Override
    protected void update(byte[] indata, int off, int len) throws CryptoException {
        if (indata == null) {
            throw new ArgumentNullException("data");
        }
        // Each engine gets the input array as its output buffer too, at the same offset.
        primary.transformBlock(indata, off, len, indata, off);
        secondary.transformBlock(indata, off, len, indata, off);
    }

    @Override
    protected byte[] finish() throws CryptoException {
        byte[] toFinalize = new byte[0];
        primary.transformFinalBlock(toFinalize, 0, toFinalize.length);
        secondary.transformFinalBlock(toFinalize, 0, toFinalize.length);
        byte[] primaryDigest = HashUtil.getHash(primary);
        byte[] secondaryDigest = HashUtil.getHash(secondary);
        hashValue = new byte[hashSize / 8];
        // The secondary digest starts right after the primary; any bytes past the two digests stay
        // zero.
        System.arraycopy(primaryDigest, 0, hashValue, 0, primaryDigest.length);
        System.arraycopy(secondaryDigest, 0, hashValue, primaryDigest.length, secondaryDigest.length);
        return hashValue;
    }

    @Override
    public void initEngines() throws CryptoException {
        primary = new PrimaryHash();
        secondary = new SecondaryHash();
    }
}
