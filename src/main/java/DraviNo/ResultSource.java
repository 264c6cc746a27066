package DraviNo;

/** The input of an operation: the context it reads and writes. */
public interface ResultSource {

  /**
   * SchemaUtil passes a fresh context with its inputs set as attributes and reads the rows back
   * from it.
   */
  MessageContext getTable();
}
