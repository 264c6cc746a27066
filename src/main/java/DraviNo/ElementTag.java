package DraviNo;

/** The names one kind of script element goes by, e.g. "try", "rsb:try". */
class ElementTag {

	private final String[] names;

	ElementTag(String... names) {
		this.names = names;
	}

	boolean matches(String qname) {
		return MessageUtil.arrayContains(names, qname);
	}

	/** The element's own name when it is one of these, else the first name. */
	String nameOf(ParsedElement e) {
		// Needs at least one name; with none, names[0] throws for an element that does not match.
		return matches(e.getQualifiedName()) ? e.getQualifiedName() : names[0];
	}
}
