package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Dialog_InputForm provides an interface to enter a new value.
 *
 */
public class Dlg_InputForm extends JDialog  implements ActionListener {

  ClioModel  clioModel;   // Reference to the clioModel for which this GUI works

  JButton  okButton, cancelButton;
  JTextArea fncEditor;

  // This variable will indicates the status with which this editor dialog closed: OK (JOptionPane.OK_OPTION) or CANCEL (JOptionPane.CANCEL_OPTION)
  int    endStatus;

  /**
   * Create a Dialog_InputForm asking the user for a new value.
   *
   * @param model Reference to the clioModel for which this GUI works
   * @param label Text displayed above the input area.
   */
  public Dlg_InputForm(ClioModel model, String label){
    // A null owner makes this a dialog with no parent frame.
    super(( Frame ) null);
    this.setTitle("Input Form");
    this.setLocation(100,100);

    clioModel = model;

    // Defaults to CANCEL, so closing the window without either button reports a cancel.
    endStatus = JOptionPane.CANCEL_OPTION;


    // -- LABEL AREA
    JPanel editorPanel = new JPanel(new BorderLayout(1,3));

    JLabel editorLabel = new JLabel(label);

    editorLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    editorLabel.setBorder(BorderFactory.createEmptyBorder(0,2,0,2));
    editorPanel.add(editorLabel, BorderLayout.NORTH);

    editorPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,2,0,2), BorderFactory.createEtchedBorder()));

    getContentPane().add(editorPanel, BorderLayout.NORTH);


    // INITIALIZE THE TEXT-AREA
    fncEditor = new JTextArea(4,40);
    fncEditor.setWrapStyleWord(true);
    fncEditor.setColumns(40);
    // The prompt is the real initial text, so getInputValue returns it unchanged if the user
    // submits without editing.
    fncEditor.setText("<Enter here the new value>");

    fncEditor.setFont(new Font("Tahoma", Font.PLAIN, 11));
    fncEditor.setBorder(BorderFactory.createLineBorder(Color.black, 1));

    // Added without a scroll pane, so the area keeps the 4x40 preferred size that pack computes.
    getContentPane().add(fncEditor, BorderLayout.CENTER);

    // -- OK AND CANCEL BUTTONS
    okButton = new JButton("Ok");
    cancelButton = new JButton("Cancel");

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new BoxLayout(bottomPanel,BoxLayout.X_AXIS));
    bottomPanel.add(Box.createHorizontalGlue());
    bottomPanel.add(okButton);
    bottomPanel.add(Box.createHorizontalStrut(5));
    bottomPanel.add(cancelButton);
    bottomPanel.setBorder(BorderFactory.createEmptyBorder(4,3,3,3));

    this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);

    this.pack();

    fncEditor.grabFocus();
    // Set before the caller shows the dialog, so showing it blocks until a button hides it.
    this.setModal(true);

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

  }


  // GETTER MEHTODS
  // --------------------------------------------------------------------------

  /**
   * Return the status with which this dialog has been closed: JOptionPane.OK_OPTION or JOptionPane.CANCEL_OPTION
   * @return
   */
  public int getStatus() {
    return endStatus;
  }

  /**
   * Return the value entered by the user with this dialog.
   * @return String
   */
  public String getInputValue(){
    return fncEditor.getText();
  }


  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton) {
      endStatus = JOptionPane.OK_OPTION;
    }
    if (e.getSource() == cancelButton) {
      endStatus = JOptionPane.CANCEL_OPTION;
    }
    // Both buttons hide the dialog, which ends the modal wait. The dialog is not disposed, so its
    // status and text can still be read.
    setVisible(false);
  }


  private void error(String mesg) {
    JOptionPane.showMessageDialog(clioModel.getSchemaViewer(), mesg,
              "Input Form", JOptionPane.ERROR_MESSAGE);
  }

}
