/*
 * Turns engine menu selections into numbered print requests on the model's mapping state, picking
 * the number from the clicked item's text. Text that matches none of the labels does nothing.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Dispatches engine menu commands to the mapping state's print modes.
 */
public class EngineCommandsListener implements ActionListener
{

	ClioModel clioModel;


	/**
	 * Constructor for the EngineCommandsListener object
	 *
	 * @param model  the Clio model
	 */
	public EngineCommandsListener( ClioModel model )
	{
		clioModel = model;
	}


	public void actionPerformed( ActionEvent e )
	{
		// Every source wired to this listener must be a JMenuItem, or the cast throws
		// ClassCastException.
		JMenuItem menuitem = ( JMenuItem )e.getSource();

		String tmpStr = menuitem.getText();

		// These labels must match exactly; renaming a menu item without changing this chain
		// silently disables its command.
		if( tmpStr.equals( "Show Context" ) ) {
			clioModel.getMappingState().print( 0 );
		} else if( tmpStr.equals( "Show VCs" ) ) {
			clioModel.getMappingState().print( 1 );
		} else if( tmpStr.equals( "Show Schema Tableaux" ) ) {
			clioModel.getMappingState().print( 2 );
		} else if( tmpStr.equals( "Show Skeletons" ) ) {
			clioModel.getMappingState().print( 3 );
		} else if( tmpStr.equals( "Show Rules" ) ) {
			clioModel.getMappingState().print( 9 );
		} else if( tmpStr.equals( "Show s-t Dependencies" ) ) {
			clioModel.getMappingState().print( 4 );
		} else if( tmpStr.endsWith( "Print Number of Interpretations" ) ) {
			clioModel.getMappingState().print( 5 );
		} else if( tmpStr.equals( "Reset Query State" ) ) {
			clioModel.getMappingState().print( 6 );
		} else if( tmpStr.endsWith( "Go To Next Interpretation" ) ) {
			clioModel.getMappingState().print( 7 );
		} else if( tmpStr.endsWith( "Dump Query Graphs" ) ) {
			clioModel.getMappingState().print( 10 );
		}
	}
}
