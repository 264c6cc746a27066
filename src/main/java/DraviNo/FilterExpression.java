package DraviNo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A conjunction of "column is one of these values", propagated along a WHERE clause. */
class FilterExpression {

  private final Map<String, Set<Object>> values = new LinkedHashMap<>();

  FilterExpression(String column, Object... values) {
    this.values.put(column, new LinkedHashSet<>(Arrays.asList(values)));
  }

  private FilterExpression() {
  }

  boolean canMerge(FilterExpression other) {
    return other != null;
  }

  /** Both filters at once: the columns of both, with the common values of a column they share. */
  FilterExpression merge(FilterExpression other, MergeMode mode, EvalContext ic, QueryState state) {
    FilterExpression merged = new FilterExpression();
    values.forEach((column, set) -> merged.values.put(column, new LinkedHashSet<>(set)));
    other.values.forEach((column, set) -> {
      Set<Object> own = merged.values.putIfAbsent(column, new LinkedHashSet<>(set));
      if (own != null) {
        own.retainAll(set);
      }
    });
    return merged;
  }

  /** True when some column can have no value, so no row passes. */
  boolean isEmpty() {
    return values.values().stream().anyMatch(Set::isEmpty);
  }

  String toSql() {
    List<String> terms = new ArrayList<>();
    values.forEach((column, set) -> {
      List<String> literals = new ArrayList<>();
      set.forEach(v -> literals.add(v == null || v instanceof Number || v instanceof Boolean ? String.valueOf(v)
          : "'" + v.toString().replace("'", "''") + "'"));
      terms.add(column + (literals.size() == 1 ? " = " + literals.get(0) : " IN (" + String.join(", ", literals) + ")"));
    });
    return terms.size() == 1 ? terms.get(0) : "(" + String.join(") AND (", terms) + ")";
  }
}
