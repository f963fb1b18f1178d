/*
 * Names a JDBC connection from its URL as the parent class does, then drops the DB2 prefix, so
 * jdbc:db2:SAMPLE is listed as SAMPLE.
 */
package com.ibm.clio.db;

import java.sql.Connection;
import java.sql.SQLException;

public class DB2Connection extends ConnectionWrapper
{
	public DB2Connection(
		Connection conn, String jdbcURL, 
		String driver, String userName) throws SQLException 
	{
		super(conn,jdbcURL,driver,userName);
	}

	protected void setName(String jdbcURL) {
		
		super.setName(jdbcURL);
		
		// strip the jdbc;db2; prefix left by the default naming
		if(jdbcURL != null) {
			// The test ignores case, so an upper-case JDBC;DB2; prefix is removed as well.
			if (dbName.toLowerCase().startsWith("jdbc;db2;"))
				dbName = dbName.substring("jdbc;db2;".length());
		}
	}
	
	
}
