package DraviNo;

import java.util.ArrayList;

/** The SELECT list of a query. */
public class ColumnList extends ArrayList<QueryColumn> {
}
