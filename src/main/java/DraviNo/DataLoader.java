package DraviNo;

/** Loads the rows of a statement into the session's context. */
interface DataLoader {

  void load(ConnectionConfig config, StatementNode node, Session session) throws SchemaNotFoundException;
}
