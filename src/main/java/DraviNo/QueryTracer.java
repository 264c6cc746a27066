package DraviNo;

/** The host's trace of a query builder; the builders take it and write nothing to it. */
interface QueryTracer {
}
