/*
 * Turns a query's conditions, sort orders and column list into REST query parameters and a final
 * request URL. generateFilter, generateCondition and generateOrder fill three text buffers (where,
 * finder, order) and the parameters map as each part of the query is offered. build() must run
 * after those calls: it checks that the operation exists, merges the finder and where texts into
 * "finder" and "q", adds orderBy, fields or a count request, or adds expand when the table has a
 * parent resource. The flags and count alias it records are read back through the four getters.
 */
package DraviNo;

import java.sql.Types;
import java.util.ArrayList;

public class ODataQueryBuilder extends RestQueryBuilder
{
    /**
     * Conditions as space-separated text sent as "q", e.g. "Name='O''Brien' and Id=5 "; entries
     * are quoted by data type and joined with " and " or " or " by generateFilter.
     */
    private final StringBuilder whereBuilder  = new StringBuilder();
    /**
     * Comma-terminated "field<symbol>value," pairs for finder-parameter columns; build() strips
     * the last comma before appending them to an existing finder.
     */
    private final StringBuilder finderBuilder = new StringBuilder();
    /**
     * Comma-separated "field:asc" or "field:desc" entries from generateOrder, sent as "orderBy".
     */
    private final StringBuilder orderBuilder  = new StringBuilder();
    /**
     * Set by the first EQUAL condition on a key column that is not marked NOT_RETURNED; never
     * reset afterwards.
     */
    private boolean hasEqualityFilter         = false;
    private boolean hasFinder                 = false;
    /**
     * isCount and countField are set only by build(), when the query's single column is named
     * "Count".
     */
    private boolean isCount                   = false;
    private String  countField                = "";

    public ODataQueryBuilder(
        QueryTracer tracer,
        ResultCollector collector)
    {
        super(tracer, collector);
    }

    @Override
    protected void build()
        throws SchemaNotFoundException
    {
        // build operation
        operation = tableInfo.getProperty("other:"+QueryUtil.getOperationName(operationType).toLowerCase());
        if (MessageUtil.isEmpty(operation)) {
            throw new SchemaNotFoundException("400","This Operation is not supported.");
        }

        // onlyData=true is added on every build that gets past the operation check.
        addParameter("onlyData","true");        

        // consolidate filters
        boolean existingFilter = (parameters.containsKey("finder") && !MessageUtil.contains(operation,"finder", true));
        // Where text plus an existing finder: the finder pairs are appended after ';' unless the
        // finder value already contains them, e.g. finder "ByName" and pairs "Id=5," become
        // "ByName;Id=5".
        if (whereBuilder.length() != 0 && existingFilter &&
            !MessageUtil.contains(parameters.get("finder").getValue(), finderBuilder.toString(), true)) {
            finderBuilder.setLength(finderBuilder.length()-1);
            addParameter("finder", parameters.get("finder").getValue()+";"+finderBuilder.toString());
            // q is still sent, because every finder-parameter condition was also written to
            // whereBuilder.
            addParameter("q",whereBuilder.toString());
        }else if (whereBuilder.length() == 0 && existingFilter &&
            !MessageUtil.contains(parameters.get("finder").getValue(), finderBuilder.toString(), true)) {
            // Same merge with no where text. In the last branch, without an existing finder,
            // finderBuilder is not sent at all; those conditions reach the server only through q.
            finderBuilder.setLength(finderBuilder.length()-1);
            addParameter("finder", parameters.get("finder").getValue()+";"+finderBuilder.toString());
        }else if (whereBuilder.length() != 0)
            addParameter("q", whereBuilder.toString());

        // fields
        if (MessageUtil.isEmpty(tableInfo.getProperty(RestHelper.PARENT_RESOURCE))) {
            // add order by if available
            if (orderBuilder.length() != 0)
                addParameter("orderBy", orderBuilder.toString());

            // Only without a parent resource are orderBy, the count request and the field list
            // sent. With a parent resource, only the child path and any discriminator links are
            // sent as "expand".
            ColumnList     props    = query.getColumns();

            // if only Count (*) is specified, use totalResults and limit
            if (props.size() == 1 && props.get(0) instanceof DataColumn && MessageUtil.textEquals("Count",props.get(0).getName())) {
                // A lone "Count" column turns the request into totalResults=true with limit=1; the
                // column alias is kept for getCountField().
                isCount = true;
                addParameter("totalResults","true");
                addParameter("limit","1");
                countField = props.get(0).getAlias();
            }
            // add fields if not a single * is found or multiple entries are specified
            else if ((props.size() == 1 && !MessageUtil.textEquals(props.get(0).getName(),"*")) || props.size() > 1)
            {
                // Internal names of non-excluded columns, each followed by a comma, e.g. columns
                // with internal names a and b give "a,b,". A lone "*" skips this branch, so no
                // fields parameter is sent.
                String fieldBuf = "";
                for (int i=0; i<props.size(); i++)
                {
                    String field = props.get(i).getName();
                    if (!MessageUtil.toBoolean(metadata.getColumnProperty(field, RestHelper.EXCLUDED),false))
                        fieldBuf = fieldBuf + metadata.getColumnProperty(field, "other:internalname") +",";
                }
                // Removes the trailing comma. If every column was excluded no field list is sent.
                if (fieldBuf.length() > 0)
                {
                    fieldBuf = fieldBuf.substring(0, fieldBuf.length() - 1);
                    addParameter("fields", fieldBuf);
                }
            }

        }else {
            //add expand information
            if (MessageUtil.isEmpty(tableInfo.getProperty(RestHelper.DISCRIMINATOR_LINKS)))
                addParameter("expand", tableInfo.getProperty(RestHelper.CHILD_PATH));
             else
                addParameter("expand", tableInfo.getProperty(RestHelper.CHILD_PATH)+","+tableInfo.getProperty(RestHelper.DISCRIMINATOR_LINKS));
        }

        // adjust spaces to be encoded with "+" instead of "%20"
        operation = MessageUtil.replace(buildUrl(parameters, MessageUtil.substringBefore(operation,";"), false, false, true, false, true), "%20", "+");
    }

