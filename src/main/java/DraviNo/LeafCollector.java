/*
 * Walks a SQL condition tree and what it reaches (nested queries, select items, table sources,
 * joins and function arguments) and gathers each ColumnExpression it meets into one list, in
 * visiting order. Four mutually recursive helpers dispatch on node type with instanceof chains,
 * and a node matching none of their branches, null included, is skipped. A column expression is
 * added each time it is reached, so the list can hold repeats.
 */
package DraviNo;

import java.util.ArrayList;
import java.util.List;

class LeafCollector
{
  public static List<Expression> collectLeaves(Condition condition)
  {
    ArrayList leaves = new ArrayList();
    addFromQuery(leaves, condition);
    return leaves;
  }

  /**
   * Only column expressions become leaves. Function arguments and the operand of unary or wrapped
   * expressions are searched further, and any other expression kind contributes nothing.
   */
  private static void addLeaves(List<Expression> leaves, Expression expression) {
    if ((expression instanceof FunctionExpression)) {
      for (SqlElement element : ((FunctionExpression)expression).getArguments())
        addFromElement(leaves, element);
    }
    else if (((expression instanceof UnaryExpression)) || ((expression instanceof WrappedExpression)))
      addLeaves(leaves, expression.getOperand());
    else if ((expression instanceof ColumnExpression))
      leaves.add(expression);
  }

  /**
   * The join's two conditions and the element group are visited only when the source has a join;
   * the source's query is visited either way.
   */
  private static void addFromSource(List<Expression> leaves, TableSource source)
  {
    addFromSection(leaves, source.getQuery());
    JoinSpec join = source.getJoin();
    if (join != null) {
      addFromQuery(leaves, join.getFirstCondition());
      addFromQuery(leaves, join.getSecondCondition());
      for (SqlElement element : source.getElementGroup().getElements())
        addFromElement(leaves, element);
    }
  }

  /**
   * Compound queries are searched on both sides; a select block contributes its select items, its
   * WHERE condition and each table source.
   */
  private static void addFromSection(List<Expression> leaves, QueryBlock block)
  {
    if ((block instanceof CompoundQuery)) {
      CompoundQuery compound = (CompoundQuery)block;
      addFromQuery(leaves, compound.getLeft());
      addFromQuery(leaves, compound.getRight());
    } else if ((block instanceof SelectBlock)) {
      SelectBlock select = (SelectBlock)block;
      for (Expression item : select.getSelectItems())
        addLeaves(leaves, item);
      addFromQuery(leaves, select.getWhere());
      for (TableSource source : select.getSources())
        addFromSource(leaves, source);
    }
  }

  /**
   * The order of the checks matters: an element that is both an Expression and, say, a Condition
   * is handled only as an Expression.
   */
  private static void addFromElement(List<Expression> leaves, SqlElement element) {
    if ((element instanceof Expression))
      addLeaves(leaves, (Expression)element);
    else if ((element instanceof ExpressionElement))
      addLeaves(leaves, ((ExpressionElement)element).getExpression());
    else if ((element instanceof PairElement)) {
      addFromElement(leaves, ((PairElement)element).getFirst());
      addFromElement(leaves, ((PairElement)element).getSecond());
    }
    else if ((element instanceof Condition))
      addFromQuery(leaves, (Condition)element);
    else if ((element instanceof ElementList))
      for (SqlElement child : ((ElementList)element).getElements())
        addFromElement(leaves, child);
  }

  /**
   * A null or unrecognised condition falls through every branch, so an absent WHERE clause or join
   * condition passed in adds nothing.
   */
  private static void addFromQuery(List<Expression> leaves, Condition condition)
  {
    if ((condition instanceof LogicalCondition)) {
      LogicalCondition logical = (LogicalCondition)condition;
      addFromQuery(leaves, logical.getLeft());
      addFromQuery(leaves, logical.getRight());
    } else if ((condition instanceof NotCondition)) {
      addFromQuery(leaves, ((NotCondition)condition).getOperand());
    } else if ((condition instanceof GroupCondition)) {
      addFromQuery(leaves, ((GroupCondition)condition).getInner());
    } else if ((condition instanceof InCondition)) {
      InCondition in = (InCondition)condition;
      addFromQuery(leaves, in.getCondition());
      SqlElement element = in.getElement();
      // A present element is cast to ExpressionElement, so any other element type here throws
      // ClassCastException.
      if (element != null)
        addLeaves(leaves, ((ExpressionElement)element).getExpression());
    }
    else if ((condition instanceof ModelCondition)) {
      ModelCondition model = (ModelCondition)condition;
      if (model.getFirst() != null) {
        addFromQuery(leaves, model.getFirst());
        // The second branch is skipped for PREDICT TRUE
        if (!MessageUtil.isEqual("PREDICT TRUE", model.getMode()))
          addFromQuery(leaves, model.getSecond());
      }
      // The next condition is visited even when the first branch is absent.
      addFromQuery(leaves, model.getNext());
    }
    else if ((condition instanceof QueryBlock))
      addFromSection(leaves, (QueryBlock)condition);
  }
}
