/*
 * Selection model for a JTreeTable that allows discontiguous selection and listens to its own
 * changes. When the selection becomes empty, the listener repaints and revalidates the table.
 * Otherwise it rebuilds the row selection from the selected paths.
 */
package com.ibm.clio.gui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

class SourceTreeSelectionModel extends DefaultTreeSelectionModel {

	protected JTreeTable theTree;

	public SourceTreeSelectionModel(JTreeTable tree) {

		theTree = tree;
		setSelectionMode(DefaultTreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

		addTreeSelectionListener(new MyTreeSelectionListener(this));

	}

	class MyTreeSelectionListener implements TreeSelectionListener {

		SourceTreeSelectionModel myModel;

		public MyTreeSelectionListener(SourceTreeSelectionModel model) {

			myModel = model;

		}

		public void valueChanged(TreeSelectionEvent e) {

		    TreePath[] selectedPaths = myModel.getSelectionPaths();
			if (selectedPaths == null) {
				theTree.repaint();
				theTree.revalidate();
				return;
			}

			for (int p = 0; p < selectedPaths.length; p++) {

				NestedTreeNode lastPathComponent =
					(NestedTreeNode) selectedPaths[p].getLastPathComponent();

			}

			// resetRowSelection recomputes the selected rows from the selected tree paths.
			myModel.resetRowSelection();

		}

	}

}
