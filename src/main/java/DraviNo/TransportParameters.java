package DraviNo;

/** The peer's transport parameters that loss detection reads. */
class TransportParameters {

	/** max_ack_delay in ms (RFC 9000 section 18.2 default). */
	long maxAckDelay = 25;
}
