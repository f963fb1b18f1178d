package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor of a mapping column. It edits nothing: it hands back the component the column's
 * MappingCellRenderer paints for the cell, so the buttons of a suggestion panel can be clicked.
 * The renderer's panels call stopCellEditing when they are done.
 */
public class MappingCellEditor extends AbstractCellEditor implements TableCellEditor {

	protected ClioModel clioModel;
	protected MappingCellRenderer renderer;

	public MappingCellEditor(ClioModel model, MappingCellRenderer renderer) {
		clioModel = model;
		this.renderer = renderer;
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		return renderer.getTableCellRendererComponent(table, value, isSelected, true, row, column);
	}

	public Object getCellEditorValue() {
		return null;
	}
}
