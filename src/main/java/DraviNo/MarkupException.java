package DraviNo;

/** A coded error (see ComponentException). */
class MarkupException extends ComponentException
{
  MarkupException(int code, String message)
  {
    // The code and the message go unchanged to ComponentException.
    super(code, message);
  }
}
