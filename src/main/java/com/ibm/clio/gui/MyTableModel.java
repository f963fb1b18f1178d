package com.ibm.clio.gui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A one-column table model with a blank header that shows each sample, prefixed by one space, as a
 * string.
 */
class MyTableModel extends AbstractTableModel {
	Vector samples;

	public MyTableModel(Vector theSamples) {
	  samples = theSamples;
	}

	public int getColumnCount() {return 1;}
	public int getRowCount() {return samples.size();}
	public String getColumnName(int col) {return "";}
	public Object getValueAt(int row, int col) {
                return " "+samples.elementAt(row);
	}
	public Class getColumnClass(int c) {
		// Since getValueAt always builds a String, the column class is String.
		return getValueAt(0, c).getClass();
	}
}
