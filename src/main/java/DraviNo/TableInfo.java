package DraviNo;

import java.util.Map;
import java.util.TreeMap;

/** A table's definition: the row that the schema loader wrote for it, read by key ignoring case. */
public class TableInfo {

  /**
   * Ignoring case, so "tablename" finds "TableName".
   */
  private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public TableInfo(Map<String, String> row) {
    // Keys that differ only in case collapse into one, and the value put later wins.
    properties.putAll(row);
  }

  public String getProperty(String name) {
    return properties.get(name);
  }

  public String getName() {
    return getProperty("TableName");
  }

  public String getSchema() {
    return getProperty("BaseSchemaName");
  }
}
