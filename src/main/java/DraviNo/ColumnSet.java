/*
 * Holds one table's column list as given, without copying, and looks columns up by name.
 */
package DraviNo;

import java.util.List;

/** The columns of one table. */
public class ColumnSet {

  private final List<ColumnInfo> columns;

  public ColumnSet(List<ColumnInfo> columns) {
    this.columns = columns;
  }

  public List<ColumnInfo> getColumns() {
    return columns;
  }

  /** The column of that name, ignoring case. */
  public ColumnInfo getColumn(String name) throws SchemaNotFoundException {
    // Scans in list order, so the first of several equally named columns wins.
    for (ColumnInfo c : columns) {
      if (MessageUtil.textEquals(c.getColumnName(), name)) return c;
    }
    // A miss throws with code "400" instead of returning null, so getColumnProperty never
    // dereferences null.
    throw new SchemaNotFoundException("400", MessageUtil.format("Column {0} was not found.", new String[] {name}));
  }

  public String getColumnProperty(String name, String property) throws SchemaNotFoundException {
    return getColumn(name).getProperty(property);
  }
}
