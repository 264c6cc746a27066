/*
 * Tests QUIC STREAM frame encoding and parsing through PacketBuffer, and the loss detection and
 * probe timeout logic of LossDetector driven through QuicConnection. Each connection test replaces
 * the clock with a read of an array slot, so time moves only when the test sets it, and poll runs
 * the timer checks at that time. Lost frames land in the sender's pending queue for their space,
 * while probes go to the packet callback given to the constructor, which the probe test collects
 * into a list.
 */
package DraviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import java.util.List;
import java.util.Vector;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class QuicTest {

  private static final HexFormat HEX = HexFormat.of();

  /**
   * Writes one frame into a 64-byte PacketBuffer and returns the bytes as lowercase hex.
   */
  private static String write(Frame f) {
    PacketBuffer buf = new PacketBuffer(64);
    f.write(buf);
    return HEX.formatHex(buf.toByteArray());
  }

  @Test
  void streamFrameWritesFlagsAndVarIntsAndReadsBack() {
    String hex = write(new StreamObject(4, 0, 5, "hello".getBytes(), true));
    // Type 0x0f is the STREAM base 0x08 with the offset (0x04), length (0x02) and fin (0x01) bits
    // set, then stream id 4, offset 0 and length 5 as one-byte varints, then the data.
    assertEquals("0f04000568656c6c6f", hex);
    StreamObject s = (StreamObject) Frame.parse(new PacketBuffer(HEX.parseHex(hex)));
    assertEquals(4, s.streamId);
    assertEquals(0, s.offset);
    assertEquals(5, s.length);
    assertEquals("hello", new String(s.data));
    assertTrue(s.isFinished());
    // Offset 1000 does not fit a one-byte varint, so it takes two bytes with prefix 01: 0x4000 |
    // 1000 = 0x43e8.
    assertEquals("0f0443e80568656c6c6f", write(new StreamObject(4, 1000, 5, "hello".getBytes(), true)));
    // Parsing a frame of type 0x1f throws ComponentException.
    assertThrows(ComponentException.class, () -> Frame.parse(new PacketBuffer(HEX.parseHex("1f00"))));
    // A zero length reads no data, and a frame without offset or length writes back as it came.
    PacketBuffer two = new PacketBuffer(HEX.parseHex("0a040001"));
    // 0x0a sets only the length bit: stream 4, no offset, length 0; the trailing 01 stays in the
    // buffer and parses next as a PING frame.
    assertEquals(0, ((StreamObject) Frame.parse(two)).data.length);
    assertInstanceOf(PingFrame.class, Frame.parse(two));
    // 0x08 has no length bit, so the data runs to the end of the buffer.
    assertEquals("08046869", write(Frame.parse(new PacketBuffer(HEX.parseHex("08046869")))));
  }

  /**
   * One stream frame per packet lets the tests compare lost frames by identity.
   */
  private static Vector<Frame> data(int streamId) {
    Vector<Frame> frames = new Vector<>();
    frames.add(new StreamObject(streamId, 0, 1, new byte[] {1}, false));
    return frames;
  }

  @Test
  void ackDeclaresPacketAndTimeThresholdLosses() {
    long t0 = System.currentTimeMillis();
    long[] now = {t0};
    QuicConnection conn = new QuicConnection(true, p -> {});
    // From here every deadline is computed from now[0].
    conn.clock = () -> now[0];
    conn.handshakeConfirmed = true;
    LossDetector ld = conn.lossDetector;
    SentPacket[] sent = new SentPacket[5];
    for (int i = 0; i < 5; i++) {
      sent[i] = new SentPacket(i, 2, true, data(i));
      // Five ack-eliciting packets, numbers 0 to 4, all sent at t0 in space 2.
      ld.onPacketSent(2, sent[i], t0);
    }
    // initial PTO 333 + 4 * 166 plus the peer's max_ack_delay of 25
    assertEquals(t0 + 997 + 25, ld.lossDetectionDeadline);

    now[0] = t0 + 10;
    // Acking packet 4 at t0 + 10 declares 0 and 1 lost by a packet threshold of three (4 - 3 = 1)
    // and moves their frames to pending[2]; 2 and 3 are too recent and wait on the time threshold.
    ld.onPacketAcked(sent[4]);
    Vector<Frame> lost = conn.getSender().pending[2];
    assertEquals(List.of(sent[0].frames.get(0), sent[1].frames.get(0)), lost);
    // RTT sample 10 gives a loss delay of 9/8 * 10 = 11 ms
    assertEquals(t0 + 11, ld.lossDetectionDeadline);
    now[0] = t0 + 10;
    // Polling before the 11 ms deadline declares nothing.
    conn.poll();
    assertEquals(2, lost.size());

    now[0] = t0 + 11;
    // At t0 + 11 packets 2 and 3 pass the time threshold and are appended after 0 and 1.
    conn.poll();
    assertEquals(4, lost.size());
    assertSame(sent[3].frames.get(0), lost.get(3));
    assertFalse(ld.hasAckElicitingInFlight());
    // With nothing ack-eliciting in flight the deadline is cleared to 0.
    assertEquals(0, ld.lossDetectionDeadline);

    // With the address validated, each probe still doubles the next PTO.
    conn.getSender().send(2, data(5));
    // The probe timeout armed by this send, measured from now.
    long pto = ld.lossDetectionDeadline - now[0];
    now[0] = ld.lossDetectionDeadline;
    conn.poll();
    // Each multiple counts from the time the probe goes out, which equals the deadline that fired.
    assertEquals(now[0] + 2 * pto, ld.lossDetectionDeadline);
    now[0] = ld.lossDetectionDeadline;
    conn.poll();
    assertEquals(now[0] + 4 * pto, ld.lossDetectionDeadline);
  }

  @Test
  void probeTimeoutsSendInTheEarliestSpaceAndBackOff() {
    long t0 = System.currentTimeMillis();
    long[] now = {t0};
    List<SentPacket> wire = new ArrayList<>();
    QuicConnection conn = new QuicConnection(false, wire::add);
    conn.clock = () -> now[0];
    LossDetector ld = conn.lossDetector;
    // One packet in space 0 at t0 and one in space 1 at t0 + 5.
    ld.onPacketSent(0, new SentPacket(0, 0, true, data(0)), t0);
    ld.onPacketSent(1, new SentPacket(0, 1, true, data(0)), t0 + 5);
    // The deadline is the earlier of t0 + 997 and t0 + 5 + 997; unlike the space 2 case, no
    // max_ack_delay of 25 is added.
    assertEquals(t0 + 997, ld.lossDetectionDeadline);

    now[0] = t0 + 996;
    conn.poll();
    // One millisecond early, nothing is sent.
    assertTrue(wire.isEmpty());
    now[0] = t0 + 997;
    conn.poll();
    assertEquals(1, wire.size());
    assertEquals(0, wire.get(0).getSpaceIndex());
    // The probe goes to the earliest space, 0, with the next packet number 1, and carries a PING.
    assertEquals(1, wire.get(0).packetNumber);
    assertInstanceOf(PingFrame.class, wire.get(0).frames.get(0));
    // the Handshake packet sent at t0 + 5 is now the earliest, with twice the PTO
    assertEquals(t0 + 5 + 2 * 997, ld.lossDetectionDeadline);

    now[0] = ld.lossDetectionDeadline;
    conn.poll();
    assertEquals(1, wire.get(1).getSpaceIndex());
    // The probe at t0 + 1999 moved space 1's time, so space 0's probe at t0 + 997 is earliest
    // again, now with four times the PTO.
    assertEquals(t0 + 997 + 4 * 997, ld.lossDetectionDeadline);

    Vector<?> dropped = ld.discardSpace(0);
    // Discarding space 0 returns its two packets, the original and its probe, and they are no
    // longer tracked.
    assertEquals(2, dropped.size());
    assertFalse(((SentPacket) dropped.get(0)).isTracked());
    // the backoff is reset and only the Handshake probe sent at t0 + 1999 is left
    assertEquals(t0 + 1999 + 997, ld.lossDetectionDeadline);
    // a Handshake ACK validates the client's address: nothing in flight arms no PTO
    ld.onPacketAcked(wire.get(1));
    assertEquals(0, ld.lossDetectionDeadline);
    // discardSpace rejects space 2 with ComponentException.
    assertThrows(ComponentException.class, () -> ld.discardSpace(2));
  }

  @Test
  void initialSpaceLimitsHoldTheirConfiguredValues() {
    // Pins the four default values of InitialSpaceLimits.
    InitialSpaceLimits l = new InitialSpaceLimits();
    assertEquals(6, l.limit);
    assertEquals(1, l.threshold);
    assertFalse(l.enabled);
    assertEquals(3, l.type);
  }
}
