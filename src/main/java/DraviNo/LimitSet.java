package DraviNo;

/**
 * A set of limits a packet number space is given. Nothing reads them yet, so the names of the three
 * configured values are read from their types and order only.
 */
class LimitSet {

	int type;
	int limit;
	int threshold;
	boolean enabled;

	/**
	 * type is not set here; only the three configured values are.
	 */
	protected void configure(int limit, int threshold, boolean enabled) {
		this.limit = limit;
		this.threshold = threshold;
		this.enabled = enabled;
	}
}
