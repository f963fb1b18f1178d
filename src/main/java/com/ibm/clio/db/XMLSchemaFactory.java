package com.ibm.clio.db;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * This class creates an XML Schema file from an existing database connection
 */
public class XMLSchemaFactory {

	private final static boolean debug = false;

    // default name of the output file
	private final static String XML_FILE_PREFIX = "ClioSch";

    //Constants for the XML Clio file
	private final static String XML_DB2_SCHEMA_FILE_HEADER = 
	    "<?xml version='1.0' encoding='UTF-8'?>\n<!-- Created by Clio from a DB2 schema -->";
	private final static String XML_ORACLE_SCHEMA_FILE_HEADER = 
        "<?xml version='1.0' encoding='UTF-8'?>\n<!-- Created by Clio from an Oracle schema -->";
	private final static String XML_DB2_DATA_FILE_HEADER = 
        "<?xml version='1.0' encoding='UTF-8'?>\n<!-- Created by Clio from a DB2 database -->";
    private final static String XML_ORACLE_DATA_FILE_HEADER = 
        "<?xml version='1.0' encoding='UTF-8'?>\n<!-- Created by Clio from an Oracle database -->";

    private final static String NS = "xs";
    private final static String XML_SCHEMA_HEADER = 
        "<"+NS+":schema xmlns:"+NS+"=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">";

    // indices into the info arrays built from getPrimaryKeys and getImportedKeys below
    private static final int FK_NAME         = 0;
    /**
     * Primary key rows and foreign key rows share this eight-slot layout. Primary key rows leave
     * the FK slots null.
     */
    private static final int PK_NAME         = 1;
    private static final int FKTABLE_SCHEM   = 2;
    private static final int FKTABLE_NAME    = 3;    
    private static final int FKCOLUMN_NAME   = 4;    
    private static final int PKTABLE_SCHEM   = 5; 
    private static final int PKTABLE_NAME    = 6;
    private static final int PKCOLUMN_NAME   = 7;
    
    /**************************************************************************
     * Instance variables
     *************************************************************************/
	// Output XML file
	private transient PrintWriter outXML;
	
	// DB connection
	private transient Connection dbconn;
	
	// Database meta data
	private transient DatabaseMetaData dbmd;
	
	// Name of the output file
	private transient String outFilename;

    // List of names of primary key constraints
    private transient Vector keyConstrs;

    DocumentBuilder docBuilder;
    
    /**************************************************************************
     * Public methods.
     *************************************************************************/
     
    /**
     * Constructor.
     */
	public XMLSchemaFactory() {
        try {
            //Get an instance of the XML parser
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilder = docBuilderFactory.newDocumentBuilder();
            
            // Stays empty until createXMLSchemaFile chooses the output path.
            outFilename = new String("");
        } catch (Throwable t) {
            t.printStackTrace();
        }
	}
	
	/**
	 * Creates an XML Schema file out of a database connection.
	 * 
	 * @param conn the db connection
     * @param schema the database schema to describe
	 * 
	 * @return the file name of the created XML Schema file
     * 
     * @throws SQLException if the metadata cannot be read
	 */
	public String createXMLSchema(Connection conn, RDBSchemaWrapper schema) throws SQLException {
        this.dbmd = conn.getMetaData();
		// Metadata and connection are kept in fields for the helpers, so one instance serves one
		// schema generation at a time.
		this.dbconn = conn;
		return createXMLSchemaFile(schema);
	}
	
