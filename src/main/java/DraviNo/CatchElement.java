package DraviNo;

/** The catch element's names. */
final class CatchElement {

	/**
	 * The bare name and its three prefixed forms all name this element.
	 */
	static final ElementTag TAG = new ElementTag("catch", "rsb:catch", "api:catch", "arc:catch");
}
