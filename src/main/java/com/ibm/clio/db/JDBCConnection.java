package com.ibm.clio.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class JDBCConnection {
	Connection jdbcConnection;
	String dbName;
	String userName;
	Vector schemaNames;
	int dbType;
	
	/** Constructor for JDBCConnection class	
	 * @param dbName database name 
	 * @param userName
	 * @param myDbType
	 */
	protected JDBCConnection(Connection conn, String dbName, String userName, int myDbType) throws SQLException {
        // With a null connection the schema names are never read, and getSchemaNames returns null.
        jdbcConnection = conn;
	    this.dbName = dbName;
	    this.userName = userName;		
	    dbType = myDbType;
	    if(conn!=null)
	        readSchemaNames();
	}
	
	public String getDatabaseName() {
	    return dbName;
	}
	public Connection getJDBCConnection() {
	    return jdbcConnection;
	}
	public int getDBType() {
	    return dbType;
	}
	public Vector getSchemaNames() {
	    return schemaNames;
	}
	
	protected void close() throws SQLException {
		getJDBCConnection().close();
	}
	
	/** Check if a connection is established.
	 */
	protected boolean isConnected() {

	    Connection conn = getJDBCConnection();
	    if (conn == null)	// Are we connected = Do we have a connection?
			return false;		// No = Not connected
	
	    // Check status of the connection.
	    try {
		    // A failing status check counts as not connected.
		    boolean retVal = !conn.isClosed();	// Yes = return result of whether it is closed.
		    return retVal;
	    } catch (SQLException sqle) {
	        return false;
	    }

	}
	
    // Collects the schema names, skipping system schemas (DB2 type 0, Oracle type 1).
    private void readSchemaNames() throws SQLException {
	    DatabaseMetaData dmd = getJDBCConnection().getMetaData();
	    ResultSet schemaRS = dmd.getSchemas();
	    schemaNames = new Vector();
	    while (schemaRS.next()) {
		    String schemaName = schemaRS.getString("TABLE_SCHEM");
		    if(!(schemaName.startsWith("SYS") && dbType==SchemaManager.DB2Type) && 
		       !(dbType==SchemaManager.OracleType && schemaName.toLowerCase().startsWith("sys")))
		        schemaNames.add(schemaName);
		}
        schemaRS.close();
    	    
    }
	
	/**
	 * Equal when database name and type match, whatever the user name. The argument must be a
	 * JDBCConnection, or the cast throws.
	 */
	public boolean equals(Object oc) {
	    JDBCConnection otherConn = (JDBCConnection)oc;
	    if (dbName.equals(otherConn.getDatabaseName()) && dbType==otherConn.getDBType())
	        return true;
	    else return false;
	}
	
}
