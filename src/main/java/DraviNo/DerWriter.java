package DraviNo;

import java.io.ByteArrayOutputStream;

/** Collects DER output. */
class DerWriter extends ByteArrayOutputStream {

    @Override
    public void write(byte[] b) {
        // Narrows OutputStream.write(byte[]) so it throws no IOException; wrap can then write
        // content without a try.
        write(b, 0, b.length);
    }

    /** Replaces what was written with one element of that tag holding it. */
    void wrap(int tag) {
        // Taken before reset, which drops the bytes written so far.
        byte[] content = toByteArray();
        reset();
        write(tag);
        int n = content.length;
        if (n < 0x80) {
            write(n);
        } else {
            // Long form: 0x80 plus the count of length bytes, then the length big-endian; 300
            // gives 82 01 2C.
            int bytes = n < 0x100 ? 1 : n < 0x10000 ? 2 : 3;
            write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                // write(int) keeps only the low eight bits of the shifted length.
                write(n >> (8 * i));
            }
        }
        write(content);
    }
}
