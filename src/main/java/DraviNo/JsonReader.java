package DraviNo;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a JSON body and hands its items to a processor. Item paths start at "/json/", the document
 * root, and are separated by ";"; a path that ends at an array gives one item per element, one that
 * ends at an object gives that object, and no path gives the whole document. A path that extends an
 * earlier one ("/json/items/b/items/" after "/json/items/") gives items only at the deeper level,
 * each with the values of the item that encloses it. Each item is flattened into the context's
 * record, with the values at the extra paths (path to key; they win over an item field of that
 * name), and the processor runs once per item. An extra path below the item path is read from each
 * item (null where it holds none); a value that is no plain value is kept as its JSON text.
 */
public class JsonReader {

  private final MessageContext context;
  private final Processor processor;
  private final String itemPaths;
  private final Map<?, ?> extraPaths;
  private String body;

  public JsonReader(MessageContext context, Processor processor, String itemPaths, Map<?, ?> extraPaths) {
    this.context = context;
    this.processor = processor;
    this.itemPaths = itemPaths;
    this.extraPaths = extraPaths;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public void read() throws SchemaNotFoundException {
    // Without a body, read gives no items and leaves the record alone.
    if (body == null) return;
    JsonElement root = JsonParser.parseString(body);
    Map<String, String> extras = new HashMap<>();
    // A document-wide extra takes the last value found at its path; a path with no value sets
    // nothing.
    for (Map.Entry<?, ?> extra : extraPaths.entrySet()) {
      String value = text(select(root, (String) extra.getKey()));
      if (value != null) extras.put((String) extra.getValue(), value);
    }
    List<String> paths = new ArrayList<>();
    for (String path : MessageUtil.split(itemPaths, ";")) {
      // Empty pieces are skipped and each path ends in "/", so prefixes compare whole steps:
      // "/json/a/" does not extend "/json/ab/".
      if (!path.isEmpty()) paths.add(path.endsWith("/") ? path : path + "/");
    }
    // No item path: the whole document is one item.
    if (paths.isEmpty()) paths.add("/json/");
    for (int i = 0; i < paths.size(); i++) {
      // A path that a later one extends gives no items itself: those of the later one carry its values.
      boolean extended = false;
      List<String> chain = new ArrayList<>();
      for (int j = 0; j < paths.size(); j++) {
        // Only a later path extends an earlier one; a deeper path listed first gives items at both
        // levels.
        if (j > i && paths.get(j).startsWith(paths.get(i))) extended = true;
        if (j < i && paths.get(i).startsWith(paths.get(j))) chain.add(paths.get(j));
      }
      chain.add(paths.get(i));
      // Each top-level path starts with no inherited values.
      if (!extended) readItems(root, chain, 0, "", new HashMap<>(), extras);
    }
  }

  /** Walks the chain of nested item paths; each item's values go into the items below it. */
  private void readItems(JsonElement node, List<String> chain, int level, String above, Map<String, String> inherited,
      Map<String, String> extras) throws SchemaNotFoundException {
    String path = chain.get(level);
    // Below the first level the path is relative to the enclosing item: "/json/items/b/items/"
    // under "/json/items/" becomes "b/items/".
    for (JsonElement found : select(node, level == 0 ? path : path.substring(above.length()))) {
      for (JsonElement item : found.isJsonArray() ? found.getAsJsonArray() : List.of(found)) {
        // A copy, so sibling items never see each other's fields; the item's own fields replace
        // inherited ones with the same key.
        Map<String, String> values = new HashMap<>(inherited);
        flatten(item, "", values);
        if (level < chain.size() - 1) {
          readItems(item, chain, level + 1, path, values, extras);
          continue;
        }
        // Document-wide extras go in after the item's fields and so replace them.
        values.putAll(extras);
        for (Map.Entry<?, ?> extra : extraPaths.entrySet()) {
          String at = (String) extra.getKey();
          // An extra below the item path is read again from this item, replacing the document-wide
          // value, with null where the item holds none.
          if (at.startsWith(path)) values.put((String) extra.getValue(), text(select(item, at.substring(path.length()))));
        }
        // "*" matches every key, so nothing of the previous item stays in the record.
        context.getRecord().remove("*");
        context.getRecord().setValues(values);
        processor.process(context);
      }
    }
  }

  /** Forgets the body, so that read() gives nothing until another body is set. */
  public void reset() {
    body = null;
  }

  /** The elements at the path; an array met on the way is walked element by element. */
  private static List<JsonElement> select(JsonElement root, String path) {
    // Empty steps are skipped, so "/json/" selects the root itself.
    List<JsonElement> found = List.of(root);
    // Only an absolute path loses its "/json/" prefix; a relative path is walked as given.
    for (String name : MessageUtil.split(path.startsWith("/json/") ? path.substring(6) : path, "/")) {
      if (name.isEmpty()) continue;
      List<JsonElement> next = new ArrayList<>();
      for (JsonElement element : found) member(element, name, next);
      found = next;
    }
    return found;
  }

  private static void member(JsonElement element, String name, List<JsonElement> out) {
    // Nested arrays are walked through as well, so the members of all their elements are found.
    if (element.isJsonArray()) {
      for (JsonElement e : element.getAsJsonArray()) member(e, name, out);
    } else if (element.isJsonObject() && element.getAsJsonObject().has(name)) {
      out.add(element.getAsJsonObject().get(name));
    }
  }

  /** The text of the last element found, or null when none is. */
  private static String text(List<JsonElement> found) {
    String text = null;
    for (JsonElement value : found) {
      text = value.isJsonPrimitive() ? value.getAsString() : value.isJsonNull() ? null : value.toString();
    }
    return text;
  }

  /**
   * JSON nulls are left out, so their keys are absent rather than null.
   */
  private static void flatten(JsonElement element, String key, Map<String, String> out) {
    String prefix = key.isEmpty() ? "" : key + ".";
    if (element.isJsonPrimitive()) {
      // A plain value at the top level is stored under the empty key.
      out.put(key, element.getAsString());
    } else if (element.isJsonObject()) {
      for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
        flatten(e.getValue(), prefix + e.getKey(), out);
      }
    } else if (element.isJsonArray()) {
      // Array elements are keyed by index: "tags.0", "tags.1".
      for (int i = 0; i < element.getAsJsonArray().size(); i++) flatten(element.getAsJsonArray().get(i), prefix + i, out);
    }
  }
}
