package DraviNo;

/** A coded error (see ComponentException). */
class ConversionException extends ComponentException
{
  ConversionException(int code, String message)
  {
    // The code and message pass to ComponentException unchanged.
    super(code, message);
  }
}