	/**
	 * Create the XML Schema file.
	 * 
	 * @param  schema the database schema to describe
	 * 
	 * @return the file name of the created XML Schema file
     *
     * @throws SQLException if the metadata cannot be read
	 */
	private String createXMLSchemaFile(RDBSchemaWrapper schema) throws SQLException {
        String schemaName       = schema.getSchemaName();
        String actualSchemaName = schema.getActualSchemaName();
        Vector tables           = schema.getSelectedCollections();
		try {
            // The file is named after the actual schema name in dbschemas under the working
            // directory. An existing file is overwritten, and mkdir succeeds quietly when the
            // directory is already there.
            File tempFile = new File("dbschemas/" + actualSchemaName + ".xsd");
        	File dirFile = new File("dbschemas/");
        	dirFile.mkdir();
        	outFilename = tempFile.getPath();
            outXML = new PrintWriter(new FileWriter(outFilename));
        }
        catch (IOException e) {
        	JOptionPane.showMessageDialog(null, new String("Could not create file: " + outFilename), 
                                          "XML Schema File NOT Created!", JOptionPane.WARNING_MESSAGE);
        	return null;
        }
        
		
        try {
        // A database type of 1 selects the Oracle header; any other value gets the DB2 header.
        if (schema.getDbType() == SchemaManager.OracleType)
            outXML.println(XML_ORACLE_SCHEMA_FILE_HEADER);
        else
            outXML.println(XML_DB2_SCHEMA_FILE_HEADER);
        outXML.println(XML_SCHEMA_HEADER);

        // The schema is written in one pass: the root element and its sequence of table elements
        // come first, and the key and keyref constraints are written after the complexType closes
        // but before the root element closes, because XML Schema only allows identity constraints
        // after the type inside an element.
        outXML.println("  <" + tag("element") + " name=\"" + actualSchemaName + "\">");
        outXML.println("    <" + tag("complexType") + ">");
        outXML.println("      <" + tag("sequence") + ">");

        
		// Get the tables from the metadata
        String table_name, table_type;
        ResultSet tableRS = dbmd.getTables(null, pattern(dbmd, schemaName), null, null);
        try {
        while (tableRS.next()) {
            // Skip Clio sample tables (CLIO_*_SMPL) and tables that were not selected
            table_name = tableRS.getString("TABLE_NAME");
            table_type = tableRS.getString("TABLE_TYPE");
            // Tables named CLIO_..._SMPL are skipped whatever the selection. The suffix test
            // ignores trailing blanks, the prefix test does not.
            if (
                (table_name.toUpperCase().startsWith("CLIO_") && table_name.toUpperCase().trim().endsWith("_SMPL")) ||
                !tables.contains(table_name) )
                continue;
            createElements(schemaName, table_name);
        }
        } finally {
            tableRS.close();
        }
        
        outXML.println("      </" + tag("sequence") + ">");
        outXML.println("    </" + tag("complexType") + ">");
        
        // Collect the primary key constraint information from the metadata
        createPrimaryConstraints(schemaName, tables);
        
        // Collect the reference information from the metadata
        createReferenceConstraints(schemaName, tables);
        
        outXML.println("  </" + tag("element") + ">");
        outXML.println("</" + tag("schema") + ">");        
        
        } finally {
        // Closing flushes the writer. The returned path is relative to the working directory.
        outXML.close();
        }
		return outFilename;
	}
	
	// the name as a metadata search pattern: its "_" and "%" match only themselves
	public static String pattern(DatabaseMetaData dbmd, String name) throws SQLException {
        String esc = dbmd.getSearchStringEscape();
        if (name == null || esc == null || esc.length() == 0)
            return name;
        return name.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
    }

	// generate a name for the type of this table, based on its schema and name
	private String generateTypeName(String schemaName, String tableName) {
        // For example, schema S and table T give S_T_TYPE.
        return schemaName+"_"+tableName+"_TYPE";
    }

