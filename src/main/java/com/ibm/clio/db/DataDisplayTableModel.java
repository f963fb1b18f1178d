/*
 * Read-only Swing table model that runs one query in its constructor and copies the whole result
 * into memory. Later row and column lookups therefore never touch the database. Each value is kept
 * in the driver's string form, with one inner Vector per row.
 */
package com.ibm.clio.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DataDisplayTableModel extends AbstractTableModel {
	
	Vector rows;
	Vector columnNames;
	int[] columnTypes;
	
	public DataDisplayTableModel(Connection conn, String query) throws SQLException {
		Statement stmt = conn.createStatement();
		try {
		ResultSet rs = stmt.executeQuery(query);
        ResultSetMetaData rsmd = rs.getMetaData();
        int numOfCols = rsmd.getColumnCount();
        // JDBC metadata columns start at 1, while the model's lists and getColumnName start at 0,
        // hence the col-1 shift.
        columnNames = new Vector(numOfCols);
        columnTypes = new int[numOfCols];
        for(int col = 1; col <= numOfCols; col++){
          String colName = rsmd.getColumnName(col);
          columnNames.add(colName);
          columnTypes[col-1] = rsmd.getColumnType(col);
        }
        // Rows start with room for 50 and grow in steps of 50.
        rows = new Vector(50,50);
        while (rs.next()) {
        	Vector row = new Vector(numOfCols);
            for(int i = 1; i <= numOfCols; i++){
                String data = rs.getString(i);
                row.add(data);
            }
           	rows.add(row);
        }
        rs.close();
		} finally {
        // Closing in finally releases the statement even when the query or a row read throws.
        stmt.close();
		}
	}
	
	public String getColumnName(int col) { return (String)columnNames.elementAt(col); }
	public int getColumnCount() { return columnNames.size(); }
	public int getRowCount() { return rows.size(); }
	public Object getValueAt(int row, int col) {
		Vector aRow = (Vector)rows.elementAt(row);
		return aRow.elementAt(col);
	}
}
