/*
 * Builds rows describing REST resources as tables, in two passes. generate first reads the
 * resource catalog, and process collects the hrefs of names ending in _c (when custom objects are
 * included) and of names known to relationsByObject. Each collected name is then handled in sorted
 * order: it either gets rows from its configured path list through emitChildTable, or its own
 * description is fetched and process turns those records into a resource row plus discriminator
 * child rows. Rows are built in the shared writer record and committed one at a time, and
 * inChildMode, currentResource and canonicalHref carry context between the calls.
 */
package DraviNo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class SchemaLoaderBase
  implements Processor, SchemaCallback
{
  /**
   * Keyed by normalized table name. Each value is a comma-separated list of dotted discriminator
   * links whose last segment is the discriminator name, as collectDiscr builds them and
   * collectChildren reads them.
   */
  protected Hashtable dffRelationsByObject = new Hashtable();
  private Hashtable customResources = new Hashtable();
  /**
   * True while generate reads the top-level catalog; process uses it to tell catalog records from
   * per-resource records.
   */
  private boolean firstPass = true;
  protected String metadataMode = "list";
  private MessageContext writer;
  private ConnectionConfig options;
  private String schemaName;
  private String currentResource;
  private boolean useSimpleNames = false;
  private String canonicalHref;
  private boolean inChildMode = false;
  private boolean includeCustom = false;
  /**
   * Child tables found during the current process call, keyed by table name and valued
   * "href;attributesPath;description"; they are written and cleared at the end of that call.
   */
  private Hashtable<String, String> pendingChildren = new Hashtable<>();
  /**
   * Discriminator names gathered by collectDiscr or collectChildren; they are cleared once stored
   * in discrNames or written to a row.
   */
  private ArrayList<String> pendingDiscr = new ArrayList<>();
  /**
   * Maps a resource name to a comma-separated list of dotted resource paths for emitChildTable. A
   * name found here is collected in the first pass even without the _c suffix.
   */
  protected Hashtable relationsByObject = new Hashtable();
  private Hashtable discrNames = new Hashtable();

  private StringBuilder discrBuilder = new StringBuilder();
  /**
   * Passed to uniqueName, and each new table name from emitChildTable is added to it.
   */
  protected List<String> usedNames = new ArrayList<>();

  /**
   * includeCustom must be set before reader.read, because process consults it during the first
   * pass. firstPass becomes false only after that read finishes.
   */
  @Override
  public void generate(ConnectionConfig connectionOptions, QueryContext context, ResultSource source) throws SchemaNotFoundException {
    // Without a table to write into, nothing is loaded or emitted.
    if (source.getTable() == null) {
      return;
    }
    this.writer = source.getTable();

    this.schemaName = this.writer.getString("SchemaName");
    // Both loaders have empty bodies here. They run before any read, so whatever an override puts
    // into relationsByObject or dffRelationsByObject is in place for both passes.
    loadSchemaRelations(this.schemaName);
    loadDffRelations();
    this.options = connectionOptions;
    this.useSimpleNames = connectionOptions.getBoolean("usesimplenames", false);
    this.includeCustom = connectionOptions.getBoolean("includeCustomObjects", false);
    JsonReader reader = RestHelper.createReader(this.writer, this, "/json/Resources/", false);

    RestHelper.fetch(connectionOptions, reader, RestHelper.DESCRIBE + "?metadataMode=" + this.metadataMode + "&include=all", true);

    reader.read();
    this.firstPass = false;

    boolean includeCustomChildren = connectionOptions.getBoolean("includeCustomChildObjects", false);

    String[] childNames;
    for (String key: MessageUtil.sort(MessageUtil.keys(this.customResources))) {

      // Known resources are emitted from their configured child list; the rest are described individually
      if (!includeCustomChildren) {
        // A _c key takes the individual describe route only when includeCustomObjects is on. A _c
        // key collected through relationsByObject otherwise uses its list, like any other key.
        if ((!MessageUtil.endsWith(key, "_c", false)) || (!this.includeCustom)) {
          // relationsByObject must hold a comma-separated list for this key. Entry 0 is emitted as a
          // top-level table and later entries in child mode.
          childNames = MessageUtil.split((String)this.relationsByObject.get(key), ",");
          for (int index = 0; index < childNames.length; index++) {
            // inChildMode is set only around the entries after the first and is reset after each
            // one, so entry 0 never carries parent metadata.
            if (index != 0) this.inChildMode = true;
            emitChildTable(childNames[index]);
            this.inChildMode = false;
          }
          continue;
        }
      }

      this.currentResource = key;
      // Maps the resource's annotations/description path to the field name "tabledescription",
      // which process reads as the table description.
      Hashtable extraPaths = new Hashtable();
      extraPaths.put("/json/Resources/" + this.currentResource + "/annotations/description", "tabledescription");
      // currentResource stays set during this read, because process and emitTable build metadata
      // paths and parent links from it.
      JsonReader resourceReader = RestHelper.createReader(this.writer, this, "/json/Resources/" + this.currentResource + "/item/links/;/json/Resources/" + this.currentResource + "/children/", false, extraPaths);
      RestHelper.fetch(connectionOptions, resourceReader, this.currentResource + "/" + RestHelper.DESCRIBE, true);
      resourceReader.read();
    }
  }

  public void loadSchemaRelations(String schemaName) throws SchemaNotFoundException {
  }

  public void loadDffRelations()
  {
  }

  /**
   * In the first pass this only collects hrefs. After that, a record with discriminator columns
   * queues child entries, and a record whose rel is canonical yields the resource's own row. Each
   * call ends by emptying the writer record and writing every queued child row in child mode.
   */
  @Override
  public void process(MessageContext table)
    throws SchemaNotFoundException
  {
    JsonRecord record = table.getRecord();
    if (this.firstPass) {
      // For a key such as "Orders.href" the resource name is "Orders"; a later key with the same
      // name overwrites the stored href.
      String[] hrefKeys = MessageUtil.sort(record.find("*.href"));
      for (int index = 0; index < hrefKeys.length; index++) {
        String name = MessageUtil.split(hrefKeys[index], ".")[0];
        if (((MessageUtil.endsWith(name, "_c", false)) && (this.includeCustom)) || (this.relationsByObject.containsKey(name)))
        {
          this.customResources.put(name, record.get(hrefKeys[index]));
        }
      }
    } else if (MessageUtil.sort(findColumns(record, "discrColumnType")).length > 0) {
      processDiscriminators(record);
    } else if (MessageUtil.isEqual(record.get("rel"), "canonical")) {
      this.canonicalHref = record.get("href");
      String description = MessageUtil.isEmpty(record.get("tabledescription")) ? this.currentResource : record.get("tabledescription");
      emitTable(this.currentResource, this.canonicalHref, "/json/Resources/" + this.currentResource, description);
    }

    this.writer.getRecord().remove("*");
    this.writer.getRecord().setValues(new HashMap());
    Enumeration keys = this.pendingChildren.keys();
    while (keys.hasMoreElements()) {
      this.inChildMode = true;
      String name = (String)keys.nextElement();
      // Splits the stored value back into href, attributes path and description; parts[1] is the
      // attributes path below the current resource.
      String[] parts = MessageUtil.split(this.pendingChildren.get(name), ";");
      emitTable(name, parts[0], "/json/Resources/" + this.currentResource + "/children/" + parts[1], parts[2]);
    }
    this.inChildMode = false;
    this.pendingChildren.clear();
  }

  /**
   * For a column key "A.children.B.discrColumnType" the child name is "B", the description key is
   * "A.children.B.annotations.description", the attributes path is "A/children/B/attributes" and
   * the suffix is "AB". That gives a pending child named currentResource + "AB". A child is queued
   * only for a canonical link whose key contains the child name, and only when the suffix is
   * non-empty.
   */
  private void processDiscriminators(JsonRecord record)
    throws SchemaNotFoundException
  {
    String[] discrColumns = MessageUtil.sort(findColumns(record, "discrColumnType"));
    String[] relKeys = MessageUtil.sort(record.find("*.item.links.*.rel"));
    for (int i = 0; i < discrColumns.length; i++) {
      String[] pathParts = MessageUtil.split(discrColumns[i], ".");
      // What collectDiscr gathered for an earlier child that had no canonical link is dropped.
      this.pendingDiscr.clear();
      this.discrBuilder.setLength(0);

      String childName = pathParts[(pathParts.length - 2)];
      pathParts[(pathParts.length - 1)] = "annotations/description";
      String descriptionKey = MessageUtil.replace(joinPath(pathParts), "/", ".");
      String suffix = discriminatorKey(discrColumns[i], pathParts, discrColumns);
      String description = MessageUtil.isEmpty(record.get(descriptionKey)) ? this.currentResource + suffix : record.get(descriptionKey);
      pathParts[(pathParts.length - 1)] = "attributes";
      for (int n = 0; n < relKeys.length; n++)
        if ((MessageUtil.isEqual(record.get(relKeys[n]), "canonical")) && 
          (MessageUtil.contains(relKeys[n], childName, false)) && (!MessageUtil.isEmpty(suffix)))
        {
          // When several links match, each overwrites the same entry, so the last link's href is
          // kept.
          this.pendingChildren.put(this.currentResource + suffix, record.get(hrefKey(relKeys[n])) + ";" + 
            joinPath(pathParts) + ";" + description);

          // Only the first matching link stores discriminator data, because both buffers are
          // cleared right after it.
          if (this.pendingDiscr.size() > 0) {
            String names = MessageUtil.join(this.pendingDiscr);
            this.discrNames.put(MessageUtil.normalize(this.currentResource + suffix), names);
            this.pendingDiscr.clear();
            this.dffRelationsByObject.put(MessageUtil.normalize(this.currentResource + suffix), this.discrBuilder.toString());
            this.discrBuilder.setLength(0);
          }
        }
    }
  }

  /**
   * The name's first character is upper-cased, so name must be non-empty. While children are
   * pending, the resource path comes from canonicalHref (the last canonical link seen) rather than
   * from href.
   */
  private void emitTable(String name, String href, String metadataPath, String description)
    throws SchemaNotFoundException {
    String tableName = MessageUtil.toUpperCase(name.substring(0, 1)) + name.substring(1);
    if (this.useSimpleNames) {
      tableName = MessageUtil.toSimpleName(tableName);
    }
    this.writer.setValue("TableName", tableName);
    this.writer.setValue("BaseCatalogName", this.options.getCatalog());
    this.writer.setValue("BaseSchemaName", this.schemaName);
    this.writer.setValue("TableType", "VIEW");

    this.writer.setValue(RestHelper.RESOURCE_PATH, this.pendingChildren.size() > 0 ? parentPath(this.canonicalHref) : parentPath(href));
    this.writer.setValue(RestHelper.ITEM_PATHS, "/json/items/;" + itemsPath(metadataPath));
    this.writer.setValue(RestHelper.METADATA_PATH, metadataPath);
    this.writer.setValue("Description", description);
    this.writer.setValue(RestHelper.RESOURCE_NAME, name);
    if (this.inChildMode) {
      this.writer.setValue(RestHelper.PARENT_RESOURCE, this.currentResource);
      // CHILD_INFO receives the raw pendingChildren entry for this name.
      this.writer.setValue(RestHelper.CHILD_INFO, this.pendingChildren.get(name));
      this.writer.setValue(RestHelper.PARENT_METADATA_PATH, "/json/Resources/" + this.currentResource);
      this.writer.setValue(RestHelper.CHILD_PATH, childPath(metadataPath));

      // Discriminator data is looked up by the normalized table name, taken after any simple-name
      // conversion.
      if (this.discrNames.containsKey(MessageUtil.normalize(tableName))) {
        this.writer.setValue(RestHelper.DISCRIMINATOR_VALUES, (String)this.discrNames.get(MessageUtil.normalize(tableName)));
      }
      if (this.dffRelationsByObject.containsKey(MessageUtil.normalize(tableName))) {
        this.writer.setValue(RestHelper.DISCRIMINATOR_LINKS, (String)this.dffRelationsByObject.get(MessageUtil.normalize(tableName)));
      }
    }
    this.writer.commitRow();
  }

  /**
   * For "Orders.lines" the metadata path is "/json/Resources/Orders/children/lines/", the base
   * name is "Orderslines", the resource path and parent are "Orders" and the child path is
   * "lines".
   */
  private void emitChildTable(String path) throws SchemaNotFoundException { String[] pathParts = MessageUtil.split(path, ".");

    String metadataPath = resourcePath(path);
    
    String baseName = MessageUtil.toUpperCase(path.substring(0, 1)) + MessageUtil.replace(path.substring(1), ".", "");

    // usedNames records the name before any simple-name conversion. The description keeps the base
    // name even when uniqueName changes the table name.
    String tableName = MessageUtil.uniqueName(this.usedNames, baseName, true);
    this.usedNames.add(tableName);
    if (this.useSimpleNames) {
      tableName = MessageUtil.toSimpleName(tableName);
    }

    this.writer.setValue("TableName", tableName);
    this.writer.setValue("BaseCatalogName", this.options.getCatalog());
    this.writer.setValue("BaseSchemaName", this.schemaName);
    this.writer.setValue("TableType", "VIEW");

    this.writer.setValue(RestHelper.RESOURCE_PATH, pathParts[0]);

    this.writer.setValue(RestHelper.ITEM_PATHS, "/json/items/;" + itemsPath(metadataPath));

    this.writer.setValue(RestHelper.METADATA_PATH, metadataPath);

    this.writer.setValue(RestHelper.RESOURCE_NAME, path);

    this.writer.setValue("Description", MessageUtil.toUpperCase(path.substring(0, 1)) + MessageUtil.replace(path.substring(1), ".", ""));
    if (this.inChildMode) {
      this.writer.setValue(RestHelper.PARENT_RESOURCE, pathParts[0]);

      this.writer.setValue(RestHelper.PARENT_METADATA_PATH, "/json/Resources/" + pathParts[0]);

      this.writer.setValue(RestHelper.CHILD_PATH, childPath(metadataPath));

      if (this.dffRelationsByObject.containsKey(MessageUtil.normalize(tableName))) {
        this.writer.setValue(RestHelper.DISCRIMINATOR_LINKS, (String)this.dffRelationsByObject.get(MessageUtil.normalize(tableName)));

        // collectChildren fills pendingDiscr from the same links; the names are joined into the
        // discriminator values and then cleared.
        collectChildren(MessageUtil.normalize(tableName));
        this.writer.setValue(RestHelper.DISCRIMINATOR_VALUES, MessageUtil.join(this.pendingDiscr));
        this.pendingDiscr.clear();
      }
    }

    this.writer.commitRow();
  }

  /**
   * Takes the last dotted segment of each comma-separated link, so "A.B.C.D,A.B.C.E" yields D and
   * E. Unlike collectDiscr, repeats are not filtered.
   */
  private void collectChildren(String key) {
    if (this.dffRelationsByObject.containsKey(key)) {
      String[] links = MessageUtil.split((String)this.dffRelationsByObject.get(key), ",");
      for (String link : links){
        String[] parts = MessageUtil.split(link, ".");
        this.pendingDiscr.add(parts[(parts.length - 1)]);
      }
    }
  }

  /**
   * "A.B.C" becomes "/json/Resources/A/children/B/children/C/", always with a trailing slash.
   */
  private String resourcePath(String path) {
    String[] parts = MessageUtil.split(path, ".");
    StringBuilder builder = new StringBuilder();
    builder.append("/json/Resources/");
    for (int i = 0; i < parts.length; i++) {
      if (i != 0) builder.append("/children/");
      builder.append(parts[i]);
    }
    builder.append("/");

    return builder.toString();
  }

  // Builds one ";"-separated items path for every "children" level of the metadata path
  private String itemsPath(String path) {
    // For ".../A/children/B/children/C/" the result is
    // "/json/items/B/items/;/json/items/B/items/C/items/"; with no children segment the result is
    // empty.
    StringBuilder builder = new StringBuilder();
    String[] parts = MessageUtil.split(path, "/");
    for (int i = 0; i < parts.length; i++) {
      if (MessageUtil.isEqual(parts[i], "children")) {
        builder.append("/json/items/");
        for (int j = 0; j <= i; j++) {
          if (MessageUtil.isEqual(parts[j], "children")) {
            builder.append(parts[(j + 1)]);
            builder.append("/items/");
          }
        }
        builder.append(";");
      }
    }
    if (builder.length() > 0) builder.setLength(builder.length() - 1);
    return builder.toString();
  }

  /**
   * Drops the last "/" segment: "a/b/c" gives "a/b", and a single segment gives an empty string.
   */
  private String parentPath(String href) {
    String[] parts = MessageUtil.split(href, "/");
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < parts.length - 1; i++) {
      builder.append(parts[i]);
      if (i != parts.length - 2) builder.append("/");
    }
    return builder.toString();
  }

  /**
   * Swaps the last dotted segment for "href", so "X.item.links.0.rel" maps to
   * "X.item.links.0.href".
   */
  private String hrefKey(String relKey) {
    String[] parts = MessageUtil.split(relKey, ".");
    parts[(parts.length - 1)] = "href";
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < parts.length; i++) {
      builder.append(parts[i]);
      if (i != parts.length - 1) builder.append(".");
    }
    return builder.toString();
  }

  /**
   * Returns the matching keys unsorted; both callers sort the result.
   */
  private String[] findColumns(JsonRecord record, String pattern) {
    String[] keys = record.keys();
    ArrayList matches = new ArrayList();
    for (int i = 0; i < keys.length; i++) {
      if (MessageUtil.contains(keys[i], pattern, false)) {
        matches.add(keys[i]);
      }
    }
    return MessageUtil.toArray(matches);
  }

  private String joinPath(String[] parts) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < parts.length; i++) {
      if (i != 0) builder.append("/");
      builder.append(parts[i]);
    }
    return builder.toString();
  }

  // Joins the even path segments; paths nested deeper than six segments yield no key
  private String discriminatorKey(String column, String[] parts, String[] columns) {
    // The caller has already replaced the last segment with annotations/description, so with an
    // even segment count that segment is skipped. Exactly six segments also trigger collectDiscr.
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < parts.length; i++) {
      if (i % 2 == 0) builder.append(parts[i]);
    }
    if (parts.length == 6) collectDiscr(column, columns);
    return parts.length > 6 ? "" : builder.toString();
  }

  /**
   * With column "A.c.B.c.C.discrColumnType" the prefix is "A.c.B.c.C.". An eight-segment column
   * "A.c.B.c.C.c.D.discrColumnType" then adds link "A.B.C.D" to discrBuilder and adds "D" to
   * pendingDiscr once. Columns of any other length are skipped.
   */
  private void collectDiscr(String column, String[] columns) {
    String prefix = MessageUtil.replace(column, "discrColumnType", "");
    for (int i = 0; i < columns.length; i++) {
      if (!MessageUtil.contains(columns[i], prefix, true)) continue;
      String[] parts = MessageUtil.split(columns[i], ".");
      if (parts.length != 8) continue;
      if (this.discrBuilder.length() > 0) this.discrBuilder.append(",");
      for (int j = 0; j < parts.length; j++) {
        if (j % 2 != 0) continue;
        this.discrBuilder.append(parts[j]).append(".");
      }
      if (!this.pendingDiscr.contains(parts[6]))
        this.pendingDiscr.add(parts[6]);
      this.discrBuilder.setLength(this.discrBuilder.length() - 1);
    }
  }

  /**
   * "/json/Resources/A/children/B/children/C/" gives "B.C". The path needs at least one children
   * segment, because the trailing-dot trim runs unconditionally.
   */
  private String childPath(String path) {
    String[] parts = MessageUtil.split(path, "/");
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < parts.length; i++)
      if (MessageUtil.isEqual(parts[i], "children")) {
        builder.append(parts[(i + 1)]);
        builder.append(".");
      }
    builder.setLength(builder.length() - 1);
    return builder.toString();
  }
}
