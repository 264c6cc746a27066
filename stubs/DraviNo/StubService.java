package DraviNo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * A stand-in for the remote REST service that the driver reads, for tests and for trying the driver
 * by hand; it is not that service. It listens on 127.0.0.1 and answers from a data folder
 * (stubs/data) that holds one folder per resource, named as the resource, with its describe.json
 * and, for a collection, its items.json (an array of items; a child collection is an array member):
 * <ul>
 * <li>{@code GET /describe?...}: every resource folder, as {"Resources":{"name":{"href":"name/describe"}}}</li>
 * <li>{@code GET /name/describe}: {"Resources":{"name": the contents of name/describe.json}}</li>
 * <li>{@code GET /name?onlyData=true...}: {"items":[...],"count":n,"hasMore":b,"offset":o[,"limit":l]
 * [,"totalResults":t]}. The parameters (names ignoring case) apply in this order: {@code finder=Name;var=v,...}
 * (the describe's finder; a variable that is an attribute must equal v, any other is a search term that
 * some value contains), {@code q} (conditions {@code name=v}, {@code <>}, {@code <}, {@code >}, {@code <=},
 * {@code >=}, {@code like '%x_'}, {@code is [not] null}, {@code [NOT] IN (...)}, strings in single quotes
 * with '' for a quote, joined by and/or, and binding tighter; a finder variable that is no attribute does
 * not narrow), {@code orderBy=a:asc,b:desc}, then the slice {@code offset} (0) and {@code limit} (all).
 * {@code fields=a,b} keeps those fields; {@code expand=b,b.c} puts those child collections (b.c also
 * expands b) into each item as {"b":{"items":[...]}} and the others are left out; {@code totalResults=true} adds the total.</li>
 * </ul>
 * A request it cannot read is 400; anything else is 404. Start: {@code main(port [, data folder])}; port
 * 0 takes a free port.
 */
public class StubService {

  private final Path data;
  private final HttpServer server;

