package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.ValueCorrespondence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * This class implements the action listeners on the buttons and menu items of the GUI.
 */
class GuiActionListener implements ActionListener
{
	ClioModel clioModel;

	/**
	 * Creates a new GuiActionListener object.
	 *
	 * @param model The GUI model
	 */
	public GuiActionListener( ClioModel model )
	{
		clioModel = model;
	}


	/** Generic error dialog display for actions */
	public void error( ActionEvent e, String message )
	{
	    // The dialog is parented to the schema viewer and titled with the failing action's
	    // command.
	    JOptionPane.showMessageDialog(
            clioModel.getSchemaViewer(),
            message,
            e.getActionCommand(),
            JOptionPane.ERROR_MESSAGE );
	}

	/** Actions performed on buttons and menus */
	public void actionPerformed( ActionEvent e )
	{
		// Actions are chosen by their action command string; an unknown command does nothing.
		if( e.getActionCommand().equals( "Expression Editor..." ) ) {
		    ValueCorrespondence vc = SchemaViewerHelper.getSelectedVC( clioModel );

            // Nothing happens unless a value correspondence is selected.
            if( vc == null )
                return;

			Dlg_FunctionEditor functionEditor = new Dlg_FunctionEditor( clioModel, vc );
			functionEditor.setVisible( true );

			// Status 2 ends without applying the expression; the editor is disposed on both paths.
			if( functionEditor.getStatus() == 2 ) {
				functionEditor.dispose();
				return;
			}

			String newFunction = functionEditor.getFunctionExpression();

			Engine engine = clioModel.getEngine();
			// A body the engine cannot parse or bind (empty, or an index with no source) is
			// reported; the correspondence keeps its function.
			try {
				engine.updateFunctionFor (vc, newFunction, false);
			} catch( RuntimeException re ) {
				error( e, "The expression '" + newFunction + "' cannot be used: " + re );
			}

			clioModel.getSchemaViewer().repaint();

			functionEditor.dispose();
		} else if( e.getActionCommand().equals( "Undo" ) ) {
            // On failure, only a beep is given and nothing is repainted; the source is assumed to
            // be a JMenuItem.
            if( !clioModel.doUndo() ) {
                ((JMenuItem)e.getSource()).getToolkit().beep();
                return;
            }
            // Both the schema viewer and the main frame are repainted, since undo can change what
            // either shows.
            clioModel.getSchemaViewer().repaint();
            clioModel.getFrame().repaint();
		} else if( e.getActionCommand().equals( "Redo" ) ) {
            if( !clioModel.doRedo() ) {
                ((JMenuItem)e.getSource()).getToolkit().beep();
                return;
            }
            clioModel.getSchemaViewer().repaint();
            clioModel.getFrame().repaint();
        }
	}
}
