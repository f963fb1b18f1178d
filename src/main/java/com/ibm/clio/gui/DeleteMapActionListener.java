/*
 * Deletes the value correspondence that ends at the selected target attribute of the current
 * query, after the user confirms. actionPerformed runs on the event thread and checks that a query
 * exists and has correspondences, that a target row is selected and can hold a value, and that a
 * correspondence has that target XPath. It then creates the working dialog and starts a
 * DeleteThread. The thread takes the model's exclusive lock and deletes the correspondence. Only
 * on success does it erase the line, recompute the current query's cover, mark the state dirty and
 * register an undo action.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;
import com.ibm.clio.nrengine.ValueCorrespondence;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class DeleteMapActionListener implements ActionListener {

	ClioModel clioModel;

	private JWorkingDialog wDialog;

	private JTreeTable currentSource() 
	{
		return clioModel.getSchemaViewer().getSourceTree();
	}

	private JTreeTable currentTarget() 
	{
		return clioModel.getSchemaViewer().getTargetTree();
	}

	/**
	 * Modal error box over the schema viewer; each caller returns right after it.
	 */
	private void error(String mesg) {
		JOptionPane.showMessageDialog(clioModel.getSchemaViewer(), mesg,
				"Cannot delete mapping", JOptionPane.ERROR_MESSAGE);
	}

	public DeleteMapActionListener(ClioModel model) {
		this.clioModel = model;
	}

	public void actionPerformed(ActionEvent e) {

		if ( clioModel.getMappingState().getTotalNumberOfQueries() == 0 ) {
			error("Nothing to delete.");
			return;
		}

		int qindex = clioModel.getMappingState().getCurrentQueryGlobalIndex();

		Collection allVCs = clioModel.getMappingState().getValueCorrespondencesFor(qindex);
		if (allVCs == null || allVCs.size() == 0) {
			error("Nothing to delete.");
			return;
		}

		JTree targetTree = currentTarget().getTree();


		// The target row comes from the schema viewer's selected row, not from the tree's own
		// selection.
		int targetLead = clioModel.getSchemaViewer().getSelectedRow();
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

		String targetXPath = targetNode.getXPath();

		ValueCorrespondence vc = null;

		// find the value correspondence
		Iterator i = allVCs.iterator();
		// The first correspondence whose target path equals the node's XPath is kept. vc is reset
		// to null on each miss, so it is null after the loop when none matches.
		while (i.hasNext()) {
			vc = (ValueCorrespondence) i.next();
			if (vc.getTargetPath().equals(targetXPath)) {
				break;
			}
			else 
				vc=null;
		}

		if (vc == null) {
			error("Please select a value correspondence first.");
			return;
		}

		// Any answer other than yes, including closing the box, cancels the deletion.
		int confirm = JOptionPane.showConfirmDialog(clioModel.getSchemaViewer(),
				new StringBuffer("Are you sure you want to delete this mapping for ")
				.append(targetNode.toGUI()).append("?").toString(), "Confirm deletion",
				JOptionPane.YES_NO_OPTION);

		// Cancel
		if (confirm != JOptionPane.YES_OPTION) {
			return;
		}
			
		wDialog = new JWorkingDialog((Frame)	clioModel.getFrame());
		wDialog.setLabel("Deleting and Cleaning...");

		// The delete runs on a separate thread, which shows the working dialog, does the locked
		// work, then hides the dialog.
		Thread deleteMapThread = new DeleteThread(this, vc);

		deleteMapThread.start();

	}

	/**
	 * Static nested class: it reaches the model and the dialog only through the listener passed
	 * in.
	 */
	static class DeleteThread extends Thread {

		ValueCorrespondence vc;
		final DeleteMapActionListener listener;

		public DeleteThread(DeleteMapActionListener listener, ValueCorrespondence vc){
																												 
			this.listener = listener;
			this.vc = vc;

		}

		public void run() {
			boolean result = false;
			Object			lockToken=null;

			listener.wDialog.spinWheels();
			listener.wDialog.setVisible(true);
				
			// The lock covers the delete and every follow-up update; finally releases it even when
			// acquiring it was interrupted.
			try {
				lockToken = this.listener.clioModel.getLock().acquireExclusive();
				result = this.listener.clioModel.getMappingState().deleteValueCorrespondence(vc);

				// A false result leaves the drawing, cover, dirty flag and undo list unchanged.
				if (result) {
					this.listener.clioModel.getSchemaViewer().eraseCorrespondence(vc);
					int selectedQuery = this.listener.clioModel.getMappingState().getCurrentQueryGlobalIndex();
					// Update the cover of the current query
					this.listener.clioModel.getMappingState().updateCover(selectedQuery);
					// Update the mapping state
					this.listener.clioModel.getMappingState().setDirtyFlag(true);
					// Register the delete for undo
					this.listener.clioModel.registerUndoAction("Delete Mapping", vc);
				}
	
				}
				catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				finally {
					this.listener.clioModel.getLock().release(lockToken);
				}

			// The dialog is hidden and the viewer repainted whether or not the delete succeeded.
			listener.wDialog.stopWheels();
			listener.wDialog.setVisible(false);
				
			// Repaint it
			this.listener.clioModel.getSchemaViewer().repaint();
			
		}
	}

}
