package DraviNo;

/** A node of a query's result shape. */
interface ResultNode {

  boolean isArray();

  boolean isStruct();

  boolean isMap();

  boolean isList();

  boolean isSet();

  boolean isRecord();

  boolean isTuple();

  boolean isNested();

  void setLength(int length);

  String getKey();
}