    /**
     * A condition is generated only outside a NOT subtree, when its operator is in the column's
     * "other:supportedoperators" list and the column is QUERYABLE. A false result writes nothing.
     */
    @Override
    public boolean generateCondition(
        FilterOperator  fil,
        ConditionToken  tok,
        ConditionToken  con, 
        boolean         notsub)
    throws SchemaNotFoundException
    {
        // check if generation is supported
        boolean r = !notsub && QueryUtil.supportsOperator(tok.column.getProperty("other:supportedoperators"),fil) && MessageUtil.toBoolean(tok.column.getProperty(RestHelper.QUERYABLE),false);
        if (r)
            appendCondition(fil, tok, con);

        return r;        
    }

    private void appendCondition(
        FilterOperator  fil,
        ConditionToken  tok,
        ConditionToken  con)
    throws SchemaNotFoundException
    {
        // Single-valued operators use con.text; IN and NOT_IN read con.values instead.
        String   value = con.text;
        // Timestamp values are reformatted to TIMESTAMP_FORMAT before use.
        if (tok.column.getDataType() == Types.TIMESTAMP)
            value  = DateTimeValue.parse(value,false,true).format(RestHelper.TIMESTAMP_FORMAT);

        // check for createfinder
        if (MessageUtil.toBoolean(tok.column.getProperty(RestHelper.CREATE_FINDER),false))
            addParameter(tok.text, value);
        else
        {
            // The column's internal name is the field name written into both the where and the
            // finder texts.
            String field = tok.column.getProperty("other:internalname");

            // equality filter to be returned in the response
            if (!hasEqualityFilter && fil == FilterOperator.EQUAL && tok.column.isKey() && !MessageUtil.toBoolean(tok.column.getProperty(RestHelper.NOT_RETURNED),false))
            {
                hasEqualityFilter = true;
            }

            // check for finder field.
            if (fil == FilterOperator.EQUAL && MessageUtil.textEquals("Finder",tok.text))
            {
                // The "Finder" pseudo-column puts its value into the parameters map directly,
                // without a NameValuePair, unlike addParameter(); build() later extends this
                // value.
                parameters.put(tok.text, new QueryParameter(tok.text, value, FilterOperator.EQUAL, null));
                hasFinder = true;
            }

            // check if can be added to the finder or to the where clause
            else if (fil == FilterOperator.EQUAL && MessageUtil.toBoolean(tok.column.getProperty(RestHelper.IS_FINDER_PARAMETER),false))
            {
                // Finder-parameter columns are written twice: as a finder pair here and as a where
                // condition below, so build() can send either or both.
                finderBuilder.append(field).append(OperatorFormat.toSymbol(fil)).append(value).append(",");
                // Strings, timestamps and dates are quoted and have single quotes doubled; other
                // values are inserted as they are.
                if (tok.column.getDataType() == Types.VARCHAR || tok.column.getDataType() == Types.TIMESTAMP || tok.column.getDataType() == Types.DATE)
                    whereBuilder.append(field).append(OperatorFormat.toSymbol(fil)).append("'").append(quoteLiteral(value)).append("' ");
                else
                    whereBuilder.append(field).append(OperatorFormat.toSymbol(fil)).append(value).append(" ");
            }

            // create where-clause
            else if (fil == FilterOperator.EQUAL || fil == FilterOperator.NOT_EQUAL || fil == FilterOperator.SMALLER_EQUAL ||
                     fil == FilterOperator.SMALLER || fil == FilterOperator.BIGGER || fil == FilterOperator.BIGGER_EQUAL)
            {
                // VARCHAR, TIMESTAMP and DATE values are wrapped in quotes with inner quotes
                // doubled. If toSymbol gives "=", then Name with value O'Brien becomes
                // "Name='O''Brien' ".
                if (tok.column.getDataType() == Types.VARCHAR || tok.column.getDataType() == Types.TIMESTAMP || tok.column.getDataType() == Types.DATE)
                    whereBuilder.append(field).append(OperatorFormat.toSymbol(fil)).append("'").append(quoteLiteral(value)).append("' ");
                else
                    whereBuilder.append(field).append(OperatorFormat.toSymbol(fil)).append(value).append(" ");
            }
            else if (fil == FilterOperator.LIKE)
            {
              // LIKE values are always quoted, whatever the column type.
              whereBuilder.append(field).append(" like ").append("'").append(quoteLiteral(value)).append("' ");
            }
            else if (fil == FilterOperator.IN || fil == FilterOperator.NOT_IN)
            {
                int cnt = 0;

                // The operator's string form, with underscores turned to spaces, names the list
                // test, giving "field NOT IN (" for NOT_IN when that form is the enum name.
                whereBuilder.append(field).append(" " + MessageUtil.replace(fil + " ", "_", " ")).append("(");

                for (String val : con.values)
                {
                    // A comma goes before every value except the first, e.g. "('a','b')".
                    if (cnt != 0)
                        whereBuilder.append(",");

                    if (tok.column.getDataType() == Types.VARCHAR || tok.column.getDataType() == Types.TIMESTAMP || tok.column.getDataType() == Types.DATE)
                        whereBuilder.append("'").append(quoteLiteral(val)).append("'");
                    else
                        whereBuilder.append(val);

                    cnt++;
                }

                whereBuilder.append(")");
            }
            else if (fil == FilterOperator.IS || fil == FilterOperator.IS_NOT)
            {
                // A null value is written as the word null, e.g. "field is not null ".
                String intNullVal = value;
                if (intNullVal == null)
                   intNullVal = "null";

                if (fil == FilterOperator.IS)
                   whereBuilder.append(field).append(" is ").append(intNullVal).append(" ");
                else
                   whereBuilder.append(field).append(" is not ").append(intNullVal).append(" ");
            }

        }
    }

