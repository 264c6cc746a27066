package DraviNo;

/** Describes one column of a table or of a query result. */
public interface ColumnInfo {

  String getSchema();

  String getTable();

  String getColumnName();

  String getAlias();

  /** The column's java.sql.Types code. */
  int getDataType();

  boolean isKey();

  boolean isCollection();

  /** A named property of the column, or null. */
  String getProperty(String name);
}
