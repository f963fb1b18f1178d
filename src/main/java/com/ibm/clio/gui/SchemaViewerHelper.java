package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;
import com.ibm.clio.nrengine.ValueCorrespondence;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Helper class for <code>SchemaViewer</code>s and their GUI managers.
 * It provides useful convenience methods for building new commands.
 * @see SchemaViewer
 */
public final class SchemaViewerHelper {

	public static void error(ClioModel clioModel, String title, String mesg) 
	{
		// Shows a modal error dialog centered on the schema viewer.
		JOptionPane.showMessageDialog(clioModel.getSchemaViewer(), 
		   mesg, title, JOptionPane.ERROR_MESSAGE);
	}

	
	/**
	 * Returns the <code>ValueCorrespondence</code> currently selected in the target tree of the
	 * schema viewer. If the selection does not correspond to a value correspondence, 
	 * an error dialog is shown and <code>null</code> is returned.
     *
	 * @param clioModel the <code>ClioModel</code> needed for callbacks.
	 */
	public static ValueCorrespondence getSelectedVC(ClioModel clioModel) 
	{

		// Every failure path shows a dialog and then returns null, so callers only need to check
		// for null.
		if (clioModel.getMappingState().getTotalNumberOfQueries() == 0)
			error(clioModel, "No queries generated", "Nothing to select yet");
		else
		{
			int qindex = clioModel.getMappingState().getCurrentQueryGlobalIndex();
			Collection allVCs = clioModel.getMappingState().getValueCorrespondencesFor(qindex);

			// target path must be selected
			if (allVCs == null || allVCs.size() == 0)
			{
	   			error(clioModel,  "Nothing to edit", "No value correspondences available.");
			}
			else
			{
				JTree targetTree = clioModel.getSchemaViewer().getTargetTree().getTree();
	
				// The viewer's selected row is used as a row index into the target tree, so both
				// must number rows the same way.
				int targetLead = clioModel.getSchemaViewer().getSelectedRow();
			
				if (targetLead < 0 )
				{
					error(clioModel,  "Illegal selection", "Please select an attribute from the target schema.");
	        	}
				else
				{
					TreePath targetPathToSelection = targetTree.getPathForRow(targetLead);
	
	                // check if target lead selection corresponds to a correct target path
					NestedTreeNode targetNode = (NestedTreeNode)targetPathToSelection.getLastPathComponent();
	                // Only leaf nodes can be targets of a value correspondence.
	                if ( !targetNode.isLeaf() )
					{
					 	error(clioModel,  "Illegal selection", "The target selection must be an attribute.");
					}
						
					else 
					{
						String targetXPath  = targetNode.getXPath();
				            
						// select from the available value correspondences the one that has targetXPath
						// as target path
						ValueCorrespondence vc = null;
						// vc is reset after each mismatch, so it is null after the loop unless a
						// match was found. The first correspondence whose target path equals
						// targetXPath wins.
						for (Iterator i=allVCs.iterator(); i.hasNext(); )
			        	{
							vc = (ValueCorrespondence)i.next();
							if (vc.getTargetPath().equals(targetXPath))
							  break;
							vc = null;
						}
	
						if (vc == null)
						{
                            error(clioModel,  "Illegal selection", "Please select a value correspondence first.");
			            }
						else return vc;
				 	}
				}
			}

		}
		return null;			
	}



}
