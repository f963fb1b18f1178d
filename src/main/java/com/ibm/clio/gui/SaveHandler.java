package com.ibm.clio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * When we want to save to something
 */

public class SaveHandler implements ActionListener, Serializable {

  protected ClioTreeTableModel     myModel;

  
  /**
   * Constructor .
   * Uses the TreeTableModel so that it can write an <B>Output File</B>
   */

  public SaveHandler(ClioTreeTableModel aModel) {
    myModel = aModel;
  }

  /**
   * This is called when the user clicks on the Save file button.
   * Lets the user pick where to put the file; the writing is
   * done by the chooser's SaveToFileHandler.
   */

  public void actionPerformed(ActionEvent event) {
    JFileChooser fileChooser = new JFileChooser();
    JFrame chooserFrame = new JFrame("Saving Schema");

    // The listener must be added before showSaveDialog, which blocks. SaveToFileHandler receives
    // the chooser, so it can read the chosen file.
    fileChooser.addActionListener(new SaveToFileHandler(fileChooser, myModel));
    fileChooser.showSaveDialog(chooserFrame);    

    
  }


} // close SaveHandler class
