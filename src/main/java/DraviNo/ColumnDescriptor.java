package DraviNo;

import java.sql.Types;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A column's description: where it comes from, its name, type, key flag and named properties. */
public class ColumnDescriptor implements ColumnInfo {

  private final String catalog;
  private final String schema;
  private final String table;
  private final String columnName;
  private final String alias;
  private final int dataType;
  private final boolean key;
  /**
   * The only field that is not final; setCollection may change it after construction.
   */
  private boolean collection;
  private final Map<String, String> properties;

  /**
   * The position, base name, precision, scale, length, display size, the flags after key and
   * collection, and the type and class names describe the column for a caller that shows them;
   * only the members of ColumnInfo are kept.
   */
  public ColumnDescriptor(int ordinal, String catalog, String schema, String table, String baseName,
      String columnName, String alias, int dataType, int precision, int scale, int length,
      int displaySize, boolean key, boolean collection, boolean autoIncrement, boolean nullable,
      boolean searchable, boolean readOnly, boolean caseSensitive, String typeName,
      String className, Map<String, String> properties) {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    this.columnName = columnName;
    this.alias = alias;
    this.dataType = dataType;
    this.key = key;
    this.collection = collection;
    // The map is kept as given, not copied, so changes made through it show in getProperty.
    this.properties = properties;
  }

  /** A copy of base, properties included, with another type, schema, table, column and alias. */
  public static ColumnInfo derive(int type, String schema, String table, String column, String alias,
      ColumnInfo base) {
    // Properties come only from a ColumnDescriptor base; any other ColumnInfo gives none. The map
    // is shared with base, not copied.
    Map<String, String> properties = base instanceof ColumnDescriptor
        ? ((ColumnDescriptor) base).properties : null;
    // The catalog also comes only from a ColumnDescriptor, else it is empty; key and collection
    // carry over from any base. The ordinal and sizes passed here are not kept by the constructor.
    return new ColumnDescriptor(-1, base instanceof ColumnDescriptor ? ((ColumnDescriptor) base).catalog : "",
        schema, table, "", column, alias, type, 0, 0, 0, 0, base.isKey(), base.isCollection(),
        false, true, true, false, false, null, null, properties);
  }

  public String getCatalog() {
    return catalog;
  }

  @Override
  public String getSchema() {
    return schema;
  }

  @Override
  public String getTable() {
    return table;
  }

  @Override
  public String getColumnName() {
    return columnName;
  }

  @Override
  public String getAlias() {
    return alias;
  }

  @Override
  public int getDataType() {
    return dataType;
  }

  @Override
  public boolean isKey() {
    return key;
  }

  @Override
  public boolean isCollection() {
    return collection;
  }

  /** Marks the column as a collection: its values are a row's nested items (a DFF's). */
  public void setCollection(boolean collection) {
    this.collection = collection;
  }

  @Override
  public String getProperty(String name) {
    // A descriptor built without properties answers null for every name.
    return properties == null ? null : properties.get(name);
  }

  /** Builds a descriptor from a service's description of a field. */
  public static class Builder {

    private String catalog;
    private String schema;
    private String table;
    private String name;
    private String title;
    /**
     * Stays VARCHAR unless setType is given one of the listed names.
     */
    private int type = Types.VARCHAR;
    private boolean key;
    private final Map<String, String> properties = new HashMap<>();

    public void setCatalog(String catalog) {
      this.catalog = catalog;
    }

    public void setSchema(String schema) {
      this.schema = schema;
    }

    public void setTable(String table) {
      this.table = table;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public void setKey(boolean key) {
      this.key = key;
    }

    /** Takes a service type name ("string", "long", "double", "date", ...) to its java.sql.Types code. */
    public void setType(String type) {
      // Case is ignored under Locale.ROOT, so the default locale cannot change how names such as
      // "integer" match.
      switch (MessageUtil.ifEmpty(type, "").toLowerCase(Locale.ROOT)) {
        case "long": this.type = Types.BIGINT; break;
        case "integer": this.type = Types.INTEGER; break;
        case "double": case "number": this.type = Types.DOUBLE; break;
        case "boolean": this.type = Types.BOOLEAN; break;
        case "date": this.type = Types.DATE; break;
        case "datetime": case "timestamp": this.type = Types.TIMESTAMP; break;
        default: this.type = Types.VARCHAR;
      }
    }

    /** The field's name at the service. */
    public void setColumn(String column) {
      // Stored as the property "other:internalname"; a later setProperty with that name overwrites
      // it.
      setProperty("other:internalname", column);
    }

    public void setProperty(String name, String value) {
      properties.put(name, value);
    }

    public ColumnDescriptor build() {
      // The properties are copied, so later setters on this builder leave descriptors already
      // built unchanged.
      return new ColumnDescriptor(-1, catalog, schema, table, "", name, title, type, 0, 0, 0, 0,
          key, false, false, true, true, false, false, null, null, new HashMap<>(properties));
    }
  }
}
