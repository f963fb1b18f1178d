/*
 * Mouse listener for the source tree table that controls the schema viewer's tentative line. A
 * double press in the first column erases it and repaints. A single-click release in the first
 * column asks the viewer to draw it. Releases that are popup triggers are ignored.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * This class is listening to the mouse events on the source side.
 */

public class SourceMouseAdapter extends ClioMouseAdapter {

		public SourceMouseAdapter(ClioModel model, ClioTreeTable treeTable){
			super(model, treeTable);
		}
	
		/**
	     * (double) click on Cell was performed 
	     * 
	     * @param e The (double) click mouse event.
		 */		
	    public void mousePressed(MouseEvent e) {
		    
	        
	        Point p = e.getPoint();
	            
	        treeTable.rowAtPoint(p);
	        int col = treeTable.columnAtPoint(p);

	        
	        // col is -1 outside every column, so col<1 also accepts presses beyond the table's
	        // columns.
	        if ((col<1) && (e.getClickCount() == 2)) {
	            model.getSchemaViewer().eraseTentativeLine();
	            model.getSchemaViewer().repaint();
	            return;
	        }
	            
	                
	    }
	    public void mouseReleased(MouseEvent e) {
	        
	    	if (e.isPopupTrigger()) {
	            return;
	        }
	    	
	        Point p = e.getPoint();
	            
	        treeTable.rowAtPoint(p);
	        int col = treeTable.columnAtPoint(p);

	        
	        if ((col == 0) && e.getClickCount() < 2) {
                // The viewer is repainted only when drawTentativeLine returns false.
                if (!model.getSchemaViewer().drawTentativeLine()) {
                    model.getSchemaViewer().repaint();        
                }	                    
	            return;
	        }
	            
	                
	    }
	    
	}
