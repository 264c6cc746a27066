package DraviNo;

import java.util.Vector;

/**
 * Purpose:		This class represents one element of the RSS feed
 * 				In particular, an element has a name, attributes 
 * 				and body. An element can also have child XML elements
 *
**/

class XmlElement extends Vector
{
    /**
     * The element's children are the Vector's own entries; the children field is separate and is
     * only cleared.
     */
    private String name = "";
    private String text = "";

    boolean dirty = false;
    
    Vector attributes = new Vector(); //The element attributes

    Vector children = new Vector(); //Child XML elements
    
    public int indent = 0;
	
   /**
     * Purpose:	 This is the class constructor
     * 
     * @param            [IN]:  ename        name of element
     * @param            [IN]:  etext        element body
     *
     * @returns 		 nothing
     *
    **/
    public XmlElement (String ename, String etext)
    {
        name = ename;
        text = etext;
    }
		
	/**
	 * Returns the count as a string. It assumes every entry is an XmlElement.
	 */
	public String countChildrenNamed(String name)
	{
		int count = 0;
		for (int i=0;i<size();i++)
		{
			if (getChild(i).getName().equals(name))
				count++;
		}
		return ""+count;
	}

	public String getChildValue(String pathOf)
	{
		// "child@attr" reads an attribute; a plain name reads the child's text. A missing child
		// gives "".
		String [] list = MessageUtil.split(pathOf,"@");
		XmlElement xe = findChild(list[0]);
		//We only support one child at a time...
		if (xe == null)
			return "";
		
		if (list.length > 1)
		{
			// Gives null, not "", when the child exists but lacks the attribute.
			return xe.getAttribute(list[1]);
		}
		else
		{
			return xe.getText();
		}
	}
	
	public void setChildValue(String pathOf, String value)
	{
		// Creates the child if it is missing and marks this element dirty.
		String [] list = MessageUtil.split(pathOf,"@");
		XmlElement xe = findChild(list[0]);		
		if (xe == null)
		{
			xe = new XmlElement(list[0],"");
			add(xe);
		}
		
		if (list.length > 1)
		{
			xe.setAttribute(list[1],value);
		}
		else
		{
			xe.setText(value);
		}
		dirty = true;
	}
	
    public String getName()
    {
        return name;
    }
    
    public String getText()
    {
        return text;
    }
    
    public void setText(String e)
    {
        text = e;
    }
    
    public String getAttribute (String name)
    {
        XmlAttribute At = findAttribute(name);
	if (At == null)
	   return null;

	return At.value;
    }
    
    private XmlAttribute findAttribute (String name)
    {
        int i;
        
        for (i=0;i<attributes.size();i++)
        {
            // The first attribute with that name wins; setAttribute() keeps names unique.
            if(((XmlAttribute)attributes.elementAt(i)).getName().equals(name))
                return (XmlAttribute)attributes.elementAt(i);
        }
        
        return null;
    }
    
    public void setAttribute (String name, String value)
    {
        XmlAttribute At = findAttribute(name);
        if (At == null)
        {
            At = new XmlAttribute();
            At.name = name;
            attributes.add(At);
        }
        
        At.value = value;
    }
    
    public XmlElement getChild(int i)
    {
        return (XmlElement)elementAt(i);
    }
    
    
    public XmlElement findChild(String pathOf)
    {
        int i;
        XmlElement c;
        
        for (i=0;i<size();i++)
        {
            c = getChild(i);
            if (c.getName().equals(pathOf))
                return c;
            // "name[n]" is taken n positions after the first child whose name is a prefix of the
            // path. The index is not checked against size().
            if (pathOf.startsWith(c.getName()) && pathOf.endsWith("]"))
            {
            	// the index counts from the first child matching the name
				int index = Integer.parseInt(pathOf.substring(pathOf.indexOf("[")+1,pathOf.length()-1));	
				return getChild(i+index);            
            }
        }

        return null;
    }
    
