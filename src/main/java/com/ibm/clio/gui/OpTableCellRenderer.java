/*
 * Renders operator cells as blank, centred cells with no icon on the table's own background.
 */
package com.ibm.clio.gui;

import com.ibm.clio.Clio;
import com.ibm.clio.ClioModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders operator cells as centered, empty cells on the table's background.
 */

public class OpTableCellRenderer extends DefaultTableCellRenderer {

	private ImageIcon           currentIcon = Clio.loadImage("MinUnion.gif");
	private static final Color  selectedBackColor = new Color(145, 218, 170);
	private static final Font   mathFont = new Font("Monospaced", Font.BOLD, 11);
	private Color []		    colorMap;	
	private ClioModel			clioModel;
	private DefaultComboBoxModel model;
    
	public OpTableCellRenderer(ClioModel theClioModel) {
		clioModel = theClioModel;
		}

	public Component getTableCellRendererComponent(JTable table, Object value, 
	                                               boolean isSelected, boolean hasFocus, 
	                                               int row, int col) {
	  // For a null value the component is returned untouched, so it shows whatever the previous
	  // rendered cell left on it.
	  if (value == null) return this;
	  
	  super.setText("");
		super.setHorizontalAlignment(SwingConstants.CENTER);
		
		// The table background is used whether or not the cell is selected.
		super.setBackground(table.getBackground());
		super.setIcon(null);
	
		return this;
	}  
	
	
  
}
