package DraviNo;

import java.util.Arrays;

/** A 16-byte GUID in an OCTET STRING, kept as its raw bytes (their order is mixed-endian). */
class ReplicationGuidValue extends Asn1Element {

    byte[] value;

    ReplicationGuidValue() {
        tag = 4;
    }

    @Override
    public void encode(DerWriter dst) {
        write(dst, value);
    }

    @Override
    protected int decode(byte[] buff, int offset) {
        // The content is copied whatever its length, with the byte order left as it came.
        value = Arrays.copyOfRange(buff, offset, contentEnd);
        return finishParse(buff, contentEnd);
    }
}
