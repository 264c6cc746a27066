package DraviNo;

/**
 * Stream frame whose low three type bits say whether offset and length are encoded and whether
 * this frame ends the stream.
 */
class StreamObject extends Frame {

    public long streamId;
    public long offset;
    public int length;
    public byte[] data;

    public StreamObject() {
        frameType = 8;
    }

    public StreamObject(long streamId, long offset, int length, byte[] data,
            boolean isFinished) {
        this.streamId = streamId;
        frameType = 8;
        // flag bits: 4 = offset present, 2 = length present, 1 = final frame of the stream
        if (offset >= 0)
            frameType |= 4;
        if (length >= 0)
            frameType |= 2;
        if (isFinished)
            frameType |= 1;

        this.offset = offset;
        this.length = length;
        this.data = data;
    }

    public boolean hasOffset() {
        return (frameType & 4) > 0;
    }

    public boolean hasLength() {
        return (frameType & 2) > 0;
    }

    public boolean isFinished() {
        return (frameType & 1) > 0;
    }

    public void setFinished(boolean value) {
        if (value) {
            frameType |= 1;
        } else {
            frameType &= ~1;
        }
    }

    @Override
    public void read(PacketBuffer buf) {
        streamId = buf.readVarInt();
        // An absent offset decodes as 0 and an absent length as -1, so the decoded fields always
        // match what the flags say.
        offset = hasOffset() ? buf.readVarInt() : 0;
        length = hasLength() ? (int) buf.readVarInt() : -1;
        // Without a length the frame takes the rest of the buffer; a length of 0 reads no data.
        if (length >= 0) {
            data = buf.readBytes(length);
        } else {
            data = buf.readRemaining();
        }
    }

    @Override
    public void write(PacketBuffer buf) {
        // The type byte goes first because the reader decides from its flags which varints follow.
        buf.writeByte(frameType);
        buf.writeVarInt(streamId);
        // Offset and length are written only where the type flags say they are present.
        if (hasOffset())
            buf.writeVarInt(offset);
        if (hasLength())
            buf.writeVarInt(length);
        buf.writeBytes(data);
    }

    @Override
    public String toString() {
        return "STREAM: (StreamID: " + streamId
                + (offset >= 0 ? ", Offset: " + offset : "")
                + ", Length: " + data.length
                + (isFinished() ? ", Finished" : "") + ")";
    }
}
