/*
 * Reports an rsb:break element used outside an enum or call.
 */
package DraviNo;

public class MisplacedBreakException extends ElementException {

	public MisplacedBreakException(ParsedElement ctx) {
		super("rsb:break", "rsb:break can only be used within a enum or call", ctx);
	}

}
