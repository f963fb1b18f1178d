/*
 * Renders every table header cell identically: white background, a shared lowered bevel border, no
 * text and a centred "MinUnion.gif" icon. The value, selection, focus, row and column are not
 * consulted.
 */
package com.ibm.clio.gui;

import com.ibm.clio.Clio;
import com.ibm.clio.ClioModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

// Serves as a renderer for both table headers

public class OpHeaderRenderer extends DefaultTableCellRenderer {

	static final Color selectedColor = new Color(238, 238, 204);
	static final Color notSelectedColor = new Color(160, 160, 210);
	static final Font selectedFont = new Font("Helvetica", Font.BOLD, 11);
	static final Font notSelectedFont = new Font("Helvetica", Font.PLAIN, 11);
	ImageIcon currentIcon = Clio.loadImage("MinUnion.gif");
	static final Border border;
	static {
		 // Built once and shared by all instances of this renderer.
		 border = BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.GRAY, new Color(192, 192, 192));
		
		}
	
	
	int index;
	
	
	public OpHeaderRenderer(ClioModel theClioModel) {
    
	  }

	/**
	 * The same component is restyled and returned on every call, so each call overwrites whatever
	 * the previous cell set.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, 
	                                               boolean isSelected, boolean hasFocus, 
	                                               int row, int col) {
	    super.setBackground(Color.WHITE);
	  super.setBorder(border);
	  super.setText("");
	  super.setIcon(currentIcon);
		super.setHorizontalAlignment(SwingConstants.CENTER);
		
		return this;
  
	}

  
    
  
}
