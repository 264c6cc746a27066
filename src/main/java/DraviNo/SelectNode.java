package DraviNo;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT on one table, as the host's parser hands it over: columns, WHERE, ORDER BY, GROUP BY,
 * LIMIT and OFFSET.
 */
public class SelectNode {

  private final String tableName;
  private final ColumnList columns;
  private Filter where;
  /**
   * These default to empty lists, so a node that is never set has no ORDER BY or GROUP BY.
   */
  private List<SortOrder> orderBy = new ArrayList<>();
  private List<String> groupBy = new ArrayList<>();
  private ParameterNode limit;
  private ParameterNode offset;

  public SelectNode(String tableName, ColumnList columns) {
    this.tableName = tableName;
    this.columns = columns;
  }

  public String getTableName() {
    return tableName;
  }

  public ColumnList getColumns() {
    return columns;
  }

  /** The WHERE condition, or null. */
  public Filter getWhere() {
    return where;
  }

  public void setWhere(Filter where) {
    this.where = where;
  }

  public List<SortOrder> getOrderBy() {
    return orderBy;
  }

  /**
   * Must not be null, because init iterates it.
   */
  public void setOrderBy(List<SortOrder> orderBy) {
    this.orderBy = orderBy;
  }

  /** The names of the GROUP BY columns. */
  public List<String> getGroupBy() {
    return groupBy;
  }

  /**
   * Must not be null, because isAggregate calls isEmpty on it.
   */
  public void setGroupBy(List<String> groupBy) {
    this.groupBy = groupBy;
  }

  /** The LIMIT value, or null. */
  ParameterNode getLimit() {
    return limit;
  }

  void setLimit(ParameterNode limit) {
    this.limit = limit;
  }

  /** The OFFSET value, or null. */
  ParameterNode getOffset() {
    return offset;
  }

  void setOffset(ParameterNode offset) {
    this.offset = offset;
  }
}
