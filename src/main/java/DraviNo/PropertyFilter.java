package DraviNo;

/** Decides which columns an API response returns, and may supply properties of its own. */
interface PropertyFilter {

  /**
   * Returns whether the column goes into the API response.
   */
  boolean accept(TraceContext trace, DataColumn dli);

  FilteredProperty prepare(String aliasName, int propType, String propLen);

  FilteredProperty create(DataColumn dli) throws Exception;
}
