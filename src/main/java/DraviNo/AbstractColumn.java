/*
 * Models one output column of a query result. A column either reads its value from a row cell at
 * its index through fetchValue, or, when it carries a group expression, gets a constant once
 * through resolveValue, taken from a named parameter in the EvalContext or from a literal.
 * resolveValue or applyTarget sets the ColumnInfo target that buildTarget derives descriptors
 * from, so one of them must run before buildTarget. The collection shape flags all come from the
 * parent node. Subclasses supply createCopy, which copyAt then fills with the runtime state.
 */
package DraviNo;

import java.util.List;

public abstract class AbstractColumn implements
                                     ColumnNode {
  public static String CONSTANT_MARKER = "@Const@";
  /**
   * Row cell that fetchValue reads; -1 means no cell, and fetchValue then returns
   * ConstantValue.NULL_VALUE.
   */
  private int index = -1;
  /**
   * Cell used for ordering; -1 or a value past the row size makes fetchOrderValue return null.
   */
  private int parentIndex = -1;
  /**
   * Only set when the column has no parent; a parented column passes its length up instead.
   */
  private int length = -1;
  private ResultNode parent;
  /**
   * Either the resolved constant or the last cell fetched; compareValue, isNullValue, getDataType
   * and getPrecision all read it.
   */
  private DataValue value;
  private ExpressionNode group;
  private String name;
  private String displayName;
  private String label;
  private TableRef metadata;
  private ColumnInfo target;
  /**
   * Makes resolveValue run its work once; later calls return at once, so a parameter changed
   * afterwards is not picked up.
   */
  private boolean initialized = false;
  private boolean pseudoColumn = false;
  private ExpressionNode owner;
  private int position = -1;
  private QueryModel.Scope.Kind type;

  protected AbstractColumn(ExpressionNode owner, ExpressionNode group, String name, TableRef meta,
          String displayName, String label, ResultNode parent) {
    this.group = group;
    this.owner = owner;
    this.name = name;
    this.metadata = meta;
    this.displayName = displayName;
    // With no label given, the metadata name is used, and null when there is no metadata either.
    this.label = label == null ? (meta == null ? null : meta.getName())
            : label;
    this.parent = parent;
  }

  @Override
  public ColumnNode copy() throws Exception {
    // A plain copy keeps this column's own position and kind.
    return copyAt(position, type);
  }
  
  @Override
  public ColumnNode copyAt(int position, QueryModel.Scope.Kind type) throws Exception {
    // Name, labels, group, metadata, target, pseudo flag and the initialized flag are not set
    // here. Value is assigned by reference, so a setValue on one copy is seen by the other.
    AbstractColumn cpy = createCopy();
    cpy.value = value;
    cpy.parentIndex = parentIndex;
    cpy.length = length;
    cpy.index = index;
    cpy.owner = owner;
    cpy.position = position;
    cpy.type = type;
    return cpy;
  }

  /**
   * Builds the target for a constant column from a name, a type code and a scale; callers pass the
   * length of the value's text form as the scale.
   */
  private ColumnInfo newTarget(String name, int type, int scale) {
    return new ColumnDescriptor(-1, "", "", "",
                   "", name, getDisplayName(), type, 0, scale,
                   0, 0, false, false, false, true, true, false,
                   false, null, null, null);
  }

  @Override
  public boolean isOwner(Object owner) {
    // Matches by identity, and a null owner never matches, even when this column's owner is null.
    return !(owner == null || this.owner != owner);
  }

  @Override
  public boolean containsOwner(List<Object> owners) {
    // A null list matches nothing; otherwise true as soon as one element is this column's owner.
    if (owners == null) {
      return false;
    }
    for (Object own : owners) {
      if (isOwner(own)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isGrouped() {
    return NodeUtil.isParameter(group);
  }

  @Override
  public ExpressionNode getOwner() {
    return owner;
  }

  @Override
  public void setParent(ResultNode parent) {
    this.parent = parent;
  }

  protected void setName(String name) {
    this.name = name;
  }

  @Override
  public void setMetadata(TableRef meta) {
    this.metadata = meta;
    if (meta != null && meta.getName() != null &&
    meta.getName().length() > 0) {
      label = meta.getName();
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public TableRef getMetadata() {
    return metadata;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public boolean isArray() {
    // Without a parent every shape flag is false.
    return getParent() != null &&
            getParent().isArray();
  }

  @Override
  public boolean isStruct() {
    return getParent() != null &&
            getParent().isStruct();
  }

  @Override
  public boolean isMap() {
    return getParent() != null && getParent()
            .isMap();
  }

  @Override
  public boolean hasGroup() {
    return group != null;
  }

  @Override
  public boolean isList() {
    return getParent() != null && getParent()
            .isList();
  }

  @Override
  public boolean isSet() {
    return getParent() != null && getParent()
            .isSet();
  }

  @Override
  public boolean isRecord() {
    return getParent() != null && getParent()
            .isRecord();
  }

  @Override
  public boolean isTuple() {
    return getParent() != null && getParent()
            .isTuple();
  }

  @Override
  public void addDependency(Dependency dependency) {
    // nop in base class
  }

  @Override
  public boolean isNested() {
    return getParent() != null &&
            getParent().isNested();
  }

  @Override
  public ResultNode getParent() {
    return parent;
  }

  @Override
  public Object getValue() {
    return value.getValue();
  }

  @Override
  public void setValue(Object value) {
    // Ignored until a value exists, from resolveValue or fetchValue.
    if (this.value != null) {
      this.value.setValue(value);
    }
  }

  @Override
  public void resolveValue(EvalContext ic) throws Exception {
    if (initialized) {
      return;
    }
    // Columns without a group resolve no value here and only get the pseudo-column check below.
    if (hasGroup()) {
      boolean needSqlDates = ic.useSqlDates();
      // Parameter case: the value comes from the EvalContext parameter named by the group node,
      // and the target takes that parameter's name and type.
      if (isGrouped()) {
        ParameterValue ae = ic.getParameter(((ParameterNode)group)
                .getName());
        ConstantValue dv = new ConstantValue(ae
                .getValue(),ae.getLabel(),ae.getType(),needSqlDates);
        value = dv;
        String tstr = dv.toString();
        target = newTarget(ae
                .getName(),ae.getType(),tstr.length());
      } else {
        // Literal case: the literal's text, with "<null>" as its fallback, is both the value label
        // and the target scale. A literal whose text is 42 and that has no display name gives a
        // target named "42" with scale 2.
        Literal lv = group.getLiteral();
        String defLabel = lv.getString("<null>");
        value = createValue(lv, defLabel, needSqlDates);
        String lab = getDisplayName();
        if (lab == null || lab.length() == 0){
          lab = defLabel;
        }
        target = newTarget(lab, lv.getType(),
                                defLabel.length());
      }
    }
    // Once true the flag stays true; otherwise it is set when the target has the IsPseudoColumn
    // property equal to "true".
    pseudoColumn =
            pseudoColumn ||
            target != null &&
            MessageUtil.isEqual(target.getProperty("IsPseudoColumn"),
                    "true");
    initialized = true;
  }

  public static DataValue createValue(Literal lv, String defLabel,
          boolean needSqlDates) throws Exception {
    // Maps each literal kind to a ConstantValue. A null raw value keeps a null payload, and the
    // NULL kind uses the shared NULL_VALUE. Only DATETIME passes needSqlDates on; the other kinds
    // pass false.
    LiteralType litType = lv.getLiteralType();
    int dp = lv.getType();
    DataValue value;
    if (litType == LiteralType.BOOLEAN) {
      value =
              new ConstantValue(lv.getRaw() == null ? null :
                      Boolean.valueOf(lv.getBoolean(false)),
                      defLabel, dp, false);
    } else if (litType == LiteralType.DATETIME) {
      // Raw date-time and timestamp values are kept as they are; any other non-null raw value is
      // converted through getDateTime.
      Object data = lv.getRaw();
      if (data instanceof DateTimeValue || data instanceof TimestampValue) {
        value = new ConstantValue(data, defLabel, dp, needSqlDates);
      } else {
        value = new ConstantValue(data ==
                null ? null : lv.getDateTime(null),
                defLabel, dp,
                needSqlDates);
      }
    } else if (litType == LiteralType.NUMBER) {
      value =
              new ConstantValue(lv.getRaw() == null ? null :
                      lv.getNumber(Double.valueOf(0.0)), defLabel,
                      dp, false);
    } else if (litType == LiteralType.NULL) {
      value = ConstantValue.NULL_VALUE;
    } else if (litType == LiteralType.STRING) {
      value =
              new ConstantValue(lv.getString(null), defLabel,
                      dp, false);
    } else {
      value = new ConstantValue(lv.getRaw(), defLabel, dp, false);
    }
    return value;
  }

  @Override
  public DataValue fetchValue(DataRow rs) throws Exception {
    // A pseudo column with no cell index reads as null and leaves its value untouched.
    if (isPseudoColumn() && index < 0) {
      // pseudo column
      return ConstantValue.NULL_VALUE;
    }
    // Grouped columns return their resolved constant for every row; others read the cell at index
    // and keep it as the current value.
    if (!hasGroup()) {
      if (index < 0) {
        return ConstantValue.NULL_VALUE;
      }
      value = rs.getCell(index);
    }
    return value;
  }

  @Override
  public DataValue fetchOrderValue(DataRow rs) throws Exception {
    // Reads the order cell only when parentIndex lies inside the row; a null row also gives null.
    return parentIndex >= 0 && rs != null &&
            rs.size() > parentIndex ? rs.getCell(parentIndex) :
            null;
  }

  @Override
  public int compareValue(DataValue ref, EvalContext ic) {
    // A null value sorts lowest and a present one highest, using -Integer.MAX_VALUE and
    // Integer.MAX_VALUE, never Integer.MIN_VALUE.
    return value == null ?
            (ref == null ? 0 : -Integer.MAX_VALUE) :
            (ref == null ? Integer.MAX_VALUE :
             value.compareValue(ref,ic));
  }

  @Override
  public void setIndex(int index) {
    this.index = index;
  }

  @Override
  public int getIndex() {
    return index;
  }

  @Override
  public void setParentIndex(int parentIndex) {
    this.parentIndex = parentIndex;
  }

  @Override
  public int getParentIndex() {
    return parentIndex;
  }

  @Override
  public void setLength(int length) {
    // With a parent, the length goes to the parent and this column's own length stays as it was.
    if (getParent() != null) {
      getParent().setLength(length);
    } else {
      this.length = length;
    }
  }

  @Override
  public int getLength() {
    return length;
  }

  @Override
  public boolean isNullValue() {
    return value == null || value.isNullValue();
  }

  @Override
  public int getDataType() {
    // With no value yet, the default SQL type code is reported and getPrecision gives -99.
    return value == null ? TypeRegistry.SqlType.DEFAULT.getCode() :
            value.getDataType();
  }

  @Override
  public int getPrecision() {
    return value == null ? -99 : value.getPrecision();
  }

  @Override
  public void attach(DataSet rs,
          DataSet owners) {
    // nop in base
  }

  @Override
  public List<DataSet> getChildren() {
    return null;
  }

  @Override
  public boolean isEquivalent(ResultNode obj, EvalContext ic) throws Exception {
    // Two non-parameter columns must both have or both lack a group; with groups, both are
    // resolved and their values compared, and without groups names and metadata names must match.
    // Two parameter columns match on parameter name alone, and a parameter column never matches a
    // non-parameter one. A node that is not a column must have an equal key.
    if (obj instanceof ColumnNode) {
      ColumnNode o = (ColumnNode)obj;
      if (!isGrouped() && !o.isGrouped()) {
        // one null, the other non-null
        if (hasGroup() ^ o.hasGroup()) {
          return false;
        }
        if (hasGroup()) {
          resolveValue(ic);
          o.resolveValue(ic);
          return this.compareValue((DataValue)o, ic) == 0;
        } else if (!MessageUtil.isEqual(getName(), o.getName()) ||
                  !MessageUtil.isEqual(getMetadata() == null ? null : getMetadata().getName(),
                          o.getMetadata() == null ? null : o.getMetadata().getName())) {
          return false;
        }
      } else if (!(isGrouped() && o.isGrouped())) {
        return false;
      } else {
        ParameterNode parameter = (ParameterNode)getGroup();
        ParameterNode otherParameter = (ParameterNode)o.getGroup();
        return MessageUtil.isEqual(parameter.getName(), otherParameter.getName());
      }
    } else if (!MessageUtil.isEqual(getKey(), obj.getKey())) {
      return false;
    }
    // Nodes that pass those checks are matched by EquivalenceUtil.
    return EquivalenceUtil.matches(this, obj, ic);
  }

  @Override
  public DataValue getSubValue() {
    return null;
  }

  @Override
  public String getKey() {
    return getName();
  }

  @Override
  public ExpressionNode getGroup() {
    return group;
  }

  @Override
  public ResultNode[] asArray() {
    return new ResultNode[]{this};
  }

  @Override
  public ColumnInfo buildTarget(int type, int scale) {
    // The message qualifies the name with the table name when metadata is a table and with the
    // schema otherwise; table "orders" and name "id" give "orders.id".
    if (target == null) {
      String name = metadata == null ? this.name :
              (metadata
              .isTable() ? metadata
              .getName() : metadata
              .getSchema()) +
              "." + this.name;
      throw new
              RuntimeException("Object with name " +
                               name +
                               " is not existing ");
    }
    return ColumnDescriptor.derive(type, target.getSchema(),
                      target.getTable(),
                      target.getColumnName(), target.getAlias(),
                      target);
  }
  
  @Override
  public void applyTarget(int position, ColumnInfo target) {

    // A "*" column takes its name and display name from the target alias.
    if (MessageUtil.isEqual(getName(), "*")) {
      name = target.getAlias();
      displayName = target.getAlias();
    }
    // From here on fetchValue reads the cell at this position.
    this.index = position;
    String lb = getLabel();
    String metaName;
    String table;
    // Derived columns and labels with this prefix take schema, table and name from the source
    // target. Other columns use their own metadata schema, if any, and label.
    if ((this instanceof QueryModel.DerivedColumn) || !MessageUtil.isEmpty(lb) &&
        lb.startsWith("mq1234567890")) {
      name = target.getColumnName();
      metaName = target.getSchema();
      table = target.getTable();
    } else {
      metaName = getMetadata() == null ? null : getMetadata().getSchema();
      table = getLabel();
    }
    // The new target keeps the source's data type but uses this column's key and display name; for
    // derived columns the name was replaced above, so the key is the source column name.
    this.target =
            ColumnDescriptor.derive(target.getDataType(), metaName, table,
                  getKey(), getDisplayName(), target);
  }

  @Override
  public boolean isPseudoColumn() {
    return pseudoColumn;
  }

  @Override
  public void setPseudoColumn(boolean pseudoColumn) {
    this.pseudoColumn = pseudoColumn;
  }

  @Override
  public boolean isDirty() { return false; }

  @Override
  public int getPosition() {
      return position;
  }

  protected void setPosition(int position) {
      this.position = position;
  }

  @Override
  public QueryModel.Scope.Kind getType() {
      return type;
  }

  /**
   * Must return a new column of the subclass; copyAt then copies the runtime state into it.
   */
  protected abstract AbstractColumn createCopy() throws Exception;

}
