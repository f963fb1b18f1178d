/*
 * Modal Swing dialog that lets the user pick one database schema over a JDBC connection and move
 * that schema's tables, views and system tables between an available list and a selected list. The
 * main constructor reads schema names from the connection metadata into the combo box, builds the
 * type filter check boxes and lays out the panels. It then forces a first selection so
 * refreshModel loads the first schema. refreshModel reads a schema's table list once, caches it in
 * schema2Models, and wraps the same Vector in two TableListModel views that split it by each
 * TableInfo's selected and visible flags. The arrow buttons and filter boxes only flip those flags
 * and call refreshModel again. Done or Cancel set exit and hide the dialog, after which the caller
 * reads getSelectedSchemaName and getSelectedTableNames.
 */
package com.ibm.clio.gui;

import com.ibm.clio.Clio;
import com.ibm.clio.ClioModel;
import com.ibm.clio.db.ConnectionWrapper;
import com.ibm.clio.db.XMLSchemaFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Also acts as the ItemListener for the filter check boxes; schema changes go through
 * SchemaNameListener instead.
 */
public class Dlg_SelectRDBSchema extends JDialog implements ItemListener {

	private static final boolean debug = false;

	JLabel connNameLabel = new JLabel("Connection:");
	JTextField connNameField = new JTextField();
	/**
	 * The main constructor replaces this instance through initSchemaNames, so only the no-argument
	 * constructor lays out this one.
	 */
	JComboBox schemaNameComboBox = new JComboBox();

	JButton selAllDoneButton = new JButton();
	
	JButton addButton = new JButton();
	JButton addAllButton = new JButton();
	JButton delButton = new JButton();
	JButton delAllButton = new JButton();
	JButton doneButton = new JButton();
	JButton cancelButton = new JButton();

	JLabel schemaNameLabel = new JLabel();
	JScrollPane leftScrollPane = new JScrollPane();
	JList sourceList = new JList();
	JScrollPane rightScrollPane = new JScrollPane();
	JList selectedList = new JList();
	JButton connButton = new JButton();
	
	JLabel availableCollLabel = new JLabel();
	JLabel selectedSchemaLabel = new JLabel();
	JLabel selectedCollLabel = new JLabel();
	JLabel filterLabel = new JLabel("Show only");
	/**
	 * One box per entry of SCHEMA_TYPES, at the same index as SCHEMA_TYPE_NAMES; it stays null
	 * under the no-argument constructor, which setGUI allows for.
	 */
	JCheckBox[] filterBoxes = null;
	
	protected Vector schemas;
	protected int sourceOrTarget; //(1) source/(2) target
	protected ClioModel clioModel;
	protected ConnectionWrapper conn;
	protected HashMap schema2Models; //map from schema name to Vector of TableInfo
	
	protected Icon tableIcon, viewIcon, sysTableIcon;
	
	/**
	 * Stays 0 if the dialog is closed without pressing Done or Cancel.
	 */
	public int exit; //1 - ok, -1 - cancel 
	
	/**
	 * Builds only the layout: no connection, model, filters, list models or button listeners are
	 * set up.
	 */
	public Dlg_SelectRDBSchema() {
		super((Frame)null); //for testing
		setGUI();
	}

