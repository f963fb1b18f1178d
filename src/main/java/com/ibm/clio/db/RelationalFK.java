package com.ibm.clio.db;

import java.util.Vector;

/**
 * Simple class that encapsulates relational foreign keys
 * regardless of their database origin.
 */

public class RelationalFK {
	
	/* Name of the foreign key */
	private String fkName;
	
	/* Name of the primary key */
	private String pkName;
	
	/* Origin Table for the reference */
	private String sourceTableName;
	
	/* Source attributes in the source table */
	private Vector sourceAttributes;
	
	/* Destination for the reference */
	private String targetTableName;
	
	/* Target attributes in the target table */
	private Vector targetAttributes;
	
	
	/**
	 * Source is the referencing table and its foreign key columns. Target is the referenced table
	 * and its key columns. The column Vectors are stored as given, not copied.
	 */
	public RelationalFK(String foreignKeyName, String primaryKeyName, String srcTable, String trgTable, 
							Vector fkColumns, Vector pkColumns) {
		
		fkName = foreignKeyName;
		pkName = primaryKeyName;
		sourceTableName = srcTable;
		targetTableName = trgTable;
		sourceAttributes = fkColumns;
		targetAttributes = pkColumns;
	}
	
	public String getFKName() {
		return fkName;
	}
	
	public String getPKName() {
		return pkName;
	}
	
	public String getSrcTable() {
		return sourceTableName;
	}
	
	public String getTrgTable() {
		return targetTableName;
	}
	
	public Vector getSrcAttributes() {
		return sourceAttributes;
	}
	
	public Vector getTrgAttributes() {
		return targetAttributes;
	}
	
	public String toString() {
		// For example, "fk1 : ORDERS [CUST] -> CUSTOMER [ID]", with each Vector printed in its own
		// bracketed form.
		return new String(fkName + " : " + sourceTableName + " " + sourceAttributes + " -> " + targetTableName + " " + targetAttributes);
	}
}