    /**
	 * For a given table collect the Columns and print them using XML Schema 
	 * vocabulary.
	 * 
	 * @param schemaName the name of the schema
	 * @param table_name the name of the table
	 * 
	 * @throws SQLException if there is a problem with the metadata
	 */
	private void createElements(String schemaName, String table_name) throws SQLException {
			
        String type_name = generateTypeName(schemaName, table_name);

        // Each table becomes an element that may repeat once per row or be absent.
        outXML.println("\t\t<" + tag("element") + " name=\""+table_name+"\" minOccurs=\"0\" maxOccurs=\"unbounded\">");
        outXML.println("\t\t  <" + tag("complexType") + ">");
        // xs:all lets the column elements appear in any order, each at most once.
        outXML.println("\t\t    <" + tag("all") + ">");
        
        // Collect the column names for columns in the table
        // table parameter is the table that we are interested in
        ResultSet columnRS = dbmd.getColumns(null, pattern(dbmd, schemaName), table_name, null);
        while (columnRS.next()) {
            String columnName = columnRS.getString("COLUMN_NAME");
            int columnSQLtype = columnRS.getInt("DATA_TYPE");
            int colIsNullable = columnRS.getInt("NULLABLE");
            outXML.print("\t\t\t<" + tag("element") + " name=\""+columnName+"\"");

            // Character, CLOB and long binary columns map to string and DECIMAL to decimal. Every
            // other type is left to typeTag.
            switch (columnSQLtype) {
                // character and large object types are mapped to strings
                case Types.CHAR:
                case Types.LONGVARCHAR:
                case Types.VARCHAR:
                case Types.CLOB:
                case Types.LONGVARBINARY:
                    outXML.print("   type=\"" + tag("string") + "\"");
                    break;
                case Types.DECIMAL:
                    outXML.print("    type=\"" + tag("decimal") + "\"");
                    break;
               
                default:
                    outXML.print("   type=\"" + typeTag(columnSQLtype) + "\"");
                    break;
            }
        
            // can this column be null?
            if (colIsNullable == DatabaseMetaData.columnNullable)
                outXML.println("   nillable=\"true\"/>");
            else
                outXML.println("   nillable=\"false\"/>");
                
        }
        
        outXML.println("\t\t    </" + tag("all") + ">");
        outXML.println("\t\t  </" + tag("complexType") + ">");
        outXML.println("\t\t</" + tag("element") + ">");
        
        
        columnRS.close();
    }// end  createElements
	

	/*
	 * Look for unique constraints in every table	
	 */
    private void createUniqueConstraints(String schemaName) throws SQLException {

        ResultSet tableRS = dbmd.getTables(null, schemaName, null, null);
        while (tableRS.next()) {
            String tableName = tableRS.getString("TABLE_NAME");
            String selector = schemaName+"/"+tableName;
            ResultSet indexInfo = dbmd.getIndexInfo(null, schemaName, tableName, true, false);
            String prevIndexName = new String("");
            // An index has room for at most 25 columns.
            String[] fields = new String[25]; // assume less than 25 columns per index
            int fieldCount = 0;
            while (indexInfo.next()) {                
                String indexName = indexInfo.getString("INDEX_NAME");
                // Rows without an index name carry no columns to collect and are skipped.
                if (indexName == null)
                    continue;
                // Index rows arrive grouped by INDEX_NAME, so a change of name means the previous
                // index is complete and is flushed here. The last index is flushed after the loop.
                if (!prevIndexName.equals(indexName) && !prevIndexName.equals("")) {
                    outXML.println("\t<unique>");
                    outXML.println("\t\t<selector>"+selector+"</"+"selector>");
                    for (int i=0; i < fieldCount; i++)
                        outXML.println("\t\t<field>"+fields[i]+"</"+"field>");
                    outXML.println("\t</unique>");
                    fieldCount = 0;
                }
                    
                fields[fieldCount++] = indexInfo.getString("COLUMN_NAME");
                prevIndexName = indexName;
            }
            if (fieldCount != 0) {
                outXML.println("\t<unique>");
                outXML.println("\t\t<selector>"+selector+"</"+"selector>");
                for (int i=0; i < fieldCount; i++)
                    outXML.println("\t\t<field>"+fields[i]+"</"+"field>");
                outXML.println("\t</unique>");
            }
            indexInfo.close();
        }
        tableRS.close();
	}// end createUniqueConstraints
	
