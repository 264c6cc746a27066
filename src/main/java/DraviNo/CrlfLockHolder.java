/*
 * Supplies the CR, LF, CRLF and CRLFCRLF byte constants, requires a lock object and keeps up to
 * two pending StatusException values, which throwPendingErrors raises one per call while holding
 * that lock.
 */
package DraviNo;

class CrlfLockHolder
{
  public static final byte[] CR = new byte[1];
  public static final byte[] LF = new byte[1];
  public static final byte[] CRLF = new byte[2];

  public static final byte[] CRLFCRLF = new byte[4];
  protected StatusException firstError;
  protected StatusException secondError;
  protected Object lock;

  static
  {
    // ASCII 13 and 10 are carriage return and line feed, so CRLFCRLF is two CRLF pairs in a row.
    CR[0] = 13; LF[0] = 10;

    CRLF[0] = 13;
    CRLF[1] = 10;

    CRLFCRLF[0] = 13;
    CRLFCRLF[1] = 10;
    CRLFCRLF[2] = 13;
    CRLFCRLF[3] = 10;
  }

  protected CrlfLockHolder(Object lock)
  {
    this.firstError = null;
    this.secondError = null;

    this.lock = null;

    setLock(lock);
  }

  public void setLock(Object lock)
  {
    if (lock == null)
      throw new StatusException(202, "Synchronization object cannot be null.");
    this.lock = lock;
  }

  /**
   * If both errors are set, one call throws firstError and the next call throws secondError. Each
   * finally block clears its field before the exception leaves, so no error is raised twice.
   */
  protected void throwPendingErrors()
    throws StatusException
  {
    synchronized (this.lock)
    {
      if (this.firstError != null)
        try
        {
          throw this.firstError;
        }
        finally
        {
          this.firstError = null;
        }
      if (this.secondError != null)
        try
        {
          throw this.secondError;
        } finally {
          this.secondError = null;
        }
    }
  }

  public void setStatus(int code, String message)
  {
  }

  public void setError(StatusException error)
  {
    // A null error reports status 0 with "OK"; setStatus has an empty body in this class.
    if (error != null)
      setStatus(error.getCode(), error.getMessage());
    else
      setStatus(0, "OK");
  }
}