    public void writeStartTag(StringBuffer SB_doc)
    {
        // Names starting with "image/" or "textinput/" are never written, with their subtree. Only
        // "textinput/" is compared case-insensitively.
        if (!name.startsWith("image/") && !name.toLowerCase().startsWith("textinput/"))
        {
            SB_doc.append("<"+name);
            writeAttributes(SB_doc);
            // An element with no text and no children becomes a self-closing tag.
            if (hasContent())
                SB_doc.append(text.length() > 0 ? ">" : ">\r\n");
            else
                SB_doc.append("/>\r\n");
        }

    }

    public boolean hasContent()
    {
        return (text.length() > 0 || size() > 0);
    }
    
    public void writeAttributes (StringBuffer SB_doc)
    {
        int i;
        XmlAttribute At;
        
        for (i=0;i<attributes.size();i++)
        {
            At = (XmlAttribute)attributes.elementAt(i);
            SB_doc.append( " ");
            // prefix is expected to be non-null.
            if (At.prefix.length() > 0)
                SB_doc.append(At.prefix + ":");
                
            // Attribute values are escaped with quotes encoded.
            SB_doc.append(At.name + "=\"" + escape(At.value,true) +"\"");
        }
    }
    
    public void writeEndTag(StringBuffer SB_doc)
    {
        if (!name.startsWith("image/") && !name.toLowerCase().startsWith("textinput/"))
        {
            if (hasContent())
                SB_doc.append("</"+name+">\r\n");
        }
    }
    
    public void writeBody(StringBuffer SB_doc)
    {
        int i;
        XmlElement c;
        
        if (!name.startsWith("image/") && !name.toLowerCase().startsWith("textinput/"))
        {
            if (hasContent())
            {
                // Text is escaped only at indent 0; otherwise it is written raw.
                SB_doc.append(indent ==0 ? escape(text,false) : text);
                
                for (i=0;i<size();i++)
                {
                    c = getChild(i);
                    // Children inherit this element's indent, so the escaping rule is the same for
                    // the whole subtree.
                    c.setIndent(indent);
                    c.write(SB_doc);
                }
            }
        }
    }

    public void setIndent(int i)
    {
        indent = i;
    }
	
	/**
     * Purpose:	 Escapes the XML special characters of a text; double quotes
     *           are only escaped inside attribute values.
     * 
     * @param           [IN]:  s             text to escape
     * @param           [IN]:  inAttribute   true if the text is an attribute value
     *
     * @returns 		the escaped text
     *
    **/
    static String escape(String s, boolean inAttribute)
    {
        StringBuffer result = new StringBuffer();
        // Throws on null text. Only <, >, & and quotes in attributes are changed.
        for (int i = 0; i < s.length(); ++i)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<':
                    //Starting a tag
                    result.append("&lt;");
                    break;

                case '&': 
                    //Entity expansion
                    result.append("&amp;");
                    break;

                case '"':
                    //Entity expansion
                    if (inAttribute)
                        result.append("&quot;");
                    else
                        result.append(c);
                    break;
                case '>':
                    //End tag
                    result.append("&gt;");
                    break;
                
                case ' ':
                case '\t':
                case '\n':
                case '\r':
                    result.append(c);
                    break;
                default:
                    result.append(c);
                    break;
            }
        }
        return result.toString();
    }
	
    public void write(StringBuffer SB_doc)
    {
        writeStartTag(SB_doc);
        writeBody(SB_doc);
        writeEndTag(SB_doc);
		// A write clears the dirty flag set by setChildValue().
		dirty = false;
    }
    
    public void reset()
    {
        clear();
        attributes.clear();
        children.clear();
        // Only an element named "item" loses its name, so it can be refilled.
        if (name.equals("item")) //We start out with a blank element
            name = "";
        text = "";		
		dirty = false;
    }
    
    @Override
    public Object clone()
    {
        // Vector.clone is shallow: children and the attributes vector are shared.
        return super.clone();
    }
	
}
