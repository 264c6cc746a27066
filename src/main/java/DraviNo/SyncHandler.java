/*
 * Passes entry-change events to a SyncListener while one is set and not stopped, reporting the
 * internal name, whether ev equals 1, the timestamp and the entry name.
 */
package DraviNo;

class SyncHandler
  extends SyncBase
  implements EntryListener
{
  private SyncListener listener;

  public SyncHandler(Session session)
  {
    super(session);
  }

  public void setListener(SyncListener listener)
  {
    this.listener = listener;
  }  
  
  @Override
  protected boolean isActive()
  {
    return (listener != null && !listener.isStopped());
  }  
  @Override
  public void onEntryChanged(String aliasn, String internalName, String UR, String OR, int ev, String ID,String entryName,long timestamp, String eTag, boolean r)
  {
    if (isActive())
      listener.onEntry(internalName, ev == 1, timestamp, entryName, "") ;
  }
}
