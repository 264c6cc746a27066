/*
 * Keeps a round-trip time estimate from the samples passed to update: the first sample sets the
 * smoothed value and half of it as the variance, and later samples blend in with weights 1/8 and
 * 1/4.
 */
package DraviNo;

/** Round-trip time estimate (RFC 9002 section 5), in ms. */
class RttEstimator {

	private long latestRtt = 0;
	private long smoothedRtt = 333;
	private long rttVariance = 333 / 2;
	private boolean sampled = false;

	void update(long sample) {
		latestRtt = sample;
		if (!sampled) {
			sampled = true;
			smoothedRtt = sample;
			rttVariance = sample / 2;
			return;
		}
		// Reads the smoothed value before this sample moves it, so this line must come first; e.g.
		// variance 50, smoothed 100, sample 140 gives (150+40)/4 = 47, then smoothed (700+140)/8 =
		// 105.
		rttVariance = (3 * rttVariance + Math.abs(smoothedRtt - sample)) / 4;
		smoothedRtt = (7 * smoothedRtt + sample) / 8;
	}

	/** smoothed_rtt + max(4 * rttvar, granularity) + max_ack_delay. */
	long getProbeTimeout(long maxAckDelay) {
		return smoothedRtt + Math.max(4 * rttVariance, 1) + maxAckDelay;
	}

	long getSmoothedRtt() {
		return smoothedRtt;
	}

	long getLatestRtt() {
		return latestRtt;
	}
}
