/*
 * Checks the exact text the feed classes write: a start tag, one line per child and an end tag,
 * each line ending in CR LF, with markup characters escaped. Clones must render the same text as
 * their source. A channel writes its image and text-input groups only through their own append
 * methods, and only once each group is complete.
 */
package DraviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class RssTest {

  /**
   * Writes the element into a fresh buffer so tests compare whole strings, CR LF included.
   */
  private static String text(XmlElement e) {
    StringBuffer sb = new StringBuffer();
    e.write(sb);
    return sb.toString();
  }

  @Test
  void itemEscapesItsChildrenAndWritesTheFooterBeforeTheEndTag() {
    FeedItem item = new FeedItem("T & <x>", "D \"q\"", "http://l?a=1&b=2");
    // The footer is raw markup: it is written unescaped before the end tag and is not counted by
    // size, which stays 3.
    item.setFooter("<enclosure url=\"x\"/>");
    String expected = "<item>\r\n<title>T &amp; &lt;x&gt;</title>\r\n<description>D \"q\"</description>\r\n"
        + "<link>http://l?a=1&amp;b=2</link>\r\n<enclosure url=\"x\"/>\r\n</item>\r\n";
    assertEquals(expected, item.getText2());
    FeedItem copy = (FeedItem) item.clone();
    assertEquals(3, copy.size());
    assertEquals(expected, copy.getText2());
  }

  @Test
  void childValuesAndAttributes() {
    XmlElement e = new XmlElement("e", "");
    // child@attr sets attribute a on child c; the second call replaces the value, so only a="3" is
    // written.
    e.setChildValue("c@a", "1 \"2\"");
    e.setChildValue("c@a", "3");
    e.setChildValue("d", "");
    assertEquals("3", e.getChildValue("c@a"));
    assertEquals("", e.getChildValue("missing"));
    // A missing child reads as empty text, but a missing attribute on an existing child reads as
    // null.
    assertNull(e.getChildValue("d@a"));
    e.getChild(0).setAttribute("b", "<\"&");
    // Empty children close themselves; attribute values escape <, " and &, while element text
    // leaves quotes as they are.
    assertEquals("<e>\r\n<c a=\"3\" b=\"&lt;&quot;&amp;\"/>\r\n<d/>\r\n</e>\r\n", text(e));
  }

  @Test
  void channelWritesDefaultsAndItemsButImageAndTextInputOnlyThroughTheirAppenders() throws Exception {
    RssChannel c = new RssChannel("Chan", "Desc");
    c.add(new FeedItem("I", "", ""));
    // These nested image and textInput children never appear in the channel's own text.
    c.setChildValue("image/title", "IT");
    c.setChildValue("image/url", "http://u");
    c.setChildValue("textInput/description", "TD");
    c.setChildValue("textInput/link", "TL");
    c.setChildValue("textInput/name", "TN");
    String head = "<channel>\r\n<generator>IPWorks Version 8.0 RSS Component</generator>\r\n"
        + "<docs>http://backend.userland.com/rss2</docs>\r\n<title>Chan</title>\r\n<description>Desc</description>\r\n";
    String channel = head + "<item>\r\n<title>I</title>\r\n<description/>\r\n<link/>\r\n</item>\r\n</channel>\r\n";
    assertEquals(channel, text(c));

    StringBuffer sb = new StringBuffer();
    // Image still lacks a link and textInput a title, so neither appender writes anything yet.
    c.appendImageXml(sb);
    c.appendTextInputXml(sb);
    assertEquals("", sb.toString());
    c.setChildValue("image/link", "http://l");
    c.setChildValue("image/width", "88");
    c.setChildValue("textInput/title", "TT");
    c.appendImageXml(sb);
    c.appendTextInputXml(sb);
    assertEquals("<image>\r\n<title>IT</title>\r\n<url>http://u</url>\r\n<link>http://l</link>\r\n<width>88</width>\r\n</image>\r\n"
        + "<textInput>\r\n<description>TD</description>\r\n<link>TL</link>\r\n<name>TN</name>\r\n<title>TT</title>\r\n</textInput>\r\n",
        sb.toString());
    assertEquals(channel, text(c));

    RssChannel copy = (RssChannel) c.clone();
    assertEquals(c.size(), copy.size());
    assertEquals(channel, text(copy));
    assertEquals("IT", copy.getImageTitle());

    c.setChildValue("image/link", "http://x/?a=1&b=2");
    c.setChildValue("textInput/title", "T & <x>");
    sb.setLength(0);
    c.appendImageXml(sb);
    c.appendTextInputXml(sb);
    // Parsing shows the new values were escaped into well-formed XML; title item 0 is the image's
    // and item 1 the textInput's.
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader("<r>" + sb + "</r>")));
    assertEquals("http://x/?a=1&b=2", doc.getElementsByTagName("link").item(0).getTextContent());
    assertEquals("T & <x>", doc.getElementsByTagName("title").item(1).getTextContent());

    // reset keeps only the generator and docs children that the constructor added.
    c.reset();
    assertEquals(2, c.size());
    assertEquals("<channel>\r\n<generator>IPWorks Version 8.0 RSS Component</generator>\r\n"
        + "<docs>http://backend.userland.com/rss2</docs>\r\n</channel>\r\n", text(c));
  }
}
