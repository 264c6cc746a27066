package DraviNo;

/** A link of a request's handler chain; forward hands the message to the next link, if any. */
abstract class MessageHandler {

  private MessageHandler next;

  void setNext(MessageHandler next) {
    this.next = next;
  }

  protected abstract void handle(HandlerMessage msg) throws Exception;

  /**
   * With no next link the message stops here, and nothing reports that it went unhandled.
   */
  protected void forward(HandlerMessage msg) throws Exception {
    if (next != null) next.handle(msg);
  }
}
