/*
 * Tests schema discovery against the stub service: SchemaRelationLoader lists the tables of a
 * schema as rows in a MessageContext, and FinderGenerator together with SchemaUtil.getColumns
 * gives a table's columns. The tables helper sets the schema name on a fresh context, runs
 * generate with a supplier that hands back that context, and returns the rows collected there.
 * Child tables are named by joining the parent table name with each child path segment, and carry
 * their parent resource and dotted child path as row properties.
 */
package DraviNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RestSchemaTest {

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

  static ConnectionConfig config(String includeCustom) {
    // includeCustomObjects is passed as the string "true" or "false".
    return new ConnectionConfig(Map.of("url", service.getUrl(), "catalog", "Rest", "includeCustomObjects", includeCustom));
  }

  static List<Map<String, String>> tables(String schema, String includeCustom) throws SchemaNotFoundException {
    MessageContext context = new MessageContext();
    context.setAttribute("SchemaName", schema);
    // The context reaches generate only through the supplier; the second argument is null.
    new SchemaRelationLoader().generate(config(includeCustom), null, () -> context);
    return context.getRows();
  }

  static Map<String, String> row(List<Map<String, String>> rows, String name) {
    // A missing table fails the test with NoSuchElementException from orElseThrow.
    return rows.stream().filter(r -> name.equals(r.get("TableName"))).findFirst().orElseThrow();
  }

  // One VIEW row per table of the listed resources, children with their parent and path.
  @Test
  void listsSchemaTables() throws Exception {
    List<Map<String, String>> rows = tables("InventoryManagement", "false");
    // Each parent is followed by its descendants, and a child's name is its parent's name plus its
    // path segment, as TransferOrders plus transferOrderLines.
    assertEquals(List.of("Subinventories", "SubinventoriessubinventoriesDFF", "SubinventoriesitemSubinventories",
        "SubinventoriesitemSubinventoriesitemSubinventoriesDFF", "TransferOrders", "TransferOrderstransferOrderHeaderDFFs",
        "TransferOrderstransferOrderLines", "TransferOrderstransferOrderLinestransferOrderDistributions",
        "TransferOrderstransferOrderLinestransferOrderDistributionstransferOrderDistributionDFFs",
        "TransferOrderstransferOrderLinestransferOrderDistributionstransferOrderDistributionProjectDFFs",
        "TransferOrderstransferOrderLinestransferOrderLineDFFs"),
        rows.stream().map(r -> r.get("TableName")).collect(Collectors.toList()));
    rows.forEach(r -> assertEquals("VIEW", r.get("TableType")));
    Map<String, String> child = row(rows, "TransferOrderstransferOrderLinestransferOrderDistributions");
    assertEquals("transferOrders", child.get(RestHelper.PARENT_RESOURCE));
    // CHILD_PATH joins the segments below the parent resource with dots.
    assertEquals("transferOrderLines.transferOrderDistributions", child.get(RestHelper.CHILD_PATH));
    // A top-level table has no parent resource.
    assertNull(row(rows, "TransferOrders").get(RestHelper.PARENT_RESOURCE));
  }

  // A custom object is described on its own, with its description and its children.
  @Test
  void describesCustomObjects() throws Exception {
    List<Map<String, String>> rows = tables("InventoryManagement", "true");
    // 13 is two more than the 11 tables listed without custom objects.
    assertEquals(13, rows.size());
    assertEquals("Storage bins", row(rows, "StorageBins_c").get("Description"));
    // The resource path starts lowercase while the table name starts uppercase.
    assertEquals("storageBins_c", row(rows, "StorageBins_c").get(RestHelper.RESOURCE_PATH));
    Map<String, String> child = row(rows, "StorageBins_cbinNotes_c");
    assertEquals("Bin notes", child.get("Description"));
    assertEquals("storageBins_c", child.get(RestHelper.PARENT_RESOURCE));
    assertEquals("binNotes_c", child.get(RestHelper.CHILD_PATH));
  }

  @Test
  void unknownSchemaFails() {
    SchemaNotFoundException e = assertThrows(SchemaNotFoundException.class, () -> tables("Nowhere", "false"));
    // The expected message starts with a space.
    assertEquals(" A schema could not be found that matches Nowhere.", e.getMessage());
  }

  // The relation data: every listed path is a table, and a deep child finds its DFF links.
  @Test
  void relationDataIsComplete() throws Exception {
    List<Map<String, String>> plans = tables("SupplyChainPlanning", "false");
    assertEquals(10, plans.size());
    // row fails the test if this deep child path is not listed.
    row(plans, "SupplyPlansPlanningSuppliesUpstreamSupplies");
    Map<String, String> result = row(tables("Manufacturing", "false"), "InspectionEventsSampleSampleDispositionSampleResult");
    // DISCRIMINATOR_VALUES lists the DFF link names comma-separated; RestQueryTest reads these two
    // columns from the loaded rows.
    assertEquals("Attachments,ResultEvaluation", result.get(RestHelper.DISCRIMINATOR_VALUES));
  }

  // One column per attribute of the describe plus the finder fields, found by the registry.
  @Test
  void listsTableColumns() throws Exception {
    MessageContext root = new MessageContext();
    // The generator reads the table and schema from these attributes.
    root.setAttribute("TableName", "Subinventories");
    root.setAttribute("SchemaName", "InventoryManagement");
    new FinderGenerator().generate(config("false"), null, () -> root);
    // Columns are looked up by catalog, schema and the lowercase resource name.
    ColumnSet columns = SchemaUtil.getColumns(root, "Rest", "InventoryManagement", "subinventories");
    // The seven described attributes come first, then the finder fields BindSearchTerm and Finder.
    assertEquals(List.of("SubinventoryId", "OrganizationCode", "Subinventory", "Description", "Capacity", "PickingOrder",
        "StatusCode", "BindSearchTerm", "Finder"),
        columns.getColumns().stream().map(ColumnInfo::getColumnName).collect(Collectors.toList()));
    ColumnInfo id = columns.getColumn("SubinventoryId");
    // A long attribute maps to Types.BIGINT, and this one is key and queryable.
    assertEquals(List.of(true, Types.BIGINT, "true"), List.of(id.isKey(), id.getDataType(), id.getProperty(RestHelper.QUERYABLE)));
    assertEquals(false, columns.getColumn("OrganizationCode").isKey());
    // Capacity and PickingOrder both map to Types.DOUBLE.
    assertEquals(Types.DOUBLE, columns.getColumn("Capacity").getDataType());
    assertEquals(Types.DOUBLE, columns.getColumn("PickingOrder").getDataType());
    // other:internalname keeps the service's name with a lowercase first letter.
    assertEquals("statusCode", columns.getColumn("StatusCode").getProperty("other:internalname"));
    assertEquals("Organization", columns.getColumn("OrganizationCode").getAlias());
    ColumnInfo term = columns.getColumn("BindSearchTerm");
    // This finder parameter accepts only the = operator.
    assertEquals(List.of("=", "true", "true"), List.of(term.getProperty(RestHelper.OPERATORS),
        term.getProperty(RestHelper.QUERYABLE), term.getProperty(RestHelper.IS_FINDER_PARAMETER)));
  }
}
