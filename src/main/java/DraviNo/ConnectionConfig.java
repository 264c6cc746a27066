package DraviNo;

import java.util.Map;
import java.util.TreeMap;

/**
 * The connection settings, by name ignoring case: "url" (the service's base URL), "catalog",
 * "schema" (the default schema), "usesimplenames", "includeCustomObjects",
 * "includeCustomChildObjects", ...
 */
public class ConnectionConfig {

  /**
   * CASE_INSENSITIVE_ORDER makes "URL" and "url" one key; when the given map holds both, only one
   * value survives.
   */
  private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public ConnectionConfig(Map<String, String> settings) {
    this.settings.putAll(settings);
  }

  public String getString(String name) {
    // An absent setting gives null.
    return settings.get(name);
  }

  public boolean getBoolean(String name, boolean def) {
    return MessageUtil.toBoolean(getString(name), def);
  }

  public String getCatalog() {
    return getString("catalog");
  }

  public String getDefaultSchema() {
    return getString("schema");
  }
}
