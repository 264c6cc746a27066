package DraviNo;

/** An operation that writes what it finds into the context of its input. */
public interface SchemaCallback {

  /**
   * request may be null, and SchemaUtil passes null in both of its calls.
   */
  void generate(ConnectionConfig config, QueryContext request, ResultSource input) throws SchemaNotFoundException;
}
