/*
 * Unit tests for four small byte and text helpers, each test building its own instances. They
 * check that QuotedPrintableDecoder carries an unfinished escape from one call to the next, that
 * ChunkedBuffer reads across write boundaries, that RegexReplacer substitutes every match, and
 * that CrlfLockHolder rethrows stored errors one at a time.
 */
package DraviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class ByteTest {

  /**
   * Encodes the whole string as ASCII and decodes all of it in one call; the decoder is passed in
   * so its state can carry over between calls.
   */
  private static String decode(QuotedPrintableDecoder d, String s) {
    byte[] in = s.getBytes(StandardCharsets.US_ASCII);
    return new String(d.decode(in, 0, in.length), StandardCharsets.US_ASCII);
  }

  @Test
  void quotedPrintableKeepsPartialSequencesAcrossCalls() {
    QuotedPrintableDecoder d = new QuotedPrintableDecoder();
    // The trailing "=4" is an unfinished escape, so this call returns only "abc" and keeps it; the
    // next call's "1" completes "=41", which gives the "A" asserted below.
    assertEquals("abc", decode(d, "abc=4"));
    assertEquals("Adef", decode(d, "1def"));
    // "=3D" yields "=", and "=" followed by CRLF is a soft line break that is dropped.
    assertEquals("a=bc", decode(new QuotedPrintableDecoder(), "a=3Db=\r\nc"));
    // G is no hex digit, so decode throws ProtocolException with code 1.
    ProtocolException e = assertThrows(ProtocolException.class, () -> decode(new QuotedPrintableDecoder(), "=G1"));
    assertEquals(1, e.getCode());
  }

  @Test
  void chunkedBufferReadsAcrossChunks() {
    byte[] data = new byte[64];
    for (int i = 0; i < 64; i++) data[i] = (byte) i;
    ChunkedBuffer q = new ChunkedBuffer();
    // Writes of 40 and 24 bytes; the first 32-byte read ends inside the first write and the second
    // spans the join at byte 40.
    q.write(data, 0, 40);
    q.write(data, 40, 24);
    assertEquals(64, q.size());
    byte[] first = q.read(32);
    assertEquals(32, q.size());
    byte[] second = q.read(32);
    assertEquals(0, q.size());
    assertArrayEquals(java.util.Arrays.copyOfRange(data, 0, 32), first);
    assertArrayEquals(java.util.Arrays.copyOfRange(data, 32, 64), second);
    q.write(data, 0, 5);
    // Asking for 10 bytes when 5 are held returns just those 5 and empties the buffer.
    assertArrayEquals(java.util.Arrays.copyOfRange(data, 0, 5), q.read(10));
    assertEquals(0, q.size());
  }

  @Test
  void regexReplacerReplacesEveryMatch() {
    Pattern p = Pattern.compile("\\d+");
    assertEquals("a#b#c", new RegexReplacer("a1b22c", p.matcher("a1b22c")).replaceAll("#"));
    // $0 stands for the whole match; with no match the input comes back unchanged.
    assertEquals("a<1>b<22>c", new RegexReplacer("a1b22c", p.matcher("a1b22c")).replaceAll("<$0>"));
    assertEquals("abc", new RegexReplacer("abc", p.matcher("abc")).replaceAll("#"));
  }

  @Test
  void crlfLockHolderThrowsOnePendingErrorPerCall() {
    // A null argument fails in the constructor with code 202.
    StatusException e = assertThrows(StatusException.class, () -> new CrlfLockHolder(null));
    assertEquals(202, e.getCode());
    CrlfLockHolder h = new CrlfLockHolder(new Object());
    h.firstError = new StatusException(5, "first");
    h.secondError = new StatusException(6, "second");
    // Each call throws the earliest stored error still left, first before second, and then
    // nothing.
    assertEquals(5, assertThrows(StatusException.class, h::throwPendingErrors).getCode());
    assertEquals(6, assertThrows(StatusException.class, h::throwPendingErrors).getCode());
    assertDoesNotThrow(h::throwPendingErrors);
  }
}
