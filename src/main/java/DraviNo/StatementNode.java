package DraviNo;

import java.util.Map;

/** A statement to run: its query and its named parameters, which become request parameters. */
public class StatementNode {

  private final SelectNode query;
  private final Map<String, String> parameters;

  public StatementNode(SelectNode query, Map<String, String> parameters) {
    this.query = query;
    this.parameters = parameters;
  }

  public SelectNode getQuery() {
    return query;
  }

  public Map<String, String> getParameters() {
    return parameters;
  }
}
