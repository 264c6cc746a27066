package DraviNo;

/** A session with the remote service: the context that its operations read and write. */
class Session {

  /**
   * Created with the session and lives as long as it does.
   */
  private final MessageContext context = new MessageContext();

  MessageContext getContext() {
    return context;
  }
}
