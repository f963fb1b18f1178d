package com.ibm.clio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFrame;

/**
 * When we want to save to filter table
 */

public class SaveFilterHandler implements ActionListener {

  /**
   * Keeps both tree tables and the frame for saving the filter table.
   */
  protected JTreeTable   mySourceTreeTable;
  protected JTreeTable   myTargetTreeTable;  
  protected JFrame       myFrame;


  /**
   * Constructor .
   * Keeps the source and target tree tables and the owning frame.
   */
  public SaveFilterHandler(JTreeTable sourceTreeTable, JTreeTable targetTreeTable,
                           JFrame aFrame) 
  {
    mySourceTreeTable = sourceTreeTable;
    myTargetTreeTable = targetTreeTable;
    myFrame = aFrame;
  }
  
  /**
   * This is called when the user clicks on the Save file button.
   * It only resolves the current directory and saves nothing.
   */

  public void actionPerformed(ActionEvent event) {

    // "." resolves against the process working directory, so the absolute path ends in ".".
    File currentDir = new File(".");
    String currentPath = currentDir.getAbsolutePath();
    
  }


}
