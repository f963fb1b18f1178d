/*
 * Schema wrapper for DB2 that reports the DB2 type constant and derives a per-table sampling rate
 * from the row count DB2 keeps in its catalog statistics. getSampleRate reads the desired sample
 * size from the manager's options, looks up the table's cardinality, and divides the two. When
 * statistics are missing it falls back to the inherited rate.
 */
package com.ibm.clio.db;

import java.net.MalformedURLException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class DB2SchemaWrapper extends RDBSchemaWrapper
{
	private static final boolean debug = false;
	public DB2SchemaWrapper(String schemaName, ConnectionWrapper conn, SchemaManager manager) throws SQLException, MalformedURLException {
		super(schemaName, conn, manager);
	}
	public DB2SchemaWrapper(String schemaName, Vector selectedTables, ConnectionWrapper conn, SchemaManager manager) throws SQLException, MalformedURLException {
		super(schemaName, selectedTables, conn, manager);
	}

	public int getDbType( ) { return SchemaManager.DB2Type; }
	
	public float getSampleRate(String table) throws SQLException {
        float numSamples = manager.getModel().getOptions().getDesiredSampleSize();
        // Schema and table are bound as parameters, so both must match the values stored in the
        // catalog exactly.
        String query = new String("select card from syscat.tables where ");
        query = query + " tabschema=? and tabname=?";
        PreparedStatement stmt = clioConn.getJDBCConnection().prepareStatement(query);
        ResultSet rs = null;
        long cardinality;
        try {
            stmt.setString(1, schemaName);
            stmt.setString(2, table);
            rs = stmt.executeQuery();
            rs.next();
            cardinality = rs.getLong(1);
        } finally {
            if (rs != null)
                rs.close();
            stmt.close();
        }
        // a negative cardinality means DB2 has no statistics for the table
        if (cardinality < 0) {
            System.err.println("WARNING: There are no statistics for table " + table);
            System.err.println("WARNING: Create statistics in DB2 by running the following command:");
            System.err.println("WARNING: db2 => reorgchk on table all");
            return super.getSampleRate(table);
        }
        // An empty table gets rate 1, because a float division by zero would give infinity
        // instead.
        if (cardinality == 0)
        	return 1;
        // The ratio is not capped at 1: a desired size of 1000 gives 0.02 for 50000 rows, but 5.0
        // for 200 rows.
        return numSamples/ (new Float(cardinality));
	}
	
	public String toString() {
		// The label joins the schema name and the connection URL with an at sign.
		return new String(schemaName + "@" + this.clioConn.getConnectionURL());
	}
}
