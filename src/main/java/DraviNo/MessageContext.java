package DraviNo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An operation's context: its attributes (read by name, ignoring case), the record that a reader is
 * handing to a processor, and the output rows built with setValue and commitRow.
 */
public class MessageContext {

  /**
   * Attribute names ignore case: "Name" and "name" are one attribute.
   */
  private final Map<String, Object> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private final JsonRecord record = new JsonRecord();
  private final Map<String, String> values = new LinkedHashMap<>();
  private final List<Map<String, String>> rows = new ArrayList<>();

  public void setAttribute(String name, Object value) {
    attributes.put(name, value);
  }

  /** The attribute, or null. */
  public Object getAttribute(String name) {
    return attributes.get(name);
  }

  /** The attribute as text, or null. */
  public String getString(String name) {
    Object value = getAttribute(name);
    return value == null ? null : value.toString();
  }

  public JsonRecord getRecord() {
    return record;
  }

  public void setValue(String name, String value) {
    values.put(name, value);
  }

  /**
   * Stores the current values as an output row and clears them for the next row: those set with
   * setValue or, when none were, the record's values as a processor left them (SchemaUtil.fillRow).
   */
  public void commitRow() {
    // Values from setValue win; the record is used only when none were set for this row.
    Map<String, String> row = values.isEmpty() ? record.getValues() : values;
    // Copied before clearing, or the stored row would empty along with its source.
    rows.add(new LinkedHashMap<>(row));
    // Clears whichever source gave the row, the record included.
    row.clear();
  }

  public List<Map<String, String>> getRows() {
    return rows;
  }
}
