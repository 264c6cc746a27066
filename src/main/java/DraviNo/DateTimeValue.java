package DraviNo;

import java.time.LocalDateTime;

/** A date and time without a zone. */
record DateTimeValue(LocalDateTime time) {
}
