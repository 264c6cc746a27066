package DraviNo;

/** Base of the entry-change handlers of a session. */
abstract class SyncBase {

  protected final Session session;

  SyncBase(Session session) {
    this.session = session;
  }

  /**
   * Subclasses say whether they still handle entry changes.
   */
  protected abstract boolean isActive();
}
