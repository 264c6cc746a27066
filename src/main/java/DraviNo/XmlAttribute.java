package DraviNo;

/** One attribute of an XmlElement: an optional prefix, a name and a value. */
class XmlAttribute
{
    String name;
    String value;
    /**
     * Starts empty rather than null, while name and value start null.
     */
    String prefix = "";

    String getName()
    {
        return name;
    }
}
