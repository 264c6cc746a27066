package DraviNo;

/** A script element placed where it is not allowed; the code is the element's name. */
class ElementException extends SchemaNotFoundException {

	final ParsedElement element;

	ElementException(String elementName, String message, ParsedElement element) {
		// element may be null, as ElementChecks passes it.
		super(elementName, message);
		this.element = element;
	}
}