    /**
     * Doubles each single quote for a quoted literal, e.g. O'Brien gives O''Brien; null passes
     * through unchanged.
     */
    private static String quoteLiteral(String value)
    {
        return (value == null) ? null : value.replace("'", "''");
    }

    @Override
    public boolean generateFilter(
        Filter                      fil,
        ArrayList<QueryParameter>   ver, 
        boolean                     notsub)
    throws SchemaNotFoundException
    {
        // Only composite filters are handled here; leaf filters go to the base class, which
        // reaches generateCondition.
        if (fil instanceof CompositeFilter)
        {
            boolean      r,
                l;
            CompositeFilter fc = (CompositeFilter)fil;
            Junction        jct = fc.getJunction();
            ArrayList<QueryParameter> vg  = new ArrayList<>();

            r = l = false;

            if (jct == Junction.And || jct == Junction.Or)
            {
                String joiner = null;
                // The starting lengths of both buffers let a failed OR be rolled back.
                int start = whereBuilder.length(), finderStart = finderBuilder.length();

                // The left side collects its parameters in a fresh list vg, while the right side
                // uses the caller's list ver.
                l = generateFilter(fc.getLeft(), vg, notsub);
                int left = whereBuilder.length();

                if (left != start)
                {
                    // The stored joiner word is used below to measure the joiner that was written,
                    // which has one space on each side.
                    joiner = jct == Junction.And ? "and" : "or";

                    // The joiner goes between the texts that both sides wrote: it is written when
                    // the left side wrote text, and removed again if the right side writes none.
                    if (whereBuilder.length() != 0)
                        whereBuilder.append(jct == Junction.And ? " and " : " or ");
                }

                r = generateFilter(fc.getRight(), ver, notsub);

                // Example: the left side ends at length L and " and " makes it L+5; if the right
                // side wrote nothing, the length is still 3+2 past L and those five characters are
                // removed.
                if (joiner != null && whereBuilder.length() == left + joiner.length() + 2)
                    whereBuilder.setLength(whereBuilder.length() - (joiner.length() + 2));

                // An OR that is not sent whole sends nothing of itself, so that the rows matching
                // only its other side still come back.
                if (jct == Junction.Or && !(l && r))
                {
                    // Both buffers go back to where this OR started, which also drops a nested
                    // AND's text written inside it.
                    whereBuilder.setLength(start);
                    finderBuilder.setLength(finderStart);
                }
            }

            // True only when both sides were generated. A failed AND leaves any generated side in
            // whereBuilder.
            return r && l;
        }
        else return super.generateFilter(fil, ver, notsub);
    }

