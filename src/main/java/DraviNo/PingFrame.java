package DraviNo;

/** PING frame: a type byte and no body; it makes a packet ack-eliciting (a probe with no data). */
class PingFrame extends Frame {

    static final int TYPE = 1;

    PingFrame() {
        frameType = TYPE;
    }

    /**
     * A PING has no body, so nothing follows the type byte.
     */
    @Override
    void read(PacketBuffer buf) {
    }

    @Override
    void write(PacketBuffer buf) {
        buf.writeByte(frameType);
    }
}
