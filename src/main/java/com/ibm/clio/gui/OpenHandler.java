package com.ibm.clio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 *	We use the ActionListener interface so that we can call
 *	actionPerformed when we want to load something.
 *
 */

public class OpenHandler implements ActionListener, Serializable {
	
	protected ClioGUI   myGUI;
	
	public OpenHandler(ClioGUI aGUI) {
		myGUI = aGUI;
	}
  
	/**
	 * Each click makes a new chooser and an untitled parent frame. LoadHandler receives the
	 * chooser's approve or cancel action, and showOpenDialog blocks until the dialog closes.
	 */
	public void actionPerformed(ActionEvent event) {
	JFileChooser fileChooser = new JFileChooser();
	JFrame chooserFrame = new JFrame("Opening Schema");
 
	fileChooser.addActionListener(new LoadHandler(fileChooser, myGUI));
	fileChooser.showOpenDialog(chooserFrame);
	chooserFrame.dispose();
	}
	
	

  
}
