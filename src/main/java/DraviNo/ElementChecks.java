package DraviNo;

/** Placement checks shared by the script elements. */
final class ElementChecks {

	static void requireParent(ParsedElement parent) throws ElementException {
		// The exception has an empty name and no element to point at.
		if (parent == null) {
			throw new ElementException("", "The element has no parent.", null);
		}
	}
}
