/*
 * Wraps a relational database schema as an XML-schema-backed schema. The connection-based
 * constructors generate an XSD file from the JDBC connection through XMLSchemaFactory, schedule it
 * for deletion at JVM exit and keep its file URL in filename. openSchema picks the first root
 * element of the parsed XSD, and loadSchema then creates the RDBInstanceWrapper that createXMLFile
 * delegates to. After loading, the type tree and constraint manager are filtered against the
 * selected table names, compared case-insensitively, to report table types and foreign keys.
 * Sample rates come from row counts queried through the same connection.
 */
package com.ibm.clio.db;

import com.ibm.clio.nrengine.EngineCallBackInterface;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.filters.XSDConstraintInfo;
import com.ibm.clio.nrengine.filters.XSDConstraintManager;
import com.ibm.clio.nrengine.filters.XSDForeignKeyInfo;
import com.ibm.clio.nrengine.filters.XSDKeyInfo;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.DuplicateException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class RDBSchemaWrapper extends SchemaWrapper {
	
	private final boolean debug = false;
	ConnectionWrapper clioConn;
	XMLSchemaFactory xmlFactory;
	String dbName;
	Vector selectedTables;
	
	/**
	 * With no connection, clioConn stays null, so isConnected returns false. No XSD is generated,
	 * and actualSchemaName is the plain schema name without the database prefix.
	 */
	public RDBSchemaWrapper (String dbName, String schemaName, SchemaManager manager) {
		super(schemaName, 1, manager);
		this.dbName = new String (dbName);
		actualSchemaName = new String(schemaName);
		clioConn = null;
	}
	
	public RDBSchemaWrapper (String schemaName, ConnectionWrapper conn, SchemaManager manager) throws SQLException, MalformedURLException {
		super(schemaName, 1, manager);
		dbName = conn.getDatabaseName();
		// With a null type the name is "db.schema"; for example, database SALES and schema HR give
		// "SALES.HR".
		actualSchemaName = generateSchemaName(null, conn.getDatabaseName(), schemaName);
		this.clioConn = conn;
		
		// The file must be created first: removeXSDFile returns early while filename is null.
		// deleteOnExit only schedules deletion when the JVM ends, so the file stays readable for
		// later parsing.
		this.filename = createXSDFile();
		removeXSDFile();
		// Turns the plain path into a URL string; for example, "/tmp/s.xsd" becomes
		// "file:/tmp/s.xsd".
		URL fileURL = new java.net.URL("file:" + this.filename);
		filename = fileURL.toExternalForm();
	}
	
	public RDBSchemaWrapper (String schemaName, Vector selectedTables, ConnectionWrapper conn, SchemaManager manager) throws SQLException, MalformedURLException {
		super(schemaName, 1, manager);
		dbName = conn.getDatabaseName();
		actualSchemaName = generateSchemaName(null, conn.getDatabaseName(), schemaName);
		
		// Holds the table names that the selection filters below compare against, ignoring case.
		this.selectedTables = selectedTables;
		this.clioConn = conn;
		
		// generate the XSD schema from the RDB
		this.filename = createXSDFile();
		removeXSDFile();
		URL fileURL = new java.net.URL("file:" + this.filename);
		filename = fileURL.toExternalForm();
	}
	
	public static String generateSchemaName(String dbType, String dbName, String schemaName)
	{
		// A non-null type adds a prefix; for example, "DB2", "SALES", "HR" gives "DB2:SALES.HR".
		return new String(((dbType != null) ? (dbType + ":") : "") + dbName + "." + schemaName);
	}
	
	/**
	 * True only when a wrapper is held and its JDBC connection is non-null and not closed.
	 */
	public boolean isConnected() throws SQLException
	{
		if (clioConn != null) {
			if (clioConn.getJDBCConnection() != null && !clioConn.getJDBCConnection().isClosed()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Closes the current JDBC connection if it is open; the ConnectionWrapper reference itself is
	 * kept.
	 */
	public void reconnect(ConnectionFactory connFactory) throws SQLException
	{
		// if there is an existing open connection, close it
		if (isConnected())
		{
			clioConn.getJDBCConnection().close();
		}
	}
	
	public ConnectionWrapper getJDBCConnection()
	{
		return clioConn;
	}
	
	// Create XSD schema file for the given RDB
	// Call createXMLSchema method of XMLSchemaFactory class
	//
	protected String createXSDFile() throws SQLException {
		// The factory is kept in a field; the returned value is the path of the generated file,
		// which the constructors store in filename.
		xmlFactory = new XMLSchemaFactory();
		return xmlFactory.createXMLSchema(clioConn.getJDBCConnection(), this);
	}

	protected void removeXSDFile() {
		
		if (filename == null)
			return;
					
		File f = new File(filename);
		f.deleteOnExit();
	}
	
	public int openSchema() throws IOException, EngineException {
		
		super.openSchema();
		
		// Returns -1 when the XSD has no root. Otherwise the first root becomes the root name and
		// 1 is returned.
		List roots = xsdSchema.getRootElements();
		if (roots == null || roots.size() == 0) {
			System.err.println("Internal error: RDB generated XSD schema file does not have a root.");
			return -1;
		}

		setRootName ((String) roots.get(0));
		return 1;
	}
	
	public int loadSchema (int options, EngineCallBackInterface callBack)  {
		
		// Loads from the inherited selectedRootName. The instance wrapper is built only when the
		// status is not a show stopper, so createXMLFile needs a successful load first.
		int status = super.loadSchema(options, selectedRootName, callBack);
		
		if (SchemaManager.showStopper(status))
			return status;
		instance = new RDBInstanceWrapper(this);
		return status;
	}
	
	public File createXMLFile(boolean usePreviousSample) throws Exception {
		return createXMLFile(null, usePreviousSample);
	}
	
	public File createXMLFile(String filename, boolean usePreviousSample) throws Exception {
		// The cast relies on loadSchema having installed an RDBInstanceWrapper.
		return ((RDBInstanceWrapper)instance).createXMLFile(filename, usePreviousSample);
	}
	
	public float getSampleRate(String table) 
	throws SQLException {
		// The rate is the desired sample size divided by the row count; for example, 100 over 400
		// rows gives 0.25. An empty table gives 1, and the rate is not capped: 100 over 50 rows
		// gives 2.0. The statement is closed in finally even if the query fails.
		float numSamples = manager.getModel().getOptions().getDesiredSampleSize();
		String query = new String("select count(*) from " + schemaName + "." + table);
		Statement stmt = clioConn.getJDBCConnection().createStatement();
		long cardinality;
		try {
			ResultSet rs = stmt.executeQuery(query);
			rs.next();
			cardinality = rs.getLong(1);
			rs.close();
		} finally {
			stmt.close();
		}
		if (cardinality == 0)
			return 1;
		return numSamples / new Float(cardinality);
	}
	
	public String toString()
	{

		return new String(clioConn.getConnectionURL());
	}
	
	public String getStateDump() {
		
		StringBuffer buf = new StringBuffer();
		
		// Builds one tab-separated line: "RDB", schema name, database name, connection URL, driver
		// class, then the selected table list's string form.
		buf.append("RDB\t");
		buf.append(schemaName + "\t" + 
				clioConn.getDatabaseName() + "\t" + 
				clioConn.getConnectionURL() + "\t" + 
				clioConn.getDriverClass() + "\t");
		buf.append(getSelectedCollections());
		return buf.toString();
	}
	
	public Vector getSelectedCollections() {
		return selectedTables;
	}
	
	public int getDbType() {
		return SchemaManager.UnknownType;
	}
	
	/**
	 * Expects the first schema entry to be a record whose fields are sets, each holding a record
	 * keyed by table name whose first element is the table's record type. Returns a name-to-type
	 * map for the selected tables. An empty schema or a non-record root gives an empty map, and
	 * fields of other shapes are skipped.
	 */
	public AssociativeArray getSelectedTableNamesWithTypes() {
		
		AssociativeArray result = new AssociativeArray();
		
		AssociativeArray roots = theSchema;

		// there should be only one root to the schema, i.e. the root of
		// the database
		if ((theSchema == null) || (theSchema.size() == 0)) {
			return result;
		}
		
		Type rootType = (Type)roots.elementAt(0);
		
		if (!(rootType instanceof RecordType)) {
			return result;
		}
		
		RecordType rcdType = (RecordType)rootType;
		
		AssociativeArray fields = rcdType.getFields();		
		
		int j = fields.size();
		for (int i=0; i < j; i++) {
			
			Type Ti = (Type)fields.elementAt(i);
			
			if (Ti instanceof SetType) {
				Type iType = ((SetType)Ti).getCollectionType();
				if (iType instanceof RecordType) {
					RecordType iRcdType = (RecordType) iType;
					
					try	{
						// A ClassCastException from an unexpected key or element type skips this
						// table rather than failing the whole scan.
						String iTableName = ((AtomicLabel)iRcdType.getKey(0)).getName();
								
						RecordType iTableType = (RecordType)iRcdType.getElement(0);
						
						Vector selected = getSelectedCollections();
						boolean isSelected = false;
						for (int k = 0; k < selected.size(); k++) {
							String selectedTable = (String) selected.elementAt(k);
							// The match ignores case; for example, "Orders" matches a selected
							// "ORDERS".
							if (iTableName.toUpperCase().equals(selectedTable.toUpperCase())) {
								isSelected = true;
								break;
							}
						}
						
						if (isSelected) {
							try {
								// If the name is already present, the first type is kept and the
								// duplicate is ignored.
								result.addElement(iTableName, iTableType);
							} catch (DuplicateException e) {
								// do nothing
							}
						}
					} catch (ClassCastException cce) {
						// do nothing
					}
				}
			}
		}
		
		
		return result;
	}
	
	/**
	 * Returns a RelationalFK only for foreign keys whose referencing and referenced tables are
	 * both selected. Column lists are copied from the constraint fields in their iteration order.
	 */
	public Vector getFKsForSelectedTables() {
		
		Vector result = new Vector();
		
		Vector selectedTables = getSelectedCollections();
		
		XSDConstraintManager constraintsMgr = getConstraintManager();
		Iterator c = constraintsMgr.getConstraints().iterator();
		while (c.hasNext()) {
			XSDConstraintInfo cInfo = (XSDConstraintInfo) c.next();
			
			if (constraintsMgr.isForeignKeyInfo(cInfo)) {
				XSDForeignKeyInfo fkInfo = (XSDForeignKeyInfo) cInfo;
				
				XSDKeyInfo keyInfo = (XSDKeyInfo) constraintsMgr.getReferredKey(fkInfo);
								
				Vector fkColumns = new Vector();
				Vector pkColumns = new Vector();
				
				Iterator f = fkInfo.getFields().iterator();
				while (f.hasNext()) {
					String field = (String) f.next();
					fkColumns.add(field);
				}
				
				Iterator k = keyInfo.getFields().iterator();
				while (k.hasNext()) {
					String field = (String) k.next();
					pkColumns.add(field);
				}
				
				String fkName = fkInfo.getName();
				String pkName = keyInfo.getName();
				
				String fkSelector = fkInfo.getSelectorXPath();
				// The table name is the last XPath step; for example, "/db/ORDERS" gives "ORDERS".
				// A selector with no slash gives lastIndexOf -1, so the whole string is used.
				int idx = fkSelector.lastIndexOf("/");
				String fkTableName = fkSelector.substring(idx+1);
				
				String pkSelector = keyInfo.getSelectorXPath();
				idx = pkSelector.lastIndexOf("/");
				String pkTableName = pkSelector.substring(idx+1);
				
				boolean isSelectedFKTable = false;
				boolean isSelectedPKTable = false;
				
				// Stops as soon as both tables are found. A self-referencing key matches both
				// flags on the same entry.
				for (int i=0, imax=selectedTables.size(); i<imax; i++) {
					String selectedTable = (String) selectedTables.elementAt(i);
					if (fkTableName.toUpperCase().equals(selectedTable.toUpperCase())) {
						isSelectedFKTable = true;
					}
					if (pkTableName.toUpperCase().equals(selectedTable.toUpperCase())) {
						isSelectedPKTable = true;
					}
					if (isSelectedFKTable && isSelectedPKTable) {
						break;
					}
				}
				
				if (isSelectedFKTable && isSelectedPKTable) {
					RelationalFK relFK = new RelationalFK(fkName, pkName, fkTableName, pkTableName, fkColumns, pkColumns);
					result.addElement(relFK);
				}
			}
			
			
		}
		
		return result;
	}
	
}
