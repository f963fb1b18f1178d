package com.ibm.clio.gui;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * AttribListSelectionHandler is a class that handles the selection of 
 * all the attributes in a list.
 *
 */

public class AttribListSelectionHandler implements ListSelectionListener, Serializable {
	protected ListSelectionModel myListSelectionModel;
	protected JTextArea myTextArea;
	protected JList myList;
	protected Vector currentFunction;
	
	/**
	 * Constructor of AttribListSelectionHandler class that sets the list selection
	 * model, the text area, and the list of attributes.
	 *	@param aModel The list selection model.
	 *	@param txtArea The text area of the new function.
	 *	@param aList The list in which all atributes are stored.
	 */
	public AttribListSelectionHandler(ListSelectionModel aModel, JTextArea txtArea, JList aList) { 
		myListSelectionModel = aModel;
		myTextArea = txtArea;
		myList = aList;
		currentFunction = new Vector();
	}
	
	public AttribListSelectionHandler(ListSelectionModel aModel, JTextArea txtArea, JList aList, Vector currFunc) { 
		myListSelectionModel = aModel;
		myTextArea = txtArea;
		myList = aList;
		currentFunction = currFunc;
	}
	
	/**
	 *@return A vector of attributes that belong to the function.
	 */
	public Vector getCurrentFunction(){
		return currentFunction;
	}
	
	public void valueChanged(ListSelectionEvent e) {			
		// get the lead selection
		int leadIndex = myListSelectionModel.getLeadSelectionIndex();
		if (leadIndex < 0 || leadIndex >= myList.getModel().getSize())
			return;
		// Only the lead selection is used, so a multi-row selection adds one attribute per event.
		String toBeAdded =(String) myList.getModel().getElementAt(leadIndex);
		StringTokenizer st;
		String onlyName=null;
		
		//Strips off all the additional information other than the attribute names.
		st = new StringTokenizer(toBeAdded," ");
		
		// List rows may carry extra text after a space; only the first token is kept as the
		// attribute name.
		if (st.hasMoreElements())
			onlyName = st.nextToken();
		
		// The first pick replaces the text area contents. Later picks append unless they repeat
		// the last entry, and the vector records the pick either way.
		if (currentFunction.isEmpty())
			myTextArea.setText(onlyName + " ");
		else if(!( ((String)currentFunction.lastElement()).equals(onlyName + " ")))
				myTextArea.append(onlyName + " " );
			
		// Entries are stored with a trailing space, so the comparison above appends one too.
		currentFunction.addElement(onlyName + " ");
	}

}
