package DraviNo;

import java.sql.Timestamp;
import java.sql.Types;

/** A value fixed when the query is prepared. With sqlDates, date-time values are held as java.sql.Timestamp. */
class ConstantValue extends DataValueBase {

  /** The shared NULL; it ignores setValue. */
  static final ConstantValue NULL_VALUE = new ConstantValue(null, null, Types.NULL, false);

  private Object value;
  private final int type;

  ConstantValue(Object value, String label, int type, boolean sqlDates) {
    // Without sqlDates the value is kept as is. With it, a DateTimeValue becomes a Timestamp of
    // its time, a TimestampValue gives its time, and other values are unchanged.
    this.value = !sqlDates ? value : value instanceof DateTimeValue ? Timestamp.valueOf(((DateTimeValue) value).time())
        : value instanceof TimestampValue ? ((TimestampValue) value).time() : value;
    this.type = type;
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public void setValue(Object value) {
    // The shared NULL must stay null for every holder, so setValue on it does nothing.
    if (this != NULL_VALUE) {
      this.value = value;
    }
  }

  @Override
  public int getDataType() {
    return type;
  }

  @Override
  public String toString() {
    // Null prints as the empty string, not "null".
    return value == null ? "" : value.toString();
  }
}
