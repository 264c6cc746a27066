/*
 * Exercises the query layer. WHERE fragments combine under AND, OR and NOT while tracking a known
 * true, false or unknown value and an optional filter of values for one column. LeafCollector
 * walks condition trees, and derived columns resolve literals, parameters and row cells and
 * compare for equivalence. Literals turn into constants, and MapAggregator groups key/value
 * records. A shared QueryState and small factory helpers keep the inputs short.
 */
package DraviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class SqlTest {

  private static final QueryState STATE = new QueryState(new EvalContext(false));

  /**
   * Fixes the first flag true and the fourth false, the setting in which the text takes part in
   * AND, OR and NOT as written; later tests flip each flag.
   */
  private static WhereClause w(String sql, Boolean value, FilterExpression pf) {
    return new WhereClause(true, sql, value, false, pf);
  }

  @Test
  void whereAlgebraFoldsAndMergesValueFilters() throws Exception {
    // Two clauses with no known value join into one parenthesised AND that stays unknown.
    WhereClause ab = w("a=1", null, null).and(w("b=2", null, null), STATE);
    assertEquals("(a=1 AND b=2)", ab.getWhere());
    assertTrue(ab.isUnknown());
    WhereClause x = w("x=1", null, null);
    // A known-true side drops out of an AND, and a known-false side out of an OR, returning the
    // other operand itself.
    assertSame(x, w(null, true, null).and(x, STATE));
    assertSame(x, w(null, false, null).or(x, false));
    assertEquals("NOT (a=1)", w("a=1", null, null).not().getWhere());
    // Negating a known-true clause gives known false.
    assertTrue(w("a=1", true, null).not().isFalse());
    // Both sides filter column a, so AND intersects their values: {1,2} and {2,3} leave only 2,
    // written as (a = 2). Adding a = 3 then leaves none, and the result is known false.
    WhereClause in = w("a IN (1, 2)", null, new FilterExpression("a", 1, 2))
        .and(w("a IN (2, 3)", null, new FilterExpression("a", 2, 3)), STATE);
    assertEquals("(a = 2)", in.getWhere());
    assertTrue(in.and(w("a = 3", null, new FilterExpression("a", 3)), STATE).isFalse());
    assertTrue(w("a = 1", null, new FilterExpression("a", 1))
        .and(w("a = 2", null, new FilterExpression("a", 2)), STATE).isFalse());
    // An integer 2 and a double 2.0 on the same column must not count as a contradiction.
    assertFalse(w("t = 2", null, new FilterExpression("t", 2))
        .and(w("t = 2.0", null, new FilterExpression("t", 2.0)), STATE).isFalse());
  }

  @Test
  void whereRulesForKnownUnsafeAndNullableSides() throws Exception {
    // A known-false side makes the whole AND false, whatever the other side holds.
    assertTrue(w("a=1", false, null).and(w("b=2", null, null), STATE).isFalse());
    // With the first flag false, a side becomes 1=1 inside an AND and its negation is known true,
    // so it never narrows a result.
    assertEquals("(a=1 AND 1=1)", w("a=1", null, null).and(new WhereClause(false, "b=2", null, false, null), STATE).getWhere());
    assertTrue(new WhereClause(false, "a=1", null, false, null).not().isTrue());
    // When the right side has the fourth flag set, OR gives null instead of a clause.
    assertNull(w("a=1", null, null).or(new WhereClause(true, "b=2", null, true, null), false));
    // A known-true side makes OR known true.
    assertTrue(w("a=1", true, null).or(w("b=2", null, null), false).isTrue());
    assertEquals("((a = 1) AND (b = 'x''y'))", w("a = 1", null, new FilterExpression("a", 1))
        .and(w("b = 'x''y'", null, new FilterExpression("b", "x'y")), STATE).getWhere());
  }

  @Test
  void negatedConditionKeepsNoValueFilter() throws Exception {
    // NOT discards the value filter, so the next AND only joins the two texts instead of finding
    // that they contradict.
    WhereClause notA = w("a = 1", null, new FilterExpression("a", 1)).not();
    assertEquals("(NOT (a = 1) AND a = 1)",
        notA.and(w("a = 1", null, new FilterExpression("a", 1)), STATE).getWhere());
  }

  /**
   * Builds an IN condition from an optional list or subquery condition and one expression element.
   */
  private static InCondition in(Condition list, Expression e) {
    return new InCondition(list, new ExpressionElement(e));
  }

  /**
   * A select of one item over the given sources, with an optional WHERE condition.
   */
  private static SelectBlock select(Expression item, Condition where, TableSource... sources) {
    return new SelectBlock(List.of(item), where, List.of(sources));
  }

  @Test
  void leavesOfConditionTreeInVisitOrder() {
    // Distinct column objects act as markers, so the expected leaf list pins down the exact visit
    // order.
    ColumnExpression a = new ColumnExpression(), b = new ColumnExpression(), c = new ColumnExpression();
    ColumnExpression d = new ColumnExpression(), e = new ColumnExpression();
    TableSource joined = new TableSource(select(e, null), new JoinSpec(in(null, d), null),
        new ElementList(new PairElement(new ExpressionElement(a), b)));
    Condition tree = new LogicalCondition(
        in(select(c, new NotCondition(in(null, d)), joined), a),
        new NotCondition(in(null, new FunctionExpression(b, new WrappedExpression(b)))));
    // Traced: the left IN visits its subquery before its own expression a. Inside the select come
    // item c, then the WHERE's d, then the source: its subquery item e, its join condition d and
    // its pair a, b. The right side yields the function's b and the wrapped b.
    assertEquals(List.of(c, d, e, d, a, b, a, b, b), LeafCollector.collectLeaves(tree));
  }

  @Test
  void compoundQueriesAndModelBranches() {
    ColumnExpression a = new ColumnExpression(), b = new ColumnExpression(), c = new ColumnExpression();
    // The compound query yields its first select's c, then its second's a.
    Condition next = new GroupCondition(new CompoundQuery(select(c, null), select(a, null)));
    // With PREDICT TRUE the second branch (b) is skipped; with PREDICT both branches run; with no
    // first branch the second is skipped as well.
    assertEquals(List.of(a, c, a),
        LeafCollector.collectLeaves(new ModelCondition(in(null, a), in(null, b), next, "PREDICT TRUE")));
    assertEquals(List.of(a, b, c, a),
        LeafCollector.collectLeaves(new ModelCondition(in(null, a), in(null, b), next, "PREDICT")));
    assertEquals(List.of(c, a), LeafCollector.collectLeaves(new ModelCondition(null, in(null, b), next, "PREDICT")));
  }

  private static QueryModel.DerivedColumn column(ExpressionNode group) {
    // A derived column with only its expression and the name c set.
    return new QueryModel.DerivedColumn(null, group, "c", null, null, null, null);
  }

  private static Literal number(Object raw) {
    // A numeric literal typed as DOUBLE; raw may be text or a number.
    return new Literal(LiteralType.NUMBER, raw, Types.DOUBLE);
  }

  private static ConstantValue value(Object v) {
    // A plain constant of type OTHER, used as a row cell or a map key.
    return new ConstantValue(v, null, Types.OTHER, false);
  }

  @Test
  void derivedColumnTakesConstantsAndCells() throws Exception {
    EvalContext ic = new EvalContext(false, new ParameterValue("p", "abc", "P", Types.VARCHAR));
    // Text 42 resolves to 42.0 of type DOUBLE, is not grouped, and names its target column after
    // the literal text.
    QueryModel.DerivedColumn lit = column(number("42"));
    lit.resolveValue(ic);
    assertEquals(42.0, lit.getValue());
    assertEquals(Types.DOUBLE, lit.getDataType());
    assertFalse(lit.isGrouped());
    assertEquals("42", lit.buildTarget(Types.DOUBLE, 0).getColumnName());
    // A parameter node resolves to the context's value abc, counts as grouped, and names its
    // target column after the parameter.
    QueryModel.DerivedColumn par = column(new ParameterNode("p", "1"));
    par.resolveValue(ic);
    assertTrue(par.isGrouped());
    assertEquals("abc", par.getValue());
    assertEquals("p", par.buildTarget(Types.VARCHAR, 0).getColumnName());
    QueryModel.DerivedColumn cell = column(null);
    // With no expression, the value comes from the row cell at the index given to applyTarget:
    // index 1 is the second cell, y.
    cell.applyTarget(1, new ColumnDescriptor.Builder().build());
    assertEquals("y", cell.fetchValue(new DataRow(value("x"), value("y"))).getValue());
    // With a table reference and no expression, buildTarget fails and names the column as T.x.
    RuntimeException e = assertThrows(RuntimeException.class,
        () -> new QueryModel.DerivedColumn(null, null, "x", new TableRef("s", "T", true), null, null, null)
            .buildTarget(Types.VARCHAR, 0));
    assertTrue(e.getMessage().startsWith("Object with name T.x is not existing"));
  }

  @Test
  void columnEquivalence() throws Exception {
    EvalContext ic = new EvalContext(false);
    // Number literals compare by value, so text 1.0 matches integer 1. Two columns without an
    // expression are equivalent, parameters match by name whatever their second argument, and a
    // parameter never matches a literal.
    assertTrue(column(number("1.0")).isEquivalent(column(number(1)), ic));
    assertFalse(column(number("1")).isEquivalent(column(number("2")), ic));
    assertFalse(column(number("1")).isEquivalent(column(null), ic));
    assertTrue(column(null).isEquivalent(column(null), ic));
    assertTrue(column(new ParameterNode("p", null)).isEquivalent(column(new ParameterNode("p", "2")), ic));
    assertFalse(column(new ParameterNode("p", null)).isEquivalent(column(new ParameterNode("q", null)), ic));
    assertFalse(column(new ParameterNode("p", null)).isEquivalent(column(number("1")), ic));
  }

  @Test
  void literalKindsGiveConstants() throws Exception {
    // DATETIME text becomes a Timestamp, BOOLEAN text TRUE becomes true, and a null raw value
    // gives null.
    assertEquals(Timestamp.valueOf("2020-01-02 03:04:05"), AbstractColumn.createValue(
        new Literal(LiteralType.DATETIME, "2020-01-02 03:04:05", Types.TIMESTAMP), "d", true).getValue());
    assertEquals(true, AbstractColumn.createValue(new Literal(LiteralType.BOOLEAN, "TRUE", Types.BOOLEAN), "b", false).getValue());
    assertNull(AbstractColumn.createValue(new Literal(LiteralType.BOOLEAN, null, Types.BOOLEAN), "b", false).getValue());
    // Resolving a NULL literal only has to complete without throwing.
    QueryModel.DerivedColumn nul = column(new Literal(LiteralType.NULL, null, Types.NULL));
    nul.resolveValue(new EvalContext(false));
  }

  /**
   * Looks up the list under a key, converting the key with KeyUtil, and unwraps each element to
   * its plain value.
   */
  private static List<Object> values(MapValue map, String key) {
    return ((ListFieldValue) map.getField(KeyUtil.toKey(value(key)))).getValues().stream()
        .map(DataValue::getValue).toList();
  }

  @Test
  void mapAggregatorGroupsValuesByKey() throws Exception {
    ColumnInfo info = new ColumnDescriptor.Builder().build();
    DataSet in = new DataSet(new ColumnInfo[] {info, info});
    MapAggregator agg = new MapAggregator(null, null);
    // Each record is a key/value pair; the repeated key a collects 1 and 3 in row order, giving
    // two keys in all.
    DataRow row = new DataRow(new RecordValue(value("a"), value(1)), new RecordValue(value("b"), value(2)),
        new RecordValue(value("a"), value(3)));
    MapValue map = (MapValue) ((AggregateResult) agg.evaluate(in, row, 0, true, null)).getValue();
    assertEquals(List.of(1, 3), values(map, "a"));
    assertEquals(List.of(2), values(map, "b"));
    assertEquals(2, ((Map<?, ?>) map.getValue()).size());
    // An empty row gives an empty map rather than null.
    MapValue empty = (MapValue) ((AggregateResult) agg.evaluate(in, new DataRow(), 0, true, null)).getValue();
    assertTrue(((Map<?, ?>) empty.getValue()).isEmpty());
  }
}
