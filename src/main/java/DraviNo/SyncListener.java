package DraviNo;

/** Receives entry changes until it is stopped. */
interface SyncListener {

  /**
   * Once this is true, the listener takes no more entries.
   */
  boolean isStopped();

  void onEntry(String internalName, boolean flag, long timestamp, String entryName, String extra);
}
