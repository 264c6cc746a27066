/*
 * Models an RSS channel as an XmlElement named channel whose child values are read and written by
 * slash-separated paths such as image/url. The constructor resets the element, which fills in
 * generator and docs, then marks it dirty and sets the title and description. appendImageXml and
 * appendTextInputXml write the optional image and textInput blocks into a buffer with CRLF line
 * ends and escaped values. clone rebuilds a new channel from this one's children.
 */
package DraviNo;

public class RssChannel extends XmlElement {

  public RssChannel() {
    this("", "");
  }

  public RssChannel(String title, String desc) {
    super("channel", "");
    // reset runs before the title and description are set, so the generator and docs defaults are
    // already in place.
    reset();
    dirty = true;
    setTitle(title);
    setDescription(desc);
  }

  @Override
  public void reset() {
    // The generator and docs values are set after the base reset, so every reset puts them back.
    super.reset();
    setGenerator("IPWorks Version 8.0 RSS Component");
    setDocs("http://backend.userland.com/rss2");
  }

  public String getGenerator() throws ComponentException {
    return getChildValue("generator");
  }

  public String getImageDescription() throws ComponentException {
    return getChildValue("image/description");
  }

  public String getImageHeight() throws ComponentException {
    return getChildValue("image/height");
  }

  public String getImageLink() throws ComponentException {
    return getChildValue("image/link");
  }

  public String getImageTitle() throws ComponentException {
    return getChildValue("image/title");
  }

  public String getImageUrl() throws ComponentException {
    return getChildValue("image/url");
  }

  public String getImageWidth() throws ComponentException {
    return getChildValue("image/width");
  }

  public String getTextInputDescription() throws ComponentException {
    return getChildValue("textInput/description");
  }

  public String getTextInputLink() throws ComponentException {
    return getChildValue("textInput/link");
  }

  public String getTextInputName() throws ComponentException {
    return getChildValue("textInput/name");
  }

  public String getTextInputTitle() throws ComponentException {
    return getChildValue("textInput/title");
  }

  public void setDescription(String desc) throws ComponentException {
    setChildValue("description", desc);
  }

  public void setDocs(String docs) throws ComponentException {
    setChildValue("docs", docs);
  }

  public void setGenerator(String gen) throws ComponentException {
    setChildValue("generator", gen);
  }

  public void setTitle(String s) throws ComponentException {
    setChildValue("title", s);
  }

  public void appendImageXml(StringBuffer s) {
    // Title, url and link are all required, and if any is empty nothing is written; description,
    // height and width are added only when non-empty.
    if (getImageTitle().length() == 0 || getImageUrl().length() == 0 || getImageLink().length() == 0) {
      return;
    }

    s.append("<image>\r\n<title>" + escape(getImageTitle(), false) + "</title>\r\n");
    s.append("<url>" + escape(getImageUrl(), false) + "</url>\r\n");
    s.append("<link>" + escape(getImageLink(), false) + "</link>\r\n");
    if (getImageDescription().length() > 0) {
      s.append("<description>" + escape(getImageDescription(), false) + "</description>\r\n");
    }
    if (getImageHeight().length() > 0) {
      s.append("<height>" + escape(getImageHeight(), false) + "</height>\r\n");
    }
    if (getImageWidth().length() > 0) {
      s.append("<width>" + escape(getImageWidth(), false) + "</width>\r\n");
    }
    s.append("</image>\r\n");
  }


  public void appendTextInputXml(StringBuffer s) {
    // All four textInput children are required; any empty one skips the whole block.
    if (getTextInputDescription().length() == 0 ||
	getTextInputLink().length() == 0 ||
	getTextInputName().length() == 0 ||
	getTextInputTitle().length() == 0) {
      return;
    }

    s.append("<textInput>\r\n<description>" + escape(getTextInputDescription(), false) + "</description>\r\n");
    s.append("<link>" + escape(getTextInputLink(), false) + "</link>\r\n");
    s.append("<name>" + escape(getTextInputName(), false) + "</name>\r\n");
    s.append("<title>" + escape(getTextInputTitle(), false) + "</title>\r\n");
    s.append("</textInput>\r\n");
  }

  @Override
  public Object clone() {
    RssChannel r = new RssChannel();
    // The new channel's list is emptied before the copy, so it ends up holding only this channel's
    // children.
    r.clear();
    for (int i = 0; i < size(); ++i) {
      // Cloneable children are cloned as XmlElement, while the others are shared by reference.
      if (elementAt(i) instanceof Cloneable) {
        r.add(((XmlElement) elementAt(i)).clone());
      } else {
        r.add(elementAt(i));
      }
    }
    return r;
  }
}
