package DraviNo;

import java.util.HashMap;
import java.util.Map;

/** What a query is evaluated with: its bound parameters by name, and whether dates are SQL dates. */
class EvalContext {

  private final boolean sqlDates;
  private final Map<String, ParameterValue> parameters = new HashMap<>();

  EvalContext(boolean sqlDates, ParameterValue... parameters) {
    this.sqlDates = sqlDates;
    for (ParameterValue p : parameters) {
      // A later parameter with the same name replaces an earlier one; lookup is case-sensitive.
      this.parameters.put(p.getName(), p);
    }
  }

  boolean useSqlDates() {
    return sqlDates;
  }

  /** The parameter with that name, or null. */
  ParameterValue getParameter(String name) {
    return parameters.get(name);
  }
}
