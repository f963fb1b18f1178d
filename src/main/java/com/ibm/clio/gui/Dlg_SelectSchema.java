/*
 * Modal dialog for picking one loaded schema and registering it with the schema manager as a
 * source or target schema. The constructor fills the combo box with only the schemas that already
 * hold the requested role or have none, selects the first one, and primes the lists and transfer
 * buttons before any listener is attached. Done starts a worker thread that registers the schema
 * behind a spinning working dialog, sets exit to 1 and hides this dialog at once, so the blocked
 * caller resumes while loading goes on. Cancel sets exit to -1. Registration failures are shown
 * either as engine messages or as an error dialog.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;
import com.ibm.clio.db.ConnectionWrapper;
import com.ibm.clio.db.SchemaManager;
import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.db.WSDLSchemaWrapper;
import com.ibm.clio.db.XMLSchemaWrapper;
import com.ibm.clio.nrengine.Engine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Dialog for choosing a loaded schema as source or target schema.
 */
public class Dlg_SelectSchema extends JDialog
{

	/**
	 * The schema manager's full schema list; the constructor filters it by role into the combo box
	 * and does not change it.
	 */
	protected Vector schemas;
	/**
	 * Either SchemaManager.SOURCE_SCHEMA or SchemaManager.TARGET_SCHEMA; it decides which schemas
	 * are listed, the title, which register method Done calls and which main tab is selected
	 * afterwards.
	 */
	protected int sourceOrTarget;
	

	/**
	 * The owner frame, cast to ClioGUI; setVisible centres the dialog on its bounds.
	 */
	protected ClioGUI guiFrame;
	protected ClioModel clioModel;
	/**
	 * Set only by the three-argument constructor; it stays null when the two-argument constructor
	 * is used.
	 */
	protected ConnectionWrapper conn;

	/**
	 * Outcome for the caller to read after the modal setVisible(true) returns: 0 while open, 1
	 * after Done, -1 after Cancel.
	 */
	public int exit;

	/**
	 * Constructor for the Dlg_SelectSchema object
	 *
	 * @param model           the Clio model
	 * @param conn            the connection
	 * @param sourceOrTarget  SchemaManager.SOURCE_SCHEMA or SchemaManager.TARGET_SCHEMA
	 */
	public Dlg_SelectSchema( ClioModel model, ConnectionWrapper conn, int sourceOrTarget )
	{
		// Delegating first runs all the setup, so conn is stored only after the controls and
		// listeners exist.
		this( model, sourceOrTarget );
		this.conn = conn;
	}


