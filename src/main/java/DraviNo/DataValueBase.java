package DraviNo;

/** The common behaviour of the values that do not compute their own type, nullness or order. */
abstract class DataValueBase implements DataValue {

  /** A computed value (map, record, aggregate) is not replaced from outside. */
  @Override
  public void setValue(Object value) {
  }

  @Override
  public boolean isNullValue() {
    return getValue() == null;
  }

  @Override
  public int getDataType() {
    return java.sql.Types.JAVA_OBJECT;
  }

  @Override
  public int getPrecision() {
    return 0;
  }

  /** Null sorts first; numbers compare by value, same-class comparables by compareTo, the rest by text. */
  @Override
  @SuppressWarnings("unchecked")
  public int compareValue(DataValue ref, EvalContext ic) {
    Object a = getValue();
    // A null ref counts as a null value.
    Object b = ref == null ? null : ref.getValue();
    if (a == null || b == null) {
      // Two nulls are equal; a null sorts before any value.
      return a == b ? 0 : (a == null ? -1 : 1);
    }
    if (a instanceof Number && b instanceof Number) {
      // As doubles, so Integer 2 and Double 2.0 are equal.
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    }
    // Same class only, since compareTo across classes could throw ClassCastException.
    if (a.getClass() == b.getClass() && a instanceof Comparable) {
      return ((Comparable<Object>) a).compareTo(b);
    }
    // Mixed kinds compare by text: the number 10 sorts before the string "9".
    return a.toString().compareTo(b.toString());
  }
}
