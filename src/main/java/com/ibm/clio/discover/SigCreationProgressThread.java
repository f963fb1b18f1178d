/*
 * Holds a progress dialog that the constructor builds and titles. run makes the dialog visible on
 * this thread once it is started, and getDialog lets callers update it.
 */
package com.ibm.clio.discover;

import com.ibm.clio.gui.ClioGUI;
import com.ibm.clio.gui.JClioProgressDialog;

import javax.swing.JProgressBar;

class SigCreationProgressThread
  extends Thread{
  public JClioProgressDialog pDialog;
  
  public SigCreationProgressThread(ClioGUI frame, int max, String title){
    pDialog = new JClioProgressDialog(
      frame,JProgressBar.HORIZONTAL, max);
    pDialog.setTitle(new StringBuffer ("Creating Signatures for ").
      append(title).toString());
  }
  
  public void run(){
    pDialog.setVisible(true);
  }
  
  public JClioProgressDialog getDialog(){
    return pDialog;
  }
}
