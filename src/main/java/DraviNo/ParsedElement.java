package DraviNo;

import java.util.Vector;

/** An element of a parsed script: its qualified name, parent, children, location and the handler that runs it. */
class ParsedElement {

	private final String name;
	private final ParsedElement parent;
	private final Vector children = new Vector();
	String location;
	ExecutableElement handler;

	/** Makes an element and adds it to its parent's children. */
	ParsedElement(String name, ParsedElement parent) {
		this.name = name;
		this.parent = parent;
		if (parent != null) {
			// An element joins its parent's children when it is constructed, so children stay in
			// creation order.
			parent.children.add(this);
		}
	}

	ParsedElement getParent() {
		return parent;
	}

	String getQualifiedName() {
		return name;
	}

	/**
	 * Returns the same name as getQualifiedName.
	 */
	String getName() {
		return name;
	}

	Vector getChildren() {
		return children;
	}
}
