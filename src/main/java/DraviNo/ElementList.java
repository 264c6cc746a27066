/*
 * Holds SQL elements in the order given; List.of makes the list unmodifiable and rejects null
 * elements.
 */
package DraviNo;

import java.util.List;

class ElementList implements SqlElement {

  private final List<SqlElement> elements;

  ElementList(SqlElement... elements) {
    this.elements = List.of(elements);
  }

  Iterable<SqlElement> getElements() {
    return elements;
  }
}
