package DraviNo;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * The README's example of the REST driver, with the host's part: it starts the stand-in service,
 * points a connection at it, lists the tables of a schema and the columns of one table, and reads
 * all of that table's rows page by page.
 */
public class RestExample {

  public static void main(String[] args) throws Exception {
    StubService service = new StubService(Path.of("stubs/data"), 0);
    try {
      ConnectionConfig config = new ConnectionConfig(Map.of("url", service.getUrl(), "catalog", "Rest",
          "schema", "InventoryManagement", "pagesize", "100"));

      MessageContext tables = new MessageContext();
      tables.setAttribute("SchemaName", "InventoryManagement");
      new SchemaRelationLoader().generate(config, null, new ResultSource() {
        public MessageContext getTable() {
          return tables;
        }
      });
      for (Map<String, String> row : tables.getRows()) {
        System.out.println("table " + row.get("TableName"));
      }

      TableInfo table = SchemaUtil.getRequest(config, "Rest", "InventoryManagement", "Subinventories", true, true);
      System.out.println("columns of " + table.getName() + " (" + table.getProperty(RestHelper.RESOURCE_PATH) + "):");
      for (ColumnInfo column : SchemaUtil.getColumns(tables, "Rest", "InventoryManagement", "Subinventories").getColumns()) {
        System.out.println("  " + column.getColumnName() + " (" + column.getProperty("other:internalname") + ")");
      }

      // The host's paging: load once, then again with the provider's next page while one is set.
      Session session = new Session();
      OffsetPageProvider pages = new OffsetPageProvider();
      session.getContext().setAttribute("PageProvider", pages);
      ColumnList all = new ColumnList();
      all.add(new DataColumn("*", null));
      StatementNode statement = new StatementNode(new SelectNode("Subinventories", all), null, Map.of());
      new ListDataLoader().load(config, statement, session);
      List<Map<String, String>> rows = session.getContext().getRows();
      for (String token = pages.getNextPage(); token != null; token = pages.getNextPage()) {
        pages.setNextPage(null);
        session.getContext().setAttribute("rows@next", token);
        int before = rows.size();
        new ListDataLoader().load(config, statement, session);
        System.out.println("page " + token + ": " + (rows.size() - before) + " rows"
            + (rows.size() > before ? ", the first " + rows.get(before) : ""));
      }
      System.out.println(rows.size() + " rows in all, the last " + rows.get(rows.size() - 1));
    } finally {
      service.stop();
    }
  }
}
