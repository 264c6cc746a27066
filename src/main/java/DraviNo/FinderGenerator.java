/*
 * Builds column descriptors for a REST resource table from a JSON describe document. generate
 * resolves the table and its resource properties, then loads the describe document through a
 * reader created with this object as its callback. After that it adds descriptors for the finder
 * attributes still pending, empties the record and registers the descriptors on the root element.
 * process walks the record's finders and attributes along the metadata xpaths and adds one
 * descriptor per field through addSimpleField, addFieldWithFlag and addFieldDescriptor. process
 * reads table and context, so generate must set them first, and generate turns the entries that
 * process leaves in finderAttributes into finder parameter fields.
 */
package DraviNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class FinderGenerator implements Processor, SchemaCallback {
  /**
   * Collects every descriptor added by addFieldDescriptor; nothing in this class clears it, so
   * repeated generate calls on one instance keep adding to the same list.
   */
  protected ArrayList<ColumnDescriptor> descriptors = new ArrayList<ColumnDescriptor>();
    private ConnectionConfig context;
    protected TableInfo table;
    private boolean hasSchema;
    private boolean useSimpleNames = false; 
    /**
     * Maps finder attribute names to their type; process fills it from finders on the first xpath
     * and removes names that also appear as plain attributes, and generate turns whatever remains
     * into finder parameter fields.
     */
    private Hashtable finderAttributes = new Hashtable();
    /**
     * Set by process only when a finder on the first xpath has a key path containing attribute;
     * generate adds the leftover finder attributes only when it is true.
     */
    private boolean hasAttributeFinder = false;
    

    @Override
    public void generate (ConnectionConfig context, QueryContext request, ResultSource inputElement) throws SchemaNotFoundException {
      MessageContext rootElement = inputElement.getTable();
      this.context = context;
      
      String outTableName = rootElement.getString("TableName");
      // An empty SchemaName falls back to the connection's default schema.
      table = SchemaUtil.getRequest(context, context.getCatalog(), MessageUtil.ifEmpty(rootElement.getString("SchemaName"),context.getDefaultSchema()), outTableName, true, true);
      
      String className = table.getProperty(RestHelper.RESOURCE_NAME);
      String path = MessageUtil.ifEmpty(table.getProperty(RestHelper.RESOURCE_PATH),"");
      // Reads the raw resource path, so hasSchema is false exactly when path is empty; it later
      // limits which fields get the queryable and operators properties.
      hasSchema = !MessageUtil.isEmpty(table.getProperty(RestHelper.RESOURCE_PATH));
      
      useSimpleNames = context.getBoolean("usesimplenames", false); 
      
        // Find the types schema
      String schemaPath = MessageUtil.isEmpty(table.getProperty(RestHelper.PARENT_METADATA_PATH))?table.getProperty(RestHelper.METADATA_PATH):table.getProperty(RestHelper.PARENT_METADATA_PATH);
      // The schema path is the parent metadata path when that is set, otherwise the metadata path.
      JsonReader schemaReader = RestHelper.createReader(rootElement, this, schemaPath, true);
      // Check if we were given a path
      if (MessageUtil.isEmpty(path)) {
        // Without a resource path the describe document is addressed under the resource name, as
        // className, a slash, then DESCRIBE.
        RestHelper.loadSchema(context, schemaReader, className + "/" + RestHelper.DESCRIBE,
            true);
      } else {
        RestHelper.loadSchema(context, schemaReader, path + "/" + RestHelper.DESCRIBE, true);
      }
      
      // Reset the reader
      schemaReader.reset();
      // finderAttributes and hasAttributeFinder are read after loadSchema returns, so they only
      // hold entries if process ran during the load. Each remaining name becomes a non-key,
      // queryable finder field with operator =, typed by the stored value, with the name as column
      // and title; because the name is still in finderAttributes it is also marked as a finder
      // parameter.
      if (finderAttributes.size() > 0 && hasAttributeFinder == true) {
          String[] fAttributes = MessageUtil.keys(finderAttributes);
          for (int x = 0; x < fAttributes.length; x++) {
              addFieldWithFlag(fAttributes[x], false, (String) finderAttributes.get(fAttributes[x]), fAttributes[x], fAttributes[x], true, "=", false, true, true);
          }
      }
      // The wildcard entry and all record values are cleared before the descriptors are registered
      // on the root element.
      rootElement.getRecord().remove("*");
      rootElement.getRecord().setValues(new HashMap());
        SchemaUtil.register(descriptors, rootElement);
    }

    @Override
    public void process(MessageContext rootElement) throws SchemaNotFoundException {
        JsonRecord cfgConfig = rootElement.getRecord();
        
        // Metadata xpaths may be multivalued, separated by semi-colons
        String strMetadataXPaths = childPath(table.getProperty("other:metadataxpath"));
        
        //Loop through each metadata xpath element
        String strXPath;

        boolean addedFindersAttribute = false;
        // The semicolon list from childPath is split again on every pass; the attributes of its
        // last entry are handled after this loop.
        for (int x = 0; x < MessageUtil.split(strMetadataXPaths, ";").length; x++) {
            strXPath = MessageUtil.split(strMetadataXPaths, ";")[x];
            
            if (!MessageUtil.isEqual(strXPath,"")) {
                // A non-empty xpath gets a trailing dot so keys can be appended directly, for
                // example e.children.f becomes e.children.f.collection.finders.*.name.
                strXPath += ".";
            }
            
            // find returns key paths such as collection.finders.0.name, whose value is read with
            // get and whose second-to-last segment is the finder index.
            String[] strFinders = cfgConfig.find(strXPath
                + "collection.finders.*.name");
            // First get the finder attributes
            for (int y = 0; y < strFinders.length; y++) {
                
                // Attribute finders only count for the last xpath, or for the first one when a path is set
                if (MessageUtil.contains(strFinders[y], "attribute", false) && x < MessageUtil.split(strMetadataXPaths, ";").length - 1
                        && !(hasSchema && x == 0)) {
                    continue;
                }
                // A PrimaryKey finder on any xpath but the last contributes its attributes as
                // prefixed key fields: for xpath e.children.f. and attribute id the field name is
                // fid, typed from that finder's attributes entry, queryable with every operator
                // and sortable.
                if (!MessageUtil.contains(strFinders[y], "attribute", false)
                        && MessageUtil.isEqual(cfgConfig.get(strFinders[y]), "PrimaryKey") && x != MessageUtil.split(strMetadataXPaths, ";").length - 1) {
                    String[] names = MessageUtil.split(strFinders[y], ".");
                    String[] nSAttributes = cfgConfig.find(strXPath + "collection.finders."
                        + names[names.length - 2]
                        + ".attributes.*.name");
                    String prefix;
                    for (int z = 0; z < nSAttributes.length; z++) {
                        String title = MessageUtil.ifEmpty(cfgConfig.get(strXPath
                            + "collection.finders."
                            + names[names.length - 2]
                            + ".attributes." + z
                            + ".annotations.description"), "");
                        String[] s = MessageUtil.split(strXPath, ".");
                        prefix = "";
                        if (MessageUtil.isEqual(strXPath,"")) {
                            prefix = table.getProperty(RestHelper.RESOURCE_PATH);
                        } else {
                            // For "a.b." the split gives {"a","b",""}, so the prefix is the last
                            // segment "b".
                            prefix = s[s.length - 2];
                        }
                        
                        addSimpleField(prefix + cfgConfig.get(strXPath
                        + "collection.finders."
                        + names[names.length - 2] + ".attributes." + z
                        + ".name"), true, attributeType(cfgConfig,z,
                        strXPath
                        + "collection.finders."
                        + names[names.length - 2] + "."), cfgConfig.get(strXPath
                        + "collection.finders."
                        + names[names.length - 2] + ".attributes." + z
                        + ".name"), title, true,
                        "=,<>,<,>,<=,>=,Like,IS,IS_NOT", true, false);
                    }
                }
                // Only finders on the first xpath fill finderAttributes: the finder entry is added
                // once, and each attribute finder is stored under its value with its format, or
                // its type when the format is empty. With several xpaths an attribute finder gets
                // here only when hasSchema is set, because the check above skips it otherwise.
                if (x == 0) {
                    if (!addedFindersAttribute) {
                        finderAttributes.put("finder", "String");
                        addedFindersAttribute = true;
                    }
                    
                    if (MessageUtil.contains(strFinders[y], "attribute", false)) {
                        hasAttributeFinder = true;
                        String titleFinder = MessageUtil.ifEmpty(cfgConfig.get(MessageUtil.replace(strFinders[y], "name", "format")),cfgConfig.get(MessageUtil.replace(strFinders[y], "name", "type")));
                        finderAttributes.put(cfgConfig.get(strFinders[y]), titleFinder);
                    }
                }
                
            }
        }
        // Process last finder
        strXPath = MessageUtil.split(strMetadataXPaths, ";")[MessageUtil.split(
            strMetadataXPaths, ";").length - 1];
        
        if (!MessageUtil.isEqual(strXPath,"")) {
            strXPath += ".";
        }
        
        String childXPath;
        String[] pKeyChild = { "" };

        // If several finders on the last xpath are PrimaryKey, the last one found wins; with none,
        // pKeyChild stays a single empty string, so no non-empty attribute name is marked as key.
        for (int y = 0; y < cfgConfig
            .find(strXPath + "collection.finders.*.name").length; y++) {
            childXPath = cfgConfig.find(strXPath
                + "collection.finders.*.name")[y];
            if (MessageUtil.isEqual(cfgConfig.get(childXPath), "PrimaryKey")) {
                // Get the attributes for this primary key so that we'll know which
                // fields are keys
                String[] str = MessageUtil.split(childXPath, ".");
                String[] p = cfgConfig.find(strXPath + "collection.finders."
                    + str[str.length - 2] + ".attributes.*.name");
                pKeyChild = new String[p.length];
                for (int a = 0; a < p.length; a++) {
                    pKeyChild[a] = cfgConfig.get(p[a]);
                }
            }
        }
        String[] s = cfgConfig
            .find(strXPath + "attributes.*.name");

        s = MessageUtil.compact(s);
        String title;
        boolean queryable = false;
        // Attributes are read by index into attributes.x rather than from the found keys, and an
        // empty name skips the entry. queryable comes from the attribute's queryable flag,
        // defaulting to false, and only queryable attributes get the operator list.
        for (int x = 0; x < s.length; x++) {
            title = MessageUtil.ifEmpty(cfgConfig.get(strXPath
                + "attributes." + x
                + ".annotations.description"), "");
            queryable = MessageUtil.toBoolean(cfgConfig.get(strXPath + "attributes."+x+".queryable"), false);
                        
            if (MessageUtil.isEmpty(cfgConfig.get(strXPath + "attributes."+x+".name"))) {
                continue;
            }
            
            // A matching finder attribute is removed from finderAttributes before its descriptor
            // is added, so it is flagged as a finder attribute but not as a finder parameter, and
            // generate does not add it again.
            if (finderAttributes.containsKey(cfgConfig.get(strXPath + "attributes." + x + ".name"))) {
                // Now remove the attribute from the list
                finderAttributes.remove(cfgConfig.get(strXPath + "attributes." + x + ".name"));
                addFieldWithFlag(cfgConfig.get(strXPath + "attributes." + x
                                + ".name"), MessageUtil.arrayContains(pKeyChild, cfgConfig.get(strXPath + "attributes." + x + ".name"), true), attributeType(
                                cfgConfig, x, strXPath), cfgConfig.get(strXPath + "attributes." + x
                                    + ".name"), title, queryable,  
                                queryable?"=,<>,<,>,<=,>=,Like,IS,IS_NOT":"", 
                                false,
                                false, true);
            } else {
                addSimpleField(cfgConfig.get(strXPath + "attributes." + x
                    + ".name"), MessageUtil.arrayContains(pKeyChild, cfgConfig.get(strXPath + "attributes." + x + ".name"), true), attributeType(
                    cfgConfig, x, strXPath), cfgConfig.get(strXPath + "attributes." + x
                    + ".name"), title, queryable, queryable?"=,<>,<,>,<=,>=,Like,IS,IS_NOT":"",
                    false, false);
            }
        }
        // Deal with status attributes
        if (MessageUtil.split(MessageUtil.ifEmpty(table.getProperty(RestHelper.CHILD_PATH),""),".").length == 3) {
            // Only when the child path splits into exactly three dot-separated parts are the
            // comma-separated discriminator values added, each as a plain String field.
            String[] statusEnums = MessageUtil.split(table.getProperty(RestHelper.DISCRIMINATOR_VALUES), ",");
            for (int x = 0; x < statusEnums.length; x++) {
                addSimpleField(statusEnums[x], false, "String", statusEnums[x], statusEnums[x], false, "", false, false);
                // Marks the descriptor just appended, since addSimpleField appends exactly one
                // descriptor to the end of the list.
                descriptors.get(descriptors.size() - 1).setCollection(true);
            }
        }
    }

    private void addSimpleField(String name, boolean isKey, String type,
        String column, String title, boolean queryable, String operators, boolean sortable, boolean isFinder) {
      addFieldWithFlag(name,isKey , type, column, title, queryable, operators, sortable, isFinder, false);
    }
    
    private void addFieldWithFlag(String name, boolean isKey, String type,
            String column, String title, boolean queryable, String operators, boolean sortable, boolean isFinder, boolean isFinderAttr) {
            addFieldDescriptor(name, isKey, type, column, title, queryable, operators, sortable, isFinder, isFinderAttr, false);
    }


    /**
     * The name must be non-empty because its first character is upper-cased, so orderId becomes
     * OrderId before any simple-name conversion; an empty title falls back to the capitalized name
     * without that conversion.
     */
    protected void addFieldDescriptor(String name, boolean isKey, String type,
        String column, String title, boolean queryable, String operators, boolean sortable, boolean isFinder ,boolean isFinderAttr, boolean isAttribute) {
      ColumnDescriptor.Builder builder = new ColumnDescriptor.Builder();
        
      builder.setCatalog(context.getCatalog());
      builder.setSchema(this.table.getSchema());
      builder.setTable(this.table.getName());
      String _name = MessageUtil.toUpperCase(name.substring(0, 1)) + name.substring(1);
      if (useSimpleNames) {
        _name = MessageUtil.toSimpleName(_name);
      }
      builder.setName(_name);
      builder.setKey(isKey);
      if (MessageUtil.isEqual(title,"")) {
    	builder.setTitle(MessageUtil.toUpperCase(name.substring(0, 1)) + name.substring(1));
      } else {
    	builder.setTitle(title);
      } 
      builder.setType(type);
      builder.setColumn(column);
      // With a resource path set, queryable is kept only for finder attributes or attributes;
      // addFieldWithFlag always passes false for isAttribute.
      if (queryable && (!hasSchema || isFinderAttr || isAttribute)) {
        builder.setProperty(RestHelper.QUERYABLE, "true");
      }
      // Operators are set when there is no resource path, or when the uncapitalized name is still
      // a finderAttributes key; a field named Finder, or any finder, gets just =.
      if (!MessageUtil.isEmpty(operators) && (!hasSchema || finderAttributes.containsKey(name))) {
        if (MessageUtil.isEqual(name,"Finder") || isFinder){
          builder.setProperty(RestHelper.OPERATORS,"=");
        } else {
          builder.setProperty(RestHelper.OPERATORS, operators);
        }
      }
      builder.setProperty(RestHelper.IS_ATTRIBUTE, "" + isAttribute);
      
      builder.setProperty(RestHelper.SORTABLE, "" + sortable);
      
      builder.setProperty(RestHelper.IS_FINDER, "" + isFinder);
      
      builder.setProperty(RestHelper.IS_FINDER_ATTRIBUTE, "" + isFinderAttr);

      // True only while the name is still in finderAttributes, which holds for fields added by
      // generate but not for attributes that process removed first.
      builder.setProperty(RestHelper.IS_FINDER_PARAMETER, "" + (isFinderAttr && finderAttributes.containsKey(name)));
      descriptors.add(builder.build());
    }

    /**
     * Maps format BigInt to long and BigDecimal to double, and any other format keeps the raw
     * type; without a format, type number becomes double. For example, type integer with format
     * int32 returns integer.
     */
    private String attributeType(JsonRecord config, int index, String path) throws SchemaNotFoundException {
      String type = config.get(path + "attributes." + index + ".type");
      String format = config.get(path + "attributes." + index + ".format");
      if (!MessageUtil.isEmpty(format)){
    	if (MessageUtil.isEqual(format,"BigInt")) {
          return "long";
        }
    	if (MessageUtil.isEqual(format, "BigDecimal")) {
          return "double";
    	}
      } else if (MessageUtil.isEqual(type,"number")) {
    	return "double";
      }
      return type;
    }

    /**
     * Builds a semicolon-separated list of dotted xpaths from a slash path, ignoring its first
     * four segments. Each children segment adds the segments before it, then all segments but the
     * last are joined. For segments s0,s1,s2,s3,e,children,f,g the result before normalize is
     * e;e.children.f.
     */
    private String childPath(String path) {
        String[] segs = MessageUtil.split(path, "/");
        StringBuilder xpath = new StringBuilder();
        for (int x=4; x<segs.length;x++) {
            if (MessageUtil.isEqual(segs[x],"children")) {
                for (int y=4; y<x;y++) {
                    xpath.append(segs[y]);
                    if (y != x-1) {
                        xpath.append(".");
                    }
                }
                xpath.append(";");
            }
        }
        for (int x = 4; x < segs.length - 1; x++) {
            xpath.append(segs[x]);
            if (x != segs.length-1) {
                xpath.append(".");
            }
        }
        // Drops the trailing dot or semicolon left by the loops.
        if (xpath.length() > 0) {
            xpath.setLength(xpath.length() - 1);
        }
        return MessageUtil.normalize(xpath.toString());
    }


}
