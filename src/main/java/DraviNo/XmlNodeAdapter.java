/*
 * Adds setter variants to NodeAdapterBase. Each records the given text with setPath, then passes a
 * value, a parsed node or a pair of parse results to one of the inherited apply methods.
 */
package DraviNo;

class XmlNodeAdapter extends NodeAdapterBase
{
  private NodeOwner owner;

  public XmlNodeAdapter(Object source, Object target, NodeOwner owner)
  {
    super(source, target);
    this.owner = owner;
  }

  public void setText(String text) {
    setPath(text);

    applyText();
  }

  public void setTextAsNode(String text) {
    ParsedNode node = new ParsedNode();
    // If parse throws, the node list and the path stay unchanged, because both are touched only
    // after parsing.
    parse("", text, "", node);
    getNodes().clear();

    getNodes().add(node);
    setPath(text);

    applyNodes();
  }

  /**
   * Only checks that the text parses: the node is discarded and a MarkupException becomes false.
   */
  public boolean tryParse(String text) {
    ParsedNode node = new ParsedNode();
    try {
      parse("", text, "", node);

      return true; } catch (MarkupException e) {
    }
    return false;
  }

  public void setTextDrain(String text)
  {
    setPath(text);
    // advance runs at least once, then again while countOf(getCurrent()) stays above zero.
    do advance(); while (countOf(getCurrent()) > 0);
  }

  public void setTextAndValue(String text, String value) {
    setPath(text);

    applyValue(value);
  }

  public void setTextAlias(String text) {
    setText(text);
  }

  public void setNodeWithText(String text, String nodeText) {
    ParsedNode node = new ParsedNode();
    parse("", text, "", node);

    // Works like setTextAsNode, except the parsed node's text is replaced with nodeText before it
    // is stored.
    node.setText(nodeText);

    getNodes().clear();
    getNodes().add(node);

    setPath(text);

    applyNodes();
  }

  public void setFlagged(String text, String value) {
    setPath(text);

    setFlag(true);
    applyFlagged(value);
  }

  public void setBothParsed(String text, String combined) {
    ParsedNode first = new ParsedNode();
    ParsedNode second = new ParsedNode();
    TextPart head = new TextPart();
    TextPart tail = new TextPart();

    // Both parses run before setPath, so a failing parse leaves the path as it was. applySecond
    // also gets the tail left over from the split.
    TextSplitter.split(combined, head, tail, true);

    parse("", text, "", first);
    parse("", head.getText(), "", second);

    setPath(text);
    applyFirst(first.getResult());
    applySecond(second.getResult(), tail.getText());
  }
}
