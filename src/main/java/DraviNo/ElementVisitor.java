package DraviNo;

/**
 * Callback invoked for a parsed element.
 */
interface ElementVisitor {
  
  /**
   * Called once for each parsed element.
   */
  public void visit(ParsedElement element) throws ElementException;

}
