package DraviNo;

import java.util.Vector;

/** A sent packet as loss detection tracks it, from onPacketSent until it is acked, lost or discarded. */
class SentPacket {

	final long packetNumber;
	/** The packet number space (encryption level) it was sent in: 0 Initial, 1 Handshake, 2 Application. */
	final int spaceIndex;
	/**
	 * SendManager.send always passes true.
	 */
	final boolean ackEliciting;
	final Vector<Frame> frames;
	long timeSent;
	/**
	 * Set false again by SentPacketList.drain.
	 */
	boolean tracked;

	SentPacket(long packetNumber, int spaceIndex, boolean ackEliciting, Vector<Frame> frames) {
		this.packetNumber = packetNumber;
		this.spaceIndex = spaceIndex;
		this.ackEliciting = ackEliciting;
		this.frames = frames;
	}

	boolean isTracked() {
		return tracked;
	}

	int getSpaceIndex() {
		return spaceIndex;
	}

	boolean isAckEliciting() {
		return ackEliciting;
	}
}
