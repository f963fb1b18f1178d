/*
 * Oracle flavour of the relational schema wrapper: it passes construction straight to the base
 * class, reports the Oracle type constant and labels itself as the schema name at the connection
 * URL.
 */
package com.ibm.clio.db;

import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.Vector;

public class Oracle9SchemaWrapper extends RDBSchemaWrapper
{
	public Oracle9SchemaWrapper(String schemaName, ConnectionWrapper conn, SchemaManager manager) throws SQLException, MalformedURLException {
		super(schemaName, conn, manager);
	}
	public Oracle9SchemaWrapper(String schemaName, Vector selectedTables, ConnectionWrapper conn, SchemaManager manager) throws SQLException, MalformedURLException {
		super(schemaName, selectedTables, conn, manager);
	}

	/**
	 * The constant is matched elsewhere; for example, schema listing for this type skips names
	 * starting with sys in any case.
	 */
	public int getDbType( ) { return SchemaManager.OracleType; }
	public String toString() {
		return new String(schemaName + "@" + this.clioConn.getConnectionURL());
	}
}
