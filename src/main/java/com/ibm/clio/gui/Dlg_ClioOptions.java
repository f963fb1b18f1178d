/*
 * Edits the shared ClioOptions through three tabs: a global data viewer switch, attribute matching
 * parameters, and join term display settings. The constructor builds the widgets and then calls
 * setValues to copy the current option values into them. When OK or Apply is pressed,
 * actionPerformed parses each text field and copies the values back. The reset button restores
 * defaults in ClioOptions and then reloads the widgets through setValues. Every button, check box
 * and text field reports to the same actionPerformed, which tells them apart by event source and,
 * unless a parse fails, ends by repainting the parent window.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;
import com.ibm.clio.ClioOptions;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/** The Dialog to specify different options of clio.
 *  This class is a dialog box that includes all fields to set the parameters
 *  for clio.
 *  Data stored in dialog boxes is considered view (non-model) information,
 *  and is only collected from the dialog box's fields on pressing the
 *  "OK" or "Apply" button.  For example, toggling a field has no effect until
 *  Apply is pressed.  "Cancel" ignores any changes you've made since
 *  the last Apply.
 * @see ClioModel
 */

public class Dlg_ClioOptions extends JDialog implements ActionListener {
    /**
     * OK and Apply both copy the widgets into ClioOptions; only OK also hides the dialog.
     */
    protected JButton okButton, confirmButton, cancelButton, resetButton;
    /**
     * Variables representing certain options in the GUI.
     */
    protected JCheckBox dataViewerCheckBox, automaticMatchingBox, displayAllJTBox, displayOtherPathsBox;
    /**
     * Variables representing values of certain variables denoting options in
     * the GUI.  Note that they are all type JTextField.
     */
    protected JTextField numberSuggestionsField, acceptanceRateField, autoAcceptanceRateField,
        bayesWeightField,  distanceWeightField, sampleSizeField, minGramRankField,
        maxGramRankField, minGramSizeField, maxGramSizeField;
    protected JTabbedPane tabPane;
    /**
     * True when the clio.ReleaseMode system property is set to any value; it makes the automatic
     * acceptance field read-only.
     */
    protected boolean releaseMode=(System.getProperty("clio.ReleaseMode")!=null);
    /**
     * Obtained once from the model in the constructor; every read in setValues and every write in
     * actionPerformed goes to this object.
     */
    ClioOptions clioOptions;
    ClioModel clioModel;
    private static final boolean debug=false;

