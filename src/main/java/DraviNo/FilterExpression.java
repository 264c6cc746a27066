/*
 * Keeps, for each column, the set of values it may take, and intersects such sets when two filters
 * are merged. merge copies this filter's sets, adds columns that only the other filter has, and
 * narrows a shared column to the values both allow. isEmpty then tells whether a merge has ruled
 * out every row, and toSql renders what remains as a WHERE fragment.
 */
package DraviNo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** A conjunction of "column is one of these values", propagated along a WHERE clause. */
class FilterExpression
{
    /**
     * Column to allowed values; the linked map and sets keep insertion order, which toSql
     * reproduces.
     */
    private final Map<String, Set<Object>> values = new LinkedHashMap<>();

    FilterExpression(String column, Object... values)
    {
        // Duplicate values collapse into one, e.g. (1, 1, 2) keeps {1, 2}.
        this.values.put(column, new LinkedHashSet<>(Arrays.asList(values)));
    }

    /**
     * Starts with no columns; only merge fills it.
     */
    private FilterExpression()
    {
    }

    boolean canMerge(FilterExpression other)
    {
        // Any non-null filter is accepted; merge itself needs other to be non-null.
        return other != null;
    }

    /** Both filters at once: the columns of both, with the common values of a column they share. */
    FilterExpression merge(FilterExpression other, MergeMode mode, EvalContext ic, QueryState state)
    {
        FilterExpression merged = new FilterExpression();
        for (Map.Entry<String, Set<Object>> e : values.entrySet())
        {
            // Each set is copied, so the narrowing below never changes this filter's own sets.
            merged.values.put(e.getKey(), new LinkedHashSet<>(e.getValue()));
        }
        for (Map.Entry<String, Set<Object>> e : other.values.entrySet())
        {
            // putIfAbsent returns null when the column is new, so the other filter's set is copied
            // in whole; otherwise it returns the copy already present, which is narrowed in place.
            Set<Object> own = merged.values.putIfAbsent(e.getKey(), new LinkedHashSet<>(e.getValue()));
            if (own != null)
            {
                // The iterator is used so values can be removed while the set is walked.
                for (Iterator<Object> it = own.iterator(); it.hasNext();)
                {
                    Object v = it.next();
                    boolean shared = false;
                    for (Object w : e.getValue())
                    {
                        // Numbers compare by value, as DataValue.compareValue does: 2 and 2.0 are one value.
                        shared = shared || (v instanceof Number && w instanceof Number
                            ? Double.compare(((Number) v).doubleValue(), ((Number) w).doubleValue()) == 0 : Objects.equals(v, w));
                    }
                    // E.g. {1, 2, 3} merged with {2.0, 4} keeps {2}; merged with {4} alone it
                    // keeps {}, which isEmpty reports.
                    if (!shared)
                    {
                        it.remove();
                    }
                }
            }
        }
        return merged;
    }

    /** True when some column can have no value, so no row passes. */
    boolean isEmpty()
    {
        for (Set<Object> set : values.values())
        {
            if (set.isEmpty())
            {
                return true;
            }
        }
        return false;
    }

    String toSql()
    {
        List<String> terms = new ArrayList<>();
        for (Map.Entry<String, Set<Object>> e : values.entrySet())
        {
            List<String> literals = new ArrayList<>();
            for (Object v : e.getValue())
            {
                // Null, numbers and booleans go in bare; any other value becomes quoted text with
                // each single quote doubled, so it's gives 'it''s'.
                literals.add(v == null || v instanceof Number || v instanceof Boolean ? String.valueOf(v)
                    : "'" + v.toString().replace("'", "''") + "'");
            }
            // One value gives col = v and several give col IN (a, b); an empty set gives col IN
            // ().
            terms.add(e.getKey() + (literals.size() == 1 ? " = " + literals.get(0) : " IN (" + String.join(", ", literals) + ")"));
        }
        // Several terms are joined as (a = 1) AND (b IN (2, 3)); a single term stays bare, and no
        // columns at all give ().
        return terms.size() == 1 ? terms.get(0) : "(" + String.join(") AND (", terms) + ")";
    }
}
