package DraviNo;

/** The host's trace handed to a property filter. */
interface TraceContext {
}
