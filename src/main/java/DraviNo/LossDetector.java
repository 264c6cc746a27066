package DraviNo;

import java.util.Vector;

/*
 * Tracks sent packets per packet number space and drives the
 * loss detection and probe timeout (PTO) timers.
 */

class LossDetector {
	/**
	 * Index 0 is Initial, 1 is Handshake and 2 is Application data, matching the encryption level.
	 */
	private PacketSpace[] spaces = new PacketSpace[3];
	public long latestRtt = 0;
	public long smoothedRtt = 0;
	public long rttVariance = 0;
	QuicConnection connection = null;
	RttEstimator rttEstimator = null;

	int ptoCount = 0;
	long lossDetectionDeadline = 0;

	public LossDetector(QuicConnection connection) {
		this.connection = connection;
		this.rttEstimator = this.connection.getRttEstimator();

		spaces[0] = new PacketSpace(this);
		spaces[1] = new PacketSpace(this);
		spaces[2] = new PacketSpace(this);
	}

	// Send Manager will call this method to update the acked information.
	public void onPacketAcked(SentPacket sentPacket) {
		if (sentPacket.isTracked() == false || sentPacket.getSpaceIndex() < 0) {
			return; //Should not happen
		}

		spaces[sentPacket.getSpaceIndex()].onPacketAcked(sentPacket);
		if (connection.isPeerAddressValidated()) {
			// Once the peer address is validated, an ack resets the PTO backoff; a probe does not.
			ptoCount = 0;
		}

		//Update lossDetectionDelay if this is an ackeliciting packet being acked successfully.
		if (sentPacket.isAckEliciting()) {
			updateLossDetectionTimer();
		}
	}

	// Called by Send Manger to update the packet being send on an encryption level.
	// If it's Ack only packet, will not be kept.
	public void onPacketSent(int encLevel, SentPacket newSentPacket, long sentTime) {
		if (spaces[encLevel].onPacketSent(newSentPacket, sentTime) == false) {
			return; //Ack Only packet, should not happen though.
		}
		
		connection.getSender().updateSpace(encLevel, true, spaces[encLevel].largestSent);

		//This is an ack eliciting packet, we need to sure it's acked.
		//Set a loss detection timer.
		updateLossDetectionTimer();
	}

	// Get the status for a given packet space.
	public SpaceState getSpaceState(int encLevel) {
		return spaces[encLevel].getState();
	}

	/*
	 * Call this when packets are sent or acked, chck the following scenarios:
	 * 1. Is there any Time Threshold based loss detection time in the deadline? 
	 * 2. Is there any retransmittable packets in space? - Yes: PTO Timer 
	 *                                                 - No:  set LossDetectionTimer to 0.
	 * 3. Update LossDetectionTimer
	 */
	public void updateLossDetectionTimer() {
		long[] timeAndSpace = getEarliestLossTime();
		long lossTime = timeAndSpace[0];
		// A pending time-threshold loss time takes priority over the PTO.
		if (lossTime != 0) {
			//If you loss time exists, then pick up it up, no matter
			//there's outsanding packets in an application.
			lossDetectionDeadline = lossTime;
			if (connection.isDebugEnabled()) {
				log("Update the LossDetectionTimer to " + lossDetectionDeadline 
						+ "(Time Threshold Loss Detection)");
			}
			return;
		} else {
			//If there's no outstanding packets
			if (hasAckElicitingInFlight() == false) {
				// With nothing in flight and the address unvalidated, the PTO stays armed so that
				// a probe can unblock the anti-amplification limit.
				if (connection.isPeerAddressValidated() == true) {
					lossDetectionDeadline = 0; //Reset it.
					return;
				}
			}

			timeAndSpace = getPtoTimeAndSpace();
			lossDetectionDeadline = timeAndSpace[0];
			if (connection.isDebugEnabled()) {
				log("Update the LossDetectionTimer to " + lossDetectionDeadline 
						+ "(PTO count(" + ptoCount + "))");
			}
			return;
		}

	}

	public void onLossDetectionTimeout() {
		long[] earliestTlPacketTimeout = getEarliestLossTime();
		long lossTime = earliestTlPacketTimeout[0];
		int encLevel = (int) earliestTlPacketTimeout[1];

		if (lossTime != 0) {
			Vector lossPackets = spaces[encLevel].detectLostPackets();
			if (lossPackets.size() == 0) {
				// A loss time was armed, so at least one packet must be declared lost.
				throw new ComponentException("BUG: lossPackets.size() == 0");
			}
			connection.onPacketsLost(lossPackets);

			if (connection.isDebugEnabled()) {
				log("Packets lost detected, Reason: Time threshold exceed.");
			}
			updateLossDetectionTimer();
			return;
		}

		if (hasAckElicitingInFlight() == false) {
			if (connection.isPeerAddressValidated()) {
				throw new ComponentException("BUG: peerCompletedAddressValidation");
			}

			if (hasPendingFrames()) {
				// Probes on Handshake when handshake or initial frames are pending, otherwise on
				// Initial.
				encLevel = 1;
			} else {
				encLevel = 0;
			}

			connection.sendProbe(encLevel, false);
		} else {
			if (connection.isDebugEnabled()) {
				log("PTO timeout, Try to send one/two more packets");
			}

			long[] timeAndSpace = getPtoTimeAndSpace();
			connection.sendProbe((int) timeAndSpace[1], true);
		}
		// Each timeout doubles the next PTO through 1 << ptoCount.
		ptoCount++;
		updateLossDetectionTimer();
	}

