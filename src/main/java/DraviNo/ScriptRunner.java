package DraviNo;

import java.util.Stack;

/** Runs script elements: keeps the current location, the elements being run and the last error. */
class ScriptRunner {

	String location;
	final Stack<ExecutableElement> running = new Stack<>();
	ExecutableElement failed;
	SchemaNotFoundException error;

	void setLocation(String location) {
		this.location = location;
	}

	void enter(ExecutableElement e) {
		running.push(e);
	}

	void exit(ExecutableElement e) {
		// This pops the top whatever e is, so enter and exit calls must nest.
		running.pop();
	}

	/**
	 * Only the last error is kept; a later one overwrites it.
	 */
	void onError(ExecutableElement e, SchemaNotFoundException error) {
		this.failed = e;
		this.error = error;
	}
}
