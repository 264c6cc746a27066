package DraviNo;

import java.sql.Timestamp;

/** A point in time as the database gives it. */
class TimestampValue {

  private final Timestamp time;

  TimestampValue(Timestamp time) {
    this.time = time;
  }

  Timestamp time() {
    return time;
  }

  /** The text of the value: key text and the text comparison of DataValue rest on it. */
  @Override
  public String toString() {
    // Changing this text changes the keys and text comparisons built on it.
    return "TimestampValue[time=" + time + "]";
  }
}