	/**
	 * Constructor for the Dlg_SelectSchema object
	 *
	 * @param model           the Clio model
	 * @param sourceOrTarget  SchemaManager.SOURCE_SCHEMA or SchemaManager.TARGET_SCHEMA
	 */
	public Dlg_SelectSchema( ClioModel model, int sourceOrTarget )
	{
		// model.getFrame() must be a JFrame here, a ClioGUI on the next lines and a ClioNestedGUI
		// in the Done thread; any other frame type throws ClassCastException.
		super( ( JFrame ) model.getFrame() );

		clioModel = model;
		guiFrame = ( ClioGUI ) clioModel.getFrame();

		schemas = clioModel.getSchemaManager().getSchemas();
		this.sourceOrTarget = sourceOrTarget;

                // Stays 0 if the dialog is closed without Done or Cancel.
                exit = 0;

		// Being modal makes setVisible(true) block the caller until Done or Cancel hides the
		// dialog.
		setModal( true );
		setModal( true );
                // The target title replaces this only when at least one schema is listed.
                setTitle( "Select source schemas" );

		//{{INIT_CONTROLS
		getContentPane().setLayout( null );
		// This is the content size; addNotify later widens it by the window insets.
		setSize( 386, 304 );
		// Goes through the override below, which with false only passes the call to super.
		setVisible( false );
		// The content pane has a null layout, so every control needs explicit pixel bounds inside
		// the 386 by 304 area.
		getContentPane().add( nameComboBox );
		nameComboBox.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
		nameComboBox.setBounds( 13, 32, 208, 23 );
		addButton.setText( ">" );
		addButton.setActionCommand( "jbutton" );
		getContentPane().add( addButton );
		addButton.setFont( new Font( "Dialog", Font.BOLD, 12 ) );
		addButton.setBounds( 173, 84, 48, 24 );
		addAllButton.setText( ">>" );
		addAllButton.setActionCommand( "jbutton" );
		getContentPane().add( addAllButton );
		addAllButton.setFont( new Font( "Dialog", Font.BOLD, 12 ) );
		addAllButton.setBounds( 173, 120, 48, 24 );
		delButton.setText( "<" );
		delButton.setActionCommand( "jbutton" );
		getContentPane().add( delButton );
		delButton.setFont( new Font( "Dialog", Font.BOLD, 12 ) );
		delButton.setBounds( 173, 156, 48, 24 );
		delAllButton.setText( "<<" );
		delAllButton.setActionCommand( "jbutton" );
		getContentPane().add( delAllButton );
		delAllButton.setFont( new Font( "Dialog", Font.BOLD, 12 ) );
		delAllButton.setBounds( 173, 192, 48, 24 );
		doneButton.setText( "Done" );
		doneButton.setActionCommand( "jbutton" );
		getContentPane().add( doneButton );
		doneButton.setBounds( 197, 265, 84, 24 );
		cancelButton.setText( "Cancel" );
		cancelButton.setActionCommand( "jbutton" );
		getContentPane().add( cancelButton );
		cancelButton.setBounds( 289, 265, 84, 24 );
		getContentPane().add( nameLabel );
		nameLabel.setForeground( Color.black );
		nameLabel.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
		nameLabel.setBounds( 232, 30, 139, 25 );
		JScrollPane1.setOpaque( true );
		getContentPane().add( JScrollPane1 );
		JScrollPane1.setBounds( 12, 76, 148, 178 );
		JScrollPane1.getViewport().add( sourceList );
		sourceList.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
		sourceList.setBounds( 0, 0, 145, 175 );
		JScrollPane2.setOpaque( true );
		getContentPane().add( JScrollPane2 );
		JScrollPane2.setBounds( 231, 76, 145, 178 );
		JScrollPane2.getViewport().add( selectedList );
		selectedList.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
		selectedList.setBounds( 0, 0, 142, 175 );
		JLabel1.setText( "Available Collections:" );
		getContentPane().add( JLabel1 );
		JLabel1.setForeground( Color.black );
		JLabel1.setBounds( 13, 58, 145, 18 );
		JLabel2.setText( "Loaded Schemas:" );
		getContentPane().add( JLabel2 );
		JLabel2.setForeground( Color.black );
		JLabel2.setBounds( 13, 10, 145, 18 );
		JLabel3.setText( "Selected Collections:" );
		getContentPane().add( JLabel3 );
		JLabel3.setForeground( Color.black );
		JLabel3.setBounds( 232, 58, 145, 18 );
		//}}

		sourceList.setModel( new DefaultListModel() );
		// Both lists start empty; the combo interaction replaces these models again whenever a
		// schema is selected.
		selectedList.setModel( new DefaultListModel() );

		// A schema is listed when it already has the requested role or is unassigned; for example,
		// a schema registered as a target is left out of a source dialog.
		for( int i = 0; i < schemas.size(); i++ ) {
                    SchemaWrapper schema = (SchemaWrapper) schemas.elementAt( i );
                    
                    if( (sourceOrTarget == SchemaManager.SOURCE_SCHEMA && 
                            clioModel.getSchemaManager().isSourceSchema( schema )) ||  
                        (sourceOrTarget == SchemaManager.TARGET_SCHEMA && 
                            clioModel.getSchemaManager().isTargetSchema( schema )) || 
                        clioModel.getSchemaManager().isNotAssigned( schema ) )
                    {
			// The combo holds the SchemaWrapper objects themselves, so their toString gives the
			// visible text and getSelectedItem can be cast back.
			nameComboBox.addItem( schema );
                    }
                }

		// put the first element of the list
		if( nameComboBox.getModel().getSize() > 0 ) {
			// No item listener is registered yet, so selecting here fires nothing; the explicit
			// call on the next line sets up the lists and buttons instead.
			nameComboBox.setSelectedIndex( 0 );
			nameComboBox_itemStateChanged_Interaction1();

			if( sourceOrTarget == SchemaManager.TARGET_SCHEMA ) {
				setTitle( "Select the Target Schema" );
			}

		}


		//{{REGISTER_LISTENERS
		SymItem lSymItem = new SymItem();
		nameComboBox.addItemListener( lSymItem );
		// One SymAction instance serves all eight buttons and dispatches by event source.
		SymAction lSymAction = new SymAction();
		addButton.addActionListener( lSymAction );
		addAllButton.addActionListener( lSymAction );
		delButton.addActionListener( lSymAction );
		delAllButton.addActionListener( lSymAction );
		doneButton.addActionListener( lSymAction );
		cancelButton.addActionListener( lSymAction );
		selAllDoneButton.addActionListener( lSymAction );
		connButton.addActionListener( lSymAction );
		//}}
	}


