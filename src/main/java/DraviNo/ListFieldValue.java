package DraviNo;

import java.util.ArrayList;
import java.util.List;

/** A map field holding its values as a list in the order they were added. */
class ListFieldValue implements FieldValue {

  private final List<DataValue> values;

  ListFieldValue(int capacity, boolean keepNulls, FieldKey key) {
    this.values = new ArrayList<>(capacity);
  }

  @Override
  public void add(DataValue value) {
    // Every value is appended, duplicates included; getValues returns the live list.
    values.add(value);
  }

  List<DataValue> getValues() {
    return values;
  }
}
