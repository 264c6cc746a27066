package DraviNo;

import java.util.Enumeration;

public class FinallyElement implements ExecutableElement {

	static final ElementTag FINALLY_TAG =
			new ElementTag("finally", 
					          "rsb:finally",
					          "api:finally",
					          "arc:finally"
					          );

	private String elementName = null;
	/**
	 * The element of this class.
	 */
	private ParsedElement element;

	/**
	 * Construct a FinallyElement
	 * @param _element
	 * @throws ElementException if the parent element does not allow a finally block
	 */
	public FinallyElement(ParsedElement _element) throws ElementException {
		element = _element;
		elementName = FINALLY_TAG.nameOf(element);
		// The parent is checked first, because the tag checks below read it.
		ElementChecks.requireParent(element.getParent());

		// finally may only appear inside one of the allowed parent elements
		if (!TryElement.TAG.matches(element.getParent().getQualifiedName()) &&
				!CatchElement.TAG.matches(element.getParent().getQualifiedName()) &&
				!CallElement.TAG.matches(element.getParent().getQualifiedName()) &&
				!ScriptBlockElement.TAG.matches(element.getParent().getQualifiedName())) {
			throw new ElementException(getElementName(),
					getElementName()+ " is not allowed as a child of "+element.getParent().getName()+".",
					element);
		}
	}

	/**
	 * Runs the child elements; an error is reported to the runner and rethrown.
	 * @param runner
	 * @throws SchemaNotFoundException
	 */
	@Override
	public void execute(ScriptRunner runner) throws SchemaNotFoundException{
		runner.setLocation(element.location);
		runner.enter(this);

		try {
			Enumeration children = element.getChildren().elements();

			while (children.hasMoreElements()) {
				// Children without a handler are skipped.
				ExecutableElement child = ((ParsedElement)children.nextElement()).handler;
				if (child != null) {
					child.execute(runner);
				}
			}
		} catch (SchemaNotFoundException cfe) {
			runner.onError(this, cfe);
			throw cfe;
		} finally {
			// exit runs whether or not a child throws, matching the earlier enter.
			runner.exit(this);
		}
	}

	/**
	 * Get the elementName for this element.
	 * @return
	 */
	public String getElementName()
	{
		return elementName;
	}
}
