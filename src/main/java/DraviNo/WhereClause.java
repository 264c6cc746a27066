/*
 * Holds a SQL WHERE text together with a known truth value (true, false, or null for unknown), a
 * safe flag, a nullable flag and an optional FilterExpression. and(), or() and not() combine
 * clauses, folding constant values. For AND, two mergeable propagated filters may replace the
 * joined text with a simpler merged one. Unsafe clauses contribute "1=1" to the combined texts.
 */
package DraviNo;

/*
 * Filter class, implementing common filter-related methods.
 */
class WhereClause
{
    private String   where;
    private Boolean  value;
    private boolean  safe;
    private boolean  nullable;

    private FilterExpression propagatedFilter;   

    public WhereClause(
        boolean safe,
        String  where,
        Boolean value, 
        boolean nullable,
        FilterExpression propagatedFilter)
    {         
        this.safe            = safe;
        this.where           = where;
        // An empty text becomes "1=1", so combine() always has a valid operand.
        if (MessageUtil.isEmpty(this.where)) this.where = "1=1";
        this.value           = value;
        this.nullable        = nullable;
        this.propagatedFilter   = propagatedFilter;
    }

    /*
     * Builds a combined WHERE statement with supplied operator.
     */
    private static String combine(
        WhereClause p1,
        WhereClause p2,
        String      operator)
    {
        // An unsafe side becomes "1=1", e.g. a safe "a=1" AND an unsafe clause gives "(a=1 AND
        // 1=1)".
        return "(" + 
               (p1.isSafe() ? p1.getWhere() : "1=1") +
               operator +
               (p2.isSafe() ? p2.getWhere() : "1=1") +
               ")";
    }

    /*
     * Get filter value.
     */
    public Boolean getValue()
    {
        return value;
    }

    /*
     * Get WHERE statement.
     */
    public String getWhere()
    {
        return where;
    }

    /*
     * Returns safe flag.
     */
    public boolean isSafe()
    {
        return safe;
    }

    /*
     * Checks if filter is unknown (cannot be resolved into a predetermined value).
     */
    public boolean isUnknown()
    {
        return (value == null);
    }

    /*
     * Checks if filter is false.
     */
    public boolean isFalse()
    {
        return ((value != null) && (value.equals(false)));
    }

    /*
     * Checks if filter is true.
     */
    public boolean isTrue()
    {
        return ((value != null) && (value.equals(true)));
    }

    /*
     * Return combination of 'filter AND-ed with this filter'
     */
    public WhereClause and(
        WhereClause filter,
        QueryState  state
        )
    throws Exception
    {
        // Value folding: a true side yields the other side's value, returning the other clause
        // itself when that is unknown; a false on either side gives false; two unknowns stay null.
        Boolean  value     = null;

        if (isTrue()) {
            if (filter.isUnknown()) {
                return filter;
            } else {
                value = filter.value;
            }
        }
        else if (filter.isTrue()) {
            if (isUnknown()) {
                return this;
            } else {
                value = this.value;
            }
        }
        else if (isFalse() || filter.isFalse()) {
            value = false;
        }

        boolean safe     = (isSafe() && filter.isSafe());
        boolean nullable = (this.nullable || filter.nullable);
        String  where    = null;

        // also try to check if any parts of the filter can be eliminated

        FilterExpression projFilter = null;
        // A merge is tried only when the result is still unknown, both clauses are safe and both
        // carry propagated filters that canMerge.
        if ((value == null) && safe && (propagatedFilter != null) && (filter.propagatedFilter != null)
            && this.propagatedFilter.canMerge(filter.propagatedFilter))
        {
            projFilter = this.propagatedFilter.merge(filter.propagatedFilter,
                MergeMode.ValuePropagation, state.getContext(), state);
        }
        if (projFilter != null)
        {
            // An empty merged filter means no row can match, so the result becomes false while the
            // text is still built by combine().
            if (projFilter.isEmpty()) // resulting filter can never be true
            {
                value = false;
                if (Debug.enabled)
                    Debug.log("!!! WHERE optimization got empty filter !!!");      
            }
            else
            {
                where = "(" + projFilter.toSql() + ")";
                if (Debug.enabled && (where != null)
                    && !MessageUtil.textEquals(where,"(("+this.getWhere()+") AND ("+filter.getWhere()+"))") 
                    && !MessageUtil.textEquals(where ,"(("+filter.getWhere()+") AND ("+this.getWhere()+"))"))
                {
                    Debug.log("!!! WHERE optimization created new filter '"+where+"' !!!");      
                }
            }
        }
        if (where == null)
            where = combine(this,filter," AND ");

        return new WhereClause(safe, where, value, nullable, projFilter);
    }

    /*
     * Return combination of 'filter OR-ed with this filter'
     */
    public WhereClause or(
        WhereClause filter,
        boolean     unsafeAsFalse)
    {
        Boolean value = null;

        // When either side is nullable and unsafeAsFalse is false, or() returns null instead of a
        // clause.
        if (!unsafeAsFalse && (nullable || filter.nullable)) {
            return null;
        }

        if (isFalse()) {
            if (filter.isUnknown()) {
                return filter;
            }
            value = filter.getValue();
        }
        else if (filter.isFalse()) {
            if (isUnknown()) {
                return this;
            }
            value = getValue();
        }
        else if (isTrue() || filter.isTrue()) {
            value = true;
        }

        boolean safe  = (isSafe() && filter.isSafe());
        String  where = combine(this,filter," OR ");

        // An OR result is never nullable and carries no propagated filter, so it cannot take part
        // in a later merge.
        return new WhereClause(safe, where, value, false, null);
    }

    /*
     * Returns the effect of 'NOT' applied to this filter.
     */
    public WhereClause not()
    {
        where = (where != null ? "NOT (" + where + ")" : where);
        // not() changes this instance and returns it. The propagated filter is dropped, an unsafe
        // clause becomes true, true and false swap, and unknown stays unknown.
        propagatedFilter = null;

        if (!isSafe()) {
            value = true;
        }
        else if (isTrue()) {
            value = false;
        }
        else if (isFalse()) {
            value = true;
        }
        return this;
    }

}
