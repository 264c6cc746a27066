package DraviNo;

/** The host's receiver of a query's results; the builders take it and hand it nothing. */
interface ResultCollector {
}
