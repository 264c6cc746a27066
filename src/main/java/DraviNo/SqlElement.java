package DraviNo;

/** An element of a parsed SQL statement. */
interface SqlElement {
}
