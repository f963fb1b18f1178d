package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;
import com.ibm.clio.nrengine.Correspondence;
import com.ibm.clio.nrengine.UIFunction;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * JDrawableSplitPane
 * Split pane subclass which has the capability to draw lines between nodes on the source
 * tree and node on the target tree.
 */

public class JDrawableSplitPane extends JSplitPane{

	private static final Color c2cColor = Color.red;
	public static final Color SELECTED_COLOR = Color.blue;
	public static final Color NOT_SELECTED_COLOR = new Color(102,153,204);
	
 	private ClioModel clioModel;
	private SchemaViewer schemaView;
	private JScrollPane leftPane;
	private JScrollPane rightPane;

	// The LinesInfo objects whose lines are to be drawn.
	private Vector drawingList;

	// information about the tentative lines to be drawn.
	// needs to be set to null if tentative lines shouldn't be drawn.
	private TentativeLinesInfo tentativeLI;

/**
 * protected boolean drawLines(Graphics g)
 * draws the lines on the given Graphics.
 * returns true if some of the lines are outside of the visible range
 * parameter:
 *		g - the given Graphics
 * return value:
 *		true - if some of the lines are outside the visible range
 *		false - if all the lines are visible, and a repaint() is not needed
 */
protected boolean drawLines(Graphics g){
	Graphics2D g2 = (Graphics2D) g;
	final BasicStroke dashed = new BasicStroke(3.0f, 
		BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f,
		new float [] { 0.0f, 6.0f, 0.0f, 6.0f }, 
		0.0f /* dash_phase */);
	int l; // counter to array and vector
	boolean retVal; // value returned from LinesInfo.drawLines()
			// (NOTE) needRedraw starts as false but may be set
			// to true by an invisible node.
	boolean needRedraw = false;
			
	// for early termination if there's no need to draw
	if (drawingList.size() == 0 && tentativeLI == null) {
		// Nothing to draw, so no redraw is requested.
		return false;
	}

	g.setFont(ClioGUI.SMALL_ARIAL_BOLD_FONT);
	
	Rectangle leftViewRect = leftPane.getViewport().getViewRect();
	Rectangle rightViewRect = rightPane.getViewport().getViewRect();

	// get the rectangle of a cell within each table; the lines use it
	// to place the parts drawn near the table edge
	Rectangle leftCellRect = getLeftTreeTable().getCellRect(1, 0, true);
	Rectangle rightCellRect = getRightTreeTable().getCellRect(1, 0, true);

	System.out.println("drawingList = " + drawingList);
	// draw the lines for each correspondence
	for (l = 0; l < drawingList.size(); l++)	{
		LinesInfo li = (LinesInfo)drawingList.elementAt(l);
		retVal = li.drawLines(g, leftViewRect, rightViewRect,
				leftCellRect, rightCellRect);

		// a single true result is enough to require a redraw
		if (retVal) {
			needRedraw = retVal;
		}
	}
			
	
	// draw tentative lines
	if (tentativeLI != null) {
		// The tentative lines are drawn last, so they land on top of the correspondence lines.
		needRedraw = tentativeLI.drawLines(g, leftViewRect, rightViewRect,
				leftCellRect, rightCellRect) || needRedraw;
	}
	return needRedraw;
}

public JDrawableSplitPane(SchemaViewer sv, ClioModel theModel, 
				JScrollPane left, JScrollPane right)
{
	// The scroll panes serve as the split's components too.
	this(sv, theModel,left,right,left,right);
}

public JDrawableSplitPane(SchemaViewer sv, ClioModel theModel, 
			JScrollPane left, JScrollPane right,
			JComponent leftComponent, JComponent rightComponent)
{
	super(JSplitPane.HORIZONTAL_SPLIT, leftComponent, rightComponent);
	clioModel = theModel;
	leftPane = left;
	rightPane = right;
	schemaView = sv;
	drawingList = new Vector(5);
	tentativeLI = null;
	
	// when the scrollbar gets moved, redraw the correspondence lines
	AdjustmentListener al = new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				repaint();}}; 
	leftPane.getVerticalScrollBar()
		.addAdjustmentListener(al);
	rightPane.getVerticalScrollBar()
		.addAdjustmentListener(al);
	rightPane.getHorizontalScrollBar()
		.addAdjustmentListener(al);

	setOpaque(true);
	setBackground(Color.white);
	// Lines are repainted on every scroll event; double buffering keeps that from flickering.
	setDoubleBuffered(true);
    // Only additions to this pane itself are forwarded; the handler does nothing.
    SymContainer aSymContainer = new SymContainer(this);
	this.addContainerListener(aSymContainer);
	
	}
  	
	public ClioTreeTable getLeftTreeTable() {
		return schemaView.getSourceTree();
		}

    public JScrollPane getSourceScrollPane() {
        return leftPane;
        }

	public ClioTreeTable getRightTreeTable() {
		return schemaView.getTargetTree();
		}

    public JScrollPane getTargetScrollPane() {
        return rightPane;
        }

    /**
     * This overloads JSplitPane.setLeftComponent(Component) rather than overriding it: it doesn't
     * put the pane into the split, and calls with a Component-typed argument, including the one
     * made by the superclass constructor, never reach it.
     */
    public void setLeftComponent(JScrollPane left) {
        leftPane = left;

        // Replacing the pane drops every queued line; callers must add them again.
        drawingList = new Vector(5);

        // when the scrollbar gets moved, redraw the correspondence lines
        leftPane.getVerticalScrollBar()
            .addAdjustmentListener(
                new AdjustmentListener() {
	    			public void adjustmentValueChanged(AdjustmentEvent e) {
		    			repaint();}
                });

        }

    /**
     * Overload, not override, as with setLeftComponent; it also drops every queued line.
     */
    public void setRightComponent(JScrollPane right) {
        rightPane = right;
        drawingList = new Vector(5);
        // when the scrollbar gets moved, redraw the correspondence lines
        rightPane.getVerticalScrollBar()
            .addAdjustmentListener(
                new AdjustmentListener() {
			    	public void adjustmentValueChanged(AdjustmentEvent e) {
				    	repaint();}
			 });

        rightPane.getHorizontalScrollBar()
                .addAdjustmentListener(
                    new AdjustmentListener() {
        		    	public void adjustmentValueChanged(AdjustmentEvent e) {
    	    		    	repaint();}
                });
    }

    /**
     * public boolean drawTentativeLine()
     *	Draws tentative lines from all the selected path on the source side
     *  to the lead selection row on the target side.
     */
    public boolean drawTentativeLine() {
		JTreeTable sourceTreeTable = getLeftTreeTable();
		JTreeTable targetTreeTable = getRightTreeTable();

		JTree sourceTree = sourceTreeTable.getTree();
		JTree targetTree = targetTreeTable.getTree();
		TreePath[] sourcePaths = sourceTree.getSelectionPaths();
		int targetRow = targetTree.getLeadSelectionRow();

		// Needs a lead row on the target and at least one selected source path; otherwise nothing
		// changes and false is returned.
		if (targetRow >= 0 &&
		 sourcePaths != null && sourcePaths.length >= 1) {
			eraseCorrespondences();
			// The tentative preview replaces every committed line; anything in drawingList must be
			// drawn again once the preview ends.
			tentativeLI = new TentativeLinesInfo(this);
			
			// TARGET SIDE!!!
			// gets the rectangle of the node
			Rectangle r = targetTree.getRowBounds(targetRow);
			// sets it left of the left edge of the rect
			tentativeLI.xEnd = r.x-10;
			// sets it at the middle-bottom of the rect
			tentativeLI.yEnd = r.y + r.height/2 + r.height+2;
			// Under the Windows look and feel the end moves 6 down and 3 left; setLinePos uses 5
			// down instead.
			if (UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
				tentativeLI.yEnd += 6;
				tentativeLI.xEnd -= 3;
			}
			
			// SOURCE SIDE!!!
	        // Set the start location of the lines
    	    // to the right of every selected row
	        // this block does set up for multimapping
			(tentativeLI).yStart = new int[sourcePaths.length];
			(tentativeLI).xStart = new int[sourcePaths.length];

			// xStart and yStart are indexed in the order of the source selection paths.
			for(int c = 0; c < sourcePaths.length; c++){
		      	// The row of the node
	        	int row = sourceTree.getRowForPath(sourcePaths[c]);
	        	// gets the bounding rectangle of the node.
			    r = sourceTree.getRowBounds(row);
				// same as above. Bottom of node.
				(tentativeLI).yStart[c] = r.y + r.height/2 + r.height+2;
				if (UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
					(tentativeLI).yStart[c] += 6;
				}
				// rhs of node.
				(tentativeLI).xStart[c] = r.x + r.width + 2;
			}

			(tentativeLI).mustDraw = true;
			repaint();
			return true;
		}
		return false;
		}

    /** 
	 *  public void eraseTentativeLine() 
	 *  erases all the tentative lines.
	 */
	 public void eraseTentativeLine(){
		// Nothing is repainted here; the caller must repaint for the lines to disappear.
		tentativeLI = null;
		}

	/**
	 * public void eraseReferenceLines()
	 * erases all the reference lines.
	 * gets ready for the next set of reference lines.
	 */
	public void eraseReferenceLines(){
	    int i;

	    for (i= 0; i < drawingList.size(); i++){
	        if (drawingList.elementAt(i) instanceof ReferenceLinesInfo) {
				// Removing shifts later elements down, so the index steps back to avoid skipping
				// the next one.
				drawingList.remove(i);
				i--;
			}
		    }
		}

	/**
	 * public void eraseCorrespondece(Correspondence vc)
	 *	erases all lines that are involved in the given vc.
	 */
	public void eraseCorrespondece(Correspondence vc){
		// Removes every line to the correspondence's target, whatever its sources.
		eraseLinesFor(vc.getTargetPath());
		}

	/**
	 * public void eraseLinesFor(String targetPath)
	 *	erases all lines that are involved with the target node specified
	 *	by the targetPath.
	 */
	public void eraseLinesFor(String targetPath){
	    int i;

	    for (i= 0; i < drawingList.size(); i++) {
			// Every element of drawingList is cast to LinesInfo, so the list must hold nothing
			// else.
			LinesInfo testLI = (LinesInfo) drawingList.elementAt(i);
		
	    	if (testLI instanceof VCLineInfo) {
				VCLineInfo vcli = (VCLineInfo) testLI;
				if (vcli.targetXPath.equals(targetPath)) {
					// Step back after removing so the shifted next element is still checked.
					drawingList.remove(i);
					i--;
				    }
			    }
		    }
		}

	/**
	 * Unlike the Correspondence overload, this does not call setLinePos.
	 */
	public synchronized void drawCorrespondence(UIFunction function, boolean highlight, boolean isDerived) {
		VCLineInfo vcli = new VCLineInfo(this, function, highlight, isDerived);
		drawingList.addElement(vcli);
    }

	public synchronized void drawCorrespondence(Correspondence corr) {
		drawCorrespondence(corr, false, false);
	    }

	public synchronized void drawCorrespondence(SuggestedValueCorrespondence suggCorr, float confidence) {
		NotConfirmedLinesInfo ncli = new NotConfirmedLinesInfo(this,suggCorr, true, true);
		// The NotConfirmedLinesInfo overload of setLinePos is chosen at compile time.
		setLinePos(ncli); 
		drawingList.addElement(ncli);
	    }
	
	public synchronized void drawCorrespondence(Correspondence corr, boolean highlight, boolean isDerived) {
		VCLineInfo vcli = new VCLineInfo(this,corr, highlight, isDerived);
		setLinePos(vcli); 
		drawingList.addElement(vcli);
	    }

	public void eraseCorrespondences() {
		drawingList.removeAllElements();
	}

	public void drawSourceReferences(Vector eqClasses) {
		drawReferences(eqClasses, false);
		}
	
	// Adds reference lines among the nodes of each equivalence class
	// within a single tree (either left or right).
	public void drawReferences(Vector eqClasses, boolean isTarget) {
		JTreeTable treeTable = (isTarget ? getRightTreeTable() : getLeftTreeTable());
		for (int e = 0; e < eqClasses.size(); e++) {
			Vector oneEQClass = (Vector) eqClasses.elementAt(e);
			Vector<NestedTreeNode> nodes = new Vector<NestedTreeNode>(oneEQClass.size());

			for (int i = 0; i < oneEQClass.size(); i++) {
				String path = (String) oneEQClass.elementAt(i);
				NestedTreeNode node = searchNode(treeTable.getTree(), path);
				nodes.add(node);
				}
			
			// Equivalence classes are numbered from 1, in the order of eqClasses.
			SourceReferenceLinesInfo srli = new SourceReferenceLinesInfo(this, nodes, e+1, isTarget);
			drawingList.add(srli);
			
			// Now set the start point of each node's line
			for (int l = 0; l < nodes.size(); l++) {
				TreePath treePath = new TreePath(nodes.elementAt(l).getPath());
				int row = treeTable.getTree().getRowForPath(treePath);
				if (row < 0) {
					// the node is not visible; expand its ancestors
					treeTable.getTree().makeVisible(treePath);
					row = treeTable.getTree().getRowForPath(treePath);
				}
				Rectangle rect = treeTable.getTree().getRowBounds(row);

				// right edge on the target side, left edge on the source side
				if (isTarget) {
					srli.xStart[l] = rect.x + rect.width;
					srli.yStart[l] = rect.y + rect.height/2 + rect.height;
				} else {
					srli.xStart[l] = rect.x;
					srli.yStart[l] = rect.y + rect.height/2 + rect.height;
				}

				if (UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
					srli.yStart[l] += 6;
					if (isTarget) {
						srli.xStart[l] += 3;
					} else {
						srli.xStart[l] -= 3;
					}
				}
			}

		}
	}
	
	// Adds a reference line between two nodes of the same tree: the left tree
	// when sourceOrTarget is 1, the right tree otherwise.
	// The path name is sent to search for the node!
    public void drawTargetReference(String sourcePath, String targetPath, int index, 
					int sourceOrTarget
					){
		JTreeTable targetTreeTable = null;
		// The value 1 picks the left tree; any other value picks the right tree.
		if (sourceOrTarget == 1) targetTreeTable = getLeftTreeTable();
		else                     targetTreeTable = getRightTreeTable();
		NestedTreeNode sourceNode = searchNode(targetTreeTable.getTree(), sourcePath);
		NestedTreeNode targetNode = searchNode(targetTreeTable.getTree(), targetPath);

		if (sourceNode == null || targetNode == null) 
			 return;

		for (int i= 0; i < drawingList.size(); i++) {
			LinesInfo li = (LinesInfo)drawingList.elementAt(i);
			if (li instanceof ReferenceLinesInfo) {
				ReferenceLinesInfo erli = (ReferenceLinesInfo)li;
				// Nodes are compared by identity, so an equal line already in the list is replaced
				// instead of stacked.
				if ((erli.index == index) &&
                    (erli.sourceNode == sourceNode) &&
                    (erli.targetNode == targetNode)){
	        		drawingList.remove(i);
					i--;
					}
			}
		}


        ReferenceLinesInfo rli = new ReferenceLinesInfo(this, 
				sourceNode, targetNode, index, sourceOrTarget);

		TreePath sourceTPath = new TreePath(sourceNode.getPath());
		TreePath targetTPath = new TreePath(targetNode.getPath());
		int sourceRow = targetTreeTable.getTree().getRowForPath(sourceTPath);
		int targetRow = targetTreeTable.getTree().getRowForPath(targetTPath);
		int colNum = index * 2;

		Rectangle sourceRect = targetTreeTable.getTree().getRowBounds(sourceRow);
		Rectangle targetRect = targetTreeTable.getTree().getRowBounds(targetRow);
		// Both ends sit 15 pixels right of their rows, e.g. x=20, width=80 gives 115.
		rli.xStart = (sourceRect.x + sourceRect.width) + 15;
		// E.g. y=36, height=18 gives 36+9+18-2=61.
		rli.yStart = (sourceRect.y + sourceRect.height/2 + sourceRect.height) - 2;
		rli.xEnd = (targetRect.x + targetRect.width) + 15;
		rli.yEnd = (targetRect.y + targetRect.height/2 + targetRect.height) - 2;
		if (UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
			rli.yEnd += 6;
			rli.xEnd -= 3;
			rli.yStart += 6;
			rli.xStart -= 3;
		}
		Rectangle rect = targetTreeTable.getCellRect(sourceRow, 0, true);
		// iX gets the smaller right edge of the two rows' column-0 cells.
		rli.iX = rect.x + rect.width;
		rect = targetTreeTable.getCellRect(targetRow, 0, true);
		if (rect.x + rect.width < rli.iX) {
			rli.iX = rect.x + rect.width;
		    }

		drawingList.addElement(rli);
		}

	/**
	 * private void setLinePos(VCLineInfo vcli)
	 * For the given vcli (not yet manipulated) set its start and end positions.
	 */
	private void setLinePos(VCLineInfo vcli) {
		NestedTreeNode targetNode = null;
		int numOfSources = 0;
		targetNode = searchNode(getRightTreeTable().getTree(), vcli.targetXPath);
		numOfSources = vcli.sourceXPaths.size();

		/* First set the target position */
		TreePath targetPath = new TreePath(targetNode.getPath());
		JTree rightTree = getRightTreeTable().getTree();
		int row = rightTree.getRowForPath(targetPath);
		if (row < 0) {
			// the node is not visible; expand its ancestors
			rightTree.makeVisible(targetPath);
			row = rightTree.getRowForPath(targetPath);
		}
		Rectangle r = rightTree.getRowBounds(row);
		vcli.xEnd = r.x-10;
        vcli.yEnd = r.y + r.height/2 + r.height+2;
		if (UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
			vcli.yEnd += 5;
			vcli.xEnd -= 3;
		}

		/* Same for source */
		JTree leftTree = getLeftTreeTable().getTree();
		TreePath[] sourcePaths = new TreePath[numOfSources];
		vcli.yStart = new int[numOfSources];
		vcli.xStart = new int[numOfSources];

		// The iteration order of sourceXPaths fixes each source's index in xStart and yStart.
		Iterator s = vcli.sourceXPaths.iterator();
		int i = 0;
		while(s.hasNext()) {
			String sourceXPath = (String)s.next();
			NestedTreeNode sourceNode = searchNode(getLeftTreeTable().getTree(), sourceXPath);
			sourcePaths[i] = new TreePath(sourceNode.getPath());
			row = leftTree.getRowForPath(sourcePaths[i]);
			if (row < 0) {
				// the node is not visible; expand its ancestors
				TreePath tp = null;
				// Expands every prefix from the root down to the node itself, so the node becomes
				// viewable and gets a row; this changes the left tree's expansion state.
				for (int tpi = 0; tpi < sourcePaths[i].getPathCount(); tpi++) {
					if (tpi == 0) {
						tp = new TreePath(sourcePaths[i].getPathComponent(0));
					}
					else {
						tp = tp.pathByAddingChild(sourcePaths[i].getPathComponent(tpi));
					}

					leftTree.expandPath(tp);
				}

				row = leftTree.getRowForPath(sourcePaths[i]);
			}

			r = leftTree.getRowBounds(row);
			vcli.yStart[i] = r.y + r.height/2 + r.height+2;
			if (UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
				vcli.yStart[i] += 5;
			}
			vcli.xStart[i] = r.x + r.width+2;
			i++;
			}

		return;
		}

	/**
	 * private void setLinePos(NotConfirmedLinesInfo ncli)
	 * For the given ncli (not yet manipulated) set its start and end positions.
	 */
	private void setLinePos(NotConfirmedLinesInfo ncli) {
		NestedTreeNode targetNode = null;
		int numOfSources = 0;
		targetNode = searchNode(getRightTreeTable().getTree(), ncli.targetXPath);
		numOfSources = ncli.sourceXPaths.size();

		/* First set the target position */
		TreePath targetPath = new TreePath(targetNode.getPath());
		JTree rightTree = getRightTreeTable().getTree();
		int row = rightTree.getRowForPath(targetPath);
		Rectangle r = rightTree.getRowBounds(row);
		ncli.xEnd = r.x-10;
        ncli.yEnd = r.y + r.height/2 + r.height+2;
		if (UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
			ncli.yEnd += 5;
			ncli.xEnd -= 3;
		}

		/* Same for source */
		JTree leftTree = getLeftTreeTable().getTree();
		TreePath[] sourcePaths = new TreePath[numOfSources];
		ncli.yStart = new int[numOfSources];
		ncli.xStart = new int[numOfSources];

		Iterator s = ncli.sourceXPaths.iterator();
		int i = 0;
		while(s.hasNext()) {
			String sourceXPath = (String)s.next();
			NestedTreeNode sourceNode = searchNode(getLeftTreeTable().getTree(), sourceXPath);
			sourcePaths[i] = new TreePath(sourceNode.getPath());
			row = leftTree.getRowForPath(sourcePaths[i]);
			if (row < 0) {
				// the node is not visible; expand its ancestors
				TreePath tp = null;
				// Same prefix-by-prefix expansion as in the VCLineInfo overload.
				for (int tpi = 0; tpi < sourcePaths[i].getPathCount(); tpi++) {
					if (tpi == 0) {
						tp = new TreePath(sourcePaths[i].getPathComponent(0));
					}
					else {
						tp = tp.pathByAddingChild(sourcePaths[i].getPathComponent(tpi));
					}

					leftTree.expandPath(tp);
				}

				row = leftTree.getRowForPath(sourcePaths[i]);
			}

			r = leftTree.getRowBounds(row);
			ncli.yStart[i] = r.y + r.height/2 + r.height+2;
			if (UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
				ncli.yStart[i] += 5;
			}
			ncli.xStart[i] = r.x + r.width+2;
			i++;
			}

		return;
		}
		
    /**
     * Searches from the model's root, so collapsed nodes are found too.
     */
    private NestedTreeNode searchNode(JTree tree, String path){
		TreeModel model = tree.getModel();
		NestedTreeNode root = (NestedTreeNode)model.getRoot();

		return searchNode(root, path);
	    }

    /**
     * Depth-first pre-order search; the first node whose XPath matches wins, null if none does.
     */
    private NestedTreeNode searchNode(NestedTreeNode node, String path){
		if (node.getXPath().equals(path)) {
	    	return node;
			}

		for (int c = 0; c < node.getChildCount(); c++) {
			NestedTreeNode child = (NestedTreeNode)node.getChildAt(c);
		    NestedTreeNode retVal = searchNode(child, path);

			if (retVal != null) {
		    	return retVal;
				}
			}

		return null;
		}

	static class SymContainer extends ContainerAdapter {
		final JDrawableSplitPane pane;

		SymContainer(JDrawableSplitPane splitPane) {
			pane = splitPane;
			}

		public void componentAdded(ContainerEvent event) {
			Object object = event.getSource();
			if (object == pane)
				pane.JDrawableSplitPane_componentAdded(event);
			}
		} // end class SymContainer
	
	void JDrawableSplitPane_componentAdded(ContainerEvent event) {
	}

	} // end class
