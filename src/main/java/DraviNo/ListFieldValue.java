package DraviNo;

import java.util.ArrayList;
import java.util.List;

/** A map field holding its values as a list in the order they were added. */
class ListFieldValue implements FieldValue {

  private final List<DataValue> values;
  private final boolean keepNulls;

  ListFieldValue(int capacity, boolean keepNulls, FieldKey key) {
    this.values = new ArrayList<>(capacity);
    this.keepNulls = keepNulls;
  }

  @Override
  public void add(DataValue value) {
    if (keepNulls || (value != null && !value.isNullValue())) {
      values.add(value);
    }
  }

  List<DataValue> getValues() {
    return values;
  }
}
