/*
 * Turns the current schema-tree selections into a new value correspondence in the mapping state,
 * and can then suggest more correspondences between neighbouring leaves. The source is either the
 * selected source paths or a constant the user types. actionPerformed checks the selections on the
 * event thread, collects source XPaths and nodes, and queues a CorrespondenceAdder with
 * SwingUtilities.invokeLater. Its run adds the correspondence, marks the state dirty, updates the
 * current query's cover and draws the line. With automatic matching on, findOtherMatches starts a
 * background thread that pairs sibling leaves of the target with sibling leaves of the sources
 * using the viewer's attribute matcher, under the model's exclusive lock.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;
import com.ibm.clio.ClioOptions;
import com.ibm.clio.discover.AttributeMatcher;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.QuerySkeleton;
import com.ibm.clio.nrengine.ValueCorrespondence;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public class CorrespondenceMaker implements ActionListener {
	ClioOptions options;
	ClioModel   clioModel;

	private final boolean debug = false;

	/**
	 * Progress dialog created anew by each findOtherMatches call; the matching thread shows it
	 * only when more than ten candidate source paths remain, and finish hides it.
	 */
	JWorkingDialog wDialog;

	/**
	 * Shows a modal error box over the source tree's root pane; every caller returns right after
	 * it, so nothing is added.
	 */
	private void error(String mesg) {
		JOptionPane.showMessageDialog(currentSource().getRootPane(), mesg,
				"CM: Cannot create mapping", JOptionPane.ERROR_MESSAGE);
	}

	private JTreeTable currentSource() {
		return clioModel.getSchemaViewer().getSourceTree();
	}

	private JTreeTable currentTarget() {
		return clioModel.getSchemaViewer().getTargetTree();
	}

	public CorrespondenceMaker(ClioModel model) {
		clioModel = model;
		options = model.getOptions();
	}

	/**
	 * In constant mode the source tree's selection is not required, and the target row comes from
	 * the schema viewer instead of the tree's lead selection.
	 */
	public void actionPerformed(ActionEvent e) {
	
		// Check if a constant value is to be mapped instead of source paths
		boolean mapConstantValue = e.getActionCommand().equals("Define Value...");

		JTree sourceTree = currentSource().getTree();
		JTree targetTree = currentTarget().getTree();
		
		int selectedSourceRows[] = sourceTree.getSelectionRows();
		// getSelectionRows gives null when no source row is selected.
		if (selectedSourceRows == null && !mapConstantValue) {
			error("Please select attributes or collections from the source shema.");
			return;
		}
		TreePath[] selectedSourcePaths = sourceTree.getSelectionPaths();
		// Only the lead row of the target selection is used; other selected target rows are
		// ignored. A constant goes to the viewer's selected row, the one a popup acts on.
		int targetLead = mapConstantValue ? clioModel.getSchemaViewer().getSelectedRow()
				: targetTree.getLeadSelectionRow();
		// A negative row means no target row is selected.
		if (targetLead < 0) {
			error("Please select an attribute from the target schema.");
			return;
		}

		TreePath targetPathToSelection = targetTree.getPathForRow(targetLead);
		NestedTreeNode targetNode = (NestedTreeNode) targetPathToSelection.getLastPathComponent();
		
		if (!targetNode.allowsMixedContents()) {
			error("The target selection must allow a value.");
			return;
		}


		// Read the source selection again and make sure it is not empty
		if (!mapConstantValue) {
			selectedSourcePaths = sourceTree.getSelectionPaths();
			if (selectedSourcePaths == null) {
				error("Please select attributes from the source shema.");
				return;
			}
		}
		// sourcePaths and sourceNodes run in parallel for tree selections. For a constant,
		// sourcePaths holds one quoted literal and sourceNodes stays empty, so automatic matching
		// later finds no source siblings and stops at once.
		Vector sourceNodes = new Vector(3);
		Vector sourcePaths = new Vector(3);
		// Set when any selected source node is not a leaf, and always for a constant value.
		boolean isHighOrderCorrespondence = false;

		if (!mapConstantValue) {
 			for (int p = 0; p < selectedSourcePaths.length; p++) {
				TreePath pathToSelection = selectedSourcePaths[p];
				NestedTreeNode sourceNode = (NestedTreeNode) pathToSelection.getLastPathComponent();
				// A reference or a collection is selected.
				if (!sourceNode.isLeaf()) {
					isHighOrderCorrespondence = true;
				}
				sourcePaths.add(sourceNode.getXPath());
				sourceNodes.add(sourceNode);
			}
		}
		else {
			isHighOrderCorrespondence = true;
			String value = JOptionPane.showInputDialog(clioModel.getSchemaViewer(), 
					"Please enter constant value:");
			// User pressed cancel or no value could be entered
			if (value == null || value.length() == 0) {
				return;
			}
			// The typed value is wrapped in double quotes, so typing 42 stores the four-character
			// string "42", quotes included, as the only source path.
			sourcePaths.add(new StringBuffer("\"").append(value).append("\"").toString());
		}

	
		CorrespondenceAdder ca = new CorrespondenceAdder(sourcePaths, targetNode.getXPath(), 
				sourceNodes, targetNode);
		// The change to the mapping state happens on a later event-thread turn, after this
		// listener has returned.
		SwingUtilities.invokeLater(ca);
		
	}

	protected void displayEngineMessages() {
		Dlg_DisplayEngineMessages engMsgDlg = new Dlg_DisplayEngineMessages(clioModel);
		engMsgDlg.setVisible(true);
	}

	/**
	 * Carries the checked selection to the event-thread step that changes the mapping state; the
	 * source and target nodes are kept only for automatic matching.
	 */
	class CorrespondenceAdder implements Runnable {
		Vector sourcePaths;
		String targetPath;
		Vector sourceNodes;
		NestedTreeNode targetNode;

		public CorrespondenceAdder(Vector sourcePaths, String targetPath, Vector sourceNodes, NestedTreeNode targetNode){

			this.sourcePaths = sourcePaths;
			this.targetPath = targetPath;
			this.sourceNodes = sourceNodes;
			this.targetNode = targetNode;

		}

		public void run(){

			clioModel.getSchemaViewer().eraseTentativeLine();
			
			// The engine's return value is ignored here; pending engine events are marked handled
			// before the add, so a failure report from displayEngineMessages follows this attempt.
			clioModel.getEngine();
			Engine.getEventManager().markAllHandled();

			// try to add value correspondence
			ValueCorrespondence vc = null;
			try {
				// A null result means the engine did not accept the correspondence; the engine
				// messages are shown instead and nothing is drawn.
				vc = clioModel.getMappingState().addValueCorrespondence(sourcePaths, targetPath, null);
				// Something went wrong. Engine should describe error messages
				if (vc == null) {
					displayEngineMessages();
					return;
				}
				// Now mapping state is dirty
			        clioModel.getMappingState().setDirtyFlag(true);
				// The cover is recomputed only for the query currently selected.
				int selectedQuery = clioModel.getMappingState().getCurrentQueryGlobalIndex();
				clioModel.getMappingState().updateCover(selectedQuery);
			}
			catch (RuntimeException re) {
				error(re.getMessage());
				return;
			}


			// erase and repaint
			clioModel.getSchemaViewer().eraseTentativeLine();
			clioModel.getSchemaViewer().drawCorrespondence(vc);

			// With automatic matching the repaint is queued by the matching thread's finish step
			// instead of here.
			if (options.getAutomaticMatching()) {

				findOtherMatches(vc, sourceNodes, targetNode);

			}

			else {

				clioModel.getSchemaViewer().repaint();

			}

		}

	}

	/**
	 * Runs the sibling matching on a new thread, so the caller returns at once; every early exit
	 * of that thread goes through finish.
	 */
	private void findOtherMatches(ValueCorrespondence newVC, Vector sourceNodes, NestedTreeNode targetNode) {

		wDialog = new JWorkingDialog((Frame) clioModel.getFrame());
		wDialog.setLabel("Finding other matches...");
	
		Thread findOthersThread = new Thread() {

			public void run() {

				AttributeMatcher matcher = clioModel.getSchemaViewer().getMatcher();

				// Find all other targetPaths
				Vector targetSibblings = getSibblingLeafs(targetNode);
				// With no other leaf under the target's parent there is nothing to pair.
				if (targetSibblings.size() == 0) {
					finish();
					return;
				}

				Vector targetPaths = new Vector(targetSibblings.size());
				for (int i = 0; i < targetSibblings.size(); i++) {
					targetPaths.add(((NestedTreeNode)targetSibblings.elementAt(i)).getXPath());
				}


				// For each sourceNode, there may be 0 or more sibblings to consider
				int numSrcPaths = sourceNodes.size();
				Vector sourcePaths = new Vector();
				// Siblings are merged across all source nodes without duplicates. For example,
				// selecting a/b and a/c under a parent with leaves b, c and d gives a/c, a/d, then
				// a/b.
				for (int i = 0; i < numSrcPaths; i++ ) {
					NestedTreeNode sourceNode = (NestedTreeNode) sourceNodes.elementAt(i);
					Vector sourceSibbs = getSibblingLeafs(sourceNode);
					for (int j=0;j<sourceSibbs.size();j++) {
						NestedTreeNode sibbNode = (NestedTreeNode) sourceSibbs.elementAt(j);
						if (!sourcePaths.contains(sibbNode.getXPath())) {
							sourcePaths.add(sibbNode.getXPath());
						}
					}
				}
				if (sourcePaths.size() == 0) {
					finish();
					return;
				}
				
				
				// If we are here there is at least one sibling node for both the source and the target.
				// We need to see which are already in another correspondence and remove them from below.

						
				QuerySkeleton qs = clioModel.getEngine().getQuerySkeleton(
										clioModel.getMappingState().getCurrentQueryGlobalIndex());
				// Every target path and source path already used by a correspondence of the
				// current query is dropped, so suggestions pair only unused attributes.
				Vector currVCs = (Vector) qs.getValueCorrespondences();

				for (int i = 0; i < currVCs.size(); i++) {
					ValueCorrespondence currVC = (ValueCorrespondence) currVCs.elementAt(i);
					targetPaths.removeElement(currVC.getTargetPath());
					for (int j=0; j < currVC.getSourcePaths().size(); j++)  {
						sourcePaths.removeElement(currVC.getSourcePaths().elementAt(j));
					}
				}

				// Matching needs at least one unused path on each side.
				if (sourcePaths.size() == 0 || targetPaths.size() == 0) {
					finish();
					return;
				}

				matcher.initialize();
				// Acquire the lock.
				Object	lockToken = null;
				try {
									// The exclusive lock covers the whole matching loop and is
									// released in finally, also after an interruption.
									lockToken = clioModel.getLock().acquireExclusive();

        			        	        // Small runs finish without showing the working dialog;
        			        	        // only more than ten candidate source paths bring it up.
        			        	        if (sourcePaths.size() > 10) {
                			        	        wDialog.spinWheels();
                        				        wDialog.setVisible(true);
		                                	}

									
					for (int i = 0; i < targetPaths.size(); i++) {
						String targetPath = (String) targetPaths.elementAt(i);
						AssociativeArray similarPaths;

						// Naive Bayes similarity is preferred; initSimilarity is tried once to
						// build it, and similarity by name is used when it is still not available.
						if (matcher.isBayesInitialized(targetPath)) {
							similarPaths = matcher.getSimilarNaiveBayes(targetPath, 2);
						}
						else {
							matcher.initSimilarity(0, targetPath, 2);
							if (matcher.isBayesInitialized(targetPath)) {
								similarPaths = matcher.getSimilarNaiveBayes(targetPath, 2);
							}
							else {
								similarPaths = matcher.getSimilarByName(targetPath, 2);
							}
						}

						// Now, similarPaths is sorted, and need to pick the first node which is sibbing
						for (int j = 0; j < similarPaths.size(); j++) {
							// Candidates are scanned from highest confidence. The first one that
							// is still unused and strictly above the acceptance rate is taken, and
							// the scan stops at the first confidence below the rate. With rate 0.5
							// and confidences 0.9 (already used) and 0.7 (unused), 0.7 is taken. A
							// confidence equal to the rate is neither taken nor stops the scan.
							float confidence = ((Float) similarPaths.elementAt(j)).floatValue();
							if (sourcePaths.contains(similarPaths.keyAt(j)) &&
									confidence > clioModel.getOptions().getAcceptanceRate()) {
 								ValueCorrespondence currVC = 	clioModel.getMappingState()
												.createValueCorrespondence((String)similarPaths.keyAt(j), targetPath, null);
								// The correspondence goes to the viewer as a suggestion with its
								// confidence, not through addValueCorrespondence.
								clioModel.getSchemaViewer().addSuggestedCorrespondence(currVC,confidence);
								// Removing the chosen source keeps it from being suggested for a
								// later target path.
								sourcePaths.removeElement(similarPaths.keyAt(j));
								break;
							}
							else if (confidence < clioModel.getOptions().getAcceptanceRate()) 
								break;
						}

					}
				}
				catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				finally {
					clioModel.getLock().release(lockToken);
				}

				finish();

			}

			// Hides the dialog from the matching thread, then queues the repaint of the viewer and
			// the main frame on the event thread.
			void finish() {
				wDialog.stopWheels();
				wDialog.setVisible(false);
				SwingUtilities.invokeLater(new Runnable() { 
					public void run() {
						clioModel.getSchemaViewer().repaint();
						((ClioGUI)clioModel.getFrame()).repaint();
					}
				} );
			}
		}; 
 

		findOthersThread.start();

	}


	/**
	 * Returns the leaf children of the node's parent except the node itself, compared by identity.
	 * A root node, or a parent whose other children are all non-leaves, gives an empty vector.
	 */
	final Vector getSibblingLeafs(NestedTreeNode targetNode) {

		Vector sibblings = new Vector(5);


		NestedTreeNode parentNode = (NestedTreeNode) targetNode.getParent();

		// returns empty vector in no sibs
		if (parentNode == null)
			return sibblings;

		int s = parentNode.getChildCount();

		NestedTreeNode sibbNode;

		for (int i = 0; i < s; i++) {
			sibbNode = (NestedTreeNode) parentNode.getChildAt(i);
			if (sibbNode != targetNode && sibbNode.isLeaf())
				sibblings.add(sibbNode);
		}

		return sibblings;

	}



}
