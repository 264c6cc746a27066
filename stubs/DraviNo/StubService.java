package DraviNo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A stand-in for the remote REST service that the driver reads, for tests and for trying the driver
 * by hand; it is not that service. It listens on 127.0.0.1 and answers from a data folder
 * (stubs/data) that holds one folder per resource, named as the resource, with its describe.json:
 * <ul>
 * <li>{@code GET /describe?...}: every resource folder, as {"Resources":{"name":{"href":"name/describe"}}}</li>
 * <li>{@code GET /name/describe}: {"Resources":{"name": the contents of name/describe.json}}</li>
 * </ul>
 * Anything else is 404. Start: {@code main(port [, data folder])}; port 0 takes a free port.
 */
public class StubService {

  private final Path data;
  private final HttpServer server;

  public StubService(Path data, int port) throws IOException {
    this.data = data;
    this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public static void main(String[] args) throws IOException {
    StubService service = new StubService(Path.of(args.length > 1 ? args[1] : "stubs/data"),
        args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("Stand-in REST service on " + service.getUrl());
  }

  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
    String body = null;
    if (path.length == 1 && path[0].equals("describe")) {
      body = list();
    } else if (path.length == 2 && path[1].equals("describe") && Files.isRegularFile(describeFile(path[0]))) {
      body = "{\"Resources\":{\"" + path[0] + "\":" + Files.readString(describeFile(path[0])) + "}}";
    }
    byte[] bytes = (body == null ? "{\"title\":\"Not Found\"}" : body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private Path describeFile(String resource) {
    return data.resolve(resource).resolve("describe.json");
  }

  private String list() throws IOException {
    List<String> names;
    try (Stream<Path> folders = Files.list(data)) {
      names = folders.filter(Files::isDirectory).map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
    }
    return names.stream().map(n -> "\"" + n + "\":{\"href\":\"" + n + "/describe\"}")
        .collect(Collectors.joining(",", "{\"Resources\":{", "}}"));
  }
}
