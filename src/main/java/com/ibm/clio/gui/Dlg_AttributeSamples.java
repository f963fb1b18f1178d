/*
 * Asks the user for up to ten sample values for a Signature that has too little data, and writes
 * the non-empty ones back to it. The constructor builds a fixed grid once. showDialog does the
 * work for each use: it clears the ok flag, fills the fields from getUserSamples, and shows the
 * dialog. Only when actionPerformed has recorded an Ok press does it pass the collected strings to
 * setSamples.
 */
package com.ibm.clio.gui;

import com.ibm.clio.Clio;
import com.ibm.clio.discover.Signature;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class Dlg_AttributeSamples extends JDialog implements ActionListener {
  private static final boolean debug=false;
  private JButton okButton;
  private JButton cancelButton;
  private Vector currentSamples;
  /**
   * Ten input fields, one per sample row; the layout loop and showDialog index them by position 0
   * to 9.
   */
  private JTextField inputs[] = new JTextField[10];
  private Signature targetSig;
  /**
   * Set only by the Ok button and cleared at the start of each showDialog, so Cancel or closing
   * the window leaves it false.
   */
  private boolean ok;
    
  public Dlg_AttributeSamples(Frame parent, boolean modal, Signature sig) {
    super(parent, modal);
    this.targetSig = sig;
    Container contentPane = getContentPane();
    setSize(350, 350);
    // The parent must not be null, since its position is read here; the size set just above is
    // replaced by pack() at the end of the constructor.
    setLocation(parent.getX()+100, parent.getY()+100);
    ImageIcon warningIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(Clio.getImageURL("WARNING.GIF")));

    GridBagLayout sampleLayout = new GridBagLayout();
    contentPane.setLayout(sampleLayout);
    GridBagConstraints sampleConstraints = new GridBagConstraints();
                
    sampleConstraints.weightx=100;
    sampleConstraints.weighty=100;
    sampleConstraints.gridx=0;
    sampleConstraints.gridy=0;
    sampleConstraints.gridwidth=1;
    sampleConstraints.gridheight=3;
    // The icon cell spans grid rows 0 to 2, beside the three message lines placed in column 1.
    contentPane.add(new JLabel(warningIcon), sampleConstraints);
    sampleConstraints.gridx=1;
    sampleConstraints.gridy=0;
    sampleConstraints.gridwidth=1;
    sampleConstraints.gridheight=1;
    sampleConstraints.anchor=GridBagConstraints.WEST;
    contentPane.add(new JLabel("This attribute does not contain enough data."), sampleConstraints);
    sampleConstraints.gridx=1;
    sampleConstraints.gridy=1;
    contentPane.add(new JLabel("Please provide some samples - they"), sampleConstraints);
    sampleConstraints.gridx=1;
    sampleConstraints.gridy=2;
    contentPane.add(new JLabel("will not be stored in the database."), sampleConstraints);
    sampleConstraints.gridx=0;
    sampleConstraints.gridy=3;
    sampleConstraints.gridwidth=2;
    contentPane.add(new JLabel(" "),sampleConstraints);

    sampleConstraints.gridwidth=1;
    for (int i=0;i<inputs.length;i++) {
      inputs[i]=new JTextField();
      inputs[i].setColumns(20);
    }
    for (int i=0; i<10;i++) {
      sampleConstraints.gridx=0;
      // Sample rows start at grid row 4, so they fill rows 4 to 13, with a label in column 0 and a
      // field in column 1.
      sampleConstraints.gridy=i+4;
      sampleConstraints.anchor=GridBagConstraints.EAST;
      sampleConstraints.fill=GridBagConstraints.HORIZONTAL;
      contentPane.add(new JLabel(new StringBuffer("Sample ").append(i).append(": ").toString()), sampleConstraints);
      sampleConstraints.fill=GridBagConstraints.NONE;
      sampleConstraints.gridx=1;
      sampleConstraints.gridy=i+4;
      sampleConstraints.anchor=GridBagConstraints.WEST;
      contentPane.add(inputs[i], sampleConstraints);
    }

    okButton = new JButton("Ok");
    cancelButton = new JButton("Cancel");

    sampleConstraints.gridx=0;
    // Row 15 is a blank spacer and row 16 holds the buttons, Ok right-aligned in column 0 and
    // Cancel left-aligned in column 1.
    sampleConstraints.gridy=15;
    sampleConstraints.gridwidth=2;
    contentPane.add(new JLabel(" "),sampleConstraints);
    sampleConstraints.gridwidth=1;
    sampleConstraints.gridx=0;
    sampleConstraints.gridy=16;
    sampleConstraints.anchor=GridBagConstraints.EAST;
    contentPane.add(okButton, sampleConstraints);
    sampleConstraints.gridx=1;
    sampleConstraints.gridy=16;
    sampleConstraints.anchor=GridBagConstraints.WEST;
    contentPane.add(cancelButton, sampleConstraints);

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    // The fields keep their width only when the dialog has room for every row.
    pack();
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if (source == okButton) {
      ok=true;
      setVisible(false);
    }
    if (source == cancelButton) {
      setVisible(false);
    }
  }

  /**
   * Shows the dialog prefilled with the signature's user samples.
   * If the user confirms, the non-empty entries are stored as the
   * signature's samples.
   * @return true if the dialog was closed with Ok
   */
  public boolean showDialog() {
    ok = false;
    this.currentSamples = targetSig.getUserSamples();
    int i;
    // Fields are filled by position from the stored samples; fields past the stored count keep
    // whatever text they already had.
    for (i=0; i<currentSamples.size(); i++) {
      inputs[i].setText((String)currentSamples.elementAt(i));
    }
    // The vector is emptied so that after Ok it can be refilled with only the current field
    // contents.
    currentSamples.removeAllElements();
    show();
    if (ok) {
      for (i=0;i<10;i++) {
        // Empty fields are skipped, so the list keeps field order without gaps; entries in fields
        // 0, 3 and 7 become a three-element list.
        if (inputs[i].getText().length()>0) {
          currentSamples.add(inputs[i].getText());
        }
      }
      targetSig.setSamples(currentSamples);
    }
    return ok;
  }
}
