/*
 * Holds two SQL elements in a fixed order, given back through getFirst and getSecond.
 */
package DraviNo;

class PairElement implements SqlElement {

  private final SqlElement first;
  private final SqlElement second;

  PairElement(SqlElement first, SqlElement second) {
    this.first = first;
    this.second = second;
  }

  SqlElement getFirst() {
    return first;
  }

  SqlElement getSecond() {
    return second;
  }
}