	/**
	 *  Main constructor.
	 */
	public Dlg_SelectRDBSchema(ClioModel model, ConnectionWrapper conn, int sourceOrTarget)
	throws SQLException {

		super((JFrame) model.getFrame());

		clioModel = model;
		this.conn = conn;
		this.schema2Models = new HashMap();
		this.schemas = clioModel.getSchemaManager().getSchemas(); 

		// Must run before setGUI, because it replaces schemaNameComboBox and setGUI adds whichever
		// instance the field holds at that point.
		initSchemaNames(conn.getJDBCConnection());
		
		// A combo box built from a non-empty Vector preselects its first item; clearing it keeps
		// the later setSelectedIndex(0) a real change.
		schemaNameComboBox.setSelectedIndex(-1);
		this.sourceOrTarget = sourceOrTarget;
		this.exit = 0;
		this.setModal(true);
		
		//load icons:
		tableIcon = Clio.loadImage("table.gif");
		viewIcon = Clio.loadImage("nvview.gif");
		sysTableIcon = Clio.loadImage("sysTable.gif");
		
		// Must precede setGUI, which adds the check boxes to the filter panel only if filterBoxes
		// is already non-null.
		createFilters(conn.getJDBCConnection());
		
		setGUI();

		connNameField.setText(conn.toString());
		
		// Empty placeholder models until refreshModel installs TableListModel views;
		// getSelectedTableNames returns null on these before it casts.
		sourceList.setModel(new DefaultListModel());
		selectedList.setModel(new DefaultListModel());

		sourceList.setCellRenderer(new TableInfoCellRenderer(this));
		selectedList.setCellRenderer(new TableInfoCellRenderer(this));

		SymAction lSymAction = new SymAction();
		addButton.addActionListener(lSymAction);
		addAllButton.addActionListener(lSymAction);
		delButton.addActionListener(lSymAction);
		delAllButton.addActionListener(lSymAction);
		doneButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
		selAllDoneButton.addActionListener(lSymAction);
		connButton.addActionListener(lSymAction);
		
		schemaNameComboBox.addItemListener(new SchemaNameListener());
		
		// Selecting index 0 after -1 fires an item event into SchemaNameListener, which calls
		// refreshModel and loads the first schema's tables. With no schemas, the lists keep the
		// empty placeholder models.
		if (schemaNameComboBox.getModel().getSize() > 0) {
			schemaNameComboBox.setSelectedIndex(-1);
			schemaNameComboBox.setSelectedIndex(0);
		}
	}

	/**
	 * Lays out three regions: the connection and schema fields with the filter boxes at the top,
	 * the two lists with the arrow buttons between them on the left, and Done and Cancel at the
	 * bottom. It then packs to the preferred sizes.
	 */
	protected void setGUI() {

		this.setTitle("Select a schema and filter collections.");
		getContentPane().setLayout(new BorderLayout(10,10));
		
		//top panel
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(10,10));
		topPanel.setBorder(BorderFactory.createEmptyBorder(5, 5,0,5));
		
		JPanel p1 = new JPanel();
		p1.setLayout(new BoxLayout(p1,BoxLayout.X_AXIS));
		JPanel tlp = new JPanel();
		JPanel trp = new JPanel();
		tlp.setLayout(new BoxLayout(tlp,BoxLayout.Y_AXIS));
		trp.setLayout(new BoxLayout(trp,BoxLayout.Y_AXIS));
		tlp.add(connNameLabel);
		this.connNameLabel.setText("Connection:");
		this.connNameLabel.setPreferredSize(new Dimension(105, 23));
		tlp.add(Box.createVerticalStrut(5));
		tlp.add(schemaNameLabel);
		this.schemaNameLabel.setPreferredSize(new Dimension(105, 23));
		this.schemaNameLabel.setText("Select Schema:");
		trp.add(connNameField);
		this.connNameField.setPreferredSize(new Dimension(250, 23));
		connNameField.setEditable(false);
		trp.add(Box.createVerticalStrut(5));
		trp.add(schemaNameComboBox);
		schemaNameComboBox.setPreferredSize(new Dimension(250, 23));

		p1.add(tlp);
		p1.add(trp);

		topPanel.add(p1, BorderLayout.CENTER);
		
		JPanel tbp = new JPanel();
		tbp.setLayout(new BoxLayout(tbp, BoxLayout.X_AXIS));
		
		if (filterBoxes != null)
			for (int i = 0; i < filterBoxes.length; i++)
				tbp.add(filterBoxes[i]);
		tbp.setBorder(BorderFactory.createTitledBorder("Select Collection Type(s)"));
		topPanel.add(tbp,BorderLayout.SOUTH);
		
		getContentPane().add(topPanel,BorderLayout.NORTH);
		
