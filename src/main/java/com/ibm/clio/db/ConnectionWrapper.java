package com.ibm.clio.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Stores information about a single JDBC connection.
 * 
 */

public class ConnectionWrapper {

	/*** Attributes ***/
	
	/*Physical JDBC connection*/
	Connection jdbcConnection; 
	
	/*url used to establish the jdbc connection*/
	String jdbcURL;
	
	/*user used to establish the connection*/
	String userName;
	
	/*database name used by clioGUI to identify the connection */
	String dbName;
	
	/*driver class name for the connection*/
	String driverClass;
	
	/*schemas for the database associated with the connection*/
	Vector schemaNames;
	
	/*** Methods ***/

	/*constructor is protected so only classes of this package
	can create new ConnectionWrapper(s)*/
	
	protected ConnectionWrapper(
		Connection conn, String jdbcURL, 
		String driver, String userName) throws SQLException 
	{
		jdbcConnection = conn;
		this.jdbcURL = jdbcURL;
		this.userName = userName;
		driverClass = driver;
		// This is called from the constructor, so a subclass override runs before the subclass
		// constructor body; it may only use fields set above.
		setName(jdbcURL);
		// With a null connection, schemaNames stays null. A SQLException from reading metadata
		// escapes the constructor.
		if (conn != null) readSchemaNames();
	}
	
	protected void setName(String jdbcURL)
	{
		if(jdbcURL == null) {
			dbName = null;
			return;
		}
		dbName = new String(jdbcURL);
		// Example: "jdbc:db2:SAMPLE" becomes "jdbc;db2;SAMPLE", and "a/b" becomes "a\b".
		dbName = dbName.replace('/','\\');
		dbName = dbName.replace(':',';');
	}
	public String getDatabaseName() 
	{
		return dbName;
	}
	
	public String getConnectionURL()
	{
		return jdbcURL;
	}	
	public String getDriverClass() 
	{
		return driverClass;
	}
	
	public Connection getJDBCConnection() 
	{
		return jdbcConnection;
	}
	
	public Vector getSchemaNames() 
	{
		return schemaNames;
	}

	public String toString() 
	{
		return dbName;
	}
	
	/**
	 * Throws NullPointerException when the wrapper was built without a connection.
	 */
	protected void close() throws SQLException
	{
		getJDBCConnection().close();
	}
	
	/**
	 * A null connection or an error from isClosed counts as disconnected, so cache lookups drop
	 * the wrapper.
	 */
	protected boolean isConnected() 
	{
		Connection conn = getJDBCConnection();
		if(conn==null)
			return false;
	
		try 
		{
			return !conn.isClosed();
		}
		catch (SQLException sqle) {
			return false;
		}
	}
	
	private void readSchemaNames() throws SQLException 
	{
		ResultSet schemaRS = getJDBCConnection().getMetaData().getSchemas();
		schemaNames = new Vector();
		while (schemaRS.next()) {
			String schemaName = schemaRS.getString("TABLE_SCHEM");
			// Only names starting with uppercase SYS are skipped, e.g. SYSIBM; the test is
			// case-sensitive.
			if (schemaName.startsWith("SYS")) continue;
			schemaNames.add(schemaName);
		}
		schemaRS.close();
	}
	
	public boolean equals(Object oc)
	{
		if (!(oc instanceof ConnectionWrapper)) return false;
		ConnectionWrapper otherConn = (ConnectionWrapper)oc;
		// Equality is by dbName only, so wrappers for the same URL under different users are
		// equal.
		return (this.dbName.equals(otherConn.getDatabaseName()));
	}
	
	public boolean isDB2()
	{
		// The prefix test ignores case; a null driverClass throws.
		return driverClass.toLowerCase().startsWith("com.ibm.db2");
	}
	
	public boolean isOracle9()
	{
		return driverClass.toLowerCase().startsWith("oracle.jdbc");
	}
}
