package DraviNo;

import java.util.Vector;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Changes the children of a target DOM element: the path names the child that a change applies to, the way
 * XmlElement's getChildValue and setChildValue name a child.
 */
abstract class NodeAdapterBase {

  private final Element source;
  private final Element target;
  private final Vector<ParsedNode> nodes = new Vector<>();
  private String path;
  private boolean flag;

  NodeAdapterBase(Object source, Object target) {
    // Each cast throws ClassCastException unless the object is a DOM Element.
    this.source = (Element) source;
    this.target = (Element) target;
  }

  void setPath(String path) {
    this.path = path;
  }

  String getCurrent() {
    return path;
  }

  Vector<ParsedNode> getNodes() {
    return nodes;
  }

  /** When set, applyFlagged keeps the value verbatim (a CDATA section). */
  void setFlag(boolean flag) {
    this.flag = flag;
  }

  /** Makes out a new element of the target's document named prefix + text + suffix. */
  void parse(String prefix, String text, String suffix, ParsedNode out) {
    String name = prefix + text + suffix;
    try {
      // The element only belongs to the target's document; it is not attached to any parent yet.
      out.result = target.getOwnerDocument().createElement(name);
    } catch (DOMException e) {
      // The DOM error code becomes the exception's code.
      throw new MarkupException(e.code, "Invalid element name: " + name);
    }
  }

  /** Copies the text of the source's child at the path to the target's ("" when the source has none). */
  void applyText() {
    Element from = child(source, path);
    // Only the source's first child with that tag is read.
    applyValue(from == null ? "" : from.getTextContent());
  }

  /** Sets the text of the target's child at the path, adding the child when it is missing. */
  void applyValue(String value) {
    valueChild().setTextContent(value);
  }

  void applyFlagged(String value) {
    if (!flag) {
      applyValue(value);
      return;
    }
    Element c = valueChild();
    // Clearing first drops any earlier text, so the child ends up holding just the one CDATA
    // section.
    c.setTextContent("");
    c.appendChild(target.getOwnerDocument().createCDATASection(value));
  }

  void applyNodes() {
    for (ParsedNode n : nodes) {
      // Results are appended in vector order; a node that is already in the tree is moved, not
      // copied.
      target.appendChild(n.getResult());
    }
  }

  void applyFirst(Element e) {
    target.appendChild(e);
  }

  void applySecond(Element e, String text) {
    e.setTextContent(text);
    target.appendChild(e);
  }

  /** Removes the target's first child at the path, if there is one. */
  void advance() {
    Element c = child(target, path);
    if (c != null) {
      // Only the first match is removed; later children with the same tag stay.
      target.removeChild(c);
    }
  }

  int countOf(String name) {
    int count = 0;
    for (Node n = target.getFirstChild(); n != null; n = n.getNextSibling()) {
      // Tag names are compared exactly, with case and prefix included.
      if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
        count++;
      }
    }
    return count;
  }

  private Element valueChild() {
    Element c = child(target, path);
    if (c == null) {
      // A missing child is created with the path as its tag, so the path must be a valid element
      // name.
      c = (Element) target.appendChild(target.getOwnerDocument().createElement(path));
    }
    return c;
  }

  private static Element child(Element parent, String name) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
        return (Element) n;
      }
    }
    return null;
  }
}
