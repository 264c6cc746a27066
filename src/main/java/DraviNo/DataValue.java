package DraviNo;

/** A value a query produces: a cell, a constant, a map, a record or an aggregate. */
interface DataValue {

  Object getValue();

  void setValue(Object value);

  boolean isNullValue();

  int getDataType();

  int getPrecision();

  int compareValue(DataValue ref, EvalContext ic);
}
