package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;
import com.ibm.clio.ClioOptions;
import com.ibm.clio.discover.AttributeMatcher;
import com.ibm.clio.discover.Signature;
import com.ibm.clio.discover.VoteClassifier;
import com.ibm.clio.nrengine.Correspondence;
import com.ibm.clio.nrengine.ValueCorrespondence;
import com.ibm.clio.nrengine.filters.XPathEngineOld;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.OSet;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Handles the match commands: finding, showing, accepting and ignoring
 * suggested correspondences.
 */

public class IntelligentMatchListener implements ActionListener {

	/** 
	 * Our CLIO model
	 */
	ClioModel clioModel;

	/**
	 * Sides are coded 1 for source and 2 for target throughout this class.
	 */
	final static boolean debug = false;

	ClioOptions options;

	Vector sourceLeavesPaths;
	Vector targetLeavesPaths;
	JWorkingDialog wDialog;

	Vector tempVCList;

	/** 
	 * Constructor.
	 */
	public IntelligentMatchListener(ClioModel clioModel) {

		this.clioModel = clioModel;

	}
	/**
	 * Shows an error message and repaints the schema viewer.
	 * @param mesg java.lang.String
	 */
	private void error(String mesg) {
		JOptionPane.showMessageDialog(
			clioModel.getSchemaViewer(),
			mesg,
			"Match Management",
			JOptionPane.ERROR_MESSAGE);
		clioModel.getSchemaViewer().repaint();
	}

