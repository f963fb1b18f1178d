package com.ibm.clio.gui;

import java.awt.Point;
import java.io.Serializable;

import javax.swing.JMenuItem;

/**
 * This class provides an interface for a Clio pop up menu item and can be
 * used by ClioGUI class to extend some useful functionality to the basic 
 * pop up menu item. This functionality is the selected tree table, the point,
 * in which the used has clicked on and the side (source or target) that the
 * selected menu item has happened.
 */
public class ClioPopupMenuItem extends JMenuItem implements Serializable
{
	/**
	 * These fields carry the click context so the menu item's action handler can read where and on
	 * which tree it was chosen.
	 */
	protected JTreeTable selectedTreeTable;
	protected Point clickedOnPoint;
	/**
	 * Side defaults to 2 until setSide is called.
	 */
	protected int side = 2;
	
	public ClioPopupMenuItem(String name)
	{
		super(name);
	}

	public void setClickedOnPoint(Point p)
	{
		clickedOnPoint = p;
	}
	
	public Point getClickedOnPoint()
	{
		return clickedOnPoint;
	}

	public void setSide(int side)
	{
		this.side = side;
	}
	
	public int getSide()
	{
		return side;
	}

	public void setSelectedTreeTable(JTreeTable treeTable)
	{
		selectedTreeTable = treeTable;
	}
	
	public JTreeTable getSelectedTreeTable()
	{
		return selectedTreeTable;
	}


}
