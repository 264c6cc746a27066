package DraviNo;

import java.util.Arrays;

/** Growing byte array. The backing array always holds exactly size() bytes. */
class ByteArrayBuilder {

  private byte[] buffer = new byte[0];

  /** Appends the bytes from start up to, not including, end. */
  public void append(byte[] data, int start, int end) {
    int size = buffer.length;
    buffer = Arrays.copyOf(buffer, size + end - start);
    System.arraycopy(data, start, buffer, size, end - start);
  }

  /** Appends length bytes from offset. */
  public void appendBytes(byte[] data, int offset, int length) {
    append(data, offset, offset + length);
  }

  public void appendByte(byte b) {
    appendBytes(new byte[] { b }, 0, 1);
  }

  public int size() {
    return buffer.length;
  }

  public byte[] getBuffer() {
    return buffer;
  }

  public byte[] toByteArray() {
    return buffer.clone();
  }

  /** Starts a fresh array, so an array handed out before stays as it was. */
  public void reset() {
    buffer = new byte[0];
  }
}