	/**
	 * Returns either the source tree (1) or the target tree (2), based on the
	 * given parameter.
	 */
	private JTreeTable currentTree(int side) {
		if (side == 2)
			return clioModel.getSchemaViewer().getTargetTree();
		else
			return clioModel.getSchemaViewer().getSourceTree();
	}
	/** 
	 * Shortcut for our cleaned-up schema information
	 */
	private AttributeMatcher getMatcher() {
		return clioModel.getSchemaViewer().getMatcher();
	}
	/**
	 * Dispatches the match command.
	 * @param e java.awt.event.ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {

		options = clioModel.getOptions();

		//Which side is active?
		int side = 2; //default: target
		// Only popup items carry a side. Other event sources act on the target tree.
		if (e.getSource() instanceof ClioPopupMenuItem)
			side = ((ClioPopupMenuItem) e.getSource()).getSide();
		// The matcher is re-initialized before every command, including ones that do not use it.
		getMatcher().initialize();

		//Initialize stuff
		NestedTreeNode selectedNode = null;
		String command = e.getActionCommand();
		String selectedPath;
		clioModel.getMappingState();

		// Dispatch goes by the exact command text, case included. Renaming a menu entry without
		// changing the string here makes the command fall through to "not implemented".
		if (e.getActionCommand().equals("Show Sample Values")) {

			selectedNode = getSelectedNode(side); //get the current node
			if (selectedNode == null) {
				error("Please select a source or target node.");
				return;
			}
			selectedPath = selectedNode.getXPath(); //remember which one we clicked on

			//Get the signature
			if (clioModel.getMappingState().getSignature(selectedPath)
				== null) {
				error("Please generate signatures first (in Database menu)");
				return;
			}
			Signature targetSig =
				clioModel.getMappingState().getSignature(
					selectedPath);

			Dlg_DataSamples sampleDlg =
				new Dlg_DataSamples(
					clioModel.getSchemaViewer().getFrame(),
					true,
					targetSig.getDataSamples(),
					XPathEngineOld.getSuffix(selectedPath));
			//Show the sample values
			sampleDlg.setVisible(true);
			return;
		}
		if (e
			.getActionCommand()
			.equals("Find Similar by sample values (features)")) {

			selectedNode = getSelectedNode(side); //get the current node
			if (selectedNode == null) {
				error("Please select a source or target node.");
				return;
			}
			selectedPath = selectedNode.getXPath(); //remember which one we clicked on
			AssociativeArray similarPaths; //store the results here
			if (clioModel.getMappingState().getSignature(selectedPath)
				== null) {
				error("Please generate signatures first (in Database menu)");
				return;
			}
			Signature targetSig =
				clioModel.getMappingState().getSignature(
					selectedPath);
			if (targetSig == null) {
				error("Error: Attribute has no signature!");
				return;
			}

			//If we have a leaf, we can use Naive Bayes
			if (selectedNode.isLeaf()) {

				//If the values are few and innacurate, sample some more!
				Dlg_AttributeSamples sampleFrame = null;
				// With fewer than 10 values, a modal dialog offers more sampling. The command
				// stops if that dialog is cancelled or the signature still has no values.
				if (targetSig.numberOfValues() < 10) {
					//Sample more
					if (sampleFrame == null) {
						sampleFrame =
							new Dlg_AttributeSamples(
								clioModel.getSchemaViewer().getFrame(),
								true,
								targetSig);
					}
					boolean ok = sampleFrame.showDialog();
					if (!ok || targetSig.numberOfValues() == 0)
						return;
				}
				// The matcher's result is cloned because addTempCorrespondences removes entries
				// from the array it is given.
				similarPaths =
					(AssociativeArray) getMatcher()
						.getSimilarNaiveBayes(
							selectedPath,
							side)
						.clone();

				//otherwise we need to do Voting
			} else {
				similarPaths =
					(AssociativeArray) getMatcher()
						.getSimilarInnerNodes(
							selectedPath,
							0, //voting
							side)
						.clone();
			}
			addTempCorrespondences(selectedPath, similarPaths, side);

			return;

		}
		if (e.getActionCommand().equals("Find similar by sample values (n-grams)")) {
	
			selectedNode = getSelectedNode(side); //get the current node
			if (selectedNode == null) {
				error("Please select a source or target node.");
				return;
			}
			selectedPath = selectedNode.getXPath(); //remember which one we clicked on
			AssociativeArray similarPaths; //store the results here
			if (clioModel.getMappingState().getSignature(selectedPath)
				== null) {
				error("Please generate signatures first (in Database menu)");
				return;
			}
			Signature targetSig =
				clioModel.getMappingState().getSignature(
					selectedPath);
			if (targetSig == null) {
				error("Error: Attribute has no signature!");
				return;
			}
			// The number of grams must reach max minus min rank; with max 5 and min 2, at least 3
			// grams are needed. The check runs for inner nodes as well as leaves.
			if (targetSig.numberOfGrams()
				< clioModel.getOptions().getMaxGramRank()
					- clioModel.getOptions().getMinGramRank()) {
				error(
					"Warning: Clio could extract less than "+
					(clioModel.getOptions().getMaxGramRank()
						- clioModel.getOptions().getMinGramRank())
						+ " n-grams! Too few to make accurate suggestions.");
				return;
			}

			//If we have a leaf, we can use n-grams
			if (selectedNode.isLeaf()) {

				//If the values are few and innacurate, sample some more!
				Dlg_AttributeSamples sampleFrame = null;
				if (targetSig.numberOfValues() < 10) {
					//Sample more
					if (sampleFrame == null) {
						sampleFrame =
							new Dlg_AttributeSamples(
								clioModel.getSchemaViewer().getFrame(),
								true,
								targetSig);
					}
					boolean ok = sampleFrame.showDialog();
					if (!ok || targetSig.numberOfValues() == 0)
						return;
				}
				similarPaths =
					(AssociativeArray) getMatcher()
						.getSimilarNGram(
							selectedPath,
							side)
						.clone();

				//otherwise we need to do Voting
			} else {
				similarPaths =
					(AssociativeArray) getMatcher()
						.getSimilarInnerNodes(
							selectedPath,
							0, //voting
							side)
						.clone();
			}
			addTempCorrespondences(selectedPath, similarPaths, side);

			return;

		}
		if (e.getActionCommand().equals("Find Similar by name")) {

			selectedNode = getSelectedNode(side); //get the current node
			if (selectedNode == null) {
				error("Please select a source or target node.");
				return;
			}
			selectedPath = selectedNode.getXPath(); //remember which one we clicked on
			AssociativeArray similarPaths; //store the results here

			//We have an inner node
			if (!selectedNode.isLeaf()) {

				AssociativeArray tempPaths =
					getMatcher()
						.getSimilarInnerNodes(
							selectedPath,
							2, //name distance
							side);
				if (tempPaths == null) {
					error(
						"Matching error: could not find similar inner elements for "
							+ selectedPath);
					return;
				}
				// The clone keeps the later trimming from altering the matcher's own result.
				similarPaths = (AssociativeArray) tempPaths.clone();
				

				//We have a leaf
			} else {
				AssociativeArray tempPaths =
					getMatcher().getSimilarByName(
						selectedPath,
						side);
				if (tempPaths == null) {
					error(
						"Matching error: could not find similar leaf elements for "
							+ selectedPath);
					return;
				}
				similarPaths = (AssociativeArray) tempPaths.clone();
			}
			addTempCorrespondences(selectedPath, similarPaths, side);
			return;
		}
		if (e
			.getActionCommand()
			.equals("Find Similar by numerical samples")) {

			selectedNode = getSelectedNode(side); //get the current node
			if (selectedNode == null) {
				error("Please select a source or target node.");
				return;
			}
			if (!selectedNode.isLeaf()) {
				error("Please select a *leaf* node from the target schema.");
				return;
			}
			selectedPath = selectedNode.getXPath(); //remember which one we clicked on
			AssociativeArray similarPaths; //store the results here

			Signature selectedSig =
				clioModel.getMappingState().getSignature(selectedPath);
			if (selectedSig == null) {
				error("Please generate signatures first (in Database menu)");
				return;
			}
			if (!selectedSig.isNumericSignature()) {
				error("Please select a numerical leaf element.");
				return;
			}
			Dlg_AttributeSamples sampleFrame = null;
			// Numeric matching needs at least 100 values; no extra sampling is offered here.
			if (selectedSig.numberOfValues() < VoteClassifier.MIN_INPUT_VALUES) {
				error("Warning: Attribute has less than 100 values! Too few to make accurate suggestions.");
				return;
			}
			similarPaths =
				(AssociativeArray) getMatcher()
					.getSimilarVote(
						selectedPath,
						side)
					.clone();
			addTempCorrespondences(selectedPath, similarPaths, side);
			return;
		}
		if (e.getActionCommand().equals("Match all automatically")) {

			// Only target leaves visible in the tree are matched, by name, against the source
			// side.
			targetLeavesPaths = getLeavesPaths(2); //target
			sourceLeavesPaths = getLeavesPaths(1); //source
			String tempSelectedTargetPath;
			AssociativeArray tempSimilarPaths;
			Vector tempVCs = new Vector();
			for (int i = 0; i < targetLeavesPaths.size(); i++) {
				tempSelectedTargetPath =
					(String) targetLeavesPaths.elementAt(i);
				tempSimilarPaths =
					getMatcher().getSimilarByName(
						tempSelectedTargetPath,
						2);
				if (tempSimilarPaths == null)
					continue;
				//accept the first match that reaches the automatic acceptance rate
				for (int j = 0; j < tempSimilarPaths.size(); j++) {
					float rate = options.getAutomaticAcceptanceRate();
					// Scores are stored as Float values parallel to the path keys. The first score
					// at or above the automatic acceptance rate wins.
					if (((Float) tempSimilarPaths.elementAt(j))
						.floatValue()
						>= rate) {
						ValueCorrespondence vc =
							clioModel
								.getMappingState()
								.createValueCorrespondence(
								(String) tempSimilarPaths.keyAt(j),
								tempSelectedTargetPath,
								null);
						tempVCs.add(vc);
						break;
					}
				}
			}
			// All correspondences are collected first, then added. The cover is updated once for
			// the batch, and only then is anything drawn.
			for (int i = 0; i < tempVCs.size(); i++) {
				ValueCorrespondence vc =
					(ValueCorrespondence) tempVCs.elementAt(i);
				clioModel.getMappingState().add(vc);
			}
			int selectedQuery = clioModel.getMappingState().getCurrentQueryGlobalIndex();
			clioModel.getMappingState().updateCover(selectedQuery);
			
			for (int i = 0; i < tempVCs.size(); i++) {
				ValueCorrespondence vc =
					(ValueCorrespondence) tempVCs.elementAt(i);
				clioModel.getSchemaViewer().drawCorrespondence(vc);
			}

					clioModel.getSchemaViewer().repaint();
			return;
		}
		// from here on we deal with suggested correspondences
		if (command.endsWith(" Match")) {
			selectedNode = getSelectedNode(side);
			if (selectedNode == null) {
				error("Please select a target attribute.");
				return;
			}
			selectedPath =
				selectedNode.getXPath(); //remember which one we clicked on

			// Handles single-attribute "Accept Match" and "Ignore Match". Only the first pending
			// suggestion, status 0, in list order is acted on.
			tempVCList =
				clioModel.getSchemaViewer().getSuggestedCorrespondences(
					selectedPath);
			if (tempVCList == null || tempVCList.size() == 0) {
				error(
					"No match computed for attribute "+ selectedNode.toGUI() + ".");
				return;
			}

			//traverse the vcList to find the first one that is pending
			SuggestedValueCorrespondence vc = null;
			for (int j = 0; j < tempVCList.size(); j++) {
				vc =
					(SuggestedValueCorrespondence) tempVCList.elementAt(j);
				if (vc.getStatus()
					== 0) { //pending
					break;
				}
				vc = null;
			}
			if (vc == null) {
				error("No further matches available for attribute "+selectedNode.toGUI() + ".");
				return;
			}
			// Accepting removes the suggestion and erases its lines before adding the plain
			// correspondence. The cover is updated before it is drawn, so no suggested line stays
			// next to the accepted one.
			if (command.startsWith("Accept")) {
				clioModel.getSchemaViewer().removeSuggestedCorrespondence(
					vc);
				clioModel.getSchemaViewer().eraseLinesFor(
					vc.getTargetPath());
				vc.accept();

				//add to MappingState too and draw as regular correspondence
				clioModel.getMappingState().add(
					vc.getValueCorrespondence());
				int selectedQuery =
					clioModel.getMappingState().getCurrentQueryGlobalIndex();
				clioModel.getMappingState().updateCover(selectedQuery);
				clioModel.getSchemaViewer().drawCorrespondence(
					vc.getValueCorrespondence());
			} else if (command.startsWith("Ignore")) {
				vc.reject();
				clioModel.getSchemaViewer().eraseLinesFor(
					vc.getTargetPath());
			} else {
				System.out.println(
					command + " not implemented.");
			}
			clioModel.getSchemaViewer().repaint();
			return;
		}
		if (command.endsWith(" Matches")
			|| command.equals("Show Existing Suggestions")) {

			selectedNode = getSelectedNode(side);
			if (selectedNode == null)
				return;

			// Collection commands work on every leaf under the parent of the selected path, not
			// only on the selected node.
			selectedPath = getSelectedNode(side).getXPath();
			//collect the suggestions for all leaves of the enclosing collection
			tempVCList = new OSet();
			Vector leaves = new Vector();
			clioModel.getSchemaViewer().getTargetTree().collectLeafPaths(
				(NestedTreeNode) selectedNode.getParent(),
				leaves);

			for (int i = 0; i < leaves.size(); i++) {
				String currLeaf = (String) leaves.elementAt(i);
				Vector suggestedVCs =
					clioModel
						.getSchemaViewer()
						.getSuggestedCorrespondences(
						currLeaf);
				if (suggestedVCs != null)
					tempVCList.addAll(suggestedVCs);

			}

			if (tempVCList == null || tempVCList.size() == 0) {
				error("No matches available for this collection.");
				return;
			}
			// Only pending suggestions are drawn. If none are pending, the user is sent to the
			// Find commands.
			if (command.startsWith("Show")) {
				SuggestedValueCorrespondence vc;
				int drawn = 0;
				for (int j = 0; j < tempVCList.size(); j++) {
					vc =
						(SuggestedValueCorrespondence) tempVCList
							.elementAt(
							j);
					if (vc.getStatus() == 0) { //pending
						drawn++;
						clioModel.getSchemaViewer().drawCorrespondence(
							vc);
					}
				}
				if (drawn == 0) {
					error(
						"No matches available.  Use one of the \"Find\" commands first.");
					return;
				}
				clioModel.getSchemaViewer().repaint();
				return;
			}
			if (command.startsWith("Accept")) {
				// when accepting corrs for a coll. need some feedback as it may take a while
				//hence the wait dialog
				wDialog =
					new JWorkingDialog((Frame) clioModel.getFrame());
				wDialog.setLabel("Adding Correspondences...");
				final Vector acceptList = tempVCList;
				final JWorkingDialog acceptDialog = wDialog;
				//create a thread here and show the dialog from it
				final Thread acceptingVCsThread = new Thread() {
					public void run() {
						acceptDialog.spinWheels();
						acceptDialog.setVisible(true);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
						clioModel.getSchemaViewer().eraseAllLines();
						SuggestedValueCorrespondence vc;
						for (int i = 0; i < acceptList.size(); i++) {
							vc =
								(SuggestedValueCorrespondence) acceptList.elementAt(
									i);
							if (vc.getStatus()
								== 0) { //pending
								clioModel
									.getSchemaViewer()
									.removeSuggestedCorrespondence(
									vc);
								clioModel.getSchemaViewer().eraseLinesFor(
									vc.getTargetPath());
								vc.accept();
								clioModel.getMappingState().add(
									vc.getValueCorrespondence());
							}
						}

						int selectedQuery =
							clioModel.getMappingState().getCurrentQueryGlobalIndex();
						clioModel.getMappingState().updateCover(selectedQuery);
					

						acceptDialog.stopWheels();
						acceptDialog.setVisible(false);
						// The viewer draws the new mapping's lines while it repaints, which takes
						// the tree lock, so it repaints on the event thread.
								clioModel.getSchemaViewer().repaint();
							}
						});
					} // end "run" method
				}; //end anonymous class
				acceptingVCsThread.start();
				return;
			}

			if (command.startsWith("Ignore")) {
				SuggestedValueCorrespondence vc;
				// Every collected suggestion is rejected here, whatever its current status.
				for (int i = 0; i < tempVCList.size(); i++) {
					vc =
						(SuggestedValueCorrespondence) tempVCList.elementAt(
							i);
					clioModel.getSchemaViewer().eraseLinesFor(
						vc.getTargetPath());
					vc.reject();

				}
				clioModel.getSchemaViewer().repaint();
				return;
			} else {
				System.out.println(
					command + " not implemented.");
			}

		}
		
	

		System.out.println(command + " not implemented.");

	}
	/**
	 * Returns the paths of all leaves shown in the given tree.
	 * @return leavesPaths
	 */
	public OSet getLeavesPaths(int from) {
		NestedTreeNode tempNode;
		OSet leavesPaths = new OSet();
		// getRowCount counts only visible rows, so leaves inside collapsed nodes are not returned.
		for (int k = 0;
			k < currentTree(from).getTree().getRowCount();
			k++) {

			tempNode = (NestedTreeNode) currentTree(from).getValueAt(k, 0);

			if (tempNode.isLeaf())
				leavesPaths.add(tempNode.getXPath());

			}

		return leavesPaths;
	}

