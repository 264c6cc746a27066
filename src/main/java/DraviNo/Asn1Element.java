package DraviNo;

/**
 * One DER element: a tag, a length and content. parse reads the tag and length and hands the content
 * to decode; decoded tells whether the last parse read the whole element.
 */
abstract class Asn1Element {

    int tag;
    boolean decoded;
    /** Offset just past the content of the element being parsed. */
    protected int contentEnd;

    public abstract void encode(DerWriter dst) throws Asn1Exception;

    /** Reads the content that starts at offset; returns the offset where reading stopped. */
    protected abstract int decode(byte[] buff, int offset);

    /**
     * Parses the element at off. Returns the offset after it, or where it stopped with decoded false
     * (off itself for a wrong tag or a bad length).
     */
    public int parse(byte[] buff, int off) {
        decoded = false;
        // Needs the tag byte and at least one length byte, and the first byte must equal tag.
        if (off + 1 >= buff.length || (buff[off] & 0xff) != tag) {
            return off;
        }
        int o = off + 1;
        int len = buff[o++] & 0xff;
        // Long form: the low seven bits count the length bytes that follow, so 0x82 0x01 0x00
        // gives 256.
        if (len > 0x7f) {
            int n = len & 0x7f;
            // A zero count (indefinite length) or more than three length bytes is refused, which
            // keeps len under 2^24.
            if (n == 0 || n > 3 || o + n > buff.length) {
                return off;
            }
            for (len = 0; n > 0; n--) {
                len = (len << 8) | (buff[o++] & 0xff);
            }
        }
        // Content that would run past the buffer's end is refused.
        if (o + len > buff.length) {
            return off;
        }
        // Set before decode so that finishParse can compare the offset decode reached against it.
        contentEnd = o + len;
        return decode(buff, o);
    }

    /** Ends a decode that reached offset: decoded when that is the end of the content. */
    protected int finishParse(byte[] buff, int offset) {
        decoded = offset == contentEnd;
        return contentEnd;
    }

    /** Writes this element's tag and length, then the content. */
    protected void write(DerWriter dst, byte[] content) {
        DerWriter element = new DerWriter();
        element.write(content);
        element.wrap(tag);
        dst.write(element.toByteArray());
    }
}
