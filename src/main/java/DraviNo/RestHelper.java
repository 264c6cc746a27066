package DraviNo;

import java.util.HashMap;
import java.util.Map;

/** Helpers of the REST driver, and the property keys that its parts write and read. */
public class RestHelper {

  /** The document that describes a resource, at "resource/describe". */
  public static final String DESCRIBE = "describe";

  // Table properties, written by the schema loader into each table's row.
  public static final String RESOURCE_PATH = "other:select";
  /**
   * Each key is used as an exact text in a table's properties, so writer and reader must use the
   * same constant.
   */
  public static final String RESOURCE_NAME = "other:resourcename";
  public static final String METADATA_PATH = "other:metadataxpath";
  public static final String PARENT_METADATA_PATH = "other:parentmetadataxpath";
  public static final String ITEM_PATHS = "other:itempaths";
  public static final String PARENT_RESOURCE = "other:parentresource";
  public static final String CHILD_INFO = "other:childinfo";
  public static final String CHILD_PATH = "other:childpath";
  public static final String DISCRIMINATOR_LINKS = "other:discriminatorlinks";
  public static final String DISCRIMINATOR_VALUES = "other:discriminatorvalues";

  // Column properties, written by the column generator.
  public static final String QUERYABLE = "other:queryable";
  /**
   * A column's value here is a comma list that QueryUtil.supportsOperator can read, such as
   * "=,<>,Like".
   */
  public static final String OPERATORS = "other:supportedoperators";
  public static final String SORTABLE = "other:sortable";
  public static final String IS_ATTRIBUTE = "other:isattribute";
  public static final String IS_FINDER = "other:isfinder";
  public static final String IS_FINDER_ATTRIBUTE = "other:isfinderattribute";
  public static final String IS_FINDER_PARAMETER = "other:isfinderparameter";
  public static final String CREATE_FINDER = "other:createfinder";
  public static final String NOT_RETURNED = "other:notreturned";
  public static final String EXCLUDED = "other:excluded";
  /** The name a column's values take in a row, when it is not the column's name. */
  public static final String ALIAS_PROPERTY = "other:alias";
  /** Marks a collection column that is a key, not a row's items. */
  public static final String KEY_PROPERTY = "other:key";

  /** The rows a page holds when the connection sets no "pagesize". */
  public static final int DEFAULT_PAGE_SIZE = 100;

  /** How a timestamp value is written in a request's filter. */
  public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

  /**
   * The URL builder for a SELECT on the table with these columns, its WHERE and ORDER BY already
   * walked, starting from the statement's named parameters; build() then writes the URL.
   */
  public static ODataQueryBuilder createQueryBuilder(SelectNode query, ColumnSet columns,
      TableInfo table, Map<String, String> parameters) throws SchemaNotFoundException {
    // Both constructor arguments are null; init then gives the builder its query, columns, table
    // and parameters.
    ODataQueryBuilder builder = new ODataQueryBuilder(null, null);
    builder.init(query, columns, table, parameters);
    return builder;
  }

  /**
   * A reader that hands the items at the item paths to the processor, in the context. The flag is
   * kept for the callers and changes nothing.
   */
  public static JsonReader createReader(MessageContext context, Processor processor, String itemPaths, boolean flag) {
    // Each call gets a new empty map, so readers never share extra paths.
    return createReader(context, processor, itemPaths, flag, new HashMap<>());
  }

  public static JsonReader createReader(MessageContext context, Processor processor, String itemPaths, boolean flag,
      Map<?, ?> extraPaths) {
    return new JsonReader(context, processor, itemPaths, extraPaths);
  }

  /**
   * The GET of a path (with its query) under the connection's base URL ("url"). The flag is kept
   * for the callers and changes nothing.
   */
  public static ServiceRequest createRequest(ConnectionConfig config, String path, boolean flag) {
    String base = config.getString("url");
    // Exactly one slash joins base and path, unless the path starts with one: "api" or "api/" with
    // "items" both give "api/items".
    return new ServiceRequest(base.endsWith("/") ? base + path : base + "/" + path);
  }

  /**
   * GETs the path under the connection's base URL and gives the body to the reader. An error status
   * fails with that status as the code. The flag is kept for the callers and changes nothing.
   */
  public static void fetch(ConnectionConfig config, JsonReader reader, String path, boolean flag)
      throws SchemaNotFoundException {
    RequestPipeline pipeline = new RequestPipeline(createRequest(config, path, flag), reader);
    // ErrorHandler is the only link, so an error status fails before the reader gets the body.
    pipeline.addHandler(new ErrorHandler());
    // Calls send, not execute: the reader gets the body but does not read it.
    pipeline.send();
  }

  /** Fetches the path into the reader, then reads it, so that the reader's processor runs. */
  public static void loadSchema(ConnectionConfig config, JsonReader reader, String path, boolean flag)
      throws SchemaNotFoundException {
    fetch(config, reader, path, flag);
    // Reading starts only after fetch has returned, so a failed request never reaches the
    // processor.
    reader.read();
  }
}
