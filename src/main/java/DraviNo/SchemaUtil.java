package DraviNo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of tables and columns. A schema's tables are the rows that SchemaRelationLoader
 * writes for it, and a table's columns are the descriptors that FinderGenerator registers; each is
 * loaded from the service on a miss and then kept. Names match ignoring case.
 */
public class SchemaUtil {

  private static final Map<String, List<TableInfo>> tables = new ConcurrentHashMap<>();
  private static final Map<String, ConnectionConfig> connections = new ConcurrentHashMap<>();
  private static final Map<String, ColumnSet> columns = new ConcurrentHashMap<>();

  /**
   * The table's definition. On a miss and with load set, the schema's tables are loaded through the
   * connection, and kept when cache is set.
   */
  public static TableInfo getRequest(ConnectionConfig config, String catalog, String schema, String table,
      boolean load, boolean cache) throws SchemaNotFoundException {
    // Keys are lowercased with Locale.ROOT, so ("Main", "Sales") gives "main/sales".
    String key = key(catalog, schema);
    // The connection is recorded on every lookup, hit or miss, and the last one wins; getColumns
    // generates through it.
    connections.put(key, config);
    List<TableInfo> found = tables.get(key);
    // With load unset a miss is never loaded. With cache unset, every call reloads.
    if (found == null && load) {
      MessageContext context = new MessageContext();
      context.setAttribute("SchemaName", schema);
      new SchemaRelationLoader().generate(config, null, new ResultSource() {
        public MessageContext getTable() {
          return context;
        }
      });
      found = new ArrayList<>();
      for (Map<String, String> row : context.getRows()) found.add(new TableInfo(row));
      // Uncached rows serve only this call.
      if (cache) tables.put(key, found);
    }
    // No list at all, whether not loaded or not kept, falls through to the 404.
    for (TableInfo info : found == null ? new ArrayList<TableInfo>() : found) {
      // The first table whose name matches, ignoring case, wins.
      if (MessageUtil.textEquals(info.getName(), table)) return info;
    }
    throw new SchemaNotFoundException("404", MessageUtil.format("A table could not be found that matches {0}.", new String[] {table}));
  }

  /** Keeps the descriptors of one table, under the catalog, schema and table they name. */
  public static void register(List<ColumnDescriptor> descriptors, MessageContext root) {
    // An empty list registers nothing, so getColumns later returns an empty set for that table.
    if (descriptors.isEmpty()) return;
    // Every descriptor is filed under the first one's catalog, schema and table.
    ColumnDescriptor first = descriptors.get(0);
    // key(table, "") adds a trailing "/", giving "main/sales/orders/", which is the same form as
    // the key in getColumns.
    columns.put(key(first.getCatalog(), first.getSchema()) + "/" + key(first.getTable(), ""),
        new ColumnSet(new ArrayList<ColumnInfo>(descriptors)));
  }

  /**
   * The table's columns. On a miss they are generated through the connection that last looked up a
   * table of that catalog and schema; with none, the table is not found.
   */
  public static ColumnSet getColumns(MessageContext context, String catalog, String schema, String table)
      throws SchemaNotFoundException {
    String key = key(catalog, schema) + "/" + key(table, "");
    // FinderGenerator is expected to call register. If it registers nothing, nothing is kept and
    // the next call generates again.
    if (!columns.containsKey(key)) {
      ConnectionConfig config = connections.get(key(catalog, schema));
      if (config == null) {
        throw new SchemaNotFoundException("404", MessageUtil.format("A table could not be found that matches {0}.", new String[] {table}));
      }
      MessageContext root = new MessageContext();
      root.setAttribute("TableName", table);
      root.setAttribute("SchemaName", schema);
      new FinderGenerator().generate(config, null, new ResultSource() {
        public MessageContext getTable() {
          return root;
        }
      });
    }
    // The empty default set is not stored.
    return columns.getOrDefault(key, new ColumnSet(new ArrayList<>()));
  }

  private static String key(String catalog, String schema) {
    return (MessageUtil.ifEmpty(catalog, "") + "/" + MessageUtil.ifEmpty(schema, "")).toLowerCase(Locale.ROOT);
  }

  /**
   * Turns an item's fields (field to value) into names: a field that is the columns' value of the
   * property (their internal name) gets those columns' names, separated by ",", any other field
   * keeps its own.
   */
  public static void mapInternalNames(Map<String, String> items, ColumnSet cols, String property, boolean ignoreCase) {
    for (String field : MessageUtil.keys(items)) {
      String names = null;
      for (ColumnInfo c : cols.getColumns()) {
        String internal = c.getProperty(property);
        if (ignoreCase ? MessageUtil.textEquals(internal, field) : MessageUtil.isEqual(internal, field)) {
          // Several columns sharing one internal name give "A,B" in column order, and fillRow
          // splits that on ",".
          names = names == null ? c.getColumnName() : names + "," + c.getColumnName();
        }
      }
      items.put(field, names == null ? field : names);
    }
  }

  /**
   * Puts into aliases, for each selected column (every column for "*"), the name its values take in
   * a row: the query's alias, else the column's alias property, else its name. A selected name that
   * is no column (COUNT's "Count") is the item field named as its alias or, without one, as itself.
   */
  public static void mapAliases(Map<String, String> items, ColumnSet cols, SelectNode select, Map<String, String> aliases,
      String aliasProperty) {
    for (QueryColumn q : select.getColumns()) {
      // Only an exact "*" selects every column; for it the query alias is ignored.
      boolean all = q.getName().equals("*");
      boolean found = false;
      for (ColumnInfo c : cols.getColumns()) {
        if (all || MessageUtil.textEquals(q.getName(), c.getColumnName())) {
          found = true;
          aliases.put(c.getColumnName(), MessageUtil.ifEmpty(all ? null : q.getAlias(),
              MessageUtil.ifEmpty(c.getProperty(aliasProperty), c.getColumnName())));
        }
      }
      // Item fields are searched only when no column matched the selected name.
      for (String field : found ? new String[0] : MessageUtil.keys(items)) {
        if (MessageUtil.textEquals(field, MessageUtil.ifEmpty(q.getAlias(), q.getName()))) {
          // The key is the field's value in items, the same value that fillRow looks up.
          aliases.put(items.get(field), MessageUtil.ifEmpty(q.getAlias(), field));
        }
      }
    }
  }

  /**
   * Rewrites an item's values (field to value) as a row: the name in the row of each selected column
   * that the field gives its value to, to that value.
   */
  public static void fillRow(Map<String, String> items, Map<String, String> values, Map<String, String> aliases) {
    // Linked, so the row keeps the order of values.
    Map<String, String> row = new LinkedHashMap<>();
    for (Map.Entry<String, String> value : values.entrySet()) {
      String names = items.get(value.getKey());
      // A field missing from items adds nothing; otherwise the value goes to each name it lists.
      for (String name : names == null ? new String[0] : MessageUtil.split(names, ",")) {
        // Names that were not selected are dropped, and when two names share an alias, the later
        // one wins.
        if (aliases.containsKey(name)) row.put(aliases.get(name), value.getValue());
      }
    }
    // values is replaced in place, so the caller's map becomes the row.
    values.clear();
    values.putAll(row);
  }
}
