package DraviNo;

/** The state of a query being prepared. */
class QueryState
{
    private final EvalContext context;

    QueryState(EvalContext context)
    {
        // The context is fixed for the whole preparation of the query.
        this.context = context;
    }

    EvalContext getContext()
    {
        return context;
    }
}
