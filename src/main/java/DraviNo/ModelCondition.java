package DraviNo;

/** A model clause's conditions: first and second branch under a mode, then the next condition. */
class ModelCondition implements Condition {

  private final Condition first;
  private final Condition second;
  private final Condition next;
  private final String mode;

  /**
   * Nothing here checks the arguments, so either branch or the next condition may be null.
   */
  ModelCondition(Condition first, Condition second, Condition next, String mode) {
    this.first = first;
    this.second = second;
    this.next = next;
    this.mode = mode;
  }

  Condition getFirst() {
    return first;
  }

  Condition getSecond() {
    return second;
  }

  Condition getNext() {
    return next;
  }

  String getMode() {
    return mode;
  }
}