    /**
     * Returns false when the table has a parent resource, or when the column lookup throws, so the
     * sort is left to other handling. Otherwise it appends e.g. "a:asc,b:desc".
     */
    @Override
    public boolean generateOrder(SortOrder order)
    {
        try
        {
            // only sort by default handler
            if (!MessageUtil.isEmpty(tableInfo.getProperty(RestHelper.PARENT_RESOURCE)))
                return false;

            String field = metadata.getColumn(order.getColumnName()).getProperty("other:internalname");

            if (orderBuilder.length() > 0)
                orderBuilder.append(",");

            orderBuilder.append(field).append(":").append(order.getDirection() == SortDirection.Asc ? "asc" : "desc");
            return true;
        }catch (SchemaNotFoundException se)
        {
            //does not support sort but we should tell the framework
            return false;
        }
    }

    /**
     * True only after a "Finder" EQUAL condition was generated.
     */
    public boolean hasFinder()
    {
        return hasFinder;
    }

    public boolean hasEqualityFilter()
    {
        return hasEqualityFilter;
    }

    /**
     * Meaningful only after build() has run.
     */
    public boolean isCountQuery()
    {
        return isCount;
    }

    public String getCountField()
    {
        return countField;
    }

    /**
     * Parameters are keyed by name, so a later call replaces an earlier value; build() relies on
     * this to overwrite the original finder with the merged one.
     */
    public void addParameter(String name, String value)
    {
        parameters.put(name, new QueryParameter(name, value, FilterOperator.EQUAL, new NameValuePair(name, value)));
    }
}
