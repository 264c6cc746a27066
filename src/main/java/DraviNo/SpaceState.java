/*
 * Holds an unchanging snapshot of one packet number space: whether ack-eliciting packets are in
 * flight, and the largest packet numbers sent and acknowledged, fixed at construction.
 */
package DraviNo;

/** A snapshot of one packet number space. */
class SpaceState {
	private final boolean ackElicitingInFlight;
	private final long largestSent;
	private final long largestAcked;

	SpaceState(boolean ackElicitingInFlight, long largestSent, long largestAcked) {
		this.ackElicitingInFlight = ackElicitingInFlight;
		this.largestSent = largestSent;
		this.largestAcked = largestAcked;
	}

	public boolean ackElicitingInFlight() {
		return ackElicitingInFlight;
	}

	public long largestSent() {
		return largestSent;
	}

	public long largestAcked() {
		return largestAcked;
	}
}
