package com.ibm.clio.xml;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Une classe de selection d'un fichier
 */
public class XSLFileChooser extends JFileChooser {
	/**
	 * @param file repertoire de depart du panneau de selection
	 */
	public XSLFileChooser(String file) {
		super(file);
		this.setDialogTitle("Assign XSL file");
		setFileSelectionMode(FILES_ONLY);
		//----------------------- Filtre pour le panneau de selection des fichiers
		FileFilter ff = new FileFilter() {
			public boolean accept(File f) {
				// Directories stay visible so the user can navigate through them.
				if (f.isDirectory()) return true;
				String name = f.getName();
				// Matching ignores case, so "Style.XSLT" is accepted.
				if (!name.toLowerCase().endsWith(".xsl") && !name.toLowerCase().endsWith(".xslt")) return false;
				return true;
			}
			public String getDescription() { return new String("XML Data File (*.xsl|*.xslt)"); }
		};
		addChoosableFileFilter(ff);
		// The dialog opens modally inside the constructor, so construction blocks until the user
		// closes it. Callers read the choice from the finished object.
		int answer = showOpenDialog(this);
		if (answer == JFileChooser.CANCEL_OPTION) {
			return;
		}
	}
	public XSLFileChooser() {
		// Browsing starts in the working directory.
		super(".");
		this.setDialogTitle("Assign XML file");
		setFileSelectionMode(FILES_ONLY);
		//----------------------- Filtre pour le panneau de selection des fichiers
		FileFilter ff = new FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory()) return true;
				String name = f.getName();
				if (!name.toLowerCase().endsWith(".xsl") && !name.toLowerCase().endsWith(".xslt")) return false;
				return true;
			}
			public String getDescription() { return new String("XML Data File (*.xsl|*.xslt)"); }
		};
		addChoosableFileFilter(ff);
		int answer = showOpenDialog(this);
		if (answer == JFileChooser.CANCEL_OPTION) {
			return;
		}
	}
}
