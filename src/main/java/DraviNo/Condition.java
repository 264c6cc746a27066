package DraviNo;

/** A condition of a parsed statement. */
interface Condition extends SqlElement {
}