	/** 
	 * Returns the node currently selected in the given side.  Prints error messages if needed.
	 */
	private NestedTreeNode getSelectedNode(int side) {

		int row = currentTree(side).getSelectedRow();
		int col = currentTree(side).getSelectedColumn();

		// Returns null after showing an error when no row is selected.
		if (row < 0) {
			error("Please select an object from the target schema.");
			return null;
		}

		NestedTreeNode node =
			(NestedTreeNode) currentTree(side).getValueAt(row, col);

		// The selected column may hold no node. In that case the tree's lead selection row is
		// used.
		if (node == null) {
			int treeLead =
				currentTree(side).getTree().getLeadSelectionRow();
			if (treeLead < 0) {
				error("Please select an object from the target schema.");
				return null;
			}
			TreePath pathToSelection =
				currentTree(side).getTree().getPathForRow(treeLead);
			node = (NestedTreeNode) pathToSelection.getLastPathComponent();
		}
		return node;
	}
	/**
	 * Adds the given correspondences to the list and redraws schemas
	 */
	private void addTempCorrespondences(
		String path,
		AssociativeArray similarPaths,
		int side) {
		boolean somethingAdded = false;
		Collection vcs =
			clioModel.getMappingState().getAllEnteredValueCorrespondences();
		int vcsSize = vcs.size();
		// skip sources that already take part in entered correspondences
		for (Iterator iterator = vcs.iterator(); iterator.hasNext();) {
			Correspondence vc = (Correspondence) iterator.next();
			int numSources = vc.getSourcePaths().size();
			for (int j = 0; j < numSources; j++) {
				similarPaths.removeElement(
					(String) vc.getSourcePaths().elementAt(j));
			}

		}
		// remove extras
		while (similarPaths.size() > options.getMaxNumberSuggestions()
			|| (similarPaths.size() > options.getMinNumberSuggestions()
				&& (Float) similarPaths.elementAt(
					similarPaths.size() - 1)
					< options.getAcceptanceRate())) {
			similarPaths.removeElement(
				similarPaths.keyAt(similarPaths.size() - 1));
		}
		// Old lines and suggestions are cleared first, so only this command's suggestions remain.
		clioModel.getSchemaViewer().eraseAllLines();
		clioModel.getSchemaViewer().resetMultipleSuggestedCorrespondencesList();
		somethingAdded = insertFinalVCList(path, similarPaths, side);
		if (somethingAdded)
			clioModel.getSchemaViewer().repaint();
	}
	/* subroutine for addTempCorrespondences()
	 * adds a group of correspondences to the list of suggested correspondences in the SchemaViewer object
	 * and draws them for incoming path or sourcePath according to side (source or target)
	 * */
	public boolean insertFinalVCList(
		String path,
		AssociativeArray similarPaths,
		int side) {
		boolean somethingAdded = false;
		for (int i = 0; i < similarPaths.size(); i++) {
			ValueCorrespondence vc;
			// On the target side the key is the source path and the selected path is the target;
			// on the source side the roles swap.
			if (side == 2) { //target
				vc =
					clioModel.getMappingState().createValueCorrespondence(
						(String) similarPaths.keyAt(i),
						path,
						null);
			} else {
				vc =
					clioModel.getMappingState().createValueCorrespondence(
						path,
						(String) similarPaths.keyAt(i),
						null);
			}

			//add them as temporary
			clioModel.getSchemaViewer().addMultipleSuggestedCorrespondence(
				vc,
				(Float) similarPaths.elementAt(i),
				side);
			somethingAdded = true;

		}
		// True only if at least one suggestion was added.
		return somethingAdded;
	}

}
