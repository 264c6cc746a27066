package DraviNo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * One flattened JSON object: dotted keys with array indices ("collection.finders.0.name") to text
 * values. Keys match ignoring case.
 */
public class JsonRecord {

  private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public String get(String key) {
    return values.get(key);
  }

  /** The keys matching the glob, whose "*" spans dots; the whole key must match. */
  public String[] find(String glob) {
    // Limit -1 keeps empty ends, so "a.*" still ends in a wildcard.
    String[] parts = glob.split("\\*", -1);
    for (int i = 0; i < parts.length; i++) {
      // Quoting makes dots and other regex characters literal: "a.b*" matches "a.b.c" but not
      // "axb.c".
      parts[i] = Pattern.quote(parts[i]);
    }
    Pattern pattern = Pattern.compile(String.join(".*", parts), Pattern.CASE_INSENSITIVE);
    List<String> found = new ArrayList<>();
    for (String key : values.keySet()) {
      if (pattern.matcher(key).matches()) found.add(key);
    }
    return found.toArray(new String[0]);
  }

  public String[] keys() {
    return values.keySet().toArray(new String[0]);
  }

  /** Removes the keys matching the glob. */
  public void remove(String glob) {
    // Matches are collected first, so the key set is not changed while it is walked.
    values.keySet().removeAll(Arrays.asList(find(glob)));
  }

  /** Adds the entries of the map, as text. */
  public void setValues(Map<?, ?> map) {
    for (Map.Entry<?, ?> e : map.entrySet()) {
      // A key differing only in case replaces the value but keeps the first spelling; a null value
      // stays null, not "null".
      values.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
    }
  }

  /** A copy of the keys and values that the caller may change. */
  public HashMap<String, String> getFields() {
    return new HashMap<>(values);
  }

  public Map<String, String> getValues() {
    // The live map: MessageContext.commitRow clears it through this.
    return values;
  }
}
