package DraviNo;

import java.util.Objects;

/** The key of a map field: the key value's text, null for a null key. */
class FieldKey {

  private final String text;

  FieldKey(String text) {
    this.text = text;
  }

  @Override
  public boolean equals(Object o) {
    // Two null keys are equal; a null key differs from the text "null".
    return o instanceof FieldKey && Objects.equals(text, ((FieldKey) o).text);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(text);
  }
}
