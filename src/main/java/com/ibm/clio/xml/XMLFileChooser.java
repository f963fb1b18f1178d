package com.ibm.clio.xml;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Chooser for an XML data file (*.xml). The open dialog is shown in the constructor; afterwards
 * getSelectedFile gives the chosen file, or null when the dialog was cancelled.
 */
public class XMLFileChooser extends JFileChooser {
	/**
	 * @param dir directory the chooser starts in
	 * @param title title of the dialog
	 */
	public XMLFileChooser(String dir, String title) {
		super(dir);
		setDialogTitle(title);
		setFileSelectionMode(FILES_ONLY);
		FileFilter ff = new FileFilter() {
			public boolean accept(File f) {
				// Directories stay visible so the user can navigate through them.
				if (f.isDirectory()) return true;
				return f.getName().toLowerCase().endsWith(".xml");
			}
			public String getDescription() { return new String("XML Data File (*.xml)"); }
		};
		addChoosableFileFilter(ff);
		setFileFilter(ff);
		int answer = showOpenDialog(null);
		if (answer != JFileChooser.APPROVE_OPTION) {
			setSelectedFile(null);
		}
	}
}
