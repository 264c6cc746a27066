package DraviNo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the builders that turn a query into a REST request URL. init walks the query's WHERE and
 * ORDER BY through generateFilter/generateCondition/generateOrder; build then writes the URL.
 */
abstract class RestQueryBuilder
{
    protected final QueryTracer     tracer;
    protected final ResultCollector collector;
    protected TableInfo             tableInfo;
    /** The table's URL template for the operation, then the built URL. */
    protected String                operation;
    protected int                   operationType;
    /** The request parameters by name, ignoring case: a later put of "Finder" replaces "finder". */
    protected final Map<String, QueryParameter> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    protected SelectNode            query;
    protected ColumnSet             metadata;

    protected RestQueryBuilder(
        QueryTracer tracer,
        ResultCollector collector)
    {
        this.tracer = tracer;
        this.collector = collector;
    }

    /**
     * Takes a SELECT on the table with these columns, starts from the statement's named parameters,
     * and hands the WHERE and each ORDER BY item to the generate methods.
     */
    void init(
        SelectNode          query,
        ColumnSet           metadata,
        TableInfo           tableInfo,
        Map<String, String> params)
    throws SchemaNotFoundException
    {
        this.query = query;
        this.metadata = metadata;
        this.tableInfo = tableInfo;
        this.operationType = QueryUtil.SELECT;
        // Named parameters go in before the generate methods run, so anything those methods later
        // put under the same name, in any case, replaces them. A null map adds nothing.
        if (params != null)
        {
            for (Map.Entry<String, String> p : params.entrySet())
                addParameter(p.getKey(), p.getValue());
        }
        // With no WHERE nothing is generated. The list that collects generated conditions is local
        // and is dropped after this call.
        if (query.getWhere() != null)
            generateFilter(query.getWhere(), new ArrayList<>(), false);
        for (SortOrder order : query.getOrderBy())
            generateOrder(order);
    }

    /** Writes the URL into operation. */
    protected abstract void build()
        throws SchemaNotFoundException;

    /** Writes the URL again, after parameters have changed. */
    public void rebuild()
        throws SchemaNotFoundException
    {
        build();
    }

    public String getUrl()
    {
        return operation;
    }

    /** Sets a request parameter, replacing one of the same name. */
    public abstract void addParameter(String name, String value);

    public void setParameter(String name, String value)
    {
        addParameter(name, value);
    }

    /**
     * Hands a single condition (not an AND/OR) to generateCondition with its column and its values;
     * a condition that was generated is added to ver.
     */
    public boolean generateFilter(
        Filter                      fil,
        ArrayList<QueryParameter>   ver,
        boolean                     notsub)
    throws SchemaNotFoundException
    {
        // The column descriptor and its name go in one token, and the literal value and value list
        // go in the other.
        ConditionToken tok = new ConditionToken(metadata.getColumn(fil.getColumn()), fil.getColumn(), null);
        ConditionToken con = new ConditionToken(null, fil.getValue(), fil.getValues());
        boolean r = generateCondition(fil.getOperator(), tok, con, notsub);
        // Only conditions that generateCondition accepts are recorded, so ver must be a list the
        // caller can add to.
        if (r)
            ver.add(new QueryParameter(fil.getColumn(), fil.getValue(), fil.getOperator(), null));
        return r;
    }

    /** Whether the condition is sent to the service (written into the request). */
    public abstract boolean generateCondition(
        FilterOperator  fil,
        ConditionToken  tok,
        ConditionToken  con,
        boolean         notsub)
    throws SchemaNotFoundException;

    /** Whether the ORDER BY item is sent to the service. */
    public abstract boolean generateOrder(SortOrder order);

    public abstract boolean isCountQuery();

    /** A grouped query: the host aggregates, so it needs every row in one read. */
    public boolean isAggregate()
    {
        return !query.getGroupBy().isEmpty();
    }

    /**
     * Whether the service pages by itself (the driver asks for page after page at once) rather than
     * the host's page provider. No builder here does.
     */
    public boolean isServerPaged()
    {
        return false;
    }

    /**
     * base?name=value&... for every parameter with a value, values percent-encoded (a space as %20).
     * The flags are the caller's URL options; this form is the one its caller asks for.
     */
    protected String buildUrl(
        Map<String, QueryParameter> params,
        String                      base,
        boolean                     f1,
        boolean                     f2,
        boolean                     f3,
        boolean                     f4,
        boolean                     f5)
    {
        StringBuilder url = new StringBuilder(base);
        char sep = '?';
        // The map is sorted ignoring case, so the URL lists parameters alphabetically, "Limit"
        // before "offset". Parameters with a null value are skipped, and with none left the result
        // is just base.
        for (QueryParameter p : params.values())
        {
            if (p.getValue() == null)
                continue;
            url.append(sep).append(p.getName()).append('=').append(encode(p.getValue()));
            sep = '&';
        }
        return url.toString();
    }

    private static String encode(String s)
    {
        StringBuilder out = new StringBuilder();
        // Each UTF-8 byte is encoded on its own, so "é" becomes "%C3%A9". The 0xff mask reads the
        // byte as 0..255.
        for (byte b : s.getBytes(StandardCharsets.UTF_8))
        {
            char c = (char) (b & 0xff);
            // The c < 128 test keeps Latin-1 letters such as 0xE9 encoded, which isLetterOrDigit
            // alone would let through. Characters like '&', '+', '?', '#' and space are always
            // encoded.
            if (c < 128 && (Character.isLetterOrDigit(c) || "-._~!$'()*,;:@/=".indexOf(c) >= 0))
                out.append(c);
            else
                out.append('%').append(String.format("%02X", (int) c));
        }
        return out.toString();
    }
}
