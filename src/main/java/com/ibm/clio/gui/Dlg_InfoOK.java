/*
 * Shows a message in a modal dialog with an OK button that closes it. The components are placed by
 * absolute bounds rather than a layout manager. When the native window is created, addNotify grows
 * the dialog once by its insets so the drawable area keeps its 405x305 size. Each time it is
 * shown, the dialog moves to 50,50.
 */
package com.ibm.clio.gui;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class Dlg_InfoOK extends JDialog
                        implements ActionListener {
  boolean frameSizeAdjusted = false;
  TextArea MessageTextArea = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
  Button OkBtn = new Button();

  public Dlg_InfoOK( Frame parent, String message) {
    super( parent );

    this.setModal( true );
    setTitle("Error Message");
    // With a null layout, each component appears only where its setBounds call places it.
    getContentPane().setLayout(null);
    setSize(405,305);
    setVisible(false);
    getContentPane().add(MessageTextArea);
    MessageTextArea.setBackground(Color.white);
    MessageTextArea.setForeground(Color.black);
    MessageTextArea.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 14));
    MessageTextArea.setBounds(40,48,324,120);
    OkBtn.setLabel("OK");
    getContentPane().add(OkBtn);
    OkBtn.setBackground(Color.white);
    OkBtn.setForeground(Color.blue);
    OkBtn.setFont(new Font("Dialog", Font.BOLD, 16));
    OkBtn.setBounds(160,228,84,24);

    OkBtn.addActionListener( this );
    MessageTextArea.setText( message );

  }

  public void actionPerformed( ActionEvent e ){
    if (e.getSource() == OkBtn) {
       this.dispose();
    }
  }

  public Dlg_InfoOK(){
    this( ( Frame ) null, null );
  }

  //Constructor for Dialog with Title
  public Dlg_InfoOK(String sTitle){
    // Replaces the default "Error Message" title.
    this();
    setTitle(sTitle);
  }

  public void setVisible( boolean b ) {
    if ( b ) {
      setLocation( 50, 50 );
    }
    super.setVisible( b );
  }

  static public void main (String[] args) {
    (new Dlg_InfoOK()).setVisible(true);
  }

  public void addNotify() {
    // The size is read before super.addNotify, because insets are known only once the peer exists.
    // With left and right insets of 4 and top and bottom insets of 30 and 4, 405x305 becomes
    // 413x339.
    Dimension size = getSize();
    super.addNotify ();
    if (frameSizeAdjusted)
      return;
    // The flag stops a second addNotify from growing the dialog again.
    frameSizeAdjusted = true;

    // Grow the dialog by its insets so the content keeps its intended size
    Insets insets = getInsets();
    setSize(
      insets.left + insets.right + size.width,
      insets.top + insets.bottom + size.height);
  }
}
