package DraviNo;

/** A QUIC frame: its type byte, and how its body is read from and written to a packet. */
abstract class Frame {

    int frameType;

    abstract void read(PacketBuffer buf);

    abstract void write(PacketBuffer buf);

    /** Reads the type, then the body of the frame it names (the STREAM flags live in the type). */
    static Frame parse(PacketBuffer buf) {
        // Types 8 to 15 are STREAM frames; the low three bits are the OFF, LEN and FIN flags.
        int type = (int) buf.readVarInt();
        Frame frame;
        if (type >= 8 && type <= 15) {
            frame = new StreamObject();
        } else if (type == PingFrame.TYPE) {
            frame = new PingFrame();
        } else {
            throw new ComponentException("Unknown frame type " + type);
        }
        // Set before read, so the body is read with the type's flag bits known.
        frame.frameType = type;
        frame.read(buf);
        return frame;
    }
}
