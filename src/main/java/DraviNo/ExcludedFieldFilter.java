package DraviNo;

/**
 * Rejects every column whose name is in PropertyNames.EXCLUDED. It never creates filtered
 * properties.
 */
class ExcludedFieldFilter
  implements PropertyFilter
{  
  /**
  * Filter a column.
  * 
  * @param trace The trace context.
  * @param column The column to be filtered.
  * @return true if the property is to be returned in the API response, false otherwise.
  */
  @Override
  public boolean accept(TraceContext trace, DataColumn column)
  {
  // The comparison uses MessageUtil.textEquals; returns true when the exclusion list is empty.
  int numberOfProperties = PropertyNames.EXCLUDED.length;
  for (int i=0; i < numberOfProperties; i++)
  {
    //If this property is listed in the exclusion list then return false
    if (MessageUtil.textEquals(column.getName(), PropertyNames.EXCLUDED[i]))
    {
    return false;
    }
  }
  return true;
  }
  /**
   * Prepares a property; this filter provides none.
   * 
   * @param aliasName The aliasname of the property.
   * @param propType The type of the property.
   * @param propLen The length of the property.
   * @return always null.
   */
  @Override
  public FilteredProperty prepare(String aliasName,
      int propType,
      String propLen)
  {
    return null;
  }

  /**
   * Always returns null; this filter produces no property.
   */
  @Override
  public FilteredProperty create(DataColumn column) throws Exception
  {
    return null;
  }

}
