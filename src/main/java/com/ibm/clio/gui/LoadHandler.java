/*
 * Handles the load action: it returns at once when the action command is the chooser's cancel
 * selection. Otherwise it reads one serialized object from the chosen file and casts it to a
 * tree-table model. Any failure, including a missing selection or the wrong object type, is
 * printed and shown in an error dialog. The streams are closed in all cases.
 */
package com.ibm.clio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 *  An action handler for FILE>LOAD operation.
 */
public class LoadHandler implements ActionListener, Serializable {

   protected JFileChooser myFileChooser;
   protected ClioGUI myGUI;

   /**
    * Constructs an action handler for FILE>LOAD.
    *
    * @param theFileChooser reference to JFileChooser dialog object
    * @param theGUI reference to GUI window
    */
   public LoadHandler(JFileChooser theFileChooser, ClioGUI theGUI) {
      myFileChooser = theFileChooser;
      myGUI = theGUI;
   }

   public void actionPerformed(ActionEvent e) {
    ClioTreeTableModel newModel;
    FileInputStream in = null;
    ObjectInputStream s = null;

    if (JFileChooser.CANCEL_SELECTION.equals(e.getActionCommand())) {
        return;
    }
     try {
      File saveAs = myFileChooser.getSelectedFile();
        // Nothing is read when the selected path does not exist or is a directory, and no message
        // is shown in that case.
        if (saveAs.exists() && !saveAs.isDirectory()) {
            in = new FileInputStream(saveAs.getAbsolutePath());
            s = new ObjectInputStream(in);
            newModel = (ClioTreeTableModel) s.readObject();
        }
    } catch (Exception ex) {
        System.out.println("Exception!:" + ex.toString());
        JOptionPane.showMessageDialog(null, "Could not load file: " + ex.toString(),
              "Load", JOptionPane.ERROR_MESSAGE);
    } finally {
        try {
            // Closing the object stream also closes the file stream it wraps, so the file stream
            // is closed directly only when the object stream was never created.
            if (s != null) {
                s.close();
            } else if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
        }
    }
  }
}