	/**
	 * Sets the Visible attribute of the Dlg_SelectSchema object
	 *
	 * @param b  The new Visible value
	 */
	public void setVisible( boolean b )
	{
		// Only showing needs a position; hiding goes straight to super.
		if( b ) {
                    if( sourceOrTarget == 1 )
                    {
                        setLocation( 50, 50 );
                    }
                    else
                    {
                        setLocation( 150, 150 );
                    }
                    
                    // center horizontally on the main frame
                    Rectangle pBounds = guiFrame.getBounds();
                    
                    // 191 is half the 386 width set in the constructor; for example, a parent at
                    // (0,0) sized 1000x800 puts the dialog at (309, 370).
                    setLocation(pBounds.x + pBounds.width / 2 - 191,
                                pBounds.y + pBounds.height / 2 - 30);
		}
		// Because the dialog is modal, this call blocks when b is true until the dialog is hidden.
		super.setVisible( b );
	}


	/**
	 * Grows the window by its insets, so the content keeps the size set in the constructor once
	 * the native peer exists.
	 */
	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		// The size is read before this call, while it still equals the content size; the insets
		// are only valid after the peer has been created.
		super.addNotify();

		// The guard makes the adjustment happen once, so a repeated addNotify does not grow the
		// window again; for example, insets of 30 at the top and 4 on the other sides give 394x338
		// once.
		if( frameSizeAdjusted )
			return;
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets
		Insets insets = getInsets();
		setSize( insets.left + insets.right + d.width, insets.top + insets.bottom + d.height );
	}


	/**
	 * Records that addNotify has already added the insets to the window size.
	 */
	boolean frameSizeAdjusted = false;
	//{{DECLARE_CONTROLS
	JComboBox nameComboBox = new JComboBox();
	/**
	 * Field initializers run right after super(...) in the constructor, so every control exists
	 * before the setup block uses it.
	 */
	JButton selAllDoneButton = new JButton();
	JButton addButton = new JButton();
	JButton addAllButton = new JButton();
	JButton delButton = new JButton();
	JButton delAllButton = new JButton();
	JButton doneButton = new JButton();
	JButton cancelButton = new JButton();
	JLabel nameLabel = new JLabel();
	JScrollPane JScrollPane1 = new JScrollPane();
	JList sourceList = new JList();
	JScrollPane JScrollPane2 = new JScrollPane();
	JList selectedList = new JList();
	JButton connButton = new JButton();
	JLabel JLabel1 = new JLabel();
	JLabel JLabel2 = new JLabel();
	JLabel JLabel3 = new JLabel();
	//}}
	JWorkingDialog wDialog;


	/**
	 * JComboBox fires one event for the deselected item and one for the selected item, so a single
	 * change runs the refresh twice; each run rebuilds the same state.
	 */
	class SymItem implements ItemListener
	{

		public void itemStateChanged( ItemEvent event )
		{
			Object object = event.getSource();
			if( object == nameComboBox ) {
				nameComboBox_itemStateChanged( event );
			}
		}
	}


	void nameComboBox_itemStateChanged( ItemEvent event )
	{
		nameComboBox_itemStateChanged_Interaction1();
	}


	/**
	 * Clears both lists, then enables the four transfer buttons unless the selected schema is an
	 * XML or WSDL wrapper; it is called directly by the constructor and through the combo
	 * listener.
	 */
	void nameComboBox_itemStateChanged_Interaction1()
	{
		try {
			// New empty models drop whatever the previous schema left in the lists.
			sourceList.setModel( new DefaultListModel() );
			selectedList.setModel( new DefaultListModel() );

			int selectedIndex = nameComboBox.getSelectedIndex();

			// The index is -1 when the combo is empty or nothing is selected; the lists are
			// already cleared and the buttons keep their state.
			if( selectedIndex < 0 )
				return;

			SchemaManager sm = clioModel.getSchemaManager();

                        SchemaWrapper schemaW = ( SchemaWrapper ) nameComboBox.getSelectedItem();

			sourceList.setSelectedIndex( 0 );

			if ( schemaW instanceof XMLSchemaWrapper ||
			     schemaW instanceof WSDLSchemaWrapper ) {
				// can't add or delete nodes from XML Schemas at this point
				addButton.setEnabled(false);
				addAllButton.setEnabled(false);
				delButton.setEnabled(false);
				delAllButton.setEnabled(false);
			} else {
				addButton.setEnabled(true);
				addAllButton.setEnabled(true);
				delButton.setEnabled(true);
				delAllButton.setEnabled(true);
			}


		} catch( Exception e ) {}
	}


	/**
	 * Routes each button's action to its handler by comparing the event source by identity; a
	 * source that matches none of them is ignored.
	 */
	class SymAction implements ActionListener
	{

		public void actionPerformed( ActionEvent event )
		{
			Object object = event.getSource();
			if( object == addButton )
				addButton_actionPerformed( event );
			else if( object == addAllButton )
				addAllButton_actionPerformed( event );
			else if( object == delButton )
				delButton_actionPerformed( event );
			else if( object == delAllButton )
				delAllButton_actionPerformed( event );
			else if( object == doneButton )
				doneButton_actionPerformed( event );
			else if( object == cancelButton )
				cancelButton_actionPerformed( event );
			else if( object == selAllDoneButton )
				selAllDoneButton_actionPerformed( event );
			else if( object == connButton )
				connButton_actionPerformed( event );
		}
	}


	/**
	 * Stops when sourceList has no selection; otherwise shows the text of the current combo schema
	 * in nameLabel.
	 */
	void addButton_actionPerformed( ActionEvent event )
	{
		int index = -1;
		DefaultListModel dlm = ( DefaultListModel ) sourceList.getModel();

		if( sourceList.getSelectedIndex() < 0 ) {return;}

		nameLabel.setText( nameComboBox.getSelectedItem().toString() );
	}


	void addAllButton_actionPerformed( ActionEvent event )
	{
		// Selects every row and then reuses the single-item path, which works from the selection.
		sourceList.setSelectionInterval( 0, sourceList.getModel().getSize() - 1 );
		addButton_actionPerformed( event );
	}


	void delButton_actionPerformed( ActionEvent event )
	{
		int index = -1;
		SchemaManager sm = clioModel.getSchemaManager();
		SchemaWrapper scheme = ( SchemaWrapper ) nameComboBox.getSelectedItem();
		DefaultListModel dlm = ( DefaultListModel ) selectedList.getModel();
	}


	void delAllButton_actionPerformed( ActionEvent event )
	{
		// Selects every row and then reuses the single-item path.
		selectedList.setSelectionInterval( 0, selectedList.getModel().getSize() - 1 );
		delButton_actionPerformed( event );
	}


	/**
	 * Registers the selected schema in a background thread while a
	 * working dialog is shown.
	 *
	 * @param event  the action event
	 */
	void doneButton_actionPerformed( ActionEvent event )
	{                
                    // Kept in a field so the worker thread below can drive and hide it.
                    wDialog = new JWorkingDialog( (Frame)clioModel.getFrame() );
                    wDialog.setLabel("Loading schema...");
                    // Registration runs off the event thread; this dialog is hidden right after
                    // start(), so the caller sees exit == 1 while loading may still be in
                    // progress.
                    Thread loadSchemaThread = new Thread() {
	public void run() {
        try {
                int status = -1;
                SchemaManager sm = clioModel.getSchemaManager();
                
                SchemaWrapper scheme = ( SchemaWrapper ) nameComboBox.getSelectedItem();
                wDialog.spinWheels();
                wDialog.setVisible( true );
                
                try {
                    clioModel.getEngine();
                    // Clears earlier engine events, so hasUnhandledEvents in the catch block
                    // reports only events from this registration.
                    Engine.getEventManager().markAllHandled();
                    
                    ClioNestedGUI nestedGui = ( ClioNestedGUI )clioModel.getFrame();
                    
                    if( sourceOrTarget == SchemaManager.SOURCE_SCHEMA ) {
                        
                        // An already registered schema only refreshes the views; returning still
                        // passes through finally, which hides the working dialog.
                        if (sm.getSourceSchemas().contains( scheme ))
                        {
                            nestedGui.updateSchemas( sourceOrTarget );
                            return;
                        }
                         
                                                    
                        status = sm.registerSourceSchema( scheme, wDialog );
                        
                        // Any status other than NO_ERRORS shows the engine messages, but only a
                        // status that showStopper flags stops the view update and tab switch.
                        if( status != SchemaManager.NO_ERRORS )
                            displayEngineMessages();
                        
                        if(!SchemaManager.showStopper(status))
                        {
                            // Make sure these schemas have been added to the list of engine schemas
                            nestedGui.updateSchemas( sourceOrTarget );
                            
                            ( ( ClioGUI )clioModel.getFrame() ).mainTabPane.setSelectedIndex( 1 );
                        }
                    } else {
                        // Same steps as the source branch, with the target list,
                        // registerTargetSchema and main tab 2.
                        if (sm.getTargetSchemas().contains( scheme ))
                        {
                            nestedGui.updateSchemas( sourceOrTarget );
                            return;
                        }
                        
                        status = sm.registerTargetSchema( scheme, wDialog );
                        
                        if( status != SchemaManager.NO_ERRORS )
                            displayEngineMessages();                        
                            
                        
                        if(!SchemaManager.showStopper(status))
                        {
                            // Make sure these schemas have been added to the list of engine schemas
                            nestedGui.updateSchemas( sourceOrTarget );
                            
                            ( ( ClioGUI )clioModel.getFrame() ).mainTabPane.setSelectedIndex( 2 );                  
                        }
                    }                            

                } catch( Exception e ) {
                    // Engine events left unhandled mean the engine raised the failure, so its
                    // messages are shown; any other exception gets the error dialog.
                    clioModel.getEngine();
                    // if this exception was raised by the engine, show the engine events
                    if( Engine.getEventManager().hasUnhandledEvents() ) {
                        displayEngineMessages();
                    } else {
                        // otherwise, show a call stack
                        error( e );
                    }
                }
                
        } finally {
            // Runs on every exit from the thread body, including the early returns and the
            // exception path.
            wDialog.stopWheels();
	    wDialog.setVisible( false );
        }
	}
        };
       loadSchemaThread.start();
       // Set before hiding so the caller, released from the modal wait, reads 1.
       exit = 1;
       setVisible( false );      
	}


	void cancelButton_actionPerformed( ActionEvent event )
	{
               // Set before hiding so the caller, released from the modal wait, reads -1.
               exit = -1;
               setVisible(false);
	}


	void selAllDoneButton_actionPerformed( ActionEvent event )
	{
	}


	void connButton_actionPerformed( ActionEvent event )
	{
	}


	/**
	 * Created on first use and then reused; each later call hides it, refreshes it from the model
	 * and shows it again.
	 */
	Dlg_DisplayEngineMessages engMsgDlg = null;
	void displayEngineMessages()
	{
		if( engMsgDlg == null ) {
			engMsgDlg = new Dlg_DisplayEngineMessages( clioModel );
		} else {
			engMsgDlg.setVisible( false );
			engMsgDlg.refresh( clioModel );
		}
		engMsgDlg.setVisible( true );
	}


	/**
	 * Shows an error dialog for the exception and prints its stack trace.
	 *
	 * @param e  the exception
	 */
	protected void error( Exception e )
	{
		// e.toString() gives the exception class and message; the full stack trace goes to
		// standard error.
		JOptionPane.showMessageDialog( ( JFrame ) clioModel.getFrame(), e.toString(),
				"Schema Loading Error", JOptionPane.ERROR_MESSAGE );
		e.printStackTrace();
	}

}