    /** The Dialog's Constructor.
     * @param frame the parent frame of this modal dialog.
     * @param model is used to get access to the ClioOptions object
     * holding the option values.
     */
    public Dlg_ClioOptions (JFrame frame, ClioModel model) {
	super(frame, true);
	setTitle("Options for Clio");  //This is the dialog title.
	setSize(600,300);
	setLocation(120,120);
	clioModel=model;
	clioOptions=clioModel.getOptions();

	Container pane = getContentPane ();
	JPanel globalOptsPanel=new JPanel();
	// A GridLayout with a fixed row count derives its columns from the number of components; the
	// two components here give one column of five rows.
	globalOptsPanel.setLayout(new GridLayout(5,2));
	dataViewerCheckBox = addCheckBox(globalOptsPanel, "Enable DataViewer");
        globalOptsPanel.add(new JLabel(" "));

	JPanel attribMatchPanel=new JPanel();
	// The check box, its blank filler and nine label/field pairs make 20 components, so eleven
	// rows yield two columns, with labels on the left and fields on the right.
	attribMatchPanel.setLayout(new GridLayout(11,2));
	automaticMatchingBox= addCheckBox(attribMatchPanel, "Automatic matching after specifying a VC");
        attribMatchPanel.add(new JLabel(" "));
	numberSuggestionsField = new JTextField(5);
	attribMatchPanel.add(new JLabel("Max. number of suggestions: "));
	attribMatchPanel.add(numberSuggestionsField);
	// Pressing Enter in a field fires an event that matches no button branch, so it only triggers
	// the parent repaint; values are read only on OK or Apply.
	numberSuggestionsField.addActionListener(this);
        acceptanceRateField = new JTextField(5);
	attribMatchPanel.add(new JLabel("Rate of confidence to accept: "));
	attribMatchPanel.add(acceptanceRateField);
	acceptanceRateField.addActionListener(this);
        autoAcceptanceRateField = new JTextField(5);
	attribMatchPanel.add(new JLabel("Rate of confidence to automatically accept: "));
	attribMatchPanel.add(autoAcceptanceRateField);
	autoAcceptanceRateField.addActionListener(this);
        // The field is still shown and still parsed on Apply, so in release mode its displayed
        // value is simply written back unchanged.
        if (releaseMode) autoAcceptanceRateField.setEditable(false);
        bayesWeightField = new JTextField(5);
	attribMatchPanel.add(new JLabel("Weight for Naive Bayes Classifier: "));
	attribMatchPanel.add(bayesWeightField);
	bayesWeightField.addActionListener(this);
        distanceWeightField = new JTextField(5);
	attribMatchPanel.add(new JLabel("Weight for Edit Distance: "));
	attribMatchPanel.add(distanceWeightField);
	distanceWeightField.addActionListener(this);
        sampleSizeField = new JTextField(5);
	attribMatchPanel.add(new JLabel("Desired sample size (max 400, remember to re-sample): "));
	attribMatchPanel.add(sampleSizeField);
	sampleSizeField.addActionListener(this);
        minGramRankField = new JTextField(5);
	attribMatchPanel.add(new JLabel("Start with n-grams of rank "));
	attribMatchPanel.add(minGramRankField);
	minGramRankField.addActionListener(this);
        maxGramRankField = new JTextField(5);
	attribMatchPanel.add(new JLabel("Stop with n-grams of rank "));
	attribMatchPanel.add(maxGramRankField);
	maxGramRankField.addActionListener(this);
        minGramSizeField = new JTextField(5);
	attribMatchPanel.add(new JLabel("Smallest n-gram "));
	attribMatchPanel.add(minGramSizeField);
	minGramSizeField.addActionListener(this);
        maxGramSizeField = new JTextField(5);
	attribMatchPanel.add(new JLabel("Largest n-gram "));
	attribMatchPanel.add(maxGramSizeField);
	maxGramSizeField.addActionListener(this);

	JPanel otherPanel=new JPanel();
	otherPanel.setLayout(new GridLayout(5,2));
        displayAllJTBox=addCheckBox(otherPanel, "Display All Join Terms in SchemaViewer?");
        displayOtherPathsBox=addCheckBox(otherPanel, "Display Negative Examples in DataViewer?");

        tabPane=new JTabbedPane();
        tabPane.add("Global", globalOptsPanel);
        tabPane.add("Attr. Match", attribMatchPanel);
        tabPane.add("Join Terms", otherPanel);

      JPanel buttonPanel = new JPanel();
      okButton = new JButton ("OK");
      confirmButton = new JButton ("Apply");
      cancelButton = new JButton ("Cancel");
      resetButton  = new JButton ("Return to defaults");
      okButton.addActionListener (this);
      confirmButton.addActionListener (this);
      cancelButton.addActionListener (this);
      resetButton.addActionListener (this);
      buttonPanel.add(okButton);
      buttonPanel.add(confirmButton);
      buttonPanel.add(cancelButton);
      buttonPanel.add(resetButton);

      pane.add(tabPane, BorderLayout.CENTER);
      pane.add(buttonPanel, BorderLayout.SOUTH);
      // Runs last because setValues dereferences every widget created above.
      setValues ();
    }

