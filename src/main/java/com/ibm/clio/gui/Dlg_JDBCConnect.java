/*
 * A modal Swing dialog that asks for a JDBC URL, user ID, password and driver class. The URL and
 * driver are editable combo boxes filled from a history file under Clio.clioDir. The constructor
 * builds the layout and calls getConnHistory, which reads two serialized OSets and merges in the
 * built-in common entries. It then preselects either the values passed in or the last history
 * entry. Connect and Cancel set the public exit field and hide the dialog. The caller reads the
 * getters after setVisible(true) returns and may call saveConnHistory, which writes both sets back
 * in the order getConnHistory reads them.
 */
package com.ibm.clio.gui;

import com.ibm.clio.Clio;
import com.ibm.clio.nrengine.util.OSet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class Dlg_JDBCConnect
       extends javax.swing.JDialog
       implements java.awt.event.ActionListener
{
  private static final String[] COMMON_DRIVERS = {
    "COM.ibm.db2.jdbc.app.DB2Driver",
    "COM.ibm.db2.jdbc.net.DB2Driver",
    "oracle.jdbc.driver.OracleDriver",
  };
  private static final String[] COMMON_JDBC_PREFIXES = {
    "jdbc:db2:database",
    "jdbc:oracle:thin:@database",
  };

  /**
   * Result of the dialog: 1 after Connect (button click, or Enter in the password field or on the
   * button), -1 after Cancel or if the dialog is closed another way.
   */
  public int exit;
 
  /** The ClioGUI from which this dialog was created */
  private ClioGUI guiFrame;
  private ImageIcon[] im;
  private int currentImg;

  /**
   * Read by getConnHistory and rewritten by saveConnHistory; both must read and write the URL set
   * first and the driver set second.
   */
  private final String  connHistoryFile =
                          new String(Clio.clioDir+
                                     "conn_history.ini");
  private Vector        prevConnections;
  private OSet          prevJDBCURLs;
  private OSet          prevDrivers;
  private DefaultComboBoxModel urlChooserModel;
  private DefaultComboBoxModel driverChooserModel;

  public Dlg_JDBCConnect(ClioGUI frame,
                         String jdbcDriveName, String jdbcURL,
                         String dbName, String userName) {
    super(frame);
    guiFrame = frame;

    exit = -1;
    setModal(true);
    setTitle("Create a JDBC Connection");

    getContentPane().setLayout(new BorderLayout(0, 0));

    label1.setText("jdbc URL:");
    label1.setHorizontalAlignment(SwingConstants.RIGHT);
    label2.setText("User ID:");
    label2.setHorizontalAlignment(SwingConstants.RIGHT);
    label3.setText("Password:");
    label3.setHorizontalAlignment(SwingConstants.RIGHT);
    label4.setText("Driver: ");
    label4.setHorizontalAlignment(SwingConstants.RIGHT);

    Dimension buttonDim = new Dimension(85, 24);
    OkBtn.setText("Connect");
    OkBtn.setPreferredSize(buttonDim);
    ClearBtn.setText("Clear");
    ClearBtn.setPreferredSize(buttonDim);
    CancelBtn.setText("Cancel");
    CancelBtn.setPreferredSize(buttonDim);
    JPanel buttonPanel = new JPanel();
 
    // Set up box layout which houses buttons
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(OkBtn);
    buttonPanel.add(Box.createHorizontalStrut(15));
    buttonPanel.add(ClearBtn);
    buttonPanel.add(Box.createHorizontalStrut(15));
    buttonPanel.add(CancelBtn);
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(3,0,5,0));
    // Add button panel to main component
    getContentPane().add(buttonPanel,BorderLayout.SOUTH);

    // Create center panel to house labels and text fields
    JPanel centerPanel = new JPanel();
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints gbc= new GridBagConstraints();
    // Set up gridbag layout constraints
    gbc.ipadx = 2;
    gbc.ipady = 2;
    gbc.insets = new Insets(2, 2, 2,2);
    gbc.fill = GridBagConstraints.BOTH;
    centerPanel.setLayout(gridBag);
    centerPanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,3));

    // Set up dimensions of labels and text fields
    Dimension fieldDim = new Dimension(216, 22);
    Dimension labelDim = new Dimension(75, 22);
    label1.setPreferredSize(labelDim);
    label2.setPreferredSize(labelDim);
    label3.setPreferredSize(labelDim);
    jdbcURLChooser.setPreferredSize(fieldDim);
    loginTextField.setPreferredSize(fieldDim);
    passwdTextField.setPreferredSize(fieldDim);

    // Add all components to panel using gridbag
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gridBag.setConstraints(label1,gbc);
    centerPanel.add(label1);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gridBag.setConstraints(jdbcURLChooser,gbc);
    centerPanel.add(jdbcURLChooser);

    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gridBag.setConstraints(label2,gbc);
    centerPanel.add(label2);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gridBag.setConstraints(loginTextField,gbc);
    centerPanel.add(loginTextField);

    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gridBag.setConstraints(label3,gbc);
    centerPanel.add(label3);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gridBag.setConstraints(passwdTextField,gbc);
    centerPanel.add(passwdTextField);

    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gridBag.setConstraints(label4, gbc);
    centerPanel.add(label4);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gridBag.setConstraints(driverChooser, gbc);
    centerPanel.add(driverChooser);

    getContentPane().add(centerPanel,BorderLayout.CENTER);
    pack();

    // Must run before the combo models are built, because prevJDBCURLs and prevDrivers stay null
    // until it does. The dbListIsEmpty test below matches the shape it leaves when nothing was
    // stored: the two common prefixes, with jdbc:db2:database moved last. So size 2 and a last
    // entry equal to that prefix count as having no real URL history.
    getConnHistory();

    // Set-up combo boxes and fields according to history of connections.
    boolean dbListIsEmpty = "".equals(prevJDBCURLs.lastElement()) ||
                            (prevJDBCURLs.size() == COMMON_JDBC_PREFIXES.length &&
                             COMMON_JDBC_PREFIXES[0].equals(prevJDBCURLs.lastElement()));
    // The model is built over prevJDBCURLs itself, so elements added to the model here land in the
    // history that saveConnHistory later writes.
    urlChooserModel = new DefaultComboBoxModel(prevJDBCURLs);
    jdbcURLChooser.setModel(urlChooserModel);
    jdbcURLChooser.setEditable(true);

    boolean driverListIsEmpty = prevDrivers.size() == 1 &&
                                ((String)prevDrivers.firstElement()).length() == 0;
    driverChooserModel = new DefaultComboBoxModel(prevDrivers);
    driverChooser.setModel(driverChooserModel);
    driverChooser.setEditable(true);

    if(jdbcURL != null) {
      int index = prevJDBCURLs.indexOf(jdbcURL);
      // if the url already exists in the list select it
      if(index != -1)
        urlChooserModel.setSelectedItem(prevJDBCURLs.elementAt(index));
      // otherwise add a new entry to list
      else {
        urlChooserModel.addElement(jdbcURL);
        urlChooserModel.setSelectedItem(jdbcURL);
      }
    }
    else {
      int index = prevJDBCURLs.size() - 1;
      // if empty history then populate from common configurations
      if(index < 0) {
        for(int i  = 0; i < COMMON_JDBC_PREFIXES.length; i++)
           urlChooserModel.addElement(COMMON_JDBC_PREFIXES[i]);
        if(COMMON_JDBC_PREFIXES.length > 0)
          urlChooserModel.setSelectedItem(COMMON_JDBC_PREFIXES[0]);
      }
      // otherwise present last item in history
      else {
        // The tail is the last used URL, or the first common prefix when there was no history, as
        // getConnHistory arranges it.
        urlChooserModel.setSelectedItem(prevJDBCURLs.elementAt(index));
      }
    }

    if(jdbcDriveName != null) {
      int index = prevDrivers.indexOf(jdbcDriveName);
      // if the driver already exists in the list select it
      if(index != -1)
        driverChooserModel.setSelectedItem(prevDrivers.elementAt(index));
      // otherwise add a new entry to list
      else {
        driverChooserModel.addElement(jdbcDriveName);
        driverChooserModel.setSelectedItem(jdbcDriveName);
      }
    }
    else {
      int index = prevDrivers.size() - 1;
      // if empty history then populate from common configurations
      if(index < 0) {
        for(int i  = 0; i < COMMON_DRIVERS.length; i++)
           driverChooserModel.addElement(COMMON_DRIVERS[i]);
        if(COMMON_JDBC_PREFIXES.length > 0)
          driverChooserModel.setSelectedItem(COMMON_DRIVERS[0]);

      }
      // otherwise present last item in history
      else
        driverChooserModel.setSelectedItem(prevDrivers.elementAt(index));

    }

    // Falls back to the operating-system login name from the user.name system property.
    if(userName != null)
      loginTextField.setText(userName);
    else
      loginTextField.setText(System.getProperty("user.name"));
    // Selecting all of the prefilled user ID lets typing replace it at once.
    loginTextField.setSelectionStart(0);
    loginTextField.setSelectionEnd(loginTextField.getText().length());

    passwdTextField.setText("");
    // Focus goes to the password only when both a user ID and a real URL history exist; otherwise
    // the user is sent to the URL first.
    if(loginTextField.getText().length() > 0 && !dbListIsEmpty)
      passwdTextField.requestFocus();
    else
      jdbcURLChooser.requestFocus();

    OkBtn.addActionListener(this);
    CancelBtn.addActionListener(this);
    ClearBtn.addActionListener(this);
    // doClick routes Enter through actionPerformed, so exit and hiding follow the same path as a
    // mouse click.
    passwdTextField.addKeyListener( new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
          OkBtn.doClick();
        }
      }
    });

    // Register key listener with the OK button
    SymKey aSymKey = new SymKey(this);
    OkBtn.addKeyListener(aSymKey);
  }

  /**
   * Reads the URL set, then the driver set. A missing or unreadable file throws IOException, which
   * is ignored and leaves the fields null. The finally block therefore always creates and merges
   * the sets, so neither is null afterwards and both contain the common entries.
   */
  private void getConnHistory() {
    FileInputStream fis = null;
    try {
      ObjectInputStream ois;
      File f;

      f=new File(connHistoryFile);
      fis = new FileInputStream(f);
      ois = new ObjectInputStream(fis);

      prevJDBCURLs = (OSet)ois.readObject();
      prevDrivers = (OSet)ois.readObject();
      ois.close();

    }
    catch(IOException e) { }
    catch(ClassNotFoundException cnfe) {
      System.err.println(cnfe);
    }
    finally {
      if (fis != null) {
        try { fis.close(); } catch (IOException e) { }
      }
      // Merge the common configurations into the history,
      // keeping the last used entry at the end.
      if ( prevJDBCURLs == null) {
        prevJDBCURLs = new OSet();
      }

      // The tail is remembered before merging because addAll appends the common entries after it.
      // Example: stored [jdbc:db2:sales] becomes [jdbc:db2:sales, jdbc:db2:database,
      // jdbc:oracle:thin:@database]. Removing and re-adding the URL gives [jdbc:db2:database,
      // jdbc:oracle:thin:@database, jdbc:db2:sales], so the last used URL stays at the end.
      String lastURL = null;
      if( prevJDBCURLs.size() > 0 )
        lastURL = (String)prevJDBCURLs.lastElement();

      prevJDBCURLs.addAll(Arrays.asList(COMMON_JDBC_PREFIXES));

      if (lastURL != null) {
        prevJDBCURLs.remove(lastURL);
        prevJDBCURLs.add(lastURL);
      } else {
        // With no stored URL, the first common prefix is moved to the end so it becomes the
        // default selection.
        prevJDBCURLs.remove(COMMON_JDBC_PREFIXES[0]);
        prevJDBCURLs.add(COMMON_JDBC_PREFIXES[0]);
      } 

      if (prevDrivers == null) {
        prevDrivers = new OSet();
      }

      // Same merge as for URLs: keep the last used driver at the tail, or else the first common
      // driver.
      String lastDriver = null;      
      if (prevDrivers.size() > 0) {
        lastDriver = (String)prevDrivers.lastElement();
      }
      prevDrivers.addAll(Arrays.asList(COMMON_DRIVERS));
      if (lastDriver != null) {
        prevDrivers.remove(lastDriver);
        prevDrivers.add(lastDriver);
      } else {
        prevDrivers.remove(COMMON_DRIVERS[0]);
        prevDrivers.add(COMMON_DRIVERS[0]);
      }
    }
  }

  /**
   * Reads the current combo selections, so call it after the dialog has closed. Each selection is
   * moved to the end of its set, which makes it the default next time. The file is truncated and
   * rewritten. On failure only a message is printed, and the in-memory reordering is kept.
   */
  public void saveConnHistory() {
    // Move the selected entries to the end of the history and save it
    String selected = (String)jdbcURLChooser.getSelectedItem();
    prevJDBCURLs.removeElement(selected);
    prevJDBCURLs.addElement(selected);
    selected = (String)driverChooser.getSelectedItem();
    prevDrivers.removeElement(selected);
    prevDrivers.addElement(selected);
          
    FileOutputStream fos = null;
    try {
      ObjectOutputStream oos;
      File f;

      f=new File(connHistoryFile);
      fos = new FileOutputStream(f);
      oos = new ObjectOutputStream(fos);

      oos.writeObject(prevJDBCURLs);
      oos.writeObject(prevDrivers);
      oos.close();
    } catch( IOException ioe ) {
      System.err.println("saveConnHistory: Couldn't save db names " +
                         "history: " + ioe);
    } finally {
      if (fos != null) {
        try { fos.close(); } catch (IOException e) { }
      }
    }
  }

  /**
   * Clear empties only the user ID and password; the URL and driver selections are left as they
   * are.
   */
  public void actionPerformed(java.awt.event.ActionEvent e) {
    Object source = e.getSource();
    if ( source == OkBtn ) {
      exit = 1;
      setVisible(false);
    }
    else if ( source == ClearBtn ) {
      loginTextField.setText("");
      passwdTextField.setText("");
    } 
    else if ( source == CancelBtn ) {
      exit = -1;
      setVisible(false);
    }
  }

  /**
   * When shown with a parent, the dialog is placed relative to the parent's center using fixed
   * offsets. With a null parent, Swing's default location is used. Because the dialog is modal,
   * super.setVisible(true) blocks until the dialog is hidden.
   */
  public void setVisible(boolean b) {
    if ( b && guiFrame!=null) {
      Rectangle pBounds = guiFrame.getBounds();
      // Place connect dialog over the middle of guiFrame
      setLocation(pBounds.x+pBounds.width/2-187,
                  pBounds.y+pBounds.height/2-20/2);
    }
    super.setVisible(b);
  }

  /**
   * The size set by pack is taken before the native peer exists, then the window insets are added
   * once. For example, 300x150 with insets of 30 top and 4 on the other sides becomes 308x184. The
   * flag stops repeated addNotify calls from growing the window again.
   */
  public void addNotify()
  {
    // Record the size of the window prior to calling parents addNotify.
    Dimension size = getSize();
    super.addNotify();
    if (frameSizeAdjusted)
      return;
    frameSizeAdjusted = true;
    // Actually calculate the insets of the window before
    // setting its size.
    Insets insets = getInsets();
    setSize(insets.left + insets.right + size.width,
            insets.top + insets.bottom + size.height);
  }

  /**
   * Set by the first addNotify so the inset adjustment happens only once.
   */
  boolean frameSizeAdjusted = false;
  javax.swing.JLabel label1 = new javax.swing.JLabel();
  javax.swing.JLabel label2 = new javax.swing.JLabel();
  javax.swing.JLabel label3 = new javax.swing.JLabel();
  javax.swing.JLabel label4 = new javax.swing.JLabel();
  javax.swing.JComboBox jdbcURLChooser = new javax.swing.JComboBox();
  javax.swing.JTextField loginTextField = new javax.swing.JTextField();
  javax.swing.JPasswordField passwdTextField = new javax.swing.JPasswordField();
  javax.swing.JComboBox driverChooser = new javax.swing.JComboBox();
  javax.swing.JButton OkBtn = new javax.swing.JButton();
  javax.swing.JButton ClearBtn = new javax.swing.JButton();
  javax.swing.JButton CancelBtn = new javax.swing.JButton();
  javax.swing.JLabel imageLabel = new javax.swing.JLabel();

  /**
   * Returns exactly what getURL returns, the selected (or edited) URL combo item.
   */
  public String getDatabaseName() {
    return (String)jdbcURLChooser.getSelectedItem();
  }
  public String getURL() {
    return (String)jdbcURLChooser.getSelectedItem();
  }
  public String getUser() {
    return loginTextField.getText();
  }
  /**
   * Builds a String from the password field's char array on each call.
   */
  public String getPasswd() {
    char[] passwd = passwdTextField.getPassword();
    return new String( passwd );
  }
  public String getDriverClass() {
    return (String)driverChooser.getSelectedItem();
  }
  
  /**
   * Forwards key presses on the Connect button to OkBtn_KeyPressed; it is registered in the
   * constructor.
   */
  static class SymKey extends java.awt.event.KeyAdapter {
    Dlg_JDBCConnect dialog;
    SymKey(Dlg_JDBCConnect dialog) { this.dialog = dialog; }
    public void keyPressed(java.awt.event.KeyEvent event) {
      Object object = event.getSource();
      if (object == dialog.OkBtn)
        dialog.OkBtn_KeyPressed(event);
    }
    public void keyReleased(java.awt.event.KeyEvent event) {
      Object object = event.getSource();
    }
  }

  void DBnameTextField_KeyReleased(KeyEvent event) {
    if(event.getKeyChar() == '\n') {
      setVisible(false);
      exit = 1;
    }
  }
  static class ConnectionThread extends Thread
  {
    public boolean isDone;
    public boolean connectError;
    Dlg_JDBCConnect dialog;
    ConnectionThread(Dlg_JDBCConnect dialog) { this.dialog = dialog; }
    public void run() {
      isDone = false;
      connectError = false;
    }
  }

  /**
   * Enter while the Connect button has focus acts like clicking it: exit becomes 1 and the dialog
   * hides.
   */
  void OkBtn_KeyPressed(java.awt.event.KeyEvent event) {
    if(event.getKeyCode() == KeyEvent.VK_ENTER) {
      exit = 1;
      setVisible(false);
    }
  }
  /**
   * Tries the Windows look and feel and ignores any failure. It then shows the dialog without a
   * parent and with a preset user name, and saves the history only when Connect was chosen.
   */
  public static void main(String[] args) {
    try {
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    } catch (Exception e) { }

    Dlg_JDBCConnect d = new Dlg_JDBCConnect(null, null, null, null, "jdoe");
    d.setVisible(true);

    if (d.exit == 1) {
      d.saveConnHistory();
    }
  }
}
