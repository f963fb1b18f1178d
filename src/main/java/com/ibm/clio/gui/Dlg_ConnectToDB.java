package com.ibm.clio.gui;

import com.ibm.clio.Clio;
import com.ibm.clio.db.SchemaManager;
import com.ibm.clio.nrengine.util.OSet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/** Dlg_ConnectToDB is the dialog box that asks for a database name,
*  a username and a password to access the Db.
*/

public class Dlg_ConnectToDB extends javax.swing.JDialog
							implements java.awt.event.ActionListener {
						

	/** exit stores the exit status. A value of `1' indicates "Ok"
	 *  being clicked, and `-1' `Cancel' being clicked.
	 */
	public int exit; 


	/************** State variables *************/
	private ClioGUI guiFrame;

	ImageIcon[] im; 
	int currentImg;

	/**
	 * The path is built by plain string concatenation, so no separator is inserted between
	 * Clio.clioDir and the file name.
	 */
	final private String connHistoryFile = new String(Clio.clioDir + "conn_history.ini");

	private OSet prevDBNames;  // set of previously used DBs

	private DefaultComboBoxModel chooserModel;


	/** Dlg_ConnectToDB constructor 
	 */
	public Dlg_ConnectToDB(ClioGUI frame,
						   String dbName, String userName, int dbType) {
		// The frame may be null; the no-argument constructor passes null for every argument.
		super(frame);

		guiFrame = frame;  // we need a reference to the parent, to get the location
						   // of the this dialog set relative to that of the parent.
		exit = -1;

		// Because the dialog is modal, the setVisible(true) at the end of this constructor blocks
		// until Ok or Cancel hides the dialog. Callers read exit only after construction returns.
		setModal(true);

		// dbType 0 is DB2 and 1 is Oracle. Any other value, such as the 2 passed by the
		// no-argument constructor, gets the generic title.
		if (dbType == SchemaManager.DB2Type) {
			setTitle("JDBC Connection to DB2");
		} else if (dbType == SchemaManager.OracleType) {
			setTitle("JDBC Connection to Oracle");
		} else {
			setTitle("JDBC Connection");
		}

		getContentPane().setLayout(new BorderLayout(0,0));
	
		label1.setText("Database:");
		label1.setHorizontalAlignment(JLabel.RIGHT);

		label2.setText("User ID:");
		label2.setHorizontalAlignment(JLabel.RIGHT);

		label3.setText("Password:");
		label3.setHorizontalAlignment(JLabel.RIGHT);
		
		Dimension buttonDim = new Dimension(80, 24);
	    OkBtn.setText("Ok");
		OkBtn.setPreferredSize(buttonDim);
		
		
		ClearBtn.setText("Clear");
		ClearBtn.setPreferredSize(buttonDim);

		CancelBtn.setText("Cancel");
		CancelBtn.setPreferredSize(buttonDim);
    
		// The image label puts up the running cat animation
		imageLabel.setOpaque(true);
		imageLabel.setPreferredSize(new Dimension(48, 48));
		imageLabel.setBorder(BorderFactory.createEmptyBorder(0,3,0,0));
	    getContentPane().add(imageLabel, BorderLayout.WEST);

		// Fix the layout of the 3 buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(OkBtn);
		buttonPanel.add(Box.createHorizontalStrut(15));
		buttonPanel.add(ClearBtn);
		buttonPanel.add(Box.createHorizontalStrut(15));
		buttonPanel.add(CancelBtn);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(3,0,5,0));
    	getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		//----------- a lot of fiddling around here setting the layout -----------
		// 			   the text boxes and labels in the middle part of the dialog.
		JPanel centerPanel = new JPanel();
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.ipadx = 2;
		gbc.ipady = 2;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.fill = gbc.BOTH;
		centerPanel.setLayout(gridBag);
		centerPanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,3));


		Dimension fieldDim = new Dimension(216, 22);
		Dimension labelDim = new Dimension(75, 22);

		label1.setPreferredSize(labelDim);
		label2.setPreferredSize(labelDim);
		label3.setPreferredSize(labelDim);

		DBNameChooser.setPreferredSize(fieldDim);
		UserIdTextField.setPreferredSize(fieldDim);
		PasswordTextField.setPreferredSize(fieldDim);


		// RELATIVE followed by REMAINDER puts each label and its field on one grid row, giving
		// three rows.
		gbc.gridwidth = gbc.RELATIVE;
		gridBag.setConstraints(label1, gbc);
		centerPanel.add(label1);
		gbc.gridwidth = gbc.REMAINDER;
		gridBag.setConstraints(DBNameChooser, gbc);
		centerPanel.add(DBNameChooser);

		gbc.gridwidth = gbc.RELATIVE;
		gridBag.setConstraints(label2, gbc);
		centerPanel.add(label2);
		gbc.gridwidth = gbc.REMAINDER;
		gridBag.setConstraints(UserIdTextField, gbc);
		centerPanel.add(UserIdTextField);

		gbc.gridwidth = gbc.RELATIVE;
		gridBag.setConstraints(label3, gbc);
		centerPanel.add(label3);
		gbc.gridwidth = gbc.REMAINDER;
		gridBag.setConstraints(PasswordTextField, gbc);
		centerPanel.add(PasswordTextField);
  
		getContentPane().add(centerPanel, BorderLayout.CENTER);


		//------------------------------------
		// Final setup of all widgets, and the dialog window

		pack();

		/* Load names history for recently used DBs, and select most recently
		 * used dbname. The DBname chooser box will also let you select from
		 * these values.
		 */
		prevDBNames = getConnHistory();
		// getConnHistory returns a single empty name when no history could be read, so that case
		// counts as an empty history.
		boolean dbListIsEmpty = ( prevDBNames.size() == 1 && 
							   ((String) prevDBNames.firstElement()).length() == 0 );
		chooserModel = new DefaultComboBoxModel(prevDBNames);
		DBNameChooser.setModel(chooserModel);
		DBNameChooser.setEditable(true);

		if (dbName != null) {  // a db name has been passed
			int i = prevDBNames.indexOf(dbName);
			if (i >= 0) {
				chooserModel.setSelectedItem( prevDBNames.elementAt(i) );
			} else {	// A previously unused dbname
				// A new name goes only into the chooser here. It enters the saved history when
				// saveConnHistory runs with it selected.
				chooserModel.addElement(dbName);  
				chooserModel.setSelectedItem(dbName);  
			}
		} else { 	/* Select most recently used dbname [but don't forget to check
					   there is indeed something in the history!] */ 
			int lastusedfindex = prevDBNames.size() - 1;
			// A history file holding an empty set gives -1 here, and then nothing is selected.
			if (lastusedfindex >= 0) {
				chooserModel.setSelectedItem( prevDBNames.elementAt(lastusedfindex) );
			}
		} 

		/* Select default username, if no user name was given. */
		if (userName != null) {
			UserIdTextField.setText(userName);
		} else {
			// When no user name is given, the login name from the user.name system property is
			// used.
			UserIdTextField.setText(System.getProperty("user.name"));
		}

		// Highlight user name, so that typing a different one replaces it.
		UserIdTextField.setSelectionStart(0);
		UserIdTextField.setSelectionEnd(UserIdTextField.getText().length());

		PasswordTextField.setText("");

		// Finally, set focus to the text box that most likely needs editing.
		if (UserIdTextField.getText().length() > 0  &&
			!dbListIsEmpty) {
			// Focus goes to the password only when a user name is filled in and a real history
			// exists. Otherwise the database name is assumed to need editing first.
			PasswordTextField.grabFocus();
		} else {
			DBNameChooser.grabFocus();
		}


		// Finally, install button listeners.
		OkBtn.addActionListener(this);
		CancelBtn.addActionListener(this);
		ClearBtn.addActionListener(this);

		//Listen of Return key being hit, and in that case, activate "Ok" button
		PasswordTextField.addKeyListener(new KeyAdapter() {
	
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyCode() == ke.VK_ENTER ) {
					// Pressing Enter in the password field takes the same path as clicking Ok,
					// setting exit to 1.
					OkBtn.doClick();
				}
			}
		});

		// This handles Enter while the Ok button itself has keyboard focus.
		SymKey aSymKey = new SymKey(this);
		OkBtn.addKeyListener(aSymKey);
	
		//------ Preload images for cat animation ------
		im = new ImageIcon[4];
		// There are four animation frames. CreateConnection cycles currentImg through indexes 0 to
		// 3.
		im[0] = new ImageIcon(Clio.getImageURL("cp40g1.gif"));
		im[1] = new ImageIcon(Clio.getImageURL("cp40g2.gif"));
		im[2] = new ImageIcon(Clio.getImageURL("cp40g3.gif"));
		im[3] = new ImageIcon(Clio.getImageURL("cp40g4.gif"));
    
		currentImg = 0;  // start with first cat
		imageLabel.setIcon(im[0]);
		
		setVisible(true);
	}


	/**
	 * This never returns null. Any IOException, including a missing file on first run, or a
	 * ClassNotFoundException yields a set holding just "".
	 */
	private OSet getConnHistory() {
		/* Load names history for recently used DBs. If none can be read,
		 * the history holds a single empty name.
		 */
		OSet dbNames = null;
		FileInputStream fis = null;
	
		try {
			File f = new File(connHistoryFile);
			fis = new FileInputStream(f);
			ObjectInputStream ois = new ObjectInputStream(fis);
			dbNames = (OSet) ois.readObject();	
			ois.close();
		} catch (IOException e) {
			// fail silently: no dbnames will be pre-set.
		} catch (ClassNotFoundException cnfe) {
			System.err.println(cnfe);
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (IOException ce) {}
			}
		}

		if (dbNames == null) {
			dbNames = new OSet();
			dbNames.addElement("");
		}

		return(dbNames);
	}


	/** Save current connection to the data base (i) as well as (ii) all other 
	 *  data bases that were used in previous runs, to the history file.
	 */
	public void saveConnHistory() {

		// Removing and then re-adding moves the selected name to the end. For example, [a, b, c]
		// with b selected becomes [a, c, b], so b is preselected at the next startup.
		String selected = (String) DBNameChooser.getSelectedItem();
		prevDBNames.removeElement(selected);  // ensure that the
		prevDBNames.addElement(selected);  	  // current db name is at the very end,
											  // and thus will be selected first next
											  // time, at startup

		// And finally save DB names history to file ...
		FileOutputStream fos = null;
		try {
			File f = new File(connHistoryFile);
			// The whole file is rewritten with the full history each time.
			fos = new FileOutputStream(f);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(prevDBNames);
			oos.close();
		} catch (IOException ioe) {
			System.err.println("saveConnHistory: Couldn't save db names history: " + ioe);
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (IOException ce) {}
			}
		}
	}



	//--------------------------------------------------------------------------

	public void actionPerformed(java.awt.event.ActionEvent e) {

		Object source = e.getSource();
		
		// Only Ok and Cancel close the dialog. Clear empties the user and password fields but
		// leaves the database name alone.
		if (source == OkBtn) {
			exit = 1;
			setVisible(false);
		} else if (source == ClearBtn) {
			UserIdTextField.setText("");
			PasswordTextField.setText("");
		} else if (source == CancelBtn) {
			exit = -1;
			setVisible(false);
		}

	}

	/** Dlg_ConnectToDB constructor without parent frame */
	public Dlg_ConnectToDB() {
		this(null, null, null, 2);
	}

	/** Dlg_ConnectToDB constructor 
	 */
	public Dlg_ConnectToDB(ClioGUI frame, int dbType) {
		this(frame, null, null, dbType);
	}

	/**
	 * When the dialog is shown, its position is set by fixed offsets from the parent's centre.
	 * Without a parent, the default location is kept.
	 */
	public void setVisible(boolean b) {

		if (b == true) {
			if (guiFrame != null) {
				java.awt.Rectangle pBounds = guiFrame.getBounds();
				this.setLocation( pBounds.x + (pBounds.width / 2) - 187,
								  pBounds.y + (pBounds.height / 2) - 10);
			}
		}

		super.setVisible(b);
	}


	/**  To test Dlg_ConnectToDB, run this.
	 *   To do so, type:   java com.ibm.clio.gui.Dlg_ConnectToDB
	 */
	public static void main(String args[]) {
	 	new com.ibm.clio.gui.Dlg_ConnectToDB();
	}


	/**
	 * The size is read before super.addNotify because the insets are known only once the native
	 * peer exists. The flag makes the enlargement happen once. For example, a 380x150 size with
	 * insets of 25 on top and 4 on the other sides becomes 388x179.
	 */
	public void addNotify() {
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		super.addNotify();

		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, 
				        insets.top + insets.bottom + size.height);
	}
	
	// Used by addNotify
	boolean frameSizeAdjusted = false;

	JLabel label1 = new JLabel();
	JLabel label2 = new JLabel();
	JLabel label3 = new JLabel();
	JComboBox DBNameChooser = new JComboBox();
	JTextField UserIdTextField = new JTextField();
	JPasswordField PasswordTextField = new JPasswordField();
	JButton OkBtn = new JButton();
	JButton ClearBtn = new JButton();
	JButton CancelBtn = new JButton();
	JLabel imageLabel = new JLabel();



	public String getDatabaseName() {
		return( (String) DBNameChooser.getSelectedItem() );
	}


	public String getURL() {

		return( (String) DBNameChooser.getSelectedItem() );
	}


	public String getUser() {

		return UserIdTextField.getText();
	}


	public String getPasswd() {

		// getPassword returns a char array, which is turned into a String for callers.
		char passwd[] = PasswordTextField.getPassword();
		return new String(passwd);
	}



	//------------------------------------------------------------
	//------------		 	piles of hacks 	   ------------------
	//------------------------------------------------------------

	public void CreateConnection() {
	  
		// A separate thread runs the animation so that the caller is not blocked while connecting.
		// It shows one frame every 250 ms until connThread reports it is done.
		Thread t = new Thread() {
			public void run() {
				ConnectionThread connThread = new ConnectionThread();
				connThread.start();
	    
				while (true) { // Loops until the connection thread has completed (either successfully 
							   //  or with an error).
					imageLabel.setIcon(im[currentImg]);
					imageLabel.repaint();

					// next animation step ...
					currentImg = (currentImg + 1) % 4; 
	      
					// isDone is tested only after a sleep, so at least one frame is shown and at
					// least 250 ms pass before the loop ends.
					try { Thread.sleep(250); } catch (InterruptedException ee) {}
	      
					if (connThread.isDone) {
						break;
					}
				}
	    
				currentImg = 0;
	    
				// History is saved only after a successful connection. On error exit is -1, and in
				// both cases the dialog is hidden.
				if (connThread.connectError) {
					exit = -1;
				} else {
					exit = 1;
					saveConnHistory();  // save current db name to databases history file.
				}

				setVisible(false);

			} // run()
		};

		t.start();
	}


	/**
	 * The animation loop polls isDone and reads connectError once the loop ends.
	 */
	class ConnectionThread extends Thread {
		public boolean isDone;
		public boolean connectError;

	
		public void run() {
			isDone = false;
			connectError = false;
		} // run()

	} // class ConnectionThread


	static class SymKey extends java.awt.event.KeyAdapter {
		
		SymKey(Dlg_ConnectToDB adaptee) {
			this.adaptee = adaptee;
		}
	
		Dlg_ConnectToDB adaptee;
		
		/**
		 * Only key presses on the Ok button are forwarded, and only Enter has an effect there.
		 */
		public void keyPressed(KeyEvent event) {
			Object object = event.getSource();
			if (object == adaptee.OkBtn)
				adaptee.OkBtn_KeyPressed(event);
		}
		
		public void keyReleased(KeyEvent event) {
			Object object = event.getSource();
		}
	}
	
	void DBnameTextField_KeyReleased(KeyEvent event) {
		if (event.getKeyChar() == '\n') {
			setVisible(false);		
			exit = 1;
		}
	}

	/**
	 * Enter on the focused Ok button acts as a click: exit becomes 1 and the dialog is hidden.
	 */
	void OkBtn_KeyPressed(java.awt.event.KeyEvent event) {
		if ( event.getKeyCode() == event.VK_ENTER ) {
			this.exit = 1;
			setVisible(false); 
		}
	}

}  // class Dlg_ConnectToDB
