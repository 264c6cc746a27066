/*
 * Holds the two conditions of a join, fixed at construction and returned unchanged by the getters;
 * nothing here checks them.
 */
package DraviNo;

/** A join's two conditions. */
class JoinSpec {

  private final Condition firstCondition;
  private final Condition secondCondition;

  JoinSpec(Condition firstCondition, Condition secondCondition) {
    this.firstCondition = firstCondition;
    this.secondCondition = secondCondition;
  }

  Condition getFirstCondition() {
    return firstCondition;
  }

  Condition getSecondCondition() {
    return secondCondition;
  }
}
