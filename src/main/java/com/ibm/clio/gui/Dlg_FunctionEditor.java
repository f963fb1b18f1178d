package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;
import com.ibm.clio.nrengine.ValueCorrespondence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Dialog_FunctionEditor is provides an interface to edit a clioModel user defined function. 
 *
 */
public class Dlg_FunctionEditor extends JDialog  implements ActionListener {

  ClioModel  clioModel;   // Reference to the clioModel for which this GUI works

  JButton  okButton, cancelButton;
  JTable   srcList;
  JTextArea fncEditor;

  // This variable will indicates the status with which this editor dialog closed: OK (JOptionPane.OK_OPTION) or CANCEL (JOptionPane.CANCEL_OPTION)
  int    endStatus;

  public Dlg_FunctionEditor() {
  }

  /**
   * Create a Dialog_FunctionEditor to help the user to edit the expression
   * computing the target path of the given value correspondence from its source paths.
   *
   * @param model Reference to the clioModel for which this GUI works
   * @param vc ValueCorrespondence to be edited.
   */
  public Dlg_FunctionEditor(ClioModel model, ValueCorrespondence vc){
    // A null owner makes this a dialog with no parent frame, so it is not tied to any application
    // window.
    super(( Frame ) null);
    this.setTitle("Expression Editor");
    this.setLocation(100,100);

    clioModel = model;

    // Defaults to CANCEL, so closing the window any way other than the Ok button reports a cancel.
    endStatus = JOptionPane.CANCEL_OPTION;

    // Initialize table of source params and the expression editor area
    this.initWith(vc);

    // -- SET THE TABLE FOR THE SOURCE PARAMS
    srcList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    JScrollPane srcScrollPanel = new JScrollPane(srcList);
    srcScrollPanel.setPreferredSize(new Dimension(350, 100));
    srcScrollPanel.setBorder(BorderFactory.createTitledBorder("Source Paths"));
    getContentPane().add(srcScrollPanel, BorderLayout.NORTH);


    // -- EDITOR AREA FOR THE EXPRESSION
    JScrollPane fncScrollPanel = new JScrollPane(fncEditor);
    JPanel editorPanel = new JPanel(new BorderLayout(1,3));

    JLabel editorLabel = new JLabel(new StringBuffer("Target ").append(removeDummy(vc.getTargetPath())).append(" ::= ").toString());
    editorLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
    editorLabel.setBorder(BorderFactory.createEmptyBorder(0,2,0,2));

    fncEditor.setFont(new Font("Tahoma", Font.PLAIN, 11));
    fncEditor.setBorder(BorderFactory.createLineBorder(Color.black, 1));

    editorPanel.add(editorLabel, BorderLayout.NORTH);
    editorPanel.add(fncScrollPanel, BorderLayout.CENTER);
    editorPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,2,0,2), BorderFactory.createEtchedBorder()));

    getContentPane().add(editorPanel, BorderLayout.CENTER);

    // -- OK AND CANCEL BUTTONS
    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new BoxLayout(bottomPanel,BoxLayout.X_AXIS));
    bottomPanel.add(Box.createHorizontalGlue());

    okButton = new JButton("Ok");
    cancelButton = new JButton("Cancel");

    bottomPanel.add(okButton);
    bottomPanel.add(Box.createHorizontalStrut(5));
    bottomPanel.add(cancelButton);
    bottomPanel.setBorder(BorderFactory.createEmptyBorder(4,3,3,3));

    this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);

    this.pack();

    // Modal is set before the caller shows the dialog, so the caller's setVisible(true) blocks
    // until Ok or Cancel hides it.
    fncEditor.grabFocus();
    this.setModal(true);

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

    srcList.addMouseListener(new MouseInputAdapter(){
      // On double click, insert the variable of the selected source path at the caret
      public void mouseClicked(MouseEvent e) {
        int index;

        if (e.getClickCount() == 2) {
          index = srcList.getSelectedRow();
          // Column 0 holds the "${i}" token, so a double click inserts a variable reference rather
          // than the path text.
          String text = (String)srcList.getValueAt(index,0);
          fncEditor.insert(text, fncEditor.getCaretPosition());
          fncEditor.grabFocus();
        }
      }
    });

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
   * Return the user defined function constructed by the user with this dialog.
   * @return String
   */
  public String getFunctionExpression(){
    return fncEditor.getText();
  }


  /**
   * Initialize this Editor Dialog with the given ValueCorrespondence.
   * The user may then work on the returned data:
   *  - copy and paste the source values within the 'srcList' table into the edited user defined function,
   *  - enter the user defined function in the text area 'fncEditor'
   *
   * @param edVC ValueCorrespondence to be edited.
   */
  public void initWith(ValueCorrespondence edVC) {

    // Built before the table, because the constructor configures srcList and fncEditor right after
    // this call.
    Vector paramsData = new Vector(edVC.getSourcePaths().size());

    // Build a TABLE MODEL to handle the data to be displayed (the source cords) within the 'srcList'
    TableModel srcParamModel = new Dlg_FunctionEditor.SourceParamModel(this, edVC.getSourcePaths());

    // INITIALIZE THE LIST
    srcList = new JTable(srcParamModel);
    // Set the column width
    TableColumn firstCol = srcList.getColumnModel().getColumn(0);
    // The widths 25 + 275 = 300 are starting values; AUTO_RESIZE_ALL_COLUMNS spreads any extra
    // width of the 350-wide panel over both columns.
    firstCol.setPreferredWidth(25);
    firstCol.setWidth(25);
    TableColumn secondCol = srcList.getColumnModel().getColumn(1);
    secondCol.setPreferredWidth(275);
    secondCol.setWidth(275);

    srcList.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);

    String functionExpr = edVC.getFunctionBody();

    // INITIALIZE THE TEXT-AREA
    fncEditor = new JTextArea(4,40);
    fncEditor.setWrapStyleWord(true);
    fncEditor.setColumns(40);

    // With no function body the editor starts empty.
    if (functionExpr!=null)
      fncEditor.setText(functionExpr);

    // Add a listener to the text area to check variable references when the user enters them in the editor
    fncEditor.addKeyListener(new KeyAdapter(){
      public void keyReleased(KeyEvent event) {
        // COMPLETE '$' INTO '${}' AND CHECK THE NUMBER OF THE LAST VARIABLE REFERENCE
        int pos = fncEditor.getCaretPosition();

        // The insert leaves the caret after "{}"; stepping back one puts it between the braces, so
        // "a$" becomes "a${|}".
        if (event.getKeyChar() == '$') {
          fncEditor.insert("{}", pos);
          fncEditor.setCaretPosition(fncEditor.getCaretPosition()-1);
          return;
        }

        // Finds the last "${" that starts at or before the caret, i.e. the reference being typed.
        int startPos = fncEditor.getText().lastIndexOf("${", pos);
        if (startPos < 0)
          return;
        int endPos = fncEditor.getText().indexOf("}", startPos+1);
        // "}" cannot sit at startPos+1 because that is '{', so this only rejects a missing closing
        // brace (-1).
        if (endPos <= startPos+1)
          return;

        // For "${12}" this yields "12".
        String middleNum = fncEditor.getText().substring(startPos+2, endPos);
        if (middleNum.length()==0)
          return;
        Integer value;
        try {
          // decode also accepts signs, hex and leading-zero octal, so "${010}" is checked as
          // variable 8.
          value = Integer.decode(middleNum);
        } catch (NumberFormatException ex) {
          return;
        }
        if (value==null) {
          return;
        }

        int varNum = value.intValue();
        // Valid numbers are 0 to rowCount-1, matching the "${i}" names in the table; with 3 source
        // paths, "${3}" is flagged.
        if (varNum<0 || varNum>srcList.getRowCount()-1) {
          // Unknown variable number: select it and warn the user
          fncEditor.setSelectionStart(startPos+2);
          fncEditor.setSelectionEnd(endPos);
          getToolkit().beep();
        }
      }
    });


  }


  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton)
      okButtonPressed();
    if (e.getSource() == cancelButton)
      cancelButtonPressed();
  }

  void okButtonPressed(){
    endStatus = JOptionPane.OK_OPTION;
    // Hiding ends the modal wait; the status and the text stay readable afterwards.
    setVisible(false);
  }

  void cancelButtonPressed(){
    endStatus = JOptionPane.CANCEL_OPTION;
    setVisible(false);
  }

  private void error(String mesg) {
    JOptionPane.showMessageDialog(clioModel.getSchemaViewer(), mesg,
              "Expression Editor", JOptionPane.ERROR_MESSAGE);
  }


  /**
   * This method take a path and extract the path above the dummy node, if such dummy exists.
   * @param path String
   * @return String
   */
  String removeDummy(String path) {
    // Drops every segment that starts with "/dummy", up to the next "/". For example,
    // "/a/dummy1/b" becomes "/a/b".
    StringBuffer sb = new StringBuffer(path.length());
    int prevIndex=0, index;

    while (true) {
      index = path.indexOf("/dummy", prevIndex);
      if (index < 0)
        break;
      int endPos = path.indexOf("/", index+1);
      if (endPos < 0)
        endPos = path.length();
      sb.append(path.substring(prevIndex, index));
      prevIndex = endPos;
    }
    sb.append(path.substring(prevIndex));
    return sb.toString();
  }

  // --------------------------------------------------------------------------
  static class SourceParamModel extends AbstractTableModel {
    /**
     * Table model for the source paths: row i shows the variable "${i}" and the path with its
     * dummy segments removed.
     */
    final String[] columnNames;
    Object[][] data;
    final Dlg_FunctionEditor dialog;

    public SourceParamModel(Dlg_FunctionEditor parent, Vector srcPaths) {
      dialog = parent;
      columnNames = new String[] {"Var", "Source Expression"};

      int numOfRows = srcPaths.size();

      // Data is stored column-major: data[col][row], which getValueAt and getRowCount rely on.
      data = new Object[2][numOfRows];
      for (int i=0; i<numOfRows; i++) {
        data[0][i] = new String(new StringBuffer("${").append(i).append("}").toString());
        data[1][i] = parent.removeDummy((String)srcPaths.elementAt(i));
      }

    }

    public int getColumnCount() {
      return 2;
    }

    public int getRowCount() {
      return data[0].length;
    }

    public Object getValueAt(int row, int col) {
      return data[col][row];
    }

    public String getColumnName(int columnIndex) {
      return columnNames[columnIndex];
    }

    /*
     * JTable uses this method to determine the default renderer/
     * editor for each cell.
     */
    public Class getColumnClass(int columnIndex) {
      // Both columns hold Strings, so the class of the first cell is used for every column.
      return data[0][0].getClass();
    }

    public boolean isEditable(int row, int col) {
      if (col == 0)
        return false;
      else
        return false;
    }

  }

  static class SourceParamRenderer extends DefaultTableCellRenderer {
    final Dlg_FunctionEditor owner;

    SourceParamRenderer(Dlg_FunctionEditor dlg) {
      owner = dlg;
    }
  }
}
