package DraviNo;

/** A query; it stands where a condition does (a subquery). */
interface QueryBlock extends Condition {
}
