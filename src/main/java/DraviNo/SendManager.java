package DraviNo;

import java.util.Vector;
import java.util.function.Consumer;

/** Numbers and sends a connection's packets per space and keeps the frames still to send. */
class SendManager {

	private final QuicConnection connection;
	private final Consumer<SentPacket> output;
	/**
	 * Indexed by encryption level 0..2; each space starts at packet number 0.
	 */
	private final long[] nextPacketNumber = new long[3];
	/** Frames waiting to be sent, per space; null when none. */
	@SuppressWarnings("unchecked")
	final Vector<Frame>[] pending = new Vector[3];

	SendManager(QuicConnection connection, Consumer<SentPacket> output) {
		this.connection = connection;
		this.output = output;
	}

	void updateSpace(int encLevel, boolean ackElicitingInFlight, long largestSent) {
		// This only ever raises the next number, to one past largestSent, so a number is never
		// reused: with largestSent 7 and next 5, next becomes 8.
		nextPacketNumber[encLevel] = Math.max(nextPacketNumber[encLevel], largestSent + 1);
	}

	Vector<Frame> getPendingInitial() {
		return pending[0];
	}

	Vector<Frame> getPendingHandshake() {
		return pending[1];
	}

	void queue(int encLevel, Vector<Frame> frames) {
		if (pending[encLevel] == null) {
			pending[encLevel] = new Vector<>();
		}
		pending[encLevel].addAll(frames);
	}

	/** Sends an ack-eliciting packet of the given frames on the wire and tracks it for loss. */
	void send(int encLevel, Vector<Frame> frames) {
		// The number is taken and then incremented, so packets in a space get distinct, rising
		// numbers.
		SentPacket packet = new SentPacket(nextPacketNumber[encLevel]++, encLevel, true, frames);
		output.accept(packet);
		// The packet is tracked with the current time after it has been handed to output.
		connection.lossDetector.onPacketSent(encLevel, packet, connection.now());
	}

	/** Sends the pending frames of a space, or a PING when there are none. */
	void sendProbe(int encLevel) {
		Vector<Frame> frames = pending[encLevel];
		// Cleared before sending, so frames queued after this wait for the next probe or send.
		pending[encLevel] = null;
		if (frames == null) {
			frames = new Vector<>();
			frames.add(new PingFrame());
		}
		send(encLevel, frames);
	}
}
