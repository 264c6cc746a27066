package DraviNo;

/** Names of item properties. */
class PropertyNames {

  /** The item properties that are not columns: the service's links. */
  static final String[] EXCLUDED = {"links"};
}
