package DraviNo;

import java.util.Map;

/** Helpers of the REST driver, and the property keys that its parts write and read. */
public class RestHelper {

  /** The document that describes a resource, at "resource/describe". */
  public static final String DESCRIBE = "describe";

  // Table properties, written by the schema loader into each table's row.
  public static final String RESOURCE_PATH = "other:select";
  public static final String RESOURCE_NAME = "other:resourcename";
  public static final String METADATA_PATH = "other:metadataxpath";
  public static final String PARENT_METADATA_PATH = "other:parentmetadataxpath";
  public static final String ITEM_PATHS = "other:itempaths";
  public static final String PARENT_RESOURCE = "other:parentresource";
  public static final String CHILD_INFO = "other:childinfo";
  public static final String CHILD_PATH = "other:childpath";
  public static final String DISCRIMINATOR_LINKS = "other:discriminatorlinks";
  public static final String DISCRIMINATOR_VALUES = "other:discriminatorvalues";
  public static final String STATUS_PATH = "other:statuspath";
  public static final String STATUS_VALUES = "other:statusvalues";

  // Column properties, written by the column generator.
  public static final String QUERYABLE = "other:queryable";
  public static final String OPERATORS = "other:supportedoperators";
  public static final String SORTABLE = "other:sortable";
  public static final String IS_ATTRIBUTE = "other:isattribute";
  public static final String IS_FINDER = "other:isfinder";
  public static final String IS_FINDER_ATTRIBUTE = "other:isfinderattribute";
  public static final String IS_FINDER_PARAMETER = "other:isfinderparameter";
  public static final String CREATE_FINDER = "other:createfinder";
  public static final String NOT_RETURNED = "other:notreturned";
  public static final String EXCLUDED = "other:excluded";

  /** How a timestamp value is written in a request's filter. */
  public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

  /**
   * The URL builder for a SELECT on the table with these columns, its WHERE and ORDER BY already
   * walked, starting from the statement's named parameters; build() then writes the URL.
   */
  public static ODataQueryBuilder createQueryBuilder(SelectNode query, ColumnSet columns,
      TableInfo table, Map<String, String> parameters) throws SchemaNotFoundException {
    ODataQueryBuilder builder = new ODataQueryBuilder(null, null);
    builder.init(query, columns, table, parameters);
    return builder;
  }
}
