/*
 * Table column that records the width and preferred width it had before each change, so maximizeTo
 * can widen it and returnToNormal can restore both. Only one earlier value is kept, so any resize
 * between the two calls overwrites it.
 */
package com.ibm.clio.gui;

import javax.swing.table.TableColumn;

public class ClioTableColumn extends TableColumn{
    boolean maximized = false;
	int lastPrefWidth, lastWidth;

    public ClioTableColumn(int modelIndex) {
		super(modelIndex);
    }
	
	public void setWidth(int width){
		lastWidth = getWidth();
		super.setWidth(width);
	}
	
	public void setPreferredWidth(int width){
		lastPrefWidth = getPreferredWidth();
		super.setPreferredWidth(width);
	}
	
	public boolean isMaximized(){
		return maximized;
	}
	
	public void maximizeTo(int width){
		maximized = true;
		setPreferredWidth(width);
		setWidth(width);
	}
	
	public void returnToNormal(){
		maximized = false;
		setPreferredWidth(lastPrefWidth);
		setWidth(lastWidth);
	}
}
