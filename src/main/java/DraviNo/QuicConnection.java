package DraviNo;

import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/** The connection state that loss detection works with; times are epoch ms. */
class QuicConnection {

	private static final Logger LOG = Logger.getLogger(QuicConnection.class.getName());

	private final boolean server;
	boolean handshakeConfirmed = false;
	boolean handshakeAcked = false;
	/**
	 * Assigning another clock changes the time that now(), poll and loss detection see.
	 */
	LongSupplier clock = new LongSupplier() {
		public long getAsLong() {
			return System.currentTimeMillis();
		}
	};
	private final TransportParameters peerTransportParameters = new TransportParameters();
	private final RttEstimator rttEstimator = new RttEstimator();
	private final SendManager sender;
	final LossDetector lossDetector;

	/** output puts each sent packet on the wire. */
	QuicConnection(boolean server, Consumer<SentPacket> output) {
		this.server = server;
		sender = new SendManager(this, output);
		lossDetector = new LossDetector(this);
	}

	long now() {
		return clock.getAsLong();
	}

	/** Called by the host's event loop: fires the loss detection timer once its deadline has passed. */
	void poll() {
		long deadline = lossDetector.lossDetectionDeadline;
		// A deadline of 0 means no timer is set.
		if (deadline != 0 && now() >= deadline) {
			lossDetector.onLossDetectionTimeout();
		}
	}

	/** Lost packets' frames are sent again in their space. */
	void onPacketsLost(Vector<SentPacket> lost) {
		for (SentPacket p : lost) {
			// The frames are queued again under the space index of the lost packet, whatever space
			// is active now.
			sender.queue(p.getSpaceIndex(), p.frames);
		}
	}

	/**
	 * A probe packet in the given space. Either kind (in flight, or the client's anti-deadlock
	 * probe) carries the space's pending frames, or a PING.
	 */
	void sendProbe(int encLevel, boolean inFlight) {
		sender.sendProbe(encLevel);
	}

	/** RFC 9002 A.6: a server's address is validated from the start; a client's once a Handshake ACK or confirmation arrives. */
	boolean isPeerAddressValidated() {
		// Until a client's address counts as validated, its loss detection must keep probing so
		// the handshake cannot deadlock.
		return server || handshakeAcked || handshakeConfirmed;
	}

	boolean isHandshakeConfirmed() {
		return handshakeConfirmed;
	}

	RttEstimator getRttEstimator() {
		return rttEstimator;
	}

	SendManager getSender() {
		return sender;
	}

	TransportParameters getPeerTransportParameters() {
		return peerTransportParameters;
	}

	boolean isDebugEnabled() {
		// Debug output is on only at level FINE or finer; log writes at FINE.
		return LOG.isLoggable(Level.FINE);
	}

	void log(String msg) {
		LOG.fine(msg);
	}
}
