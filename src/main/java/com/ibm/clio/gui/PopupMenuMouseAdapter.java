/*
 * Opens a popup menu on the platform's popup trigger. It then tags each item of the popup's
 * "Attribute Match" submenu with the side it was invoked from.
 */
package com.ibm.clio.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class PopupMenuMouseAdapter extends MouseAdapter {

    protected JPopupMenu popupMenu;

    /**
     * Leaves popupMenu null, so it must be assigned before any trigger event arrives.
     */
    public PopupMenuMouseAdapter () {
    }

    public PopupMenuMouseAdapter (JPopupMenu p) {
        popupMenu = p;
    }
    /**
     * Both press and release are checked because platforms differ in which of them is the popup
     * trigger.
     */
    public void mousePressed (MouseEvent me) {
        showPopup(me);
    }
    public void mouseReleased (MouseEvent me) {
        showPopup(me);
    }
    private void showPopup(MouseEvent me) {
        if (me.isPopupTrigger()) {
            popupMenu.show(me.getComponent(), me.getX(), me.getY());
			JMenu attrMatchMenu = null;
			int i=0;
			// search for attribute match menu
			while (attrMatchMenu == null) {
			  Object item = popupMenu.getComponent(i);
			  if (item instanceof JMenu) {
				if ("Attribute Match".equals(((JMenu)item).getText())) {
				  attrMatchMenu = (JMenu)item;
				}  
			  }
			  i++;
			}  	
			// assign if the popup menu was called from the source or target pane
			for (i=0; i<attrMatchMenu.getMenuComponentCount(); i++) {
			  Object item = attrMatchMenu.getMenuComponent(i);	
			  if (item instanceof ClioPopupMenuItem) {
			    // Side 1 is used for a SourceTreeTable, and side 2 for any other JTreeTable. Items
			    // shown from other components keep their previous side.
			    if (me.getComponent() instanceof JTreeTable) {
				  if (me.getComponent() instanceof SourceTreeTable) {
				    ((ClioPopupMenuItem)item).setSide(1);					
				  } else {
					((ClioPopupMenuItem)item).setSide(2);	
				  }
				}	
			  }
			}
        }
    }
}