    /**
     *Called from the constructor and on reset.
     *Gets values of variables directly from class clioOptions.
     */   
    protected void setValues () {
	dataViewerCheckBox.setSelected(clioOptions.getEnableDataViewer());
	automaticMatchingBox.setSelected(clioOptions.getAutomaticMatching());
	numberSuggestionsField.setText(""+ clioOptions.getMaxNumberSuggestions());
	acceptanceRateField.setText(""+ clioOptions.getAcceptanceRate());
	autoAcceptanceRateField.setText(""+ clioOptions.getAutomaticAcceptanceRate());
	bayesWeightField.setText(""+ clioOptions.getBayesWeight());
	distanceWeightField.setText(""+ clioOptions.getDistanceWeight());
	// The float sample size is truncated for display, so 250.7 shows as 250 and is stored back as
	// 250.0 on the next Apply.
	sampleSizeField.setText(""+ ((int)clioOptions.getDesiredSampleSize()));
	minGramRankField.setText(""+ clioOptions.getMinGramRank());
	maxGramRankField.setText(""+ clioOptions.getMaxGramRank());
	minGramSizeField.setText(""+ clioOptions.getMinGramSize());
	maxGramSizeField.setText(""+ clioOptions.getMaxGramSize());
	// displayAllJoinTerms is a public field, read and written directly rather than through
	// accessors.
	displayAllJTBox.setSelected(clioOptions.displayAllJoinTerms);
        displayOtherPathsBox.setSelected(clioOptions.getDisplayOtherJPs());
    }

    public void actionPerformed (ActionEvent evt) {
      Object source = evt.getSource();

      if ((source == okButton) ||(source == confirmButton)) {
        //Values set are staged in ClioOptions variables.
        if (!clioOptions.getEnableDataViewer() && dataViewerCheckBox.isSelected()) {
          clioOptions.setEnableDataViewer(true);
        }
        if (clioOptions.getEnableDataViewer() && !dataViewerCheckBox.isSelected()) {
          clioOptions.setEnableDataViewer(false);
        }
        clioOptions.setAutomaticMatching(automaticMatchingBox.isSelected());
        // Each field is parsed in turn. A non-numeric or empty entry throws NumberFormatException
        // out of this method, so options before it are already written, those after it are
        // unchanged, and the dialog stays open.
        clioOptions.setMaxNumberSuggestions(Integer.parseInt(numberSuggestionsField.getText()));
	clioOptions.setAcceptanceRate(Float.parseFloat(acceptanceRateField.getText()));
	clioOptions.setAutomaticAcceptanceRate(Float.parseFloat(autoAcceptanceRateField.getText()));
	clioOptions.setBayesWeight(Double.parseDouble(bayesWeightField.getText()));
	clioOptions.setDistanceWeight(Double.parseDouble(distanceWeightField.getText()));
  clioOptions.setDesiredSampleSize(Float.parseFloat(sampleSizeField.getText()));
	clioOptions.setMinGramRank(Integer.parseInt(minGramRankField.getText()));
	clioOptions.setMaxGramRank(Integer.parseInt(maxGramRankField.getText()));
 	clioOptions.setMinGramSize(Integer.parseInt(minGramSizeField.getText()));
	clioOptions.setMaxGramSize(Integer.parseInt( maxGramSizeField.getText()));
        clioOptions.displayAllJoinTerms=displayAllJTBox.isSelected();
        clioOptions.setDisplayOtherJPs(displayOtherPathsBox.isSelected());
	if ((source == okButton)) setVisible(false);
      } else if (source == cancelButton) {
        setVisible (false);
      } else if (source == resetButton) {
	System.out.println("DCO: Heard resetButton.");
        // Reset writes the defaults into ClioOptions at once, with no OK needed; setValues then
        // reloads them into the widgets.
        clioOptions.resetDefaults();
	setValues();
        invalidate ();
      }
      // Runs for every event this dialog listens to, including check box toggles and Enter in a
      // text field.
      getParent().repaint();
    }

    /**
     * Registers the dialog as listener and appends the box to the panel, so the order of calls
     * fixes the box's cell in the GridLayout.
     */
    protected JCheckBox addCheckBox (JPanel pane, String title) {
        JCheckBox mbox = new JCheckBox (title);
        mbox.addActionListener (this);
        pane.add (mbox);
        return mbox;
    }


}
