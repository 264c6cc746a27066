package DraviNo;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a request: the HTTP GET, then the reply (status and body) through the handlers in the order
 * they were added, then, if the last handler passes it on, the body into the reader.
 */
class RequestPipeline {

  private static final HttpClient CLIENT = HttpClient.newHttpClient();

  private final ServiceRequest request;
  private final JsonReader reader;
  private final List<MessageHandler> handlers = new ArrayList<>();

  RequestPipeline(ServiceRequest request, JsonReader reader) {
    this.request = request;
    this.reader = reader;
  }

  void addHandler(MessageHandler handler) {
    handlers.add(handler);
  }

  /** Sends the request and gives the reply's body to the reader, without reading it. */
  void send() throws SchemaNotFoundException {
    // This last link hands the body to the reader and always ends the chain.
    MessageHandler first = new MessageHandler() {
      @Override
      protected void handle(HandlerMessage msg) {
        reader.setBody(msg.getBody());
      }
    };
    // Linking from back to front keeps the order of adding: handlers A and B run as A, then B,
    // then the reader.
    for (int i = handlers.size() - 1; i >= 0; i--) {
      // setNext overwrites the earlier link, so send can run again with the same handlers.
      handlers.get(i).setNext(first);
      first = handlers.get(i);
    }
    try {
      // Every status comes through here; only a handler can reject an error reply.
      HttpResponse<String> reply = CLIENT.send(HttpRequest.newBuilder(request.getUri()).GET().build(),
          HttpResponse.BodyHandlers.ofString());
      first.handle(new HandlerMessage(reply.statusCode(), reply.body()));
    } catch (SchemaNotFoundException | RuntimeException e) {
      throw e;
    } catch (InterruptedException e) {
      // The interrupt flag is set again before wrapping, so the caller's thread still sees the
      // interrupt.
      Thread.currentThread().interrupt();
      throw new SchemaNotFoundException("500", e.toString());
    } catch (Exception e) {
      throw new SchemaNotFoundException("500", e.toString());
    }
  }

  /** Sends the request, then reads the body, so that the reader's processor runs once per item. */
  void execute() throws SchemaNotFoundException {
    send();
    reader.read();
  }
}
