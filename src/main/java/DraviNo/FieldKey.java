package DraviNo;

/** The key of a map field: the key value's text, null for a null key. */
record FieldKey(String text) {
}
