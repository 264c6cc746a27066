/*
 * Callback with five notification shapes: an index or property name with a string, four strings,
 * bytes, or a boolean array.
 */
package DraviNo;

/** Receives the notifications of the AS4 settings. */
interface As4Listener {

	void notifyIntValue(int index, String value);

	void notifyStringValue(String propName, String value);

	void notifyFourStrings(String a1, String a2, String a3, String a4);

	void notifyBinary(String a1, String a2, String a3, byte[] b);

	void notifyBooleanArray(String a1, String[] a2, String a3, boolean[] a4);
}