    /*
     * Create a key constraint for the primary key of every given table.
     * The columns of each key are collected in key sequence order before
     * the constraint is written.
     */
    private void createPrimaryConstraints(String schemaName, Vector tables) throws SQLException {
        keyConstrs = new Vector();
        
        // get the primary keys for each of the input tables
        for (int k=0; k< tables.size(); k++) {
            String tableName = (String) tables.elementAt(k);
            String selector  = "./" + tableName;
            
            ResultSet PKInfo = dbmd.getPrimaryKeys(null, schemaName, tableName);
            Vector fields = new Vector();
            String pkName = null;
            while (PKInfo.next()) {
                pkName             = PKInfo.getString("PK_NAME");
                String pkTableSchema = PKInfo.getString("TABLE_SCHEM");

                String pkTableName = PKInfo.getString("TABLE_NAME");                    
                String pkColumnName  = PKInfo.getString("COLUMN_NAME");                    
                short keySeq = PKInfo.getShort("KEY_SEQ");

                // check if the primary key name is null. If it is, set it to default
                if (pkName == null || pkName.equals(""))
                    pkName = pkTableName+pkColumnName;
                
                // store the elements of the key in line-order (keySeq) in a vector
                fields.ensureCapacity(keySeq);
                // Key columns may arrive out of key order, so the vector is grown to KEY_SEQ and
                // each column is stored at KEY_SEQ-1. For example, a row with KEY_SEQ 3 arriving
                // first grows the size to 3 and lands at index 2, and the gaps are filled by later
                // rows.
                if (keySeq > fields.size())
                    fields.setSize(keySeq);
                String[] info = new String[8];
                info[FK_NAME]         = null;
                info[PK_NAME]         = pkName;
                info[FKTABLE_SCHEM]   = null;
                info[FKTABLE_NAME]    = null;
                info[FKCOLUMN_NAME]   = null;
                info[PKTABLE_SCHEM]   = pkTableSchema;
                info[PKTABLE_NAME]    = pkTableName;
                info[PKCOLUMN_NAME]   = pkColumnName;
                fields.setElementAt(info, keySeq-1);
            }

            createKeyConstraint(fields);
            PKInfo.close();
        }
    }

    /*
     * Write out the key constraint definition on an XMLSchema file 
     * for the given table and column
     */
    private void createKeyConstraint(Vector fkInfo) {
        
        String pkName, fkTableSchema, fkTableName, fkColumnName, pkTableSchema, pkTableName, pkColumnName;
        for (int i=0; i<fkInfo.size(); i++) {
            String[] info      = (String[]) fkInfo.elementAt(i);
            pkName         = info[PK_NAME];
            fkTableSchema  = info[FKTABLE_SCHEM];
            fkTableName    = info[FKTABLE_NAME];
            fkColumnName   = info[FKCOLUMN_NAME];
            pkTableSchema  = info[PKTABLE_SCHEM];
            pkTableName    = info[PKTABLE_NAME];
            pkColumnName   = info[PKCOLUMN_NAME];

            
            // The first column opens the key and the last one closes it. An empty vector, for a
            // table without a primary key, writes nothing at all.
            if (i==0) {
                // we are defining a primary key for a new table
                String selector = "./" + pkTableName;
                outXML.println("\t<" + tag("key") + " name=\""+pkName+"\">");
                outXML.println("\t\t<" + tag("selector") + " xpath=\"" + selector + "\"/>");
                // keyConstrs collects every key name written during the current
                // createPrimaryConstraints call.
                keyConstrs.add(pkName);
            }
            
            // write the column(s) of the key
            outXML.println("\t\t<" + tag("field") + " xpath=\""+pkColumnName+"\"/>");

            // if this was the last column defined for this key, close this definition
            if (i == fkInfo.size()-1)
                outXML.println("\t</" + tag("key") + ">");
        }
    }

