package DraviNo;

/** A field of a map value that collects the values given for its key. */
interface FieldValue {

  /**
   * Called once for each value given for the field's key.
   */
  void add(DataValue value);
}
