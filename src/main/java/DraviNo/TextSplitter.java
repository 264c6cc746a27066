package DraviNo;

/** Splits "head=tail" into its two parts. */
final class TextSplitter {

  /** Splits at the first '='; without one, the head is the whole text and the tail is empty. */
  static void split(String s, TextPart head, TextPart tail, boolean trim) {
    // Only the first '=' splits, so "a=b=c" gives "a" and "b=c".
    int i = s.indexOf('=');
    head.text = i < 0 ? s : s.substring(0, i);
    tail.text = i < 0 ? "" : s.substring(i + 1);
    // Trimming happens after the split, so " a = b " gives "a" and "b".
    if (trim) {
      head.text = head.text.trim();
      tail.text = tail.text.trim();
    }
  }
}
