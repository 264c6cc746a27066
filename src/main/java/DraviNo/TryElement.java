package DraviNo;

/** The try element's names. */
final class TryElement {

	/**
	 * The bare name and its prefixed forms, all naming one element.
	 */
	static final ElementTag TAG = new ElementTag("try", "rsb:try", "api:try", "arc:try");
}
