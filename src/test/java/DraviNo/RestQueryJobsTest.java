package DraviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class RestQueryJobsTest {

  private static final String OPS = "=,<>,<,>,<=,>=,Like,IS,IS_NOT";

  private static ColumnInfo column(String name, String internal, String type, boolean queryable, String... props) {
    ColumnDescriptor.Builder b = new ColumnDescriptor.Builder();
    b.setName(name);
    b.setColumn(internal);
    b.setType(type);
    b.setKey(name.equals("Id"));
    if (queryable) {
      b.setProperty(RestHelper.QUERYABLE, "true");
      b.setProperty(RestHelper.OPERATORS, OPS);
    }
    for (String p : props) b.setProperty(p, "true");
    return b.build();
  }

  private static final ColumnSet COLUMNS = new ColumnSet(List.of(
      column("Id", "HeaderId", "long", true, RestHelper.IS_FINDER_PARAMETER),
      column("Name", "OrderName", "string", true),
      column("Amount", "Amount", "double", false),
      column("Created", "CreationDate", "datetime", true),
      column("Finder", "finder", "string", true)));

  private static String url(Map<String, String> table, SelectNode q, String... limitOffset) throws Exception {
    ODataQueryBuilder b = RestHelper.createQueryBuilder(q, COLUMNS, new TableInfo(table), Map.of());
    if (limitOffset.length > 0) {
      b.setParameter("limit", limitOffset[0]);
      b.setParameter("offset", limitOffset[1]);
    }
    b.build();
    String first = b.getUrl();
    b.rebuild();
    assertEquals(first, b.getUrl(), "rebuild gives the same URL");
    return URLDecoder.decode(first, StandardCharsets.UTF_8);
  }

  private static SelectNode select(String... names) {
    ColumnList cols = new ColumnList();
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
    assertEquals("transferOrders?fields=HeaderId,OrderName&limit=10&offset=20&onlyData=true"
        + "&orderBy=OrderName:desc,HeaderId:asc&q=OrderName='O''Brien' ", url(ROOT, q, "10", "20"));
  }

  @Test
  void countAsksForTheTotalOnly() throws Exception {
    ODataQueryBuilder b = RestHelper.createQueryBuilder(select("Count"), COLUMNS, new TableInfo(ROOT), null);
    b.build();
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
    assertEquals("transferOrders?finder=PrimaryKey;HeaderId=5&onlyData=true&q=HeaderId=5 ", url(ROOT, q));
    // A condition on a field that is no finder field still narrows the finder's rows.
    q.setWhere(new CompositeFilter(new Filter("Finder", FilterOperator.EQUAL, "PrimaryKey"), Junction.And,
        new Filter("Name", FilterOperator.EQUAL, "a")));
    assertEquals("transferOrders?Finder=PrimaryKey&onlyData=true&q=OrderName='a' ", url(ROOT, q));
  }

  @Test
  void childTableIsExpandedWithTimestampFilter() throws Exception {
    SelectNode q = select("Id");
    q.setWhere(new Filter("Created", FilterOperator.BIGGER_EQUAL, "2024-01-02 03:04:05"));
    q.setOrderBy(List.of(new SortOrder("Id", SortDirection.Asc)));
    Map<String, String> child = Map.of(RestHelper.RESOURCE_PATH, "transferOrders",
        RestHelper.PARENT_RESOURCE, "transferOrders", RestHelper.CHILD_PATH, "transferOrderLines",
        RestHelper.DISCRIMINATOR_LINKS, "transferOrderLines.linesDFF");
    assertEquals("transferOrders?expand=transferOrderLines,transferOrderLines.linesDFF&onlyData=true"
        + "&q=CreationDate>='2024-01-02T03:04:05' ", url(child, q));
  }

  @Test
  void excludedFieldsAreHidden() {
    ExcludedFieldFilter f = new ExcludedFieldFilter();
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
    DelegatingHandler pass = new DelegatingHandler();
    ErrorHandler errors = new ErrorHandler();
    pass.setNext(errors);
    errors.setNext(last);
    HandlerMessage ok = new HandlerMessage(200, "{}");
    pass.handle(ok);
    assertSame(ok, got.get(0));
    assertEquals("{}", got.get(0).getBody());
    SchemaNotFoundException e = assertThrows(SchemaNotFoundException.class,
        () -> pass.handle(new HandlerMessage(404, "no such resource")));
    assertEquals("404", e.getCode());
    assertEquals("no such resource", e.getMessage());
    assertEquals(1, got.size());
  }
}
