package DraviNo;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/** A date and time without a zone. */
class DateTimeValue {

  private final LocalDateTime time;

  DateTimeValue(LocalDateTime time) {
    this.time = time;
  }

  LocalDateTime time() {
    return time;
  }

  /**
   * Reads "yyyy-MM-dd HH:mm:ss[.fraction]" (or with "T" between date and time). With dateOnly the
   * time is dropped; with lenient a date alone ("yyyy-MM-dd") is read as midnight.
   */
  static DateTimeValue parse(String text, boolean dateOnly, boolean lenient) throws SchemaNotFoundException {
    // Null reads as empty text and so fails below; an inner space becomes the ISO 'T'.
    String s = text == null ? "" : text.trim().replace(' ', 'T');
    try {
      // Only a ten-character text counts as a date alone; without lenient it fails for lack of a
      // time.
      LocalDateTime t = lenient && s.length() == 10 ? LocalDate.parse(s).atStartOfDay() : LocalDateTime.parse(s);
      // dateOnly keeps the date and sets the time to midnight.
      return new DateTimeValue(dateOnly ? t.toLocalDate().atStartOfDay() : t);
    } catch (DateTimeParseException e) {
      // The message quotes the text as given, before trimming.
      throw new SchemaNotFoundException("400", MessageUtil.format("{0} is not a date and time.", new String[] {text}));
    }
  }

  /** The value in a java.time pattern, e.g. "yyyy-MM-dd'T'HH:mm:ss". */
  String format(String pattern) {
    return DateTimeFormatter.ofPattern(pattern).format(time);
  }

  /** The text of the value: key text and the text comparison of DataValue rest on it. */
  @Override
  public String toString() {
    return "DateTimeValue[time=" + time + "]";
  }
}
