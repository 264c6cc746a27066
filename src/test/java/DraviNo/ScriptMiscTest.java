/*
 * Exercises four separate pieces. A finally element runs its parsed children against a script
 * runner, and a configuration holder serves named defaults and forwards notifications to a
 * listener. A sync handler passes entry changes on to a listener, and an adapter builds child
 * nodes on a DOM target element. Each test builds its inputs by hand (parsed elements with lambda
 * handlers, a dynamic proxy as listener, in-memory DOM documents) and checks the recorded calls or
 * the resulting tree.
 */
package DraviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class ScriptMiscTest {

  @Test
  void finallyRunsHandledChildrenInOrderBetweenEnterAndExit() throws Exception {
    // Passing fin as the parent makes each later element one of its children, and they run in
    // creation order.
    ParsedElement fin = new ParsedElement("rsb:finally", new ParsedElement("rsb:try", null));
    fin.location = "main.rsb:12";
    FinallyElement f = new FinallyElement(fin);
    List<String> ran = new ArrayList<>();
    // The handler receives the runner, which by then carries the finally element's location and
    // has f on top of its running stack.
    new ParsedElement("rsb:set", fin).handler =
        new ElementAdapter(r -> ran.add("a " + r.location + " " + (r.running.peek() == f)));
    // This comment child gets no handler; the run list shows only a and b, so it adds nothing to
    // the run.
    new ParsedElement("rsb:comment", fin);
    new ParsedElement("rsb:set", fin).handler = r -> ran.add("b");
    ScriptRunner cv = new ScriptRunner();
    f.execute(cv);
    assertEquals(List.of("a main.rsb:12 true", "b"), ran);
    // After a normal run the running stack is empty again and no error is recorded.
    assertTrue(cv.running.isEmpty());
    assertNull(cv.error);
  }

  @Test
  void finallyReportsAChildErrorExitsAndRethrows() throws Exception {
    ParsedElement fin = new ParsedElement("arc:finally", new ParsedElement("api:catch", null));
    FinallyElement f = new FinallyElement(fin);
    ParsedElement brk = new ParsedElement("rsb:break", fin);
    MisplacedBreakException e = new MisplacedBreakException(brk);
    // The break child throws, so the child created after it must not run.
    brk.handler = r -> { throw e; };
    List<String> ran = new ArrayList<>();
    new ParsedElement("rsb:set", fin).handler = r -> ran.add("after");
    ScriptRunner cv = new ScriptRunner();
    // The same exception object comes back out of execute, and the runner records f as the failed
    // element along with that error.
    assertSame(e, assertThrows(SchemaNotFoundException.class, () -> f.execute(cv)));
    assertSame(f, cv.failed);
    assertSame(e, cv.error);
    // Even on failure f is popped from the running stack, and the later child never ran.
    assertTrue(cv.running.isEmpty());
    assertTrue(ran.isEmpty());
    // The message names the child's own tag, here rsb:break.
    assertEquals("rsb:break can only be used within a enum or call", e.getMessage());
  }

  @Test
  void finallyIsAllowedOnlyUnderTryCatchCallOrScript() throws Exception {
    // The parent's name must be exactly try, catch, call or script, with or without a prefix.
    for (String p : new String[] {"try", "rsb:catch", "api:call", "arc:script"}) {
      new FinallyElement(new ParsedElement("rsb:finally", new ParsedElement(p, null)));
    }
    ElementException e = assertThrows(ElementException.class,
        () -> new FinallyElement(new ParsedElement("api:finally", new ParsedElement("rsb:foreach", null))));
    // With the api prefix the message and the code keep the full tag; with xyz the message names
    // only finally. rsb:tryit shows that the parent's name must match exactly, and a null parent
    // fails too.
    assertEquals("api:finally is not allowed as a child of rsb:foreach.", e.getMessage());
    assertEquals("api:finally", e.getCode());
    e = assertThrows(ElementException.class,
        () -> new FinallyElement(new ParsedElement("xyz:finally", new ParsedElement("rsb:tryit", null))));
    assertEquals("finally is not allowed as a child of rsb:tryit.", e.getMessage());
    assertThrows(ElementException.class, () -> new FinallyElement(new ParsedElement("rsb:finally", null)));
  }

  @Test
  void as4DefaultsReadBackByNameAndUnknownNamesFail() {
    As4Config c = new As4Config();
    // Every setting the config holds by default, keyed by the name getProperty takes.
    Map<String, String> defaults = Map.ofEntries(Map.entry("EncryptionAlgorithm", "AES128GCM"),
        Map.entry("CompressionEnabled", "false"), Map.entry("ReceiptType", "0"), Map.entry("SignatureType", "0"),
        Map.entry("AgreementRef", ""), Map.entry("ConversationId", ""), Map.entry("MessageId", ""),
        Map.entry("FromId", ""), Map.entry("FromRole", ""), Map.entry("ToId", ""), Map.entry("ToRole", ""),
        Map.entry("RefToMessageId", ""), Map.entry("ServiceType", ""), Map.entry("SignatureHashAlgorithm", "sha-256"),
        Map.entry("Service", "http://docs.oasis-open.org/ebxml-msg/as4/200902/service"),
        Map.entry("Action", "http://docs.oasis-open.org/ebxml-msg/as4/200902/action"));
    defaults.forEach((k, v) -> assertEquals(v, c.getProperty(k), k));
    // An unknown name fails with a ConfigException whose cause, a ComponentException, names the
    // setting.
    ConfigException e = assertThrows(ConfigException.class, () -> c.getProperty("Timeout"));
    assertInstanceOf(ComponentException.class, e.getCause());
    assertEquals("Unknown configuration setting: Timeout", e.getCause().getMessage());
  }

  @Test
  void as4NotificationsReachTheListenerOnlyWhenOneIsSet() {
    List<String> calls = new ArrayList<>();
    // The proxy stands in for the listener and records each method name with its arguments, arrays
    // expanded by deepToString.
    As4Listener l = (As4Listener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {As4Listener.class},
        (p, m, a) -> { calls.add(m.getName() + Arrays.deepToString(a)); return null; });
    // Both configs get the same five calls, yet the expected list holds each call once, so the
    // config without a listener drops them without failing.
    for (As4Config c : new As4Config[] {new As4Config(l), new As4Config()}) {
      c.notifyIntValue(3, "v");
      c.notifyStringValue("Name", "v");
      c.notifyFourStrings("a", "b", "c", "d");
      c.notifyBinary("a", "b", "c", new byte[] {1});
      c.notifyBooleanArray("a", new String[] {"x"}, "c", new boolean[] {true});
    }
    assertEquals(List.of("notifyIntValue[3, v]", "notifyStringValue[Name, v]", "notifyFourStrings[a, b, c, d]",
        "notifyBinary[a, b, c, [1]]", "notifyBooleanArray[a, [x], c, [true]]"), calls);
  }

  @Test
  void entryChangesReachTheListenerWhileActive() {
    List<String> got = new ArrayList<>();
    boolean[] stopped = {false};
    SyncHandler h = new SyncHandler(new Session());
    // No listener is set yet, so this change is dropped.
    h.onEntryChanged("al", "int0", "u", "o", 1, "id", "e0", 5L, "t", false);
    h.setListener(new SyncListener() {
      public boolean isStopped() {
        return stopped[0];
      }

      public void onEntry(String n, boolean f, long ts, String e, String x) {
        got.add(n + " " + f + " " + ts + " " + e);
      }
    });
    h.onEntryChanged("al", "int1", "u", "o", 1, "id", "e1", 7L, "t", false);
    h.onEntryChanged("al", "int2", "u", "o", 2, "id", "e2", 8L, "t", true);
    // Once isStopped returns true, further changes no longer reach onEntry.
    stopped[0] = true;
    h.onEntryChanged("al", "int3", "u", "o", 1, "id", "e3", 9L, "t", false);
    assertEquals(List.of("int1 true 7 e1", "int2 false 8 e2"), got);
  }

  @Test
  void nodeAdapterSettersChangeTheTarget() throws Exception {
    Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element src = d.createElement("src");
    Element tgt = d.createElement("tgt");
    src.appendChild(d.createElement("title")).setTextContent("Hello");
    // src supplies text by child name and tgt receives the new nodes; the setters append to tgt in
    // call order, as the dump shows.
    XmlNodeAdapter a = new XmlNodeAdapter(src, tgt, null);
    a.setText("title");
    // A name with no match in src still adds an empty element.
    a.setTextAlias("missing");
    a.setTextAndValue("link", "x");
    // Setting link twice leaves one link holding y, so this setter replaces an existing child.
    a.setTextAndValue("link", "y");
    a.setTextAsNode("item");
    // Both item children remain: the empty one from setTextAsNode and the one holding one.
    a.setNodeWithText("item", "one");
    // The flagged value is stored as a CDATA section, so a<b is kept without escaping.
    a.setFlagged("note", "a<b");
    // The second argument reads as name = value: first is added empty and second takes the trimmed
    // text after the equals sign.
    a.setBothParsed("first", "second = tail value");
    assertEquals("title=Hello missing= link=y item= item=one note=a<b first= second=tail value", dump(tgt));
    assertEquals(Node.CDATA_SECTION_NODE, tgt.getElementsByTagName("note").item(0).getFirstChild().getNodeType());
    // Removes both item children, leaving 6 of the 8; an absent name removes nothing.
    a.setTextDrain("item");
    assertEquals(0, tgt.getElementsByTagName("item").getLength());
    a.setTextDrain("absent");
    assertEquals(6, tgt.getChildNodes().getLength());
  }

  @Test
  void nodeAdapterRejectsBadNames() throws Exception {
    Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element tgt = d.createElement("tgt");
    XmlNodeAdapter a = new XmlNodeAdapter(d.createElement("src"), tgt, null);
    // tryParse reports whether the text is an acceptable element name instead of throwing.
    assertTrue(a.tryParse("item"));
    assertFalse(a.tryParse("<bad"));
    a.setTextAsNode("item");
    // The bad name throws MarkupException and adds nothing, so only the first item remains in
    // getNodes and in tgt.
    assertThrows(MarkupException.class, () -> a.setTextAsNode("<bad"));
    assertEquals(1, a.getNodes().size());
    assertEquals("item=", dump(tgt));
  }

  /**
   * Joins each direct child as name=text, separated by spaces; getTextContent also gathers nested
   * text.
   */
  private static String dump(Element e) {
    StringBuilder sb = new StringBuilder();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      sb.append(sb.length() == 0 ? "" : " ").append(n.getNodeName()).append('=').append(n.getTextContent());
    }
    return sb.toString();
  }
}
