/*
 * Wraps one inner condition, so the bracketing stays a node of its own.
 */
package DraviNo;

/** A bracketed condition. */
class GroupCondition implements Condition {

  private final Condition inner;

  GroupCondition(Condition inner) {
    this.inner = inner;
  }

  Condition getInner() {
    return inner;
  }
}
