/*
 * Contract for a query-result column that is both a tree node and a value. A column can be copied
 * or re-placed at a position and scope kind. It can be tied to owner and group expressions and
 * bound to table metadata and data sets. It is read from a row either as a value or as an ordering
 * value.
 */
package DraviNo;

import java.util.List;

/** A column of a query's result: a result node that is also a value. */
interface ColumnNode extends ResultNode, DataValue {

  ColumnNode copy() throws Exception;

  /**
   * Unlike copy, this takes the position and scope kind that getPosition and getType later report.
   */
  ColumnNode copyAt(int position, QueryModel.Scope.Kind type) throws Exception;

  boolean isOwner(Object owner);

  boolean containsOwner(List<Object> owners);

  boolean isGrouped();

  boolean hasGroup();

  ExpressionNode getOwner();

  ExpressionNode getGroup();

  void setParent(ResultNode parent);

  ResultNode getParent();

  void setMetadata(TableRef meta);

  TableRef getMetadata();

  String getName();

  String getDisplayName();

  String getLabel();

  void addDependency(Dependency dependency);

  void resolveValue(EvalContext ic) throws Exception;

  /**
   * Both fetch methods read from the same row; fetchOrderValue supplies the value used for
   * ordering.
   */
  DataValue fetchValue(DataRow rs) throws Exception;

  DataValue fetchOrderValue(DataRow rs) throws Exception;

  void setIndex(int index);

  int getIndex();

  void setParentIndex(int parentIndex);

  int getParentIndex();

  int getLength();

  void attach(DataSet rs, DataSet owners);

  List<DataSet> getChildren();

  boolean isEquivalent(ResultNode obj, EvalContext ic) throws Exception;

  DataValue getSubValue();

  ResultNode[] asArray();

  /**
   * Builds a column description from a type and scale; applyTarget attaches one at a position.
   */
  ColumnInfo buildTarget(int type, int scale);

  void applyTarget(int position, ColumnInfo target);

  boolean isPseudoColumn();

  void setPseudoColumn(boolean pseudoColumn);

  boolean isDirty();

  int getPosition();

  QueryModel.Scope.Kind getType();
}
