/*
 * Represents an "item" XML element whose title, description and link are child elements, with an
 * optional footer written after them. getText2 caches the serialized text and rebuilds it while
 * the dirty flag is set, which the constructor and setFooter raise.
 */
package DraviNo;

public class FeedItem extends XmlElement
{
  private String cachedText = "";

  private String footer = "";

  private boolean active = true;

  public FeedItem() {
    this("", "", "");
  }

  public FeedItem(String title, String description, String link) {
    super("item", "");

    this.dirty = true;
    setTitle(title);
    setDescription(description);
    setLink(link);
  }

  public String getText2()
    throws MarkupException
  {
    // While dirty stays set, each call rebuilds the text through write; otherwise the last built
    // string is returned.
    if (this.dirty) {
      StringBuffer buffer = new StringBuffer();
      write(buffer);
      this.cachedText = buffer.toString();
    }

    return this.cachedText;
  }

  public void setDescription(String description)
    throws MarkupException
  {
    setChildValue("description", description);
  }

  public void setLink(String link)
    throws MarkupException
  {
    setChildValue("link", link);
  }

  public void setTitle(String title)
    throws MarkupException
  {
    setChildValue("title", title);
  }

  public void setFooter(String footer)
  {
    this.footer = footer;

    this.dirty = true;
  }

  @Override
  public Object clone()
  {
    FeedItem copy = new FeedItem();
    // The copy's constructor has already set title, description and link children, and clear is
    // called on it before the source's children are added in order.
    copy.clear();
    for (int i = 0; i < size(); i++) {
      // Cloneable children are copied through clone; any other child object is shared with the
      // source item.
      if ((elementAt(i) instanceof Cloneable))
        copy.add(((XmlElement)elementAt(i)).clone());
      else {
        copy.add(elementAt(i));
      }
    }

    copy.setFooter(this.footer);

    return copy;
  }

  @Override
  public void writeBody(StringBuffer buffer)
  {
    super.writeBody(buffer);

    // An empty footer writes nothing; otherwise it is appended after the children with a trailing
    // CRLF.
    if (this.footer.length() > 0)
      buffer.append(this.footer + "\r\n");
  }
}
