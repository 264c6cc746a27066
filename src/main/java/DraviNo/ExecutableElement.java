package DraviNo;

/** A script element that can be run. */
interface ExecutableElement {

	/**
	 * Runs against the given runner; errors surface as SchemaNotFoundException.
	 */
	void execute(ScriptRunner cv) throws SchemaNotFoundException;
}