    /*
     * Look for reference constraints of the given tables and write them
     * out as keyref definitions.
     */
    private void createReferenceConstraints(String schemaName, Vector tables) throws SQLException {
    
        Vector allFkNames = new Vector();

        // for each of the input tables, get the imported keys
        for (int k=0; k< tables.size(); k++) {
            String tableName = (String) tables.elementAt(k);
            String selector = "./" + tableName;
            
            ResultSet FKInfo = dbmd.getImportedKeys(null, schemaName, tableName);
            // refConstr is a hashtable that contains the elements of each foreign key
            // keyed by the name of the foreign key
            Hashtable refConstr = new Hashtable();
            
            // read rows from the metadata and group them by FK
            while (FKInfo.next()) {
                String pkTableSchema = FKInfo.getString("PKTABLE_SCHEM");
                String pkTableName   = FKInfo.getString("PKTABLE_NAME");                    
                String pkColumnName  = FKInfo.getString("PKCOLUMN_NAME");                    
                String fkTableSchema = FKInfo.getString("FKTABLE_SCHEM");
                String fkTableName   = FKInfo.getString("FKTABLE_NAME");                    
                String fkColumnName  = FKInfo.getString("FKCOLUMN_NAME");                    
                short keySeq         = FKInfo.getShort("KEY_SEQ"); 
                String pkName        = FKInfo.getString("PK_NAME");                    
                String fkName        = FKInfo.getString("FK_NAME");                    

                // Without a constraint name, the name is built from schema, table and column. Rows
                // of one unnamed multi-column key therefore fall into separate groups.
                if (fkName == null || fkName.equals("")) {
                    // this is an artificial key, add <schema>+<table>+<column> to avoid duplicates
                    fkName = fkTableSchema+fkTableName+fkColumnName;
                }

                Vector keyElms = (Vector) refConstr.get(fkName);
                if (keyElms == null) {
                    // we are looking at the first element of a new foreign key
                    keyElms = new Vector();
                    refConstr.put(fkName, keyElms);
                }
                keyElms.ensureCapacity(keySeq);
                // Same key-order placement as for primary keys, done separately for each foreign
                // key group: KEY_SEQ 2 goes to index 1 of that key's vector.
                if (keySeq > keyElms.size())
                    keyElms.setSize(keySeq);
                String[] info = new String[8];
                info[FK_NAME]         = fkName;
                info[PK_NAME]         = pkName;
                info[FKTABLE_SCHEM]   = fkTableSchema;
                info[FKTABLE_NAME]    = fkTableName;
                info[FKCOLUMN_NAME]   = fkColumnName;
                info[PKTABLE_SCHEM]   = pkTableSchema;
                info[PKTABLE_NAME]    = pkTableName;
                info[PKCOLUMN_NAME]   = pkColumnName;
                keyElms.setElementAt(info, keySeq-1);
            }
            
            // iterate through the groups of foreign keys
            for (Enumeration e = refConstr.keys(); e.hasMoreElements(); ) {
                String fkName = (String) e.nextElement();
                Vector fkInfo = (Vector) refConstr.get(fkName);
                // write out the group of elements of the key.
                boolean ignoreFK = false;
                for (int i=0; !ignoreFK && i<fkInfo.size(); i++) {
                	String[] info = (String[]) fkInfo.elementAt(i);
                    String pkName         = info[PK_NAME];
                    String fkTableSchema  = info[FKTABLE_SCHEM];
                    String fkTableName    = info[FKTABLE_NAME];
                    String fkColumnName   = info[FKCOLUMN_NAME];
                    String pkTableSchema  = info[PKTABLE_SCHEM];
                    String pkTableName    = info[PKTABLE_NAME];
                    String pkColumnName   = info[PKCOLUMN_NAME];

                    /* Eliminate all references that: 
                     *   - Are associated with tables that are not in the same schema (pkTableSchema != fkTableSchema)
                     *   - Point to tables that were not selected
                     *   - Are within the same table (internal references: pkTableName == fkTableName).
                     */
                
                    if( !pkTableSchema.equals(fkTableSchema) ) {
                    	System.out.println("Warning: Reference '"+fkName+"' from "+fkTableSchema+"."+fkTableName+" into "+pkTableSchema+"."+pkTableName+" ignored.");
                    	ignoreFK = true;
                    	continue;
                    }
                    // A keyref is written only when its target key is also written here. Self
                    // references and references to tables that were not selected are dropped.
                    if (pkTableName.equals(fkTableName))
                        ignoreFK = true;
                    else if (!tables.contains(pkTableName))
                        ignoreFK = true;
                    else {
                        if (i == 0) {
                            // this is the first column of the FOREIGN KEY, so print header etc.
                            while (allFkNames.contains(fkName))
                                fkName = new String(fkName + fkName); // duplicate the name to make it unique
                            allFkNames.add(fkName);
                            
                            // refer holds the PK_NAME reported for the referenced key. It matches
                            // a key written by createKeyConstraint only when that key was named
                            // the same way.
                            outXML.println("\t<" + tag("keyref") + " name=\""+fkName+"\" refer=\""+pkName+"\">");
                            outXML.println("\t\t<" + tag("selector") + " xpath=\""+selector+"\"/>");
                        }
                        
                        outXML.println("\t\t<" + tag("field") + " xpath=\""+fkColumnName+"\"/>");
                        
                        // if this was the last column defined for this key, close this definition
                        if (i == fkInfo.size()-1)
                            outXML.println("\t</" + tag("keyref") + ">");
                    }
                }
            }
            FKInfo.close();
        }
    }

    
    /*
     * Write the extended type definitions (a string type for CLOBs).
     */
    private void createExtendedTypes() {
    	//PRINT TYPE FOR CLOB
    	outXML.println("\t<simpleType name='clob'>");
    	outXML.println("\t\t<restriction base='string'>");
    	outXML.println("\t\t\t<maxLength value='4096000'/>");
    	outXML.println("\t\t</restriction>");
    	outXML.println("\t</simpleType>");
    }

