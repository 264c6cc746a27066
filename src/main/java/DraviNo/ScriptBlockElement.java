package DraviNo;

/** The script element's names. */
final class ScriptBlockElement {

	/**
	 * The bare name and its prefixed forms, all naming one element.
	 */
	static final ElementTag TAG = new ElementTag("script", "rsb:script", "api:script", "arc:script");
}
