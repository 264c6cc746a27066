package DraviNo;

import java.util.Arrays;

/** Growing byte array. getBuffer() trims the backing array to exactly size() bytes. */
class ByteArrayBuilder {

  private byte[] buffer = new byte[0];
  private int size = 0;

  /** Appends the bytes from start up to, not including, end. */
  public void append(byte[] data, int start, int end) {
    if (size + end - start > buffer.length) {
      // Grows to twice the length or to the needed size, whichever is larger, so repeated appends
      // copy a constant amount per byte on average.
      buffer = Arrays.copyOf(buffer, Math.max(2 * buffer.length, size + end - start));
    }
    System.arraycopy(data, start, buffer, size, end - start);
    size += end - start;
  }

  /** Appends length bytes from offset. */
  public void appendBytes(byte[] data, int offset, int length) {
    append(data, offset, offset + length);
  }

  public void appendByte(byte b) {
    appendBytes(new byte[] { b }, 0, 1);
  }

  public int size() {
    return size;
  }

  public byte[] getBuffer() {
    if (buffer.length != size) {
      // After trimming, any later append must grow a new array, so the array returned here keeps
      // its content.
      buffer = Arrays.copyOf(buffer, size);
    }
    return buffer;
  }

  public byte[] toByteArray() {
    // A new copy on every call, unlike getBuffer.
    return Arrays.copyOf(buffer, size);
  }

  /** Starts a fresh array, so an array handed out before stays as it was. */
  public void reset() {
    buffer = new byte[0];
    size = 0;
  }
}
