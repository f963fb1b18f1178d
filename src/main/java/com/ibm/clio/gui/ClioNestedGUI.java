/*
 * Specializes the main GUI for nested schemas by routing side codes to per-side updates, 1 for
 * source and 2 for target. Any other side value does nothing.
 */
package com.ibm.clio.gui;

import com.ibm.clio.Clio;
import com.ibm.clio.ClioModel;

/* GUI for nested schemas */

public class ClioNestedGUI extends ClioGUI {

	public ClioNestedGUI() {
		super();
	}

    public ClioNestedGUI(ClioModel model) {
		super(model);
	}

	public void updateSchemas(int side) {
		switch (side) {
			case 1 :
				updateSourceSchema();
				break;

			case 2 :
				updateTargetSchema();
				break;
				
		}
	}

	/* updates selected source or target collection names */
	public void updateSelectedCollections(int side) {
		switch (side) {
			case 1 :
				clioModel.getSchemaViewer().updateSelectedSourceCollections();
				break;

			case 2 :
				clioModel.getSchemaViewer().updateSelectedTargetCollections();
				break;
				
		}

	}	
	protected void updateSourceSchema() {
		int dividerLocation = schemaViewer.getSplitPane().getDividerLocation();
		//set the default divider location, if it's not already set/calculated
		if (dividerLocation < 10) {
			dividerLocation = Clio.inDemoMode ? 250 : 300;
			schemaViewer.getSplitPane().setDividerLocation(dividerLocation);
		}
		
		updateSourceModel(clioModel);
	}

	protected void updateTargetSchema() {
		updateTargetModel(clioModel);
	}

}
