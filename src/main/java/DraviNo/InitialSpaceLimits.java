/*
 * Configures the LimitSet with 6, 1 and false, then sets type 3.
 */
package DraviNo;

class InitialSpaceLimits extends LimitSet {
	
	public InitialSpaceLimits() {
		configure(6, 1, false);
		this.type = 3;
	}
}