    /**
     * Creates an XML file from a database schema
     * 
     * @param rdbWrapper the database schema
     * @param f the file object for the XML file that is going to be created
     * @param sample indicates whether a sample of the instance should be taken
     */
    public void createXMLFileFor(RDBSchemaWrapper rdbWrapper, File f, boolean sample) 
        throws IOException, SQLException {
        ConnectionWrapper conn = rdbWrapper.getJDBCConnection();
        PrintWriter pw = new PrintWriter(new FileOutputStream(f));
        try {
        
        if (rdbWrapper.getDbType() == SchemaManager.OracleType)
            pw.print(XML_ORACLE_DATA_FILE_HEADER+"\n");
        else
            pw.print(XML_DB2_DATA_FILE_HEADER+"\n");
        
        // The data file wraps all selected tables in one element named after the actual schema.
        pw.print(xmlTag(rdbWrapper.getActualSchemaName(), true)+"\n");
        for (int i=0; i < rdbWrapper.getSelectedCollections().size(); i++) {
            String tableName = (String) rdbWrapper.getSelectedCollections().elementAt(i);
            float sampleRate;
            if (sample)
                sampleRate = rdbWrapper.getSampleRate(tableName);
            else
                sampleRate = 1F;

            outputTable(conn, rdbWrapper.getActualSchemaName(), tableName, pw, sampleRate, true);
        }
        pw.print(xmlTag(rdbWrapper.getActualSchemaName(), false)+"\n");
        } finally {
        pw.close();
        }
    }