		//center panel
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel,BoxLayout.X_AXIS));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		JPanel lcp = new JPanel(new BorderLayout(5,5));
		JPanel rcp = new JPanel(new BorderLayout(5,5));
		availableCollLabel.setText("Available Collections:");
		availableCollLabel.setPreferredSize(new Dimension(175, 25));
		selectedCollLabel.setText("Selected Collections:");
		selectedCollLabel.setPreferredSize(new Dimension(175, 25));
		
		lcp.add(availableCollLabel, BorderLayout.NORTH);
		rcp.add(selectedCollLabel, BorderLayout.NORTH);

		leftScrollPane.setOpaque(true);
		leftScrollPane.getViewport().add(sourceList);
		sourceList.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		leftScrollPane.setPreferredSize(new Dimension(175, 180));
		
		rightScrollPane.setOpaque(true);
		rightScrollPane.getViewport().add(selectedList);
		selectedList.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
		rightScrollPane.setPreferredSize(new Dimension(175, 180));
		
		lcp.add(leftScrollPane,BorderLayout.CENTER);
		rcp.add(rightScrollPane,BorderLayout.CENTER);

		JPanel ccp = new JPanel();
		ccp.setLayout(new BoxLayout(ccp,BoxLayout.Y_AXIS));
		ccp.setBorder(BorderFactory.createEmptyBorder(2, 5,2,5));
		
		// Each arrow button gets the same fixed 40x25 as its preferred, minimum and maximum size,
		// so the vertical BoxLayout neither stretches nor shrinks them.
		Dimension buttonDim = new Dimension(40, 25);
		
		addButton.setText(">");
		addButton.setMargin(new Insets(5, 2, 5, 2));
		addButton.setActionCommand("jbutton");
		addButton.setFont(new java.awt.Font("Dialog", 1, 11));
		addButton.setPreferredSize(buttonDim);
		addButton.setMaximumSize(buttonDim);
		addButton.setMinimumSize(buttonDim);
		
		addAllButton.setText(">>");
		addAllButton.setMargin(new Insets(5, 2, 5, 2));
		addAllButton.setActionCommand("jbutton");
		addAllButton.setFont(new java.awt.Font("Dialog", 1, 11));
		addAllButton.setPreferredSize(buttonDim);
		addAllButton.setMaximumSize(buttonDim);
		addAllButton.setMinimumSize(buttonDim);
		
		delButton.setText("<");
		delButton.setMargin(new Insets(5, 2, 5, 2));
		delButton.setActionCommand("jbutton");
		delButton.setFont(new java.awt.Font("Dialog", 1, 11));
		delButton.setPreferredSize(buttonDim);
		delButton.setMaximumSize(buttonDim);
		delButton.setMinimumSize(buttonDim);
		
		delAllButton.setText("<<");
		delAllButton.setMargin(new Insets(5, 2, 5, 2));
		delAllButton.setActionCommand("jbutton");
		delAllButton.setFont(new java.awt.Font("Dialog", 1, 11));
		delAllButton.setPreferredSize(buttonDim);
		delAllButton.setMaximumSize(buttonDim);
		delAllButton.setMinimumSize(buttonDim);
		ccp.add(Box.createVerticalStrut(10));
		ccp.add(addButton);
		ccp.add(Box.createVerticalStrut(10));
		ccp.add(addAllButton);
		ccp.add(Box.createVerticalStrut(10));
		ccp.add(delButton);
		ccp.add(Box.createVerticalStrut(10));
		ccp.add(delAllButton);
		
		centerPanel.add(lcp);
		centerPanel.add(ccp);
		centerPanel.add(rcp);
		getContentPane().add(centerPanel, BorderLayout.WEST);
		
		//bottom panel
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel,BoxLayout.X_AXIS));
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(1, 5,5,5));
		buttonDim = new Dimension(84, 24);
		doneButton.setText("Done");
		doneButton.setActionCommand("jbutton");
		doneButton.setPreferredSize(buttonDim);
		
		cancelButton.setText("Cancel");
		cancelButton.setActionCommand("jbutton");

		getContentPane().add(cancelButton);
		cancelButton.setPreferredSize(buttonDim);

		bottomPanel.add(Box.createHorizontalGlue());
		bottomPanel.add(doneButton);
		bottomPanel.add(Box.createHorizontalStrut(5));
		bottomPanel.add(cancelButton);
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		
		
		pack();
	}

	public void setVisible(boolean b) {
		if (b) {
			if (this.sourceOrTarget == 1)
				setLocation(50, 50);
			else
				setLocation(150, 150);
			// Places the dialog relative to the owner's centre: owner bounds x=0, y=0, width=1000,
			// height=800 give (500-191, 400-30) = (309, 370).
			Rectangle pBounds = this.getParent().getBounds();
			this.setLocation(pBounds.x + pBounds.width / 2 - 191, pBounds.y + pBounds.height / 2 - 30);
		}
		super.setVisible(b);
	}
	
	//grows the dialog by its insets the first time it is made displayable
	public void addNotify()
	{
		// Read before super.addNotify, so the growth below starts from the size the dialog had
		// before its native peer existed.
		Dimension size = getSize();
		super.addNotify();

		// Keeps the growth to the first call, since addNotify runs again if the dialog is disposed
		// and shown once more.
		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;

		Insets insets = getInsets();
		// For example, a size of 400x300 with a top inset of 30 and 4 on the other sides becomes
		// 408x338.
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
	}

	boolean frameSizeAdjusted = false;
	JWorkingDialog wDialog;

	class SymAction implements java.awt.event.ActionListener {

		public void actionPerformed(java.awt.event.ActionEvent event) {
			// Dispatches by comparing the event source with each button field in turn.
			Object object = event.getSource();
			if (object == addButton)
				addButton_actionPerformed(event);
			else if (object == addAllButton)
				addAllButton_actionPerformed(event);
			else if (object == delButton)
				delButton_actionPerformed(event);
			else if (object == delAllButton)
				delAllButton_actionPerformed(event);
			else if (object == doneButton)
				doneButton_actionPerformed(event);
			else if (object == cancelButton)
				cancelButton_actionPerformed(event);
		}
	}

	
	/**
	 * Marks the chosen entries in the shared TableInfo objects instead of editing either list
	 * model; refreshModel then rebuilds both views, which moves them into the selected list. It
	 * returns early when nothing is chosen.
	 */
	void addButton_actionPerformed(java.awt.event.ActionEvent event) {
		if (sourceList.getSelectedIndex() < 0) return;
		Object[] selections = sourceList.getSelectedValues();
		for (int i = 0; i < selections.length; i++) {
			TableInfo ti = (TableInfo) selections[i];
			ti.setSelected(true);
		}
		sourceList.getSelectionModel().clearSelection();
		this.schemaNameComboBox.getSelectedItem();
		
		refreshModel();
	}

	void addAllButton_actionPerformed(java.awt.event.ActionEvent event) {
		// The list model holds only visible entries, so entries hidden by the type filters are not
		// moved. On an empty list nothing ends up selected, and the delegated call returns at its
		// guard.
		sourceList.setSelectionInterval(0, sourceList.getModel().getSize()-1);
		addButton_actionPerformed(event);
	}

	/**
	 * Counterpart of addButton_actionPerformed: clearing the flag makes refreshModel put the
	 * entries back in the available list.
	 */
	void delButton_actionPerformed(java.awt.event.ActionEvent event) {
		if (selectedList.getSelectedIndex() < 0) return;
		Object[] selections = selectedList.getSelectedValues();
		for (int i = 0; i < selections.length; i++) {
			TableInfo ti = (TableInfo) selections[i];
			ti.setSelected(false);
		}
		selectedList.getSelectionModel().clearSelection();
		this.schemaNameComboBox.getSelectedItem();
		
		refreshModel();
	}

	void delAllButton_actionPerformed(java.awt.event.ActionEvent event) {
		// As with add-all, only entries visible under the current filters go back.
		selectedList.setSelectionInterval(0, selectedList.getModel().getSize()-1);
		delButton_actionPerformed(event);
	}
	
	void doneButton_actionPerformed(java.awt.event.ActionEvent event) {
		// Hiding a modal dialog returns control to the code that called setVisible(true), which
		// can then read exit.
		exit = 1;
		this.setVisible(false);
	}

	void cancelButton_actionPerformed(java.awt.event.ActionEvent event) {
		exit = -1;
		this.setVisible(false);
	}

	public String getSelectedSchemaName() {
		// Null when no schema is selected, for example when the connection reported no schemas.
		return (String)schemaNameComboBox.getSelectedItem();
	}
	
	/**
	 * Returns null, not an empty array, when nothing is selected. The list model holds only
	 * entries that are both selected and visible, so a table moved right and then hidden by
	 * unchecking its type is left out. The cast holds because a non-empty selected list always
	 * carries a TableListModel from refreshModel.
	 */
	public String[] getSelectedTableNames() {
		int listSize = this.selectedList.getModel().getSize();
		if (listSize == 0) return null;
		String[] selected = new String[listSize];
		for (int i = 0; i < listSize; i++) {
			TableInfo ti = (TableInfo)((TableListModel)this.selectedList.getModel()).getElementAt(i);
			selected[i] = ti.tableName;
		}
		return selected;
	}
	
	Dlg_DisplayEngineMessages engMsgDlg = null;
	/**
	 * Builds the message dialog on first use; later calls hide it, refresh its content from
	 * clioModel and show it again.
	 */
	void displayEngineMessages() {
		if (engMsgDlg == null)
			engMsgDlg = new Dlg_DisplayEngineMessages(clioModel);
		else {
			engMsgDlg.setVisible(false);
			engMsgDlg.refresh(clioModel);
		}
		engMsgDlg.setVisible(true);
	}
	
	protected void error(Exception e) {
		// Shows the exception text in a modal message box over the model's frame, then also prints
		// the stack trace.
		JOptionPane.showMessageDialog((JFrame) clioModel.getFrame(), e.toString(), "Schema Loading Error", JOptionPane.ERROR_MESSAGE);
		e.printStackTrace();
	}
	
	/*****************************
	 * Collection type filters
	 */
	final String[] SCHEMA_TYPES = {"Tables", "Views", "Sys. Tables"};
	/**
	 * SCHEMA_TYPES holds the check box labels and SCHEMA_TYPE_NAMES the matching JDBC TABLE_TYPE
	 * values at the same index. The *_TYPE constants index both arrays and filterBoxes.
	 */
	final String[] SCHEMA_TYPE_NAMES = {"TABLE", "VIEW", "SYSTEM TABLE"};
	final int TABLE_TYPE = 0;
	final int VIEW_TYPE = 1;
	final int SYSTABLE_TYPE = 2;
	
	protected void createFilters(Connection conn) {
		// Only the Tables box starts checked, so views and system tables stay hidden until the
		// user turns them on. Each box reports to this dialog's itemStateChanged.
		this.filterBoxes = new JCheckBox[SCHEMA_TYPES.length];
		for (int i = 0; i < SCHEMA_TYPES.length; i++) {
			filterBoxes[i] = new JCheckBox(SCHEMA_TYPES[i]);
			filterBoxes[i].setFont(new java.awt.Font("Dialog", 0, 10));
			if (i == 0)
				filterBoxes[i].setSelected(true);
			filterBoxes[i].addItemListener(this);
		}
		
		try {
			DatabaseMetaData dbmd = conn.getMetaData();
			Vector types = new Vector();
			ResultSet rs = dbmd.getTableTypes();
			try {
				while (rs.next()) {
					String typeName = rs.getString(1);
					types.add(typeName);
				}
			} finally {
				rs.close();
			}
		} catch (SQLException e) {}
	}
	
	/**
	 * Recomputes visibility for the cached list of the current schema only; other cached lists get
	 * theirs reset when TableListModel wraps them on a later refresh. Entries whose type matches
	 * none of SCHEMA_TYPE_NAMES keep their visibility, which starts true. Returns if no schema is
	 * selected or its list has not been loaded.
	 */
	public void itemStateChanged(ItemEvent ie) {
		//update each schema model with boolean visible on/off
		String schemaName = (String)schemaNameComboBox.getSelectedItem();
		if (schemaName == null) return;
		Vector tableList = (Vector)schema2Models.get(schemaName);
		if (tableList == null) return;
		int size = tableList.size();
		for (int i = 0; i < size; i++) {
			TableInfo ti = (TableInfo)tableList.elementAt(i);
			for (int k = 0; k < SCHEMA_TYPE_NAMES.length; k++) {
				if (ti.tableType.equals(SCHEMA_TYPE_NAMES[k])) {
					if (filterBoxes[k].isSelected()) //selected-show
						ti.setIsVisible(true);
					else //not selected - do not show collection
						ti.setIsVisible(false);
					break;
				}
			}
		}
		//update the source/selected models
		refreshModel();
	}
	
	/**
	 *  @param conn  JDBC connection
	 */
	protected Vector readSchemaNames(Connection conn) throws SQLException {
		// Collects the TABLE_SCHEM column in the order the driver returns it. The result set is
		// closed even if reading fails, and the SQLException propagates to the constructor.
		DatabaseMetaData dbmd = conn.getMetaData();
		Vector schemaNames = new Vector(5);
		ResultSet rs = dbmd.getSchemas();
		try {
			while (rs.next()) {
				String name = rs.getString("TABLE_SCHEM");
				schemaNames.add(name);
			}
		} finally {
			rs.close();
		}
		return schemaNames;
	}
	
	protected void initSchemaNames(Connection conn) throws SQLException {
		Vector schemas = this.readSchemaNames(conn);
		// Replaces the combo box field with one backed by the schema name Vector.
		this.schemaNameComboBox = new JComboBox(schemas);
	}
	
	/**
	 * A schema switch delivers a deselect and a select event, and both see the new selection.
	 * refreshModel can therefore run twice, and the second run finds the list already in
	 * schema2Models. Events that leave no selection are ignored.
	 */
	class SchemaNameListener implements ItemListener {
		public void itemStateChanged(ItemEvent ie) {
			if (schemaNameComboBox.getSelectedIndex() < 0) return;
			refreshModel();
		}
	}
	
	/**
	 * Loads each schema's tables at most once. On a miss in schema2Models it reads them through
	 * getTables and stores the list. It stores the list even when the read failed and left it
	 * empty or partial, so that schema is not read again.
	 */
	protected void refreshModel() {
		//create a new model dep. on schemaName:
		String schemaName = (String)schemaNameComboBox.getSelectedItem();
		Vector tableList = (Vector)schema2Models.get(schemaName);
		if (tableList == null) {

			tableList = new Vector();
			try {
				DatabaseMetaData dbmd = this.conn.getJDBCConnection().getMetaData();
				//returns a ResultSet :
				//TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE, REMARKS
				ResultSet rs = dbmd.getTables(null, XMLSchemaFactory.pattern(dbmd, schemaName), null, null);
				try {
					while (rs.next()) {
						String tableName = rs.getString("TABLE_NAME");
						String tableType = rs.getString("TABLE_TYPE");
						TableInfo ti = new TableInfo(schemaName, tableName, tableType);
						tableList.add(ti);
					}
				} finally {
					rs.close();
				}
				
			} catch (SQLException e) {
				System.err.println("Creating Table List: " + e);
			}
			schema2Models.put(schemaName, tableList);
		}
		
		//create 2 new models based on the table list
		TableListModel modelAvailable = new TableListModel(this, tableList, false);
		TableListModel modelSelected = new TableListModel(this, tableList, true);
		//update the source/selected models
		sourceList.setModel(modelAvailable);
		selectedList.setModel(modelSelected);
		// Done is enabled only while at least one visible entry is selected.
		if (selectedList.getModel().getSize() == 0)
			doneButton.setEnabled(false);
		else
			doneButton.setEnabled(true);

	}
	/*************************
	 * TableInfo class
	 */
	class TableInfo {
		
		String schemaName;
		String tableName;
		String tableType; //TABLE, VIEW, etc...
		/**
		 * Decides which of the two lists the entry belongs to.
		 */
		boolean selected;
		/**
		 * Set from the filter boxes; a hidden entry appears in neither list.
		 */
		boolean isVisible;
		/**
		 * Table EMP of type TABLE gives "EMP  (table)". The renderer shows tableName instead, so
		 * this label surfaces only through toString.
		 */
		String label;
		
		public TableInfo(String schema, String table, String type) {
			schemaName = schema;
			tableName = table;
			tableType = type;
			isVisible = true;
			selected = false;
			label = new String(table + "  (" + type.toLowerCase() + ")");
		}
		
		public boolean isSelected() { return selected; }
		
		public void setSelected(boolean selected) { this.selected = selected; }
		
		public boolean isVisible() { return isVisible; }
		
		public void setIsVisible(boolean isVisible) { this.isVisible = isVisible; }
		
		public String toString() {
			return label;
		}
	}
	
	/**
	 * Works as a filtered view over a shared Vector of TableInfo: the inherited DefaultListModel
	 * storage stays empty, and getSize and getElementAt scan the Vector on every call. It fires no
	 * list data events; refreshModel installs new instances instead of updating these.
	 */
	static class TableListModel extends DefaultListModel {
		
		Vector tableList;
		boolean isSelectedSide;
		final Dlg_SelectRDBSchema owner;

		/**
		 * Requires owner.filterBoxes to be built, since the visibility of every entry with a known
		 * type is reset from the boxes here.
		 */
		public TableListModel(Dlg_SelectRDBSchema schema, Vector list, boolean isSelectedSide) {
			super();
			owner = schema;
			tableList = list;
			this.isSelectedSide = isSelectedSide;
			
			//set visibility of each entry from the filter checkboxes:
			int size = tableList.size();
			for (int i = 0; i < size; i++) {
				TableInfo ti = (TableInfo)tableList.elementAt(i);
				for (int k = 0; k < owner.SCHEMA_TYPE_NAMES.length; k++) {
					if (ti.tableType.equals(owner.SCHEMA_TYPE_NAMES[k])) {
						if (owner.filterBoxes[k].isSelected()) //selected-show
							ti.setIsVisible(true);
						else //not selected - do not show collection
							ti.setIsVisible(false);
						break;
					}
				}
			}
		}

		public int getSize() {
			// Counts visible entries on this model's side. With A selected, B and D unselected and
			// visible, and C unselected but hidden, the available side has size 2 and the selected
			// side 1.
			int count = 0;
			int size = tableList.size();
			for (int i = 0; i < size; i++) {
				TableInfo ti = (TableInfo)tableList.elementAt(i);
				if (ti.isSelected() == isSelectedSide && ti.isVisible())
					count++;
			}
			return count;
		}

		/* Units here are elements of the JList, not the underlying table list. */
		public Object getElementAt(int index) {
			// The index counts only entries that pass both tests. With the entries above, index 1
			// on the available side skips A and the hidden C and returns D. An out-of-range index
			// returns null.
			int count = 0;
			int size = tableList.size();
			for (int i = 0; i < size; i++) {
				TableInfo ti = (TableInfo)tableList.elementAt(i);
				if (ti.isVisible()) {
					if (ti.isSelected() == isSelectedSide) {
						if (index == count)
							return ti;
						count++;
					}
				}
			}
			return null;
		}
		
		public String toString() {
			return tableList.toString();
		}
	}


	/**
	 * Renders each entry as its table name with an icon chosen by type. View and system table
	 * types get their own icons, and every other type falls back to the table icon.
	 */
	static class TableInfoCellRenderer extends DefaultListCellRenderer {
		Icon tableIcon, viewIcon, sysTableIcon;
		final Dlg_SelectRDBSchema owner;
		
		public TableInfoCellRenderer(Dlg_SelectRDBSchema schema) {
			super();
			owner = schema;
			tableIcon = Clio.loadImage("table.gif");
			viewIcon = Clio.loadImage("nvview.gif");
			sysTableIcon = Clio.loadImage("sysTable.gif");
		}
		
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean hasFocus,
			boolean isSelected)
			{
				// The superclass call applies the selection colours and focus border before the
				// text and icon are replaced.
				super.getListCellRendererComponent(list, value, index, hasFocus, isSelected);
				// The cast holds because, once refreshModel has run, both lists hold only
				// TableInfo entries.
				TableInfo ti = (TableInfo)value;
				setText(ti.tableName);
				
				setIcon(tableIcon);
				if (ti.tableType.equals(owner.SCHEMA_TYPE_NAMES[owner.VIEW_TYPE]))
					setIcon(viewIcon);
				else if (ti.tableType.equals(owner.SCHEMA_TYPE_NAMES[owner.SYSTABLE_TYPE]))
					setIcon(sysTableIcon);				
				return this;
			}
	}
	
	/**
	 * Testing main
	 * @param args
	 */
	public static void main(String[] args) {
		// Uses the layout-only constructor, so sourceOrTarget is 0 and both lists stay empty.
		Dlg_SelectRDBSchema dialog = new Dlg_SelectRDBSchema();
		dialog.setVisible(true);
	}
}
