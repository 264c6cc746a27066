package DraviNo;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** A packet's bytes with QUIC variable-length integers (RFC 9000 section 16). */
class PacketBuffer {

    private final ByteBuffer buf;

    /** An empty buffer to write up to capacity bytes into. */
    PacketBuffer(int capacity) {
        buf = ByteBuffer.allocate(capacity);
    }

    /** A buffer to read the given bytes from. */
    PacketBuffer(byte[] data) {
        buf = ByteBuffer.wrap(data);
    }

    /** The two top bits of the first byte give the length: 1, 2, 4 or 8 bytes. */
    long readVarInt() {
        int first = buf.get() & 0xFF;
        long value = first & 0x3F;
        // A first byte of 0x40 means two bytes, so 0x40 0x25 reads as 37.
        for (int i = 1; i < 1 << (first >> 6); i++) {
            value = (value << 8) | (buf.get() & 0xFF);
        }
        return value;
    }

    byte[] readBytes(int length) {
        byte[] b = new byte[length];
        // Too few bytes left throws BufferUnderflowException.
        buf.get(b);
        return b;
    }

    byte[] readRemaining() {
        return readBytes(buf.remaining());
    }

    void writeByte(int b) {
        buf.put((byte) b);
    }

    void writeVarInt(long value) {
        if (value < 0 || value >= 1L << 62) {
            throw new ComponentException("Value out of variable-length integer range: " + value);
        }
        // log picks the shortest form: 1, 2, 4 or 8 bytes for values of up to 6, 14, 30 or 62
        // bits.
        int log = value < 1 << 6 ? 0 : value < 1 << 14 ? 1 : value < 1 << 30 ? 2 : 3;
        for (int i = (1 << log) - 1; i >= 0; i--) {
            int b = (int) (value >>> (8 * i)) & 0xFF;
            // Only the first, most significant byte carries the length code in its two top bits.
            buf.put((byte) (i == (1 << log) - 1 ? b | log << 6 : b));
        }
    }

    void writeBytes(byte[] data) {
        buf.put(data);
    }

    /** The bytes written so far. */
    byte[] toByteArray() {
        // For a buffer made from given bytes, this is the part read so far.
        return Arrays.copyOf(buf.array(), buf.position());
    }
}
