/*
 * Paints connector lines between the source and target tree views, using a shared list of
 * LPAbstractLineInfo objects. paint takes the model lock in shared mode and then calls drawLines.
 * drawLines reads both viewports and the first-row cell rectangles of both tree tables, and asks
 * each visible line object to draw itself against them. addLine, eraseLine and eraseAllLines
 * change the list only while holding listLock exclusively, while drawing holds it shared. The
 * divider getters let line objects turn target-tree coordinates into panel coordinates.
 */
package com.ibm.clio.gui;

import com.ibm.clio.util.Semaphore;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LPAbstractLinesPanel
    extends JPanel
{
        //
    // Class Constants:
    //

    static final Color SELECTED_COLOR = Color.blue;
    /**
     * Light blue, RGB 102, 153, 204.
     */
    static final Color NOT_SELECTED_COLOR = new Color( 102, 153, 204 );


        //
    // Instance Data Members:
    //

    protected BasicStroke stroke, dotted;
    public SchemaViewer schemaView;
    protected JScrollPane leftPane, rightPane;
    public Vector drawingList;
    protected Semaphore listLock;

        //
    // Constructor:
    //

    public LPAbstractLinesPanel( SchemaViewer schemaView )
    {
        this.schemaView = schemaView;
        
                //    set the line thickness
                stroke = new BasicStroke( 2.0f );
                
        // Zero-length dashes with 6-unit gaps and round caps draw a row of 3-pixel round dots
        // spaced 6 units apart.
        dotted = new BasicStroke (3.0f,
       		   BasicStroke.CAP_ROUND,
          	   BasicStroke.JOIN_ROUND,
           		0,
           		new float[] {0.0f,6.0f,0.0f,6.0f},
           		0.0f);


        // The scroll panes are captured once, and their view rectangles are read again on every
        // paint.
        leftPane = schemaView.getSplitPane().getSourceScrollPane();
        rightPane = schemaView.getSplitPane().getTargetScrollPane();

        drawingList = new Vector(5);
        // Guards drawingList: readers acquire it shared, and addLine, eraseLine and eraseAllLines
        // acquire it exclusive.
        listLock = new Semaphore("Drawing List");

    }

        //
    // paint():
    //

    public void paint( Graphics g )
    {
        // The panel's own content is painted first, so the lines end up on top of it.
        super.paint( g );
		Object lockToken = null;
		try
		{
			// Released in the finally block even if drawing throws; if the acquire is interrupted,
			// release is given a null token.
			lockToken = schemaView.getClioModel().getLock().acquireShared();
            // draw the the lines in the lines panel
            drawLines( g );
		}
		catch(InterruptedException ie)
		{
			ie.printStackTrace();
		}
		finally {
			schemaView.getClioModel().getLock().release(lockToken);
		}
    }

        //
    // drawLines:
    //

    protected boolean drawLines( Graphics g )
    {                
        Graphics2D g2 = (Graphics2D)g;
        new BasicStroke (         3.0f,
       		   BasicStroke.CAP_ROUND,
          	   BasicStroke.JOIN_ROUND,
           		0,
           		new float[] {0.0f,6.0f,0.0f,6.0f},
           		0.0f);


		boolean needRedraw = false;


		Object lockToken = null;
		try
		{
			lockToken = listLock.acquireShared();
		}
		catch(InterruptedException ie)
		{
			ie.printStackTrace();
		}

		// The size is read under a short shared lock, which is released before the layout work and
		// taken again for the loop below, so the loop reads the size again.
		int listSize = drawingList.size();
		listLock.release(lockToken);
		// An empty list draws nothing and reports no redraw.
		if(listSize == 0)
			return false;


        // set font for string that represent the edges func

        g.setFont( ClioGUI.SMALL_ARIAL_FONT );
                        

                // take the location of the left and right tree controls
        Rectangle leftViewRect = leftPane.getViewport().getViewRect();
        Rectangle rightViewRect = rightPane.getViewport().getViewRect();

 		// With a fixed header, the row header's view rectangle replaces the target viewport; with
 		// no row header there, nothing is drawn.
 		TargetTreeTable targetTreeTable = (TargetTreeTable)schemaView.getTargetTree();
		if(targetTreeTable.hasFixedHeader())
		{
			if (rightPane == null || rightPane.getRowHeader () == null) 
				return false;				
			rightViewRect = rightPane.getRowHeader ().getViewRect ();
		}        
        // Row 1, column 0, including spacing, gives each table's row geometry to the line objects.
        Rectangle leftCellRect = schemaView.getSplitPane().getLeftTreeTable().getCellRect(1, 0, true);
        Rectangle rightCellRect = schemaView.getSplitPane().getRightTreeTable().getCellRect(1, 0, true);

		boolean retVal;
		try
		{
			lockToken = listLock.acquireShared();
		}
		catch(InterruptedException ie)
		{
			ie.printStackTrace();
		}

        int s = drawingList.size();
        for( int l = 0 ; l < s ; l++)
        {
                LPAbstractLineInfo li = (LPAbstractLineInfo)drawingList.elementAt(l);
			
				if(li.isVisible())
				{
					// Foreign key lines without a fixed header get the target viewport narrowed to
					// the first column's width. For example, viewport width 400 and cell width 150
					// give width 150, which moves the target bar's iX left.
					if(li instanceof LPForeignKeyLinesInfo && !targetTreeTable.hasFixedHeader())
						retVal = li.drawLines(g, leftViewRect, new Rectangle(rightViewRect.x, rightViewRect.y, rightCellRect.width, rightViewRect.height), leftCellRect, rightCellRect);
					else
						retVal = li.drawLines(g, leftViewRect, rightViewRect, leftCellRect, rightCellRect);
					
					// True if any line drew; the base drawLines returns false only when mustDraw
					// is off.
					if(retVal)
						needRedraw = true;
				}
        }
        listLock.release(lockToken);
		return needRedraw;
    }

	protected void eraseLine(LPAbstractLineInfo lineInfo)
	{
		Object lockToken = null;
		try
		{
			lockToken = listLock.acquireExclusive();
		}
		catch(InterruptedException ie)
		{
			ie.printStackTrace();
		}
		// Removes the first element equal to lineInfo; does nothing if it is absent.
		drawingList.remove(lineInfo);
    	listLock.release(lockToken);
	}
	
	protected void addLine(LPAbstractLineInfo lineInfo)
	{
		Object lockToken = null;
		try
		{
			lockToken = listLock.acquireExclusive();
		}
		catch(InterruptedException ie)
		{
			ie.printStackTrace();
		}
		drawingList.add(lineInfo);
    	listLock.release(lockToken);
	}
	
	protected void eraseAllLines()
	{
		Object lockToken = null;
		try
		{
			lockToken = listLock.acquireExclusive();
		}
		catch(InterruptedException ie)
		{
			ie.printStackTrace();
		}
		// Replaces the Vector instead of clearing it, still under the exclusive lock.
		drawingList = new Vector();
    	listLock.release(lockToken);
	}
        /**
         * Line objects add this to getDividerSize to find the panel x where the target pane
         * begins.
         */
        public int getDividerLocation()
        {
                return schemaView.getSplitPane().getDividerLocation();
        }
        public int getDividerSize()
        {
                return schemaView.getSplitPane().getDividerSize();
        }
}