	//Called by Send Manger to purge historical packets for a given space.	
	public Vector discardSpace(int encLevel) {
		if (encLevel == 2) {
			// The application space can never be discarded.
			throw new ComponentException("BUG: discard APP Packet Number Space");
		}
		PacketSpace space = spaces[encLevel];
		Vector v = space.sentPackets.drain();
		space.sentPackets = new SentPacketList();
		space.lastAckElicitingTime = 0;
		space.lossTime = 0;

		ptoCount = 0;
		updateLossDetectionTimer();
		return v;
	}

	private long[] getEarliestLossTime() {
		long loss_time = spaces[0].lossTime;
		int encLevel = 0;
		PacketSpace space = spaces[1];

		// A loss time of 0 means none; the earliest non-zero time wins, and ties keep the lower
		// space.
		if (loss_time == 0 || (space.lossTime != 0 && space.lossTime < loss_time)) {
			loss_time = space.lossTime;
			encLevel = 1;
		}

		space = spaces[2];
		if (loss_time == 0 || (space.lossTime != 0 && space.lossTime < loss_time)) {
			loss_time = space.lossTime;
			encLevel = 2;
		}

		return new long[] { loss_time, encLevel };
	}

	/* Computes the PTO deadline and the packet number space it applies to.
	 * The application space is only considered once the handshake is confirmed,
	 * and its deadline also includes the peer's ack delay.*/
	private long[] getPtoTimeAndSpace() {
		PacketSpace initialSpace = spaces[0];
		PacketSpace handshakeSpace = spaces[1];
		PacketSpace appSpace = spaces[2];

		// The backoff doubles, e.g. a base of 200 ms with ptoCount 2 gives 800 ms; a large
		// ptoCount would overflow the shift.
		long pto = rttEstimator.getProbeTimeout(0L) * (1 << ptoCount);
		int encLevel = 0;
		long timeToSend = 0;

		if (hasAckElicitingInFlight() == false) {
			if (connection.isPeerAddressValidated() == true) {
				throw new ComponentException("BUG: peerCompletedAddressValidation");
			}
			if (hasPendingFrames()) {
				encLevel = 1;
				timeToSend = System.currentTimeMillis() + pto;
				return new long[] { timeToSend, encLevel };
			} else {
				encLevel = 0;
				timeToSend = System.currentTimeMillis() + pto;
				return new long[] { timeToSend, encLevel };
			}
		}

		if (initialSpace.hasAckElicitingInFlight()) {
			long init_time = initialSpace.lastAckElicitingTime + pto;
			if (timeToSend == 0 || (init_time > 0 && init_time < timeToSend)) {
				timeToSend = init_time;
				encLevel = 0;
			}
		}

		if (handshakeSpace.hasAckElicitingInFlight()) {
			long handshake_time = handshakeSpace.lastAckElicitingTime + pto;
			if (timeToSend == 0 || (handshake_time > 0 && handshake_time < timeToSend)) {
				timeToSend = handshake_time;
				encLevel = 1;
			}
		}

		if (connection.isHandshakeConfirmed() == false) { 
			return new long[] { timeToSend, encLevel };
		}

		if (appSpace.hasAckElicitingInFlight()) {
			// Only the application space adds max_ack_delay, scaled by the same backoff.
			long app_data_time = appSpace.lastAckElicitingTime + pto + connection.getPeerTransportParameters().maxAckDelay * (1 << ptoCount);
			if (timeToSend == 0 || (app_data_time > 0 && app_data_time < timeToSend)) {
				timeToSend = app_data_time;
				encLevel = 2;
			}
		}

		return new long[] { timeToSend, encLevel };
	}

	private boolean hasPendingFrames() {
		return connection.getSender().getPendingInitial() != null || connection.getSender().getPendingHandshake() != null;
	}

	public boolean hasAckElicitingInFlight() {
		return (spaces[0].hasAckElicitingInFlight() || spaces[1].hasAckElicitingInFlight() || spaces[2].hasAckElicitingInFlight());
	}

	public Vector getSentPackets(long largestAckedPacket) {
		return spaces[2].getSentPackets(largestAckedPacket);
	}

	public void log(String msg) {
		connection.log("[Send Manager] " + msg);
	}
}
