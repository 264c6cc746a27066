package DraviNo;

import java.sql.Timestamp;

/** A point in time as the database gives it. */
record TimestampValue(Timestamp time) {
}
