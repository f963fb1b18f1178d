/*
 * Draws the connecting lines in the panel that sits between the source tree (left) and the target
 * tree (right). Correspondence, suggestion, reference and foreign-key lines are positioned from
 * JTree row bounds and added to the inherited drawing list. A temporary cursor line mirrors the
 * current selections and is painted after the stored lines. Y values are shifted by the table
 * header height, and by small fixed offsets under the Windows look and feel. drawTentativeLine
 * caches the last selection it drew so that an unchanged selection skips the rebuild.
 */
package com.ibm.clio.gui;

import com.ibm.clio.nrengine.Correspondence;
import com.ibm.clio.nrengine.filters.XSDConstraintInfo;
import com.ibm.clio.nrengine.filters.XSDConstraintManager;
import com.ibm.clio.nrengine.filters.XSDForeignKeyInfo;
import com.ibm.clio.nrengine.filters.XSDKeyInfo;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class LPMainLinesPanel extends LPAbstractLinesPanel {
	/**
	 * Temporary selection line; null means there is none to paint.
	 */
	public LPTempLinesInfo cursorLine;
	/**
	 * Last target path and source paths used by drawTentativeLine, compared on the next call to
	 * detect an unchanged selection.
	 */
	protected TreePath prevTargetPath;
	protected TreePath[] prevSourcePaths;
	/**
	 * Pixels added after the right edge of a source row when setLinePos computes a line's start x.
	 */
	protected int leftLineOffSet = 2;

	public LPMainLinesPanel(SchemaViewer schemaView) {
		super(schemaView);
		cursorLine = null;
	}

	/**
	 * Extension of the standard drawLine method. After the stored lines are drawn,
	 * the temporary cursor line is drawn too, if one is set.
	 */
	protected boolean drawLines(Graphics g) {
		boolean needRedraw;
		// The result is combined with the cursor line's result by &&, so true is returned only
		// when both report true.
		needRedraw = super.drawLines(g);
		if (cursorLine == null) {
			return needRedraw;
		}
		Graphics2D g2 = (Graphics2D) g;
		Rectangle lViewRect = leftPane.getViewport().getViewRect();
		Rectangle rViewRect = rightPane.getViewport().getViewRect();

		TargetTreeTable targetTreeTable = (TargetTreeTable)schemaView.getTargetTree(); 
		// With a fixed header, the right view rectangle comes from the row header viewport instead
		// of the main viewport.
		if (targetTreeTable.hasFixedHeader()){
			rViewRect = rightPane.getRowHeader().getViewRect();
		}
		
		// The bounds of row 1, column 0 of each tree table are passed through unchanged to the
		// cursor line.
		Rectangle leftCellRect = schemaView.getSplitPane().getLeftTreeTable().getCellRect(1, 0, true);
		Rectangle rightCellRect = schemaView.getSplitPane().getRightTreeTable().getCellRect(1, 0, true);
		needRedraw = cursorLine.drawLines(g, lViewRect, rViewRect, leftCellRect, rightCellRect) && needRedraw;
		return needRedraw;

	}

	/**
	 * This function reads the current selection in both trees and temporarily draw
	 * lines from all the source element to the target element, just for visual feedback.
	 * Those lines are just for visual feedback, they are never saved in the correspondences
	 * list.
	 *
	 * @return if Temporarily lines are drawn or not
	 */
	public boolean drawTentativeLine() {
		// Subtracted from every y below so tree row coordinates line up with this panel.
		int headerHeight = schemaView.getSourceTree().getTableHeader().getHeight();
		// Cleared before any check, so each early return below leaves no cursor line set.
		eraseTentativeLine();
		JTreeTable sourceTreeTable = schemaView.getSplitPane().getLeftTreeTable();
		JTreeTable targetTreeTable = schemaView.getSplitPane().getRightTreeTable();
		JTree sourceTree = sourceTreeTable.getTree();
		JTree targetTree = targetTreeTable.getTree();
		TreePath[] sourcePaths = sourceTree.getSelectionPaths();
		int targetRow = targetTree.getLeadSelectionRow();
		// A line needs a lead target row and at least one selected source.
		if (targetRow < 0 || sourcePaths == null || sourcePaths.length < 1) {
			return false;
		}

		TreePath targetPath = targetTree.getLeadSelectionPath();
		// Order matters in this comparison; if the same target and the same source paths in the
		// same order are selected, false is returned and cursorLine stays null from the erase
		// above.
		if (targetPath.equals(prevTargetPath) && sourcePaths.length == prevSourcePaths.length) {
			boolean allEqual = true;
			for (int i = 0; i < sourcePaths.length; i++) {
				if (!sourcePaths[i].equals(prevSourcePaths[i])) {
					allEqual = false;
					break;
				}
			}
			if (allEqual) {
				return false;
			}
		}
		prevTargetPath = targetPath;
		prevSourcePaths = sourcePaths;

		cursorLine = new LPTempLinesInfo(this);
		Rectangle r;
		int row;
		r = targetTree.getRowBounds(targetRow);
		// The end point sits 10 pixels left of the target row's left edge.
		cursorLine.xEnd = r.x - 10;
		// Row centre plus one row height plus 2, minus the header; for r.y 40, height 16 and a
		// header of 20: 40 + 8 + 16 + 2 - 20 = 46.
		cursorLine.yEnd = r.y + r.height / 2 + r.height + 2 - headerHeight;
		if(UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
			cursorLine.yEnd = cursorLine.yEnd + 6;
			cursorLine.xEnd = cursorLine.xEnd - 3;
		}
		cursorLine.yStart = new int[sourcePaths.length];
		cursorLine.xStart = new int[sourcePaths.length];
		// One start point per selected source path, in selection order.
		for (int c = 0; c < sourcePaths.length; c++) {
			row = sourceTree.getRowForPath(sourcePaths[c]);
			r = sourceTree.getRowBounds(row);
			cursorLine.yStart[c] = r.y + r.height / 2 + r.height + 2 - headerHeight;
			if(UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
				cursorLine.yStart[c] = cursorLine.yStart[c] + 6;
			}
			// Starts 2 pixels past the right edge of the source row.
			cursorLine.xStart[c] = r.x + r.width + 2;
		}
		// The line is marked for drawing and a repaint is requested, so drawLines paints it after
		// the stored lines.
		cursorLine.mustDraw = true;
		repaint();
		return true;
	}

	public void eraseTentativeLine() {
		cursorLine = null;
	}

	public void drawCorrespondence(Correspondence corr) {
		drawCorrespondence(corr, false, false);
	}

	public void drawCorrespondence(Correspondence corr, boolean highlight) {
		drawCorrespondence(corr, highlight, false);
	}

	public void drawCorrespondence(Correspondence corr, boolean highlight, boolean isDerived) {
		LPVCLinesInfo vcli = new LPVCLinesInfo(this, corr, highlight, isDerived);
		// If a source or target node cannot be located or shown, the line is never added.
		if (!setLinePos(vcli)) {
			return;
		}
		addLine(vcli);
	}

	public void eraseCorrespondences() {
		super.eraseAllLines();
	}

	public void eraseCorrespondece(Correspondence vc) {
		eraseLinesFor(vc.getTargetPath());
	}

	/**
	 * Lines of targetPath and of elements nested under it are removed. The
	 * scan runs under the exclusive list lock.
	 */
	public void eraseLinesFor(String targetPath) {
		Object lockToken = null;
		try {
			// If the wait is interrupted, the stack trace is printed and the scan proceeds with a
			// null token.
			lockToken = listLock.acquireExclusive();
		}
		catch (InterruptedException ie) {
			ie.printStackTrace();
		}
		for (int i = 0; i < drawingList.size(); i++) {
			LPAbstractLineInfo testLI = (LPAbstractLineInfo) drawingList.elementAt(i);
			if (testLI instanceof LPVCLinesInfo) {
				LPVCLinesInfo vcli = (LPVCLinesInfo) testLI;
				// Removes the exact path and its descendants; the "/" suffix keeps "/a/bc" from
				// matching "/a/b".
				if (vcli.targetXPath.equals(targetPath) || vcli.targetXPath.startsWith(targetPath + "/")) {
					drawingList.remove(i);
					// remove shifts later elements down by one, so the index steps back to examine
					// the element now at i.
					i--;
				}
			}
		}
		listLock.release(lockToken);
	}

	public void eraseFKLines() {
		// Removes every foreign-key line, stepping back after each removal so no element is
		// skipped.
		for (int i = 0; i < drawingList.size(); i++) {
			LPAbstractLineInfo testLI = (LPAbstractLineInfo) drawingList.elementAt(i);
			if (testLI instanceof LPForeignKeyLinesInfo) {
				drawingList.remove(i);
				i--;
			}
		}
	}

	public void drawCorrespondence(SuggestedValueCorrespondence suggCorr) {
		// Passes the suggestion's focus state and true as the last two constructor arguments.
		LPSuggLinesInfo ncli = new LPSuggLinesInfo(this, suggCorr, suggCorr.hasFocus(), true);
		if (!setLinePos(ncli)) {
			return;
		}
		addLine(ncli);
	}

	/**
	 * Each element of eqClasses is a Vector of XPath strings. Paths with no node in the chosen
	 * tree are dropped, and a class is drawn only when at least two nodes remain. The class index
	 * plus one is passed as the line's indent factor.
	 */
	public void drawReferences(Vector eqClasses, boolean isTarget) {
		int headerHeight = schemaView.getSourceTree().getTableHeader().getHeight();
		JTreeTable treeTable = isTarget ? schemaView.getTargetTree() : schemaView.getSourceTree();
		String path;
		NestedTreeNode node;
		TreePath treePath;
		int row;
		Rectangle rect;
		for (int e = 0; e < eqClasses.size(); e ++) {
			Vector oneEQClass = (Vector)eqClasses.elementAt(e);
			Vector nodes = new Vector(oneEQClass.size());
			for (int i = 0; i < oneEQClass.size(); i ++) {
				path = (String)oneEQClass.elementAt(i);
				node = ((ClioTreeTable) treeTable).findNodeForXPath(path);
				if (node != null) {
					nodes.add(node);
				}
			}
			if (nodes.size() >= 2) {
				LPReferenceLinesInfo srli = new LPReferenceLinesInfo(this, nodes, e + 1, isTarget);
				boolean ignoreConstraint = false;
				for (int l = 0; l < nodes.size(); l ++) {
					treePath = new TreePath(((NestedTreeNode) nodes.elementAt(l)).getPath());
					row = treeTable.getTree().getRowForPath(treePath) ;
					rect = treeTable.getTree().getRowBounds(row);
					// A row that is not shown yields null bounds, and then the whole class is
					// skipped.
					if (rect == null) {
						ignoreConstraint = true;
						break;
					}
					// Target anchors are on the row's right edge and source anchors on its left
					// edge. Y is the row centre plus one row height minus the header, without the
					// extra 2 used for correspondence lines.
					if (isTarget) {
						srli.xStart[l] = rect.x + rect.width;
						srli.yStart[l] = rect.y + rect.height / 2 + rect.height - headerHeight;
					} else {
						srli.xStart[l] = rect.x;
						srli.yStart[l] = rect.y + rect.height / 2 + rect.height - headerHeight;
					}
					if(UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
						srli.yStart[l] = srli.yStart[l] + 6;
						if (isTarget) {
							srli.xStart[l] = srli.xStart[l] + 3;
						} else {
							srli.xStart[l] = srli.xStart[l] - 3;
						}
					}
				}
				if (!ignoreConstraint) {
					addLine(srli);
				}
			}
		}
	}

	/**
	 * For each foreign-key constraint, the foreign-key fields and the fields of the key it refers
	 * to are resolved to tree nodes. Field i of the foreign key is paired with field i of the key,
	 * so the key must have at least as many fields. Any missing node or hidden row drops that
	 * constraint. numOfFKs counts only the lines actually added, so their indent factors run 1, 2,
	 * 3 without gaps.
	 */
	public void drawForeignKeys(XSDConstraintManager constraintsMgr, boolean isTarget) {
		int headerHeight = schemaView.getSourceTree().getTableHeader().getHeight();
		JTreeTable treeTable = isTarget ? schemaView.getTargetTree() : schemaView.getSourceTree();
		String xPath;
		NestedTreeNode node;
		TreePath treePath;
		int row;
		Rectangle rect;
		XSDForeignKeyInfo fkInfo;
		XSDKeyInfo keyInfo;
		XSDConstraintInfo cInfo;
		Vector fkNodes;
		Vector keyNodes;
		Iterator k;
		Iterator f;
		int numOfFKs = 0;
		boolean ignoreConstraint;

		Iterator c = constraintsMgr.getConstraints().iterator();
		while (c.hasNext()) {
			cInfo = (XSDConstraintInfo) c.next();
			if (constraintsMgr.isForeignKeyInfo(cInfo)) {

				fkInfo = (XSDForeignKeyInfo) cInfo;
				keyInfo = (XSDKeyInfo) constraintsMgr.getReferredKey(fkInfo);

				LPForeignKeyLinesInfo srli = new LPForeignKeyLinesInfo(this, fkInfo, keyInfo, numOfFKs + 1, isTarget);

				fkNodes = new Vector();
				keyNodes = new Vector();
				ignoreConstraint = false;
				f = fkInfo.getFieldsXPath().iterator();
				while (f.hasNext()) {
					xPath = (String) f.next();
					node = ((ClioTreeTable) treeTable).findNodeForXPath(xPath);
					if (node == null) {
						ignoreConstraint = true;
						break;
					}
					fkNodes.add(node);
				}

				// If a foreign-key field was not found, the whole block is skipped and no line is
				// added.
				if (!ignoreConstraint) {
					k = keyInfo.getFieldsXPath().iterator();
					while (k.hasNext()) {
						xPath = (String) k.next();
						node = ((ClioTreeTable) treeTable).findNodeForXPath(xPath);
						if (node == null) {
							ignoreConstraint = true;
							break;
						}
						keyNodes.add(node);
					}
					if (ignoreConstraint) {
						continue;
					}

					for (int i = 0; i < fkNodes.size(); i ++) {
						treePath = new TreePath(((NestedTreeNode) fkNodes.elementAt(i)).getPath());
						row = treeTable.getTree().getRowForPath(treePath) ;
						rect = treeTable.getTree().getRowBounds(row);
						if (rect == null) {
							ignoreConstraint = true;
							break;
						}
						if (isTarget) {
							srli.xStart[i] = rect.x + rect.width;
							srli.yStart[i] = rect.y + rect.height / 2 + rect.height - headerHeight;
						} else {
							srli.xStart[i] = rect.x;
							srli.yStart[i] = rect.y + rect.height / 2 + rect.height - headerHeight;
						}
						if(UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
							srli.yStart[i] = srli.yStart[i] + 6;
							if (isTarget) {
								srli.xStart[i] = srli.xStart[i] + 3;
							} else {
								srli.xStart[i] = srli.xStart[i] - 3;
							}
						}
						// The key row at the same index gives this pair's end point, using the
						// same edge and offset rules as the start point.
						treePath = new TreePath(((NestedTreeNode) keyNodes.elementAt(i)).getPath());
						row = treeTable.getTree().getRowForPath(treePath) ;
						rect = treeTable.getTree().getRowBounds(row);
						if (rect == null) {
							ignoreConstraint = true;
							break;
						}
						if (isTarget) {
							srli.xEnd[i] = rect.x + rect.width;
							srli.yEnd[i] = rect.y + rect.height / 2 + rect.height - headerHeight;
						} else {
							srli.xEnd[i] = rect.x;
							srli.yEnd[i] = rect.y + rect.height / 2 + rect.height - headerHeight;
						}
						if(UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
							srli.yEnd[i] = srli.yEnd[i] + 6;
							if (isTarget) {
								srli.xEnd[i] = srli.xEnd[i] + 3;
							} else {
								srli.xEnd[i] = srli.xEnd[i] - 3;
							}
						}
					}
					if (ignoreConstraint) {
						continue;
					}
					addLine(srli);
					// Incremented only after a successful add.
					numOfFKs ++;
				}

			}
		}
	}

	/**
	 * Set point positions for the input line, from information inside the tree corresponding
	 * to the line.
	 * If the source or target paths cannot be found in the tree, it returns false.
	 *
	 * @param  vcli       line whose points need to be adjusted
	 * @return            if the adjustement has been done or not
	 */
	protected boolean setLinePos(LPVCLinesInfo vcli) {
		NestedTreeNode sourceNode = null;
		NestedTreeNode targetNode = null;
		int numOfSources = 0;
		int headerHeight = schemaView.getSourceTree().getTableHeader().getHeight();

		// Returns false when the target XPath has no node, or when its row is not shown.
		targetNode = schemaView.getTargetTree().findNodeForXPath(vcli.targetXPath);
		if (targetNode == null) {
			return false;
		}

		numOfSources = vcli.sourceXPaths.size();
		TreePath targetPath = new TreePath(targetNode.getPath());
		JTree rightTree = schemaView.getSplitPane().getRightTreeTable().getTree();
		int row;
		row = rightTree.getRowForPath(targetPath);
		if (row < 0) {
			return false;
		}
		Rectangle r;
		r = rightTree.getRowBounds(row);
		vcli.xEnd = r.x - 10;
		vcli.yEnd = r.y + r.height / 2 + r.height + 2 - headerHeight;
		// Windows offsets here are 5 and 3, one pixel less in y than the cursor line's 6.
		if(UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
			vcli.yEnd = vcli.yEnd + 5;
			vcli.xEnd = vcli.xEnd - 3;
		}
		JTree leftTree = schemaView.getSplitPane().getLeftTreeTable().getTree();
		
		TreePath[] sourcePaths = new TreePath[numOfSources];
		vcli.yStart = new int[numOfSources];
		vcli.xStart = new int[numOfSources];
		// Fills start points in the iteration order of sourceXPaths. Any missing source node
		// returns false with the arrays partly filled, and drawCorrespondence then discards the
		// line.
		Iterator s = vcli.sourceXPaths.iterator();
		int i = 0;
		while (s.hasNext()) {
			String sourceXPath = (String) s.next();
			sourceNode = schemaView.getSourceTree().findNodeForXPath(sourceXPath);
			if (sourceNode == null) {
				return false;
			}
			sourcePaths[i] = new TreePath(sourceNode.getPath());
			row = leftTree.getRowForPath(sourcePaths[i]);
			// For a hidden row, each prefix of the path is expanded from the root downward, and
			// the row is then looked up again.
			if (row < 0) {
				// Make sure the node is expanded already.
				TreePath tp = null;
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
			vcli.yStart[i] = r.y + r.height / 2 + r.height + 2 - headerHeight;
			if(UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
				vcli.yStart[i] = vcli.yStart[i] + 5;
			}
			// The start x depends on leftLineOffSet, which setLeftLineOffSet can change for lines
			// positioned later.
			vcli.xStart[i] = r.x + r.width + leftLineOffSet;
			i++;
		}
		return true;
	}

	/**
	 * This function finds the node within the tree corresponding to the particular path.
	 * If not found, null is returned. The search starts at the root of the tree model
	 * and is done by searchNode(node, path).
	 *
	 * @param tree      tree where the search must take place
	 * @param path      path to be found
	 * @return          corresponding node, or null if not found
	 */
	protected NestedTreeNode searchNode(JTree tree, String path) {
		TreeModel model = tree.getModel();
		NestedTreeNode root = (NestedTreeNode) model.getRoot();
		return searchNode(root, path);
	}

	/**
	 * This function recursively search for the node in the node-tree corresponding to
	 * the input xPath string.
	 *
	 * @param node   node to search in
	 * @param path   path to search
	 * @return       node found. null if not found
	 */
	protected NestedTreeNode searchNode(NestedTreeNode node, String path) {
		NestedTreeNode retVal;
		NestedTreeNode child;
		// Pre-order search: a node is tested before its children, and children in index order, so
		// the first match in that order wins.
		if (node.getXPath().equals(path)) {
			return node;
		}
		for (int c = 0; c < node.getChildCount(); c++) {
			child = (NestedTreeNode) node.getChildAt(c);
			retVal = searchNode(child, path);
			if (retVal != null) {
				return retVal;
			}
		}
		return null;
	}

	public void setLeftLineOffSet(int offSet) {
		leftLineOffSet = offSet;
	}
}