    /*
     * Creates XML tags for the contents of the tables
     */
    private void outputTable(ConnectionWrapper conn, String schemaName, String tableName, 
                             PrintWriter pw, float sampleRate, boolean withData) throws SQLException {
        String query = "SELECT * FROM "+schemaName+"."+tableName;
        // for Oracle 9 the sample clause takes a percentage: select * from table sample(<percent>)
        if (sampleRate < 1F) {
            if (conn.isOracle9())
                query += " sample("+sampleRate*100F+")";
            else {
                // generate a sample by adding a predicate "rand() < <sample-rate>" 
                // on the select statement                
                query += " WHERE rand() < ";
                query += sampleRate;
            }
        }
        
        Statement stmt = conn.getJDBCConnection().createStatement();
        try {
        ResultSet rs = stmt.executeQuery(query);
        try {
        ResultSetMetaData rsmd = rs.getMetaData();
        // Each row becomes one table element with all its columns on a single line.
        while (rs.next()) {
            // open table
            pw.print("  "+xmlTag(tableName, true)+"\n");
            pw.print("    ");
            for (int c=1; c<=rsmd.getColumnCount(); c++) {
                String columnName = rsmd.getColumnName(c);
                
                // massage the data 
                String value = rs.getString(c);
                // The markup characters and backslash become spaces so the values can be written
                // without escaping. For example, "a<b & c" becomes "a b   c" before trimming.
                if (value != null) {
                    value = value.replace('<', ' ');
                    value = value.replace('>', ' ');
                    value = value.replace('&', ' ');
                    value = value.replace('\\', ' ');
                    value = value.trim();
                    value = removeNonAsciiChars(value);
                }
                // SQL NULL is written as an empty element, the same as an empty string.
                if (value == null)
                    value = "";
                
                // With withData false, only empty column elements are written, which keeps the row
                // structure.
                if (withData)
                    pw.print(xmlTag(columnName, true)+value+xmlTag(columnName, false));
                else
                    pw.print(xmlTag(columnName, true)+xmlTag(columnName, false));
            }
            pw.print("\n");
            // close table
            pw.print("  "+xmlTag(tableName, false)+"\n");
        }
    
        } finally {
        rs.close();
        }
        } finally {
        stmt.close();
        }
    }
    
    

    /***************************************************************************
     * Private methods
     **************************************************************************/
    
    /**
     *  Prefixes an XML tag with the namespace descriptor. 
     *  
     */ 
    private String tag(String xmlTag) {
        // Every schema vocabulary tag carries the xs prefix bound in XML_SCHEMA_HEADER.
        return NS+":"+xmlTag;
    }
    
    /**
     * Prefixes/suffixes a tag to signify XML tags
     * @param tag tag name
     * @param openTag if true the tag is treated like an open XML tag.
     * @return the xml tag 
     */
    private String xmlTag(String tag, boolean openTag) {
        // The tag name is used as is, with no escaping.
        if (openTag)
            return "<"+tag+">";
        else
            return "</"+tag+">";
    }
    /**
     * Returns a tag for database types
     * @param columnSQLType one of java.sql.Types
     * @return a tag that represents that type in XML
     */
    private String typeTag(int columnSQLType) {
        switch(columnSQLType) {
            // JDBC FLOAT is double precision and so maps to double, while REAL maps to float. A
            // TIMESTAMP holds a date and a time and so maps to dateTime, and unlisted types map
            // to string.
            case Types.BIGINT: return tag("long");
            case Types.INTEGER:  return tag("int");
            case Types.SMALLINT:  return tag("short");
            case Types.TINYINT:  return tag("byte");
            case Types.REAL:  return tag("float");
            case Types.FLOAT:           
            case Types.DOUBLE:  return tag("double");
            case Types.DATE:  return tag("date");
            case Types.TIME: return tag("time");
            case Types.TIMESTAMP: return tag("dateTime");
            default: return tag("string");
        }
    }
    
    private String removeNonAsciiChars(String str) {
        StringBuffer sb = new StringBuffer(str);
        for (int i=0; i<sb.length(); i++) {
            char c = sb.charAt(i);
            // Characters above 128 and control characters are dropped.
            if (c < 0 || c > 128 || Character.isISOControl(c)) {
                sb.deleteCharAt(i);
                // Deleting shifts the next character into position i, so i is stepped back to
                // check it.
                i--;
            }
        }
        return sb.toString();
    }
}
