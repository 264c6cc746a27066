package DraviNo;

/** 
 * This class decodes a byte array that is encoded in quoted-printable format.
 * It has a mechanism to store partial data from a previous invocation.
 */

public class QuotedPrintableDecoder
{
  /**
   * Partial encoded data from the last invocation.
   */
  byte [] pending = new byte[] { };

  /**
   * Decodes the given byte array from quoted-printable format.
   * @param data a byte array that is encoded in quoted-printable format.
   * @param offset the offset within the array to start reading
   * @param length the length starting at offset to decode
   * @return a byte array that is the decoded value.
   */
  public byte [] decode(byte [] data, int offset, int length)
  {
    // One-byte buffer reused for each decoded byte.
    byte [] out = new byte[1];

    // Unconsumed bytes from the previous call go in front of the new input.
    byte [] b = new byte[pending.length + length];
    System.arraycopy(pending, 0, b, 0, pending.length);
    System.arraycopy(data, offset, b, pending.length, length);

    ByteArrayBuilder result = new ByteArrayBuilder();

    byte [] arr = new byte[2];

    int i = 0;
    while (i < b.length)
    {
      // an incomplete sequence stays at i and is kept as pending data
      int next = i;
      byte inChar = b[next++];
      // '='
      if (inChar == 61)
      {
        // "=" at the end of the data: stop and keep it as pending for the next call.
        if (next >= b.length) break;
        inChar = b[next++];
        // '='
        if (inChar == 61)
        {
          // "==" must be followed by CR, LF and one more byte; otherwise everything from the "="
          // waits for more data.
          if (next + 2 >= b.length) break;
          // CR
          if (b[next++] != 13) throw new ProtocolException(1, "Protocol error.");
          // LF
          if (b[next++] != 10) throw new ProtocolException(1, "Protocol error.");
          inChar = b[next++];
        }

        arr[0] = inChar;
        if (next >= b.length) break;
        arr[1] = b[next++];

        // soft line break
        if (arr[0] == 13 && arr[1] == 10)
        {
          i = next;
          continue;
        }

        // Both characters must be hex digits 0-9, A-F or a-f.
        if (!((arr[0] >= 48 && arr[0] <= 57) || (arr[0] >= 65 && arr[0] <= 70) || (arr[0] >= 97 && arr[0] <= 102)) || 
          !((arr[1] >= 48 && arr[1] <= 57) || (arr[1] >= 65 && arr[1] <= 70) || (arr[1] >= 97 && arr[1] <= 102)))
        {
          throw new ProtocolException(1, "Protocol error.");
        }
        
        // Offset that turns the ASCII code into a digit value: 'a' is 97 - 87 = 10, 'A' is 65 - 55
        // = 10, '0' is 48 - 48 = 0.
        int i0 = (arr[0] > 96 ? 87 : (arr[0] > 64 ? 55 : 48));
        int i1 = (arr[1] > 96 ? 87 : (arr[1] > 64 ? 55 : 48));

        // High digit times 16 plus low digit: "=3D" gives 3*16 + 13 = 61.
        out[0] = (byte)(((byte)((arr[0] - i0) << 4 & 240) | (byte)
          ((arr[1] - i1) & 15)) & 255);
        result.appendBytes(out, 0, 1);                      
      }
      else result.appendByte(inChar);
      i = next;
    }

    // Whatever follows the last complete sequence is kept for the next call.
    pending = MessageUtil.subArray(b, i, b.length - i);

    return result.toByteArray();
  }
}
