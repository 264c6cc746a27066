/*
 * Loads the rows of one table from a REST service into the session's message context. load reads
 * settings and schema, builds the query URL with limit and offset or server paging, and prepares
 * the page provider. It then runs a request pipeline whose reader calls process for each record.
 * process marks the next page, fixes the field map from the first record and commits each record
 * with data as a row. load sets all the fields process relies on, so it must come first.
 */
package DraviNo;

import java.util.HashMap;
import java.util.Hashtable;

public class ListDataLoader implements Processor,
                                       DataLoader {
  private TableInfo request;
  private PageProvider pageProvider;
  /**
   * Field map taken from the first processed record and reused for every row; null until then.
   */
  private HashMap items = null;
  private SelectNode binding;
  private ODataQueryBuilder queryBuilder;
  private String nextToken;
  private int pageSize;
  private int limit;
  private int offset;
  /**
   * Cleared by resetPaging when there is no continuation token, and load then builds the request
   * but does not execute it.
   */
  private boolean autoFetch = true;
  private ColumnSet columns;
  /**
   * Set once a next page has been offered, so this loader offers at most one.
   */
  private boolean reachedEnd = false;
  private boolean hasPaging = false;
  private String itemsKey = "";
  private Hashtable aliases = new Hashtable<>();

  @Override
  public void load(ConnectionConfig ic, StatementNode node,
          Session session) throws SchemaNotFoundException {
    MessageContext cs = session.getContext();
    String tableName = node.getQuery().getTableName();
    boolean includeCustomObjects =
            ic.getBoolean("includeCustomObjects", false);
    boolean includeCustomChildObjects =
            ic.getBoolean("includeCustomChildObjects", false);
    // The paging paths below cast this provider to OffsetPageProvider, so it must be one whenever
    // they run.
    pageProvider =
            (PageProvider)cs.getAttribute("PageProvider");
    // An empty table name falls back to the configured default schema.
    String schemaName =
            MessageUtil.ifEmpty(node.getFrom().getTable().getName(),
                             ic.getDefaultSchema());
    request =
            SchemaUtil.getRequest(ic, ic.getCatalog(), schemaName,
                                              tableName,
                                              true,
                                              true);
    columns =
            SchemaUtil.getColumns(cs, ic.getCatalog(), schemaName, tableName);
    // Continuation token left by an earlier page, empty on the first call.
    nextToken = cs.getString("rows@next");
    pageSize =
            MessageUtil.toInt(ic.getString("pagesize"),
                             RestHelper.DEFAULT_PAGE_SIZE);
    // Paging is on only when the request carries a discriminator-links property.
    hasPaging =
            !MessageUtil.isEmpty(request
                    .getProperty(RestHelper.DISCRIMINATOR_LINKS));
    // The parser gets the items paths, while findItemsKey sets the itemsKey field used in process.
    String itemPaths = request.getProperty(RestHelper.ITEM_PATHS);
    if (hasPaging) {
      findItemsKey();
    }
    binding = node.getQuery();
    // A missing or non-numeric limit or offset becomes 0, and the values are expected as strings.
    limit =
            binding.getLimit() == null ? 0 :
            MessageUtil.toInt((String)binding
                    .getLimit()
                          .getValue(),0);
    offset =
            binding.getOffset() == null ? 0 :
            MessageUtil.toInt((String)binding
                    .getOffset()
                          .getValue(),0);
    queryBuilder =
            RestHelper.createQueryBuilder(node.getQuery(), columns, request,
                      node.getParameters());
    // Only a positive limit adds limit and offset parameters.
    if (limit > 0) {
      queryBuilder.setParameter("limit", "" + limit);
      queryBuilder.setParameter("offset", "" + offset);
    }

    queryBuilder.build();

    // Plain, unlimited, client-paged queries go through resetPaging, which uses the token or
    // prepares the first page.
    if (limit == 0 && !queryBuilder.isAggregate() && !queryBuilder.isCountQuery() && !queryBuilder.isServerPaged()) {
      resetPaging();
    }

    // With server paging, a numeric token replaces the offset (a non-numeric one gives -1) and
    // each request asks for the configured page size.
    if (queryBuilder.isServerPaged()) {
      ((OffsetPageProvider)pageProvider).setEnabled(true);
      if (!MessageUtil.isEmpty(nextToken)) {
        offset = MessageUtil.toInt(nextToken, -1);
      }
      queryBuilder.setParameter("limit", "" + pageSize);
      queryBuilder.setParameter("offset", "" + offset);

      queryBuilder.rebuild();

    }

    ServiceRequest req;
    // The last argument is true unless custom child objects are included, or custom objects are
    // included and the table name ends in "_c". In both branches '+' in the URL is replaced by
    // %20.
    if (!includeCustomChildObjects && !(includeCustomObjects && MessageUtil.endsWith(tableName, "_c", false))) {
      req = RestHelper.createRequest(ic, MessageUtil.replace(queryBuilder.getUrl(), "+", "%20"), true);
    } else {
      req = RestHelper.createRequest(ic, MessageUtil.replace(queryBuilder.getUrl(), "+", "%20"), false);
    }

    // A count query reads no item paths, only the paths set by buildJsonPaths.
    if (queryBuilder.isCountQuery()) {
      itemPaths = "";
    }

    RequestPipeline pipeline = new RequestPipeline(req,
            RestHelper.createReader(cs, this, itemPaths, false, buildJsonPaths()));
    pipeline.addHandler(new ErrorHandler());
    if (autoFetch) {
      pipeline.execute();
    }
    // Each key under "items." is also stored under its normalized last segment, so "items.a.Name"
    // is also reachable as normalize("Name").
    if (hasPaging && items != null) {
      for (String s : MessageUtil.keys(items)) {
        if (MessageUtil.startsWith(s, "items.", false)) {
          String[] as = MessageUtil.split(s, ".");
          items.put(MessageUtil.normalize(as[as.length - 1]),
                    items.get(s));
        }
      }
    }
  }

  /**
   * Takes the first collection column not flagged by the key property; itemsKey stays empty when
   * none qualifies.
   */
  private void findItemsKey() throws SchemaNotFoundException {
    for (ColumnInfo a : columns.getColumns()) {
      if (a.isCollection() && !MessageUtil.toBoolean(a.getProperty(RestHelper.KEY_PROPERTY), false)) {
        itemsKey = a.getColumnName();
        return;
      }
    }
  }

  private void resetPaging() throws SchemaNotFoundException {
    // With no token, the provider gets the page size and offset, is given a non-empty next page,
    // and auto-fetch is turned off. With a token, the token yields the offset and, in page[0], the
    // page size for the rebuilt query.
    if (MessageUtil.isEmpty(nextToken)) {
      ((OffsetPageProvider)pageProvider).setPageSize(pageSize);
      ((OffsetPageProvider)pageProvider).setOffset(offset);
      pageProvider.setNextPage("foo");
      autoFetch = false;
    } else {
      int[] page = new int[1];
      offset = OffsetPageProvider.parseToken(nextToken, page);
      queryBuilder.setParameter("offset", MessageUtil.valueOf(offset));
      queryBuilder.setParameter("limit", MessageUtil.valueOf(page[0]));
      queryBuilder.rebuild();
    }
  }

  @Override
  public void process(MessageContext reply) throws SchemaNotFoundException {
    JsonRecord mp = reply.getRecord();
    // update page provider if there is more data
    if (!reachedEnd) {
      // A next page is offered only for a full page that also reports more data; offset 0 with
      // page size 100 offers "100".
      if (MessageUtil.toInt(mp.get("rowcount"), 0) == pageSize) {
        if (MessageUtil.toBoolean(mp.get("hasMore"), false)) {
          reachedEnd = true;
          pageProvider.setNextPage(MessageUtil.valueOf(offset + pageSize));
        }
      }
    }

    // Internal names and aliases are mapped once, from the first record.
    if (items == null) {
      items = mp.getFields();
      // Save items internal names.
      SchemaUtil.mapInternalNames(items, columns, "other:internalname", false);
      SchemaUtil.mapAliases(items, columns, binding, aliases,
          RestHelper.ALIAS_PROPERTY);
    }

    int rowCount = MessageUtil.toInt(mp.get("rowcount"), -1);
    // A record with no rows and no more data commits nothing.
    if (rowCount == 0 && !MessageUtil.toBoolean(mp.get("hasMore"), false)) {
      return;
    }

    // With paging, a record is skipped when both the items key field and its "items."-prefixed
    // form are empty.
    if (hasPaging && MessageUtil.isEmpty(mp.get(itemsKey))) {
      if (MessageUtil.isEmpty(mp.get("items." + itemsKey))) {
        return;
      }
    }

    SchemaUtil.fillRow(items, mp.getValues(), aliases);
    reply.commitRow();
  }

  /**
   * Maps JSON paths in the response to record field names.
   */
  private Hashtable buildJsonPaths() {
    Hashtable hashtable = new Hashtable<>();
    // A count query maps only the total to the count field, which defaults to "count".
    if (queryBuilder.isCountQuery()) {
      hashtable
              .put("/json/totalResults", MessageUtil.isEmpty(queryBuilder.getCountField()) ? "count" :
                      queryBuilder.getCountField());
    } else {
      if (hasPaging) {
        String items = request.getProperty(RestHelper.CHILD_PATH);
        String[] parts =
                MessageUtil.split(MessageUtil.ifEmpty(items, ""), ".");
        // Only a three-part child path adds entries: "a.b.c" gives
        // "/json/items/a/items/b/items/c/items/", and each discriminator value x is appended as
        // "x/items/" and mapped to x.
        if (parts.length == 3) {
          StringBuilder path =
                  (new StringBuilder()).append("/json/items/");
          for (String item : parts) {
            path.append(item).append("/items/");
          }

          items = MessageUtil.ifEmpty(request.getProperty(RestHelper.DISCRIMINATOR_VALUES), "");
          for (String item : MessageUtil.split(items, ",")) {
            hashtable.put(path + item + "/items/", item);
          }

        }
      }
      // Every non-count query also reads the row count and the more-data flag that process checks.
      hashtable.put("/json/count", "rowcount");
      hashtable.put("/json/hasMore", "hasMore");
    }
    return hashtable;
  }
}
