package DraviNo;

/** One part of a split text. */
class TextPart {

  /**
   * Starts empty, and split always assigns non-null text.
   */
  String text = "";

  String getText() {
    return text;
  }
}
