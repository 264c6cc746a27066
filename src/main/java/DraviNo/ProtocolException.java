package DraviNo;

/** A coded error (see ComponentException). */
class ProtocolException extends ComponentException
{
  ProtocolException(int code, String message)
  {
    // The code and message go to ComponentException unchanged.
    super(code, message);
  }
}
