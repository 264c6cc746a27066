package DraviNo;

import java.util.Arrays;
import java.util.HashMap;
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
    Pattern pattern = Pattern.compile(String.join(".*",
        Arrays.stream(glob.split("\\*", -1)).map(Pattern::quote).toArray(String[]::new)),
        Pattern.CASE_INSENSITIVE);
    return values.keySet().stream().filter(k -> pattern.matcher(k).matches()).toArray(String[]::new);
  }

  public String[] keys() {
    return values.keySet().toArray(new String[0]);
  }

  /** Removes the keys matching the glob. */
  public void remove(String glob) {
    values.keySet().removeAll(Arrays.asList(find(glob)));
  }

  /** Adds the entries of the map, as text. */
  public void setValues(Map<?, ?> map) {
    map.forEach((k, v) -> values.put(String.valueOf(k), v == null ? null : String.valueOf(v)));
  }

  /** A copy of the keys and values that the caller may change. */
  public HashMap<String, String> getFields() {
    return new HashMap<>(values);
  }

  public Map<String, String> getValues() {
    return values;
  }
}
