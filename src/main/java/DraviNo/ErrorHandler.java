package DraviNo;

/** Stops the request on an error status (400 or more) with the status and the body; else passes it on. */
class ErrorHandler extends DelegatingHandler {

  @Override
  protected void handle(HandlerMessage msg) throws Exception {
    // Exactly 400 stops; 399 and below go on; the status text becomes the code.
    if (msg.getStatus() >= 400) {
      throw new SchemaNotFoundException(String.valueOf(msg.getStatus()), msg.getBody());
    }
    super.handle(msg);
  }
}
