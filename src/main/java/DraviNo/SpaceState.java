package DraviNo;

/** A snapshot of one packet number space. */
record SpaceState(boolean ackElicitingInFlight, long largestSent, long largestAcked) {
}
