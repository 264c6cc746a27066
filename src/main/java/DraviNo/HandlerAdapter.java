package DraviNo;

/** Passes execute on to the element it wraps. */
class HandlerAdapter implements ExecutableElement {

	private final ExecutableElement delegate;

	HandlerAdapter(ExecutableElement delegate) {
		this.delegate = delegate;
	}

	@Override
	public void execute(ScriptRunner cv) throws SchemaNotFoundException {
		// Passes the same runner on; exceptions propagate unchanged.
		delegate.execute(cv);
	}
}
