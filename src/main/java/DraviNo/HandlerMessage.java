package DraviNo;

/** A service's reply as it passes through the handler chain: the HTTP status and the body. */
class HandlerMessage {

  private final int status;
  private final String body;

  /**
   * Status and body are fixed once made; body may be null.
   */
  HandlerMessage(int status, String body) {
    this.status = status;
    this.body = body;
  }

  int getStatus() {
    return status;
  }

  String getBody() {
    return body;
  }
}
