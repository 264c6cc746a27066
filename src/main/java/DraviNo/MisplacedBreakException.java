package DraviNo;

public class MisplacedBreakException extends ScriptException {

	public MisplacedBreakException(ScriptScope ctx) {
		super("rsb:break", "rsb:break can only be used within a enum or call", ctx);
	}

}