  public StubService(Path data, int port) throws IOException {
    this.data = data;
    this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        answer(exchange);
      }
    });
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

  private void answer(HttpExchange exchange) throws IOException {
    String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
    String body = null;
    int status = 200;
    if (path.length == 1 && path[0].equals("describe")) {
      body = list();
    } else if (path.length == 2 && path[1].equals("describe") && Files.isRegularFile(describeFile(path[0]))) {
      body = "{\"Resources\":{\"" + path[0] + "\":" + Files.readString(describeFile(path[0])) + "}}";
    } else if (path.length == 1 && Files.isRegularFile(data.resolve(path[0]).resolve("items.json"))) {
      try {
        body = collection(path[0], parameters(exchange.getRequestURI().getRawQuery()));
      } catch (RuntimeException e) {
        JsonObject error = new JsonObject();
        error.addProperty("title", e.getMessage());
        body = error.toString();
        status = 400;
      }
    }
    byte[] bytes = (body == null ? "{\"title\":\"Not Found\"}" : body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(body == null ? 404 : status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private Path describeFile(String resource) {
    return data.resolve(resource).resolve("describe.json");
  }

  private String list() throws IOException {
    List<String> names = new ArrayList<>();
    try (DirectoryStream<Path> folders = Files.newDirectoryStream(data)) {
      for (Path folder : folders) {
        if (Files.isDirectory(folder)) names.add(folder.getFileName().toString());
      }
    }
    Collections.sort(names);
    StringBuilder out = new StringBuilder();
    for (String n : names) {
      if (out.length() > 0) out.append(",");
      out.append("\"" + n + "\":{\"href\":\"" + n + "/describe\"}");
    }
    return "{\"Resources\":{" + out + "}}";
  }

  private static Map<String, String> parameters(String query) {
    Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    for (String pair : query == null ? new String[0] : query.split("&")) {
      int eq = pair.indexOf('=');
      params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
          eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return params;
  }

  private String collection(String resource, Map<String, String> params) throws IOException {
    JsonObject describe = JsonParser.parseString(Files.readString(describeFile(resource))).getAsJsonObject();
    Set<String> attributes = names(describe.getAsJsonArray("attributes"));
    Map<String, Set<String>> finders = new HashMap<>();
    if (describe.has("collection")) {
      for (JsonElement f : describe.getAsJsonObject("collection").getAsJsonArray("finders")) {
        finders.put(f.getAsJsonObject().get("name").getAsString(), names(f.getAsJsonObject().getAsJsonArray("attributes")));
      }
    }
    List<JsonObject> rows = new ArrayList<>();
    for (JsonElement e : JsonParser.parseString(Files.readString(data.resolve(resource).resolve("items.json"))).getAsJsonArray()) {
      rows.add(e.getAsJsonObject());
    }
    List<RowTest> filter = new ArrayList<>();
    if (params.containsKey("finder")) {
      String[] finder = params.get("finder").split(";", 2);
      if (!finders.containsKey(finder[0])) throw new IllegalArgumentException("No finder " + finder[0]);
      for (String var : finder.length > 1 ? finder[1].split(",") : new String[0]) {
        String name = var.substring(0, var.indexOf('=')).trim();
        String v = var.substring(var.indexOf('=') + 1).trim();
        if (attributes.contains(name)) {
          filter.add(new RowTest() {
            boolean accept(JsonObject row) {
              return compare(value(row, name), v) == 0;
            }
          });
        } else {
          filter.add(new RowTest() {
            boolean accept(JsonObject row) {
              for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                if (e.getValue().isJsonPrimitive()
                    && e.getValue().getAsString().toLowerCase(Locale.ROOT).contains(v.toLowerCase(Locale.ROOT))) return true;
              }
              return false;
            }
          });
        }
      }
    }
    if (params.containsKey("q")) {
      Set<String> finderVars = new HashSet<>();
      for (Set<String> vars : finders.values()) {
        finderVars.addAll(vars);
      }
      filter.add(where(tokens(params.get("q")), attributes, finderVars));
    }
    List<JsonObject> found = new ArrayList<>();
    for (JsonObject row : rows) {
      if (RowTest.all(filter, row)) found.add(row);
    }
    if (params.containsKey("orderBy")) {
      String[] order = params.get("orderBy").split(",");
      found.sort(new Comparator<JsonObject>() {
        public int compare(JsonObject a, JsonObject b) {
          for (String item : order) {
            String[] o = item.split(":");
            boolean desc = o.length > 1 && o[1].trim().equalsIgnoreCase("desc");
            int c = StubService.compare(value(desc ? b : a, o[0].trim()), value(desc ? a : b, o[0].trim()));
            if (c != 0) return c;
          }
          return 0;
        }
      });
    }
    int total = found.size();
    int offset = Math.min(Math.max(Integer.parseInt(params.getOrDefault("offset", "0")), 0), total);
    int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : total;
    List<String> fields = params.containsKey("fields") ? Arrays.asList(params.get("fields").split(",")) : null;
    List<String> expand = Arrays.asList(params.getOrDefault("expand", "").split(","));
    JsonArray items = new JsonArray();
    for (JsonObject row : found.subList(offset, Math.min(total, offset + Math.max(limit, 0)))) {
      items.add(shape(row, fields, expand, ""));
    }
    JsonObject reply = new JsonObject();
    reply.add("items", items);
    reply.addProperty("count", items.size());
    reply.addProperty("hasMore", offset + items.size() < total);
    if (params.containsKey("limit")) reply.addProperty("limit", limit);
    reply.addProperty("offset", offset);
    if ("true".equalsIgnoreCase(params.get("totalResults"))) reply.addProperty("totalResults", total);
    return reply.toString();
  }

  /** The item with only the listed fields (all without a list) and its expanded child collections. */
  private static JsonObject shape(JsonObject row, List<String> fields, List<String> expand, String path) {
    JsonObject out = new JsonObject();
    for (Map.Entry<String, JsonElement> e : row.entrySet()) {
      if (e.getValue().isJsonArray()) {
        boolean expanded = false;
        for (String x : expand) {
          if ((x + ".").startsWith(path + e.getKey() + ".")) expanded = true;
        }
        if (!expanded) continue;
        JsonArray children = new JsonArray();
        for (JsonElement c : e.getValue().getAsJsonArray()) {
          children.add(shape(c.getAsJsonObject(), null, expand, path + e.getKey() + "."));
        }
        JsonObject collection = new JsonObject();
        collection.add("items", children);
        out.add(e.getKey(), collection);
      } else if (fields == null || fields.contains(e.getKey())) {
        out.add(e.getKey(), e.getValue());
      }
    }
    return out;
  }

  private static Set<String> names(JsonArray array) {
    Set<String> names = new HashSet<>();
    for (JsonElement e : array) {
      names.add(e.getAsJsonObject().get("name").getAsString());
    }
    return names;
  }

  private static String value(JsonObject row, String name) {
    JsonElement v = row.get(name);
    return v == null || v.isJsonNull() ? null : v.getAsString();
  }

  /** Numbers by value, other text as text; null first. */
  private static int compare(String a, String b) {
    if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
    try {
      return new BigDecimal(a).compareTo(new BigDecimal(b));
    } catch (NumberFormatException e) {
      return a.compareTo(b);
    }
  }

  /** The words, operators and punctuation of q; a string literal is one token starting with '. */
  private static List<String> tokens(String q) {
    List<String> out = new ArrayList<>();
    int i = 0;
    while (i < q.length()) {
      char c = q.charAt(i);
      int j = i + 1;
      if (Character.isWhitespace(c)) {
        i = j;
        continue;
      }
      if (c == '\'') {
        StringBuilder s = new StringBuilder("'");
        for (; j < q.length() && (q.charAt(j) != '\'' || q.startsWith("''", j)); j++) {
          s.append(q.charAt(j));
          if (q.charAt(j) == '\'') j++;
        }
        if (j >= q.length()) throw new IllegalArgumentException("A quote is not closed in " + q);
        out.add(s.toString());
        j++;
      } else if ("<>=".indexOf(c) >= 0) {
        if (j < q.length() && (q.charAt(j) == '=' || c == '<' && q.charAt(j) == '>')) j++;
        out.add(q.substring(i, j));
      } else if ("(),".indexOf(c) >= 0) {
        out.add(String.valueOf(c));
      } else {
        while (j < q.length() && !Character.isWhitespace(q.charAt(j)) && "'<>=(),".indexOf(q.charAt(j)) < 0) j++;
        out.add(q.substring(i, j));
      }
      i = j;
    }
    return out;
  }

  /** Conditions joined by and/or, and binding tighter: each list holds the conditions joined by and. */
  private static RowTest where(List<String> t, Set<String> attributes, Set<String> finderVars) {
    List<List<RowTest>> any = new ArrayList<>();
    List<RowTest> all = new ArrayList<>();
    any.add(all);
    int[] pos = {0};
    while (true) {
      RowTest condition = condition(t, pos, attributes, finderVars);
      if (condition != null) all.add(condition);
      if (pos[0] == t.size()) break;
      String joiner = next(t, pos);
      if (joiner.equalsIgnoreCase("or")) {
        all = new ArrayList<>();
        any.add(all);
      } else if (!joiner.equalsIgnoreCase("and")) {
        throw new IllegalArgumentException("Expected and/or, not " + joiner);
      }
    }
    return new RowTest() {
      boolean accept(JsonObject row) {
        for (List<RowTest> group : any) {
          if (RowTest.all(group, row)) return true;
        }
        return false;
      }
    };
  }

  /** One condition of q; null for a finder variable that is no attribute, as it does not narrow. */
  private static RowTest condition(List<String> t, int[] pos, Set<String> attributes, Set<String> finderVars) {
    String name = next(t, pos);
    String op = next(t, pos).toLowerCase(Locale.ROOT);
    RowTest p;
    if (op.equals("is")) {
      boolean not = pos[0] < t.size() && t.get(pos[0]).equalsIgnoreCase("not");
      if (not) pos[0]++;
      expect(t, pos, "null");
      p = new RowTest() {
        boolean accept(JsonObject row) {
          return (value(row, name) == null) != not;
        }
      };
    } else if (op.equals("in") || op.equals("not")) {
      boolean not = op.equals("not");
      if (not) expect(t, pos, "in");
      expect(t, pos, "(");
      List<String> values = new ArrayList<>();
      for (String v = next(t, pos); !v.equals(")"); v = next(t, pos)) {
        if (!v.equals(",")) values.add(literal(v));
      }
      p = new RowTest() {
        boolean accept(JsonObject row) {
          if (value(row, name) == null) return false;
          for (String v : values) {
            if (compare(value(row, name), v) == 0) return !not;
          }
          return not;
        }
      };
    } else if (op.equals("like")) {
      StringBuilder regex = new StringBuilder();
      for (char c : literal(next(t, pos)).toCharArray()) {
        regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
      }
      Pattern pattern = Pattern.compile(regex.toString());
      p = new RowTest() {
        boolean accept(JsonObject row) {
          return value(row, name) != null && pattern.matcher(value(row, name)).matches();
        }
      };
    } else if (List.of("=", "<>", "<", ">", "<=", ">=").contains(op)) {
      String v = literal(next(t, pos));
      p = new RowTest() {
        boolean accept(JsonObject row) {
          if (value(row, name) == null || v == null) return false;
          int c = compare(value(row, name), v);
          return op.equals("=") ? c == 0 : op.equals("<>") ? c != 0 : op.equals("<") ? c < 0
              : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
        }
      };
    } else {
      throw new IllegalArgumentException("Unknown operator " + op);
    }
    if (attributes.contains(name)) return p;
    if (finderVars.contains(name)) return null;
    throw new IllegalArgumentException("Unknown field " + name);
  }

  /** A test of one row. */
  private abstract static class RowTest {

    abstract boolean accept(JsonObject row);

    /** Whether every test accepts the row (true for none). */
    static boolean all(List<RowTest> tests, JsonObject row) {
      for (RowTest test : tests) {
        if (!test.accept(row)) return false;
      }
      return true;
    }
  }

  private static String next(List<String> t, int[] pos) {
    if (pos[0] >= t.size()) throw new IllegalArgumentException("The condition ends early");
    return t.get(pos[0]++);
  }

  private static void expect(List<String> t, int[] pos, String word) {
    if (!next(t, pos).equalsIgnoreCase(word)) throw new IllegalArgumentException("Expected " + word);
  }

  /** A string literal's text, null for the word null, else the word (a number). */
  private static String literal(String token) {
    return token.startsWith("'") ? token.substring(1) : token.equalsIgnoreCase("null") ? null : token;
  }
}
