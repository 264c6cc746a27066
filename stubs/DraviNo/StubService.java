package DraviNo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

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
    List<String> names;
    try (Stream<Path> folders = Files.list(data)) {
      names = folders.filter(Files::isDirectory).map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
    }
    return names.stream().map(n -> "\"" + n + "\":{\"href\":\"" + n + "/describe\"}")
        .collect(Collectors.joining(",", "{\"Resources\":{", "}}"));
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
    Set<String> attributes = new HashSet<>();
    describe.getAsJsonArray("attributes").forEach(a -> attributes.add(a.getAsJsonObject().get("name").getAsString()));
    Map<String, Set<String>> finders = new HashMap<>();
    if (describe.has("collection")) {
      for (JsonElement f : describe.getAsJsonObject("collection").getAsJsonArray("finders")) {
        Set<String> vars = new HashSet<>();
        f.getAsJsonObject().getAsJsonArray("attributes").forEach(a -> vars.add(a.getAsJsonObject().get("name").getAsString()));
        finders.put(f.getAsJsonObject().get("name").getAsString(), vars);
      }
    }
    List<JsonObject> rows = new ArrayList<>();
    JsonParser.parseString(Files.readString(data.resolve(resource).resolve("items.json"))).getAsJsonArray()
        .forEach(e -> rows.add(e.getAsJsonObject()));
    Predicate<JsonObject> filter = row -> true;
    if (params.containsKey("finder")) {
      String[] finder = params.get("finder").split(";", 2);
      if (!finders.containsKey(finder[0])) throw new IllegalArgumentException("No finder " + finder[0]);
      for (String var : finder.length > 1 ? finder[1].split(",") : new String[0]) {
        String name = var.substring(0, var.indexOf('=')).trim();
        String v = var.substring(var.indexOf('=') + 1).trim();
        filter = filter.and(attributes.contains(name) ? row -> compare(value(row, name), v) == 0
            : row -> row.entrySet().stream().anyMatch(e -> e.getValue().isJsonPrimitive()
                && e.getValue().getAsString().toLowerCase(Locale.ROOT).contains(v.toLowerCase(Locale.ROOT))));
      }
    }
    if (params.containsKey("q")) {
      Set<String> finderVars = new HashSet<>();
      finders.values().forEach(finderVars::addAll);
      filter = filter.and(where(tokens(params.get("q")), attributes, finderVars));
    }
    List<JsonObject> found = rows.stream().filter(filter).collect(Collectors.toList());
    if (params.containsKey("orderBy")) {
      Comparator<JsonObject> order = (a, b) -> 0;
      for (String item : params.get("orderBy").split(",")) {
        String[] o = item.split(":");
        Comparator<JsonObject> by = (a, b) -> compare(value(a, o[0].trim()), value(b, o[0].trim()));
        order = order.thenComparing(o.length > 1 && o[1].trim().equalsIgnoreCase("desc") ? by.reversed() : by);
      }
      found.sort(order);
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
        if (expand.stream().noneMatch(x -> (x + ".").startsWith(path + e.getKey() + "."))) continue;
        JsonArray children = new JsonArray();
        e.getValue().getAsJsonArray().forEach(c -> children.add(shape(c.getAsJsonObject(), null, expand, path + e.getKey() + ".")));
        JsonObject collection = new JsonObject();
        collection.add("items", children);
        out.add(e.getKey(), collection);
      } else if (fields == null || fields.contains(e.getKey())) {
        out.add(e.getKey(), e.getValue());
      }
    }
    return out;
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

  /** Conditions joined by and/or, and binding tighter. */
  private static Predicate<JsonObject> where(List<String> t, Set<String> attributes, Set<String> finderVars) {
    Predicate<JsonObject> any = row -> false;
    Predicate<JsonObject> all = row -> true;
    int[] pos = {0};
    while (true) {
      all = all.and(condition(t, pos, attributes, finderVars));
      if (pos[0] == t.size()) return any.or(all);
      String joiner = next(t, pos);
      if (joiner.equalsIgnoreCase("or")) {
        any = any.or(all);
        all = row -> true;
      } else if (!joiner.equalsIgnoreCase("and")) {
        throw new IllegalArgumentException("Expected and/or, not " + joiner);
      }
    }
  }

  private static Predicate<JsonObject> condition(List<String> t, int[] pos, Set<String> attributes, Set<String> finderVars) {
    String name = next(t, pos);
    String op = next(t, pos).toLowerCase(Locale.ROOT);
    Predicate<JsonObject> p;
    if (op.equals("is")) {
      boolean not = pos[0] < t.size() && t.get(pos[0]).equalsIgnoreCase("not");
      if (not) pos[0]++;
      expect(t, pos, "null");
      p = row -> (value(row, name) == null) != not;
    } else if (op.equals("in") || op.equals("not")) {
      boolean not = op.equals("not");
      if (not) expect(t, pos, "in");
      expect(t, pos, "(");
      List<String> values = new ArrayList<>();
      for (String v = next(t, pos); !v.equals(")"); v = next(t, pos)) {
        if (!v.equals(",")) values.add(literal(v));
      }
      p = row -> value(row, name) != null && values.stream().anyMatch(v -> compare(value(row, name), v) == 0) != not;
    } else if (op.equals("like")) {
      StringBuilder regex = new StringBuilder();
      for (char c : literal(next(t, pos)).toCharArray()) {
        regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
      }
      Pattern pattern = Pattern.compile(regex.toString());
      p = row -> value(row, name) != null && pattern.matcher(value(row, name)).matches();
    } else if (List.of("=", "<>", "<", ">", "<=", ">=").contains(op)) {
      String v = literal(next(t, pos));
      p = row -> {
        if (value(row, name) == null || v == null) return false;
        int c = compare(value(row, name), v);
        return op.equals("=") ? c == 0 : op.equals("<>") ? c != 0 : op.equals("<") ? c < 0
            : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
      };
    } else {
      throw new IllegalArgumentException("Unknown operator " + op);
    }
    if (attributes.contains(name)) return p;
    if (finderVars.contains(name)) return row -> true;
    throw new IllegalArgumentException("Unknown field " + name);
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
