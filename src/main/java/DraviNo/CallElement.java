package DraviNo;

/** The call element's names. */
final class CallElement {

	/**
	 * The bare name and its three prefixed forms all name this element.
	 */
	static final ElementTag TAG = new ElementTag("call", "rsb:call", "api:call", "arc:call");
}
