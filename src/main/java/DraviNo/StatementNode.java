package DraviNo;

import java.util.Map;

/**
 * A statement to run: its query, the schema its FROM names (null for the connection's default
 * schema), and its named parameters, which become request parameters.
 */
public class StatementNode {

  private final SelectNode query;
  private final FromNode from;
  private final Map<String, String> parameters;

  public StatementNode(SelectNode query, String schema, Map<String, String> parameters) {
    this.query = query;
    // The schema becomes the TableRef's name, with table false, because the FROM names a schema
    // rather than a table.
    this.from = new FromNode(new TableRef(null, schema, false));
    // Kept as given and may be null; init skips a null map.
    this.parameters = parameters;
  }

  public SelectNode getQuery() {
    return query;
  }

  FromNode getFrom() {
    return from;
  }

  public Map<String, String> getParameters() {
    return parameters;
  }
}
