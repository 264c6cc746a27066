package DraviNo;

import java.util.TreeMap;
import java.util.Vector;

/** A space's packets in flight, ordered by packet number. */
class SentPacketList extends TreeMap<Long, SentPacket> {

	/** Removes every packet and returns them in order, no longer tracked. */
	Vector<SentPacket> drain() {
		Vector<SentPacket> v = new Vector<>(values());
		for (SentPacket p : v) {
			p.tracked = false;
		}
		// Cleared only after the copy, so the returned vector holds every packet.
		clear();
		return v;
	}
}
