package DraviNo;

import java.util.Iterator;
import java.util.Vector;

/** One packet number space: its ack-eliciting packets in flight and their loss detection (RFC 9002 A.10). */
class PacketSpace {

	/**
	 * A packet counts as lost once the largest acked number is at least this much higher.
	 */
	private static final int PACKET_THRESHOLD = 3;

	private final LossDetector detector;
	SentPacketList sentPackets = new SentPacketList();
	long largestSent = -1;
	long largestAcked = -1;
	long lastAckElicitingTime = 0;
	long lossTime = 0;

	PacketSpace(LossDetector detector) {
		this.detector = detector;
	}

	/** Keeps an ack-eliciting packet; returns false for any other, which is not kept. */
	boolean onPacketSent(SentPacket packet, long sentTime) {
		if (!packet.isAckEliciting()) {
			return false;
		}
		// The RTT sample and the time threshold both measure from this send time.
		packet.timeSent = sentTime;
		packet.tracked = true;
		sentPackets.put(packet.packetNumber, packet);
		largestSent = Math.max(largestSent, packet.packetNumber);
		lastAckElicitingTime = sentTime;
		return true;
	}

	/** A newly largest acked packet gives an RTT sample; packets lost by then go to the connection. */
	void onPacketAcked(SentPacket packet) {
		sentPackets.remove(packet.packetNumber);
		packet.tracked = false;
		if (packet.getSpaceIndex() == 1) {
			// RFC 9002 A.6: a Handshake ACK validates the client's address.
			detector.connection.handshakeAcked = true;
		}
		// largestAcked only grows, and the loss scan below covers packets up to it.
		if (packet.packetNumber > largestAcked) {
			largestAcked = packet.packetNumber;
			detector.rttEstimator.update(detector.connection.now() - packet.timeSent);
		}
		Vector<SentPacket> lost = detectLostPackets();
		if (!lost.isEmpty()) {
			detector.connection.onPacketsLost(lost);
		}
	}

	/**
	 * Removes the packets up to the largest acked that are 3 or more below it or were sent a loss
	 * delay ago, and sets lossTime to when the earliest of the others will be.
	 */
	Vector<SentPacket> detectLostPackets() {
		RttEstimator rtt = detector.rttEstimator;
		// The loss delay is 9/8 of the larger RTT and at least 1 ms: with RTTs of 80 and 100 ms it
		// is 112 ms.
		long lossDelay = Math.max(9 * Math.max(rtt.getLatestRtt(), rtt.getSmoothedRtt()) / 8, 1);
		long lostSendTime = detector.connection.now() - lossDelay;
		Vector<SentPacket> lost = new Vector<>();
		// Reset first, so lossTime stays 0 when no packet up to the largest acked is still
		// waiting.
		lossTime = 0;
		Iterator<SentPacket> it = sentPackets.headMap(largestAcked, true).values().iterator();
		while (it.hasNext()) {
			SentPacket p = it.next();
			// With 10 as the largest acked, packets 7 and below are lost by count, while 8 and 9
			// can only be lost by time.
			if (p.timeSent <= lostSendTime || largestAcked >= p.packetNumber + PACKET_THRESHOLD) {
				it.remove();
				p.tracked = false;
				lost.add(p);
			} else if (lossTime == 0 || p.timeSent + lossDelay < lossTime) {
				lossTime = p.timeSent + lossDelay;
			}
		}
		return lost;
	}

	boolean hasAckElicitingInFlight() {
		return !sentPackets.isEmpty();
	}

	Vector<SentPacket> getSentPackets(long largestAckedPacket) {
		// A new Vector, so a caller can change it without touching the tracked packets.
		return new Vector<>(sentPackets.headMap(largestAckedPacket, true).values());
	}

	SpaceState getState() {
		return new SpaceState(hasAckElicitingInFlight(), largestSent, largestAcked);
	}
}
