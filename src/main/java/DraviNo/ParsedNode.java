package DraviNo;

import org.w3c.dom.Element;

/** An element made by NodeAdapterBase.parse. */
class ParsedNode {

  Element result;

  void setText(String text) {
    // result must be set, by NodeAdapterBase.parse, before this is called.
    result.setTextContent(text);
  }

  Element getResult() {
    return result;
  }
}
