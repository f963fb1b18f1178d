/*
 * Saves the tree-table model to the file picked in the chooser by Java serialization when the
 * chooser fires an action. A cancel does nothing, and any exception is printed to standard output.
 */
package com.ibm.clio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.JFileChooser;

public class SaveToFileHandler implements ActionListener, Serializable {
	
	protected JFileChooser myFileChooser;
	protected ClioTreeTableModel myModel;
	
	public SaveToFileHandler(JFileChooser chooser, ClioTreeTableModel aModel) {
		myFileChooser = chooser;
		myModel = aModel;
	}
	
	public void actionPerformed(ActionEvent event) {
		// Only the cancel command returns early; any other command, such as approve, goes on to
		// write the file.
		if (JFileChooser.CANCEL_SELECTION.equals(event.getActionCommand())) {
			return;
		}
			
		try {
			
			File saveAs = myFileChooser.getSelectedFile();
			
			// A directory selection writes nothing; otherwise the file is created if absent and
			// the whole model is written as one serialized object.
			if (!saveAs.isDirectory()) {
				saveAs.createNewFile();
				FileOutputStream out = new FileOutputStream(saveAs.getAbsolutePath());
				try {
					ObjectOutputStream objectStream = new ObjectOutputStream(out);
					objectStream.writeObject(myModel);

					objectStream.flush();
				} finally {
					out.close();
				}
			}

		} catch (Exception e) {
			System.out.println("Exception!:" + e.toString());
		}
	}
}
