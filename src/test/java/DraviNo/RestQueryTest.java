/*
 * Tests that turn SelectNode queries into REST request URLs and load rows from a stub service
 * serving files under stubs/data. URL tests build an ODataQueryBuilder from a query, the fixed
 * COLUMNS set and a TableInfo map, then compare decoded URLs; load tests run ListDataLoader
 * against the service and read the rows it leaves in the session's context. Paging state lives
 * outside the loader: an OffsetPageProvider placed in the context receives the next-page token,
 * and the test feeds it back through the "rows@next" attribute. Error paths check that failures
 * surface as SchemaNotFoundException carrying a status code.
 */
package DraviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RestQueryTest {

  /**
   * One service for the whole class, started before the first test and stopped after the last.
   */
  static StubService service;

  @BeforeAll
  static void start() throws Exception {
    service = new StubService(Path.of("stubs/data"), 0);
  }

  @AfterAll
  static void stop() {
    service.stop();
  }

  /** Loads the query once, with a fresh loader, into the session's context. */
  private static void load(String schema, SelectNode q, Session session) throws SchemaNotFoundException {
    // pagesize 100 is the page size that appears as the second half of each paging token, as in
    // "100:100".
    ConnectionConfig config = new ConnectionConfig(Map.of("url", service.getUrl(), "catalog", "Rows",
        "schema", "InventoryManagement", "pagesize", "100"));
    // A new loader for every call, so nothing carries between loads except what the session holds.
    new ListDataLoader().load(config, new StatementNode(q, schema, Map.of()), session);
  }

  private static SelectNode query(String table, DataColumn column, String... limitOffset) {
    ColumnList cols = new ColumnList();
    cols.add(column);
    SelectNode q = new SelectNode(table, cols);
    // When given, limitOffset must hold both a limit and an offset.
    if (limitOffset.length > 0) {
      q.setLimit(new ParameterNode("limit", limitOffset[0]));
      q.setOffset(new ParameterNode("offset", limitOffset[1]));
    }
    return q;
  }

  private static Session session(OffsetPageProvider pages) {
    Session session = new Session();
    // The paging test reads tokens back from this same provider object after each load.
    session.getContext().setAttribute("PageProvider", pages);
    return session;
  }

  /** The rows of one request for up to 100 rows of the table that match the filter. */
  private static List<Map<String, String>> rows(String schema, String table, Filter where) throws SchemaNotFoundException {
    // Limit 100 and offset 0 make this a single request.
    SelectNode q = query(table, new DataColumn("*", null), "100", "0");
    q.setWhere(where);
    Session session = session(new OffsetPageProvider());
    load(schema, q, session);
    return session.getContext().getRows();
  }

  private static List<String> values(List<Map<String, String>> rows, String column) {
    List<String> values = new ArrayList<>();
    for (Map<String, String> row : rows) values.add(row.get(column));
    return values;
  }

  private static Filter and(Filter left, Filter right) {
    return new CompositeFilter(left, Junction.And, right);
  }

  /**
   * Every operator a queryable column accepts, as one comma-separated property value.
   */
  private static final String OPS = "=,<>,<,>,<=,>=,Like,IS,IS_NOT";

  private static ColumnInfo column(String name, String internal, String type, boolean queryable, String... props) {
    ColumnDescriptor.Builder b = new ColumnDescriptor.Builder();
    b.setName(name);
    b.setColumn(internal);
    b.setType(type);
    // Only the Id column is a key.
    b.setKey(name.equals("Id"));
    if (queryable) {
      b.setProperty(RestHelper.QUERYABLE, "true");
      b.setProperty(RestHelper.OPERATORS, OPS);
    }
    // Extra flags such as EXCLUDED or IS_FINDER_PARAMETER are each set to "true".
    for (String p : props) b.setProperty(p, "true");
    return b.build();
  }

  /**
   * Display names map to the internal names that URLs use, for example Name to OrderName; Amount
   * is not queryable, Links is excluded and Id is a finder parameter.
   */
  private static final ColumnSet COLUMNS = new ColumnSet(List.of(
      column("Id", "HeaderId", "long", true, RestHelper.IS_FINDER_PARAMETER),
      column("Name", "OrderName", "string", true),
      column("Amount", "Amount", "double", false),
      column("Created", "CreationDate", "datetime", true),
      column("Finder", "finder", "string", true),
      column("Links", "links", "string", false, RestHelper.EXCLUDED)));

  private static String url(Map<String, String> table, SelectNode q, String... limitOffset) throws Exception {
    // The last argument is an empty map of extra properties.
    ODataQueryBuilder b = RestHelper.createQueryBuilder(q, COLUMNS, new TableInfo(table), Map.of());
    if (limitOffset.length > 0) {
      b.setParameter("limit", limitOffset[0]);
      b.setParameter("offset", limitOffset[1]);
    }
    b.build();
    String first = b.getUrl();
    // Calling rebuild on a built builder must leave the URL unchanged.
    b.rebuild();
    assertEquals(first, b.getUrl(), "rebuild gives the same URL");
    // Decoding makes quotes and separators readable in the expected strings.
    return URLDecoder.decode(first, StandardCharsets.UTF_8);
  }

  private static SelectNode select(String... names) {
    ColumnList cols = new ColumnList();
    // A column named Count gets the alias total, which countAsksForTheTotalOnly reads back as the
    // count field.
    for (String n : names) cols.add(new DataColumn(n, n.equals("Count") ? "total" : null));
    return new SelectNode("TransferOrders", cols);
  }

  private static final Map<String, String> ROOT = Map.of(RestHelper.RESOURCE_PATH, "transferOrders");

  @Test
  void urlCarriesFieldsFilterOrderAndPage() throws Exception {
    SelectNode q = select("Id", "Name");
    // Amount is not queryable: its side of the AND is not sent, and its joiner is taken back.
    q.setWhere(new CompositeFilter(new Filter("Name", FilterOperator.EQUAL, "O'Brien"), Junction.And,
        new Filter("Amount", FilterOperator.BIGGER, "5")));
    q.setOrderBy(List.of(new SortOrder("Name", SortDirection.Desc), new SortOrder("Id", SortDirection.Asc)));
    // Parameters come out in alphabetical order; fields and orderBy use internal names, the single
    // quote in O'Brien is doubled inside the quoted value, and each q condition ends with a space.
    assertEquals("transferOrders?fields=HeaderId,OrderName&limit=10&offset=20&onlyData=true"
        + "&orderBy=OrderName:desc,HeaderId:asc&q=OrderName='O''Brien' ", url(ROOT, q, "10", "20"));
    // Selecting only the excluded Links column sends no fields parameter.
    assertEquals("transferOrders?onlyData=true", url(ROOT, select("Links")));
  }

  @Test
  void countAsksForTheTotalOnly() throws Exception {
    ODataQueryBuilder b = RestHelper.createQueryBuilder(select("Count"), COLUMNS, new TableInfo(ROOT), null);
    b.build();
    // A count asks for one row with totalResults and sends no field list.
    assertEquals("transferOrders?limit=1&onlyData=true&totalResults=true", b.getUrl());
    assertTrue(b.isCountQuery());
    assertEquals("total", b.getCountField());
    SchemaNotFoundException e = assertThrows(SchemaNotFoundException.class,
        () -> RestHelper.createQueryBuilder(select("*"), COLUMNS, new TableInfo(Map.of()), null).build());
    assertEquals("400", e.getCode());
  }

  @Test
  void finderFieldGoesIntoTheFinder() throws Exception {
    SelectNode q = select("*");
    q.setWhere(new CompositeFilter(new Filter("Finder", FilterOperator.EQUAL, "PrimaryKey"), Junction.And,
        new Filter("Id", FilterOperator.EQUAL, "5")));
    // Id is a finder parameter, so Id = 5 goes into the finder as HeaderId=5 and also into q; a
    // long value is not quoted.
    assertEquals("transferOrders?finder=PrimaryKey;HeaderId=5&onlyData=true&q=HeaderId=5 ", url(ROOT, q));
    // A condition on a field that is no finder field still narrows the finder's rows.
    q.setWhere(new CompositeFilter(new Filter("Finder", FilterOperator.EQUAL, "PrimaryKey"), Junction.And,
        new Filter("Name", FilterOperator.EQUAL, "a")));
    // With no finder field in the condition, the parameter is named Finder with a capital F and
    // carries only the finder name.
    assertEquals("transferOrders?Finder=PrimaryKey&onlyData=true&q=OrderName='a' ", url(ROOT, q));
  }

  @Test
  void childTableIsExpandedWithTimestampFilter() throws Exception {
    SelectNode q = select("Id");
    // The space between date and time in the filter value becomes T, and the value is quoted.
    q.setWhere(new Filter("Created", FilterOperator.BIGGER_EQUAL, "2024-01-02 03:04:05"));
    q.setOrderBy(List.of(new SortOrder("Id", SortDirection.Asc)));
    // The child path and then the DFF links go into expand; the expected URL has no fields or
    // orderBy even though the query selects Id and sorts by it.
    Map<String, String> child = Map.of(RestHelper.RESOURCE_PATH, "transferOrders",
        RestHelper.PARENT_RESOURCE, "transferOrders", RestHelper.CHILD_PATH, "transferOrderLines",
        RestHelper.DISCRIMINATOR_LINKS, "transferOrderLines.linesDFF");
    assertEquals("transferOrders?expand=transferOrderLines,transferOrderLines.linesDFF&onlyData=true"
        + "&q=CreationDate>='2024-01-02T03:04:05' ", url(child, q));
  }

  @Test
  void excludedFieldsAreHidden() {
    ExcludedFieldFilter f = new ExcludedFieldFilter();
    // The first argument is null here, so only the column decides.
    assertFalse(f.accept(null, new DataColumn("Links", null)));
    assertTrue(f.accept(null, new DataColumn("Name", null)));
  }

  @Test
  void handlersPassOnOrStop() throws Exception {
    List<HandlerMessage> got = new ArrayList<>();
    MessageHandler last = new MessageHandler() {
      @Override
      protected void handle(HandlerMessage msg) {
        got.add(msg);
      }
    };
    // Chain order: pass, then errors, then last, which records whatever reaches it.
    DelegatingHandler pass = new DelegatingHandler();
    ErrorHandler errors = new ErrorHandler();
    pass.setNext(errors);
    errors.setNext(last);
    HandlerMessage ok = new HandlerMessage(200, "{}");
    pass.handle(ok);
    // A 200 message travels the whole chain as the same object with its body intact.
    assertSame(ok, got.get(0));
    assertEquals("{}", got.get(0).getBody());
    SchemaNotFoundException e = assertThrows(SchemaNotFoundException.class,
        () -> pass.handle(new HandlerMessage(404, "no such resource")));
    assertEquals("404", e.getCode());
    assertEquals("no such resource", e.getMessage());
    assertEquals(1, got.size());
    // Through a loader's request: the service has no supplyPlans collection and answers 404.
    SchemaNotFoundException e404 = assertThrows(SchemaNotFoundException.class, () -> load("SupplyChainPlanning",
        query("SupplyPlans", new DataColumn("*", null), "5", "0"), session(new OffsetPageProvider())));
    assertEquals("404", e404.getCode());
    assertEquals("{\"title\":\"Not Found\"}", e404.getMessage());
  }

  // The host loads again while a next page is set; each full page sets the next token.
  @Test
  void readsRowsPageByPage() throws Exception {
    OffsetPageProvider pages = new OffsetPageProvider();
    Session session = session(pages);
    List<String> tokens = new ArrayList<>();
    List<Integer> rows = new ArrayList<>();
    load(null, query("Subinventories", new DataColumn("*", null)), session);
    for (String token = pages.getNextPage(); token != null; token = pages.getNextPage()) {
      tokens.add(token);
      // Clearing the token first means the loop ends unless the next load sets a new one.
      pages.setNextPage(null);
      // The token goes back to the loader through this context attribute.
      session.getContext().setAttribute("rows@next", token);
      load(null, query("Subinventories", new DataColumn("*", null)), session);
      rows.add(session.getContext().getRows().size());
    }
    // Tokens pair an offset with the page size of 100; 250 rows leave a last page of 50, which is
    // not full and sets no token.
    assertEquals(List.of("0:100", "100:100", "200:100"), tokens);
    // The loads in the loop add to the same context: 100 rows, then 200, then 250.
    assertEquals(List.of(100, 200, 250), rows);
    assertEquals(Map.of("SubinventoryId", "1", "OrganizationCode", "M2", "Subinventory", "S001", "Description", "goods",
        "Capacity", "250", "PickingOrder", "7", "StatusCode", "Active"), session.getContext().getRows().get(0));
    assertEquals("S250", session.getContext().getRows().get(249).get("Subinventory"));
  }

  // LIMIT/OFFSET is one request and sets no next page; COUNT gives one row with the total.
  @Test
  void limitAndCountReadOnePage() throws Exception {
    OffsetPageProvider pages = new OffsetPageProvider();
    Session session = session(pages);
    // Alias Name renames the Subinventory column in each row; offset 5 skips S001 to S005 and
    // limit 10 returns S006 to S015.
    load(null, query("Subinventories", new DataColumn("Subinventory", "Name"), "10", "5"), session);
    assertEquals(List.of("S006", "S007", "S008", "S009", "S010", "S011", "S012", "S013", "S014", "S015"),
        session.getContext().getRows().stream().map(r -> r.get("Name")).collect(java.util.stream.Collectors.toList()));
    assertNull(pages.getNextPage());
    // A fresh session, since rows accumulate in a session's context.
    session = session(pages);
    load("InventoryManagement", query("Subinventories", new DataColumn("Count", null)), session);
    // With no alias the count row's key is count, and 250 is the table's total row count.
    assertEquals(List.of(Map.of("count", "250")), session.getContext().getRows());
  }

  // A WHERE sent only in part gives a well-formed q (the service answers 400 otherwise), and
  // every row that the whole condition matches comes back for the host to filter.
  @Test
  void partlySentWhereKeepsEveryMatchingRow() throws Exception {
    Filter finder = new Filter("Finder", FilterOperator.EQUAL, "FindByNumber");
    Filter open = new Filter("BindStatus", FilterOperator.EQUAL, "Open");
    Filter notSent = new Filter("HeaderId", FilterOperator.BIGGER, "1");
    Filter number = new Filter("BindHeaderNumber", FilterOperator.EQUAL, "TO-");
    // Row 1 comes back although HeaderId > 1 rejects it, so that condition is not applied by the
    // service.
    assertEquals(List.of("1", "3"), values(rows(null, "TransferOrders", and(and(and(finder, number), notSent), open)), "HeaderId"));
    Filter either = new CompositeFilter(open, Junction.Or, new Filter("HeaderId", FilterOperator.EQUAL, "2"));
    // The OR branch under the finder adds row 2.
    assertEquals(List.of("1", "2", "3"), values(rows(null, "TransferOrders", and(finder, either)), "HeaderId"));
  }

  // The rows of a child table with DFF links are the items with DFF items, with their DFF columns.
  @Test
  void dffLinkedChildRowsCarryTheirDffItems() throws Exception {
    // A null filter reads up to 100 rows of the table in one request.
    List<Map<String, String>> results = rows("Manufacturing", "InspectionEventsSampleSampleDispositionSampleResult", null);
    assertEquals(List.of("1112", "2111"), values(results, "ResultId"));
    assertEquals(List.of("4.1", "7.5"), values(results, "ResultValue"));
    // Attachments and ResultEvaluation hold their DFF items as JSON array strings.
    assertEquals(List.of("[{\"FileName\":\"width.pdf\"}]", "[{\"FileName\":\"weight.pdf\"}]"), values(results, "Attachments"));
    assertEquals("[{\"Evaluation\":\"Pass\"}]", results.get(0).get("ResultEvaluation"));
  }

  // A child table's rows hold their parent's key in the parent-key column and in the other
  // column of that internal name.
  @Test
  void childRowsCarryTheirParentKey() throws Exception {
    List<Map<String, String>> lines = rows(null, "TransferOrderstransferOrderLines", null);
    // The parent-key column's name is the parent table name followed by HeaderId.
    assertEquals(List.of("1", "1", "2"), values(lines, "TransferOrdersHeaderId"));
    assertEquals(List.of("1", "1", "2"), values(lines, "HeaderId"));
  }
}
