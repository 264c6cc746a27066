package DraviNo;

/** A coded error (see ComponentException). */
class StatusException extends ComponentException
{
  StatusException(int code, String message)
  {
    // The code and message go to ComponentException unchanged.
    super(code, message);
  }
}
