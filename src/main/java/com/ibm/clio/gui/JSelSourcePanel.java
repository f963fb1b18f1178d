package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;
import com.ibm.clio.db.ConnectionWrapper;
import com.ibm.clio.db.SchemaManager;
import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.nrengine.EngineException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

/**
 * The Source or the Target tab: adds an XML Schema file, a WSDL file or a relational schema to the
 * schema manager, lets the user choose the root and register the schema for this tab's side
 * (Dlg_SelectSchema), and lists the schemas registered for the side. Next goes to the following
 * tab.
 */
public class JSelSourcePanel extends JPanel implements ActionListener {

	protected ClioModel clioModel;
	protected ClioGUI gui;
	protected int side;
	protected JComponent next;

	protected JButton addXMLButton = new JButton("Add XML Schema...");
	protected JButton addWSDLButton = new JButton("Add WSDL Schema...");
	protected JButton addRDBButton = new JButton("Add Relational Schema...");
	protected JButton nextButton = new JButton("Next >");
	protected JList schemaList = new JList();

	/**
	 * @param side SchemaManager.SOURCE_SCHEMA or SchemaManager.TARGET_SCHEMA
	 * @param next the tab the Next button selects
	 */
	public JSelSourcePanel(ClioModel model, ClioGUI gui, int side, JComponent next) {
		super(new BorderLayout(5, 5));
		clioModel = model;
		this.gui = gui;
		this.side = side;
		this.next = next;

		String sideName = (side == SchemaManager.SOURCE_SCHEMA) ? "Source" : "Target";
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(addXMLButton);
		buttons.add(addWSDLButton);
		buttons.add(addRDBButton);
		buttons.add(nextButton);
		addXMLButton.addActionListener(this);
		addWSDLButton.addActionListener(this);
		addRDBButton.addActionListener(this);
		nextButton.addActionListener(this);

		JPanel listPanel = new JPanel(new BorderLayout(5, 5));
		listPanel.add(new JLabel(sideName + " schemas:"), BorderLayout.NORTH);
		listPanel.add(new JScrollPane(schemaList), BorderLayout.CENTER);
		listPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		add(buttons, BorderLayout.NORTH);
		add(listPanel, BorderLayout.CENTER);

		// Schemas are registered on other threads and by loading a state, so the list is
		// read again whenever the tab is shown.
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing())
					refresh();
			}
		});
		refresh();
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == addXMLButton) {
			addSchemaFile(".xsd", "XML Schema (*.xsd)");
		} else if (source == addWSDLButton) {
			addSchemaFile(".wsdl", "WSDL file (*.wsdl)");
		} else if (source == addRDBButton) {
			addRDBSchema();
		} else if (source == nextButton && next != null) {
			gui.mainTabPane.setSelectedComponent(next);
		}
	}

	/**
	 * Lists the schemas registered for this side.
	 */
	public void refresh() {
		SchemaManager sm = clioModel.getSchemaManager();
		Vector schemas = (side == SchemaManager.SOURCE_SCHEMA) ? sm.getSourceSchemas() : sm.getTargetSchemas();
		schemaList.setListData(new Vector(schemas));
	}

	/**
	 * Lets the user pick a file with the given ending, adds it as an XML Schema or WSDL schema,
	 * then has its root chosen and the schema registered.
	 */
	protected void addSchemaFile(final String ending, final String description) {
		JFileChooser chooser = new JFileChooser(new File("."));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		FileFilter ff = new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory() || f.getName().toLowerCase().endsWith(ending);
			}
			public String getDescription() {
				return description;
			}
		};
		chooser.addChoosableFileFilter(ff);
		chooser.setFileFilter(ff);
		if (chooser.showOpenDialog(gui) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		if (file == null)
			return;

		SchemaWrapper sw;
		try {
			SchemaManager sm = clioModel.getSchemaManager();
			if (ending.equals(".wsdl"))
				sw = sm.addWSDLSchema(file.getPath());
			else
				sw = sm.addXMLSchema(file.getPath());
		} catch (Exception ex) {
			gui.error(ex);
			return;
		}
		registerAdded(sw);
	}

	/**
	 * Connects over JDBC, lets the user choose the schema and its tables, adds that schema and has
	 * it registered.
	 */
	protected void addRDBSchema() {
		SchemaManager sm = clioModel.getSchemaManager();
		ConnectionWrapper cw = sm.getConnectionManager().createConnection();
		if (cw == null)
			return;
		SchemaWrapper sw;
		try {
			Dlg_SelectRDBSchema dlg = new Dlg_SelectRDBSchema(clioModel, cw, side);
			dlg.setVisible(true);
			if (dlg.exit != 1)
				return;
			Vector tables = new Vector();
			String[] names = dlg.getSelectedTableNames();
			for (int i = 0; names != null && i < names.length; i++)
				tables.add(names[i]);
			sw = sm.addRDBSchema(cw, dlg.getSelectedSchemaName(), tables);
		} catch (Exception ex) {
			gui.error(ex);
			return;
		}
		registerAdded(sw);
	}

	/**
	 * Shows the engine's messages when the schema could not be added, else has its root registered;
	 * a schema left without a root does not stay added.
	 */
	protected void registerAdded(SchemaWrapper sw) {
		if (sw == null) {
			gui.displayEngineMessages();
			return;
		}
		if (chooseRoot(sw))
			register(sw);
		else
			clioModel.getSchemaManager().removeSchema(sw);
	}

	/**
	 * Asks for the root when the schema has several; false when it has none or the user cancels.
	 */
	protected boolean chooseRoot(SchemaWrapper sw) {
		List roots = sw.getRootNames();
		if (roots.isEmpty()) {
			gui.error(new EngineException(sw + " declares no global element to be its root.", "", EngineException.FATAL));
			return false;
		}
		if (roots.size() < 2)
			return true;
		Object root = JOptionPane.showInputDialog(gui, "Choose the root element of " + sw,
				"Schema Root", JOptionPane.QUESTION_MESSAGE, null, roots.toArray(), roots.get(0));
		if (root == null)
			return false;
		try {
			sw.setRootName((String) root);
		} catch (Exception ex) {
			gui.error(ex);
			return false;
		}
		return true;
	}

	/**
	 * Registers the schema for this side through Dlg_SelectSchema, with the schema preselected.
	 */
	protected void register(SchemaWrapper sw) {
		Dlg_SelectSchema dlg = new Dlg_SelectSchema(clioModel, side);
		dlg.nameComboBox.setSelectedItem(sw);
		dlg.setVisible(true);
		refresh();
	}
}
