/*
 * Renders a table header cell as its value's text, centered inside a lowered bevel border. The
 * cell is tinted and bold when this renderer's fixed index equals the mapping state's current
 * query index, and plain otherwise. One instance is bound to one query index when it is built. It
 * returns itself for every cell it paints, resetting colour, font, border and text on each call.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a query header, highlighting the one for the current query.
 */

public class HeaderRenderer extends DefaultTableCellRenderer {

	static final Color selectedColor = new Color(238, 238, 204);

	static final Color notSelectedColor = new Color(160, 160, 210);
	static final Font selectedFont = new Font("Helvetica", Font.BOLD, 11);

	static final Font notSelectedFont = new Font("Helvetica", Font.PLAIN, 11);
	ClioModel clioModel;
	Border border;
	int index;

	public HeaderRenderer(ClioModel model, int index) {
		super();
		clioModel = model;
		this.index = index;
		// The border is built once and shared by every cell this renderer paints.
		border =
			BorderFactory.createBevelBorder(
				BevelBorder.LOWERED,
				Color.black,
				new Color(192, 192, 192));

	}
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){

		
		
		// The current query index is looked up on every paint, so the highlight moves with the
		// current query without a new renderer being built.
		if (index == clioModel.getMappingState().getCurrentQueryIndex()) {
			super.setBackground(selectedColor);
			super.setFont(selectedFont);
		} else {
			super.setBackground(notSelectedColor);
			super.setFont(notSelectedFont);
		}

	
		 super.setBorder(border);
		super.setText(value.toString());
		super.setHorizontalAlignment(SwingConstants.CENTER);

			return this;
	}
}
