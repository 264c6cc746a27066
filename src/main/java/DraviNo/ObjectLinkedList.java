package DraviNo;

/** Doubly linked list whose nodes are visible, so a caller can walk it and unlink a node. */
class ObjectLinkedList {

  private Node head;
  private Node tail;

  static class Node {
    Object value;
    Node next;
    Node previous;
  }

  public void add(Object value) {
    Node node = new Node();
    node.value = value;
    node.previous = tail;
    if (tail == null) head = node; else tail.next = node;
    tail = node;
  }

  public Node first() {
    return head;
  }

  public void remove(Node node) {
    // The node must belong to this list. Its own links are left as they were, so a walker that
    // holds it can still step to next.
    if (node.previous == null) head = node.next; else node.previous.next = node.next;
    if (node.next == null) tail = node.previous; else node.next.previous = node.previous;
  }
}
