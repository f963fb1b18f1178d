package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;

import java.awt.Image;

import javax.swing.JTabbedPane;

/**
	Class that shows the multiple ModelViews as tabs in Clio.
 */

public class ClioTabbedPane extends JTabbedPane {
	Image brandIcon;
	int iconWidth;
	int iconHeight;

	/**
	 * The model argument is not kept; the icon fields stay null and zero.
	 */
	public ClioTabbedPane(ClioModel model) {
	}

}
