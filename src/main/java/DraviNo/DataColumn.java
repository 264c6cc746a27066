package DraviNo;

/** A SELECT item that names a column of the table's data (COUNT(*) is the data column "Count"). */
public class DataColumn extends QueryColumn {

  public DataColumn(String name, String alias) {
    // The name and alias pass to QueryColumn as given.
    super(name, alias);
  }
}
