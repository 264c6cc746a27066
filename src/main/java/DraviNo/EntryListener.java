package DraviNo;

/** Told when an entry changes. */
interface EntryListener {

  /**
   * Called per changed entry; the arguments are passed on as they stand.
   */
  void onEntryChanged(String alias, String internalName, String ur, String or, int ev, String id, String entryName,
      long timestamp, String eTag, boolean r);
}
