package DraviNo;

/** A value a query produces: a cell, a constant, a map, a record or an aggregate. */
interface DataValue {

  Object getValue();

  /** A computed value (map, record, aggregate) is not replaced from outside. */
  default void setValue(Object value) {
  }

  default boolean isNullValue() {
    return getValue() == null;
  }

  default int getDataType() {
    return java.sql.Types.JAVA_OBJECT;
  }

  default int getPrecision() {
    return 0;
  }

  /** Null sorts first; numbers compare by value, same-class comparables by compareTo, the rest by text. */
  @SuppressWarnings("unchecked")
  default int compareValue(DataValue ref, EvalContext ic) {
    Object a = getValue();
    Object b = ref == null ? null : ref.getValue();
    if (a == null || b == null) {
      return a == b ? 0 : (a == null ? -1 : 1);
    }
    if (a instanceof Number && b instanceof Number) {
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    }
    if (a.getClass() == b.getClass() && a instanceof Comparable) {
      return ((Comparable<Object>) a).compareTo(b);
    }
    return a.toString().compareTo(b.toString());
  }
}
