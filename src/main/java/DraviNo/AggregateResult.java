package DraviNo;

/** The value an aggregate builds up. */
class AggregateResult extends DataValueBase {

  private DataValue value;

  void addValue(DataValue value) {
    // Each call replaces the held value; only the last value added is kept.
    this.value = value;
  }

  @Override
  public Object getValue() {
    return value;
  }
}
