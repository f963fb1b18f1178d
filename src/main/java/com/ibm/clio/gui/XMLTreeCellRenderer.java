/*
 * Renders each schema tree node as one shared panel with an icon for its kind, its display text
 * and a bracketed type label, and picks fonts by node kind (attribute, key, schema, set, union,
 * record). For leaves it asks the model about the current query and shows a mapped icon when the
 * leaf's path is a source path of a value correspondence or maps to a function or target
 * reference. The side field decides which tree and which lookup are used. The two-argument
 * constructor must run first, because it builds the panel and icons that each render call
 * rewrites.
 */
package com.ibm.clio.gui;

import com.ibm.clio.Clio;
import com.ibm.clio.ClioModel;
import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.nrengine.Mapping;
import com.ibm.clio.nrengine.ValueCorrespondence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeCellRenderer;

public class XMLTreeCellRenderer extends DefaultTreeCellRenderer {

	protected ImageIcon mySchemaIcon,  myRDBSchemaIcon,  myXMLSchemaIcon,  myCollectionIcon,  myAttributeIcon,  myElementIcon,  mySourceElementIcon,  myTargetElementIcon,  myRecordIcon,  myTempCorrIcon, myChoiceIcon, myAllIcon, mySequenceIcon, myOptionalSignIcon;

	/**
	 * Background for the text of the selected row.
	 */
	protected static final Color selectedBackground = new Color(204, 204, 255);

	/**
	 * Lighter background for leaves whose parent is the row currently selected in the matching
	 * source or target tree.
	 */
	protected static final Color undefinedBackground = new Color(240, 240, 255);

	/**
	 * Point size shared by all tree fonts; the small font is two points less, so 9.
	 */
	protected final int TREE_FONT_SIZE = 11;

	protected final Font TREE_FONT = new Font("Tahoma", Font.PLAIN, TREE_FONT_SIZE);

	protected final Font TREE_SMALL_FONT = new Font("Tahoma", Font.PLAIN, TREE_FONT_SIZE - 2);

	protected final Font TREE_BOLD_FONT = new Font("Tahoma", Font.BOLD, TREE_FONT_SIZE);

	protected final Font TREE_FIXED_FONT = new Font("Courier", Font.PLAIN, TREE_FONT_SIZE);

	protected final Font TREE_FIXED_FONT_BOLD = new Font("Courier", Font.BOLD, TREE_FONT_SIZE);

	protected final Font TREE_FIXED_FONT_ITALIC = new Font("Courier", Font.ITALIC, TREE_FONT_SIZE);

	protected ClioModel model;

	/** to recognize if the tree cell renderer deals with the left or the right schema tree */
	protected int side;

	/**
	 * One panel is returned for every cell, and each call overwrites its label properties, so any
	 * property a branch sets must also be reset on the branches that don't use it.
	 */
	protected JPanel labelPanel;

	protected JLabel mainIcon;

	protected JLabel textLabel;

	protected JLabel typeLabel;

	/**
	 * Builds a renderer without a model, icons or panel; the constructor below is the one that
	 * creates them.
	 */
	public XMLTreeCellRenderer() {
		super();
	}

	/** Constructing the tree cell renderer */
	public XMLTreeCellRenderer(ClioModel theModel, int side) {
		super();
		this.model = theModel;
		this.side = side;
		mySchemaIcon = Clio.loadImage("schema.gif");
		myRDBSchemaIcon = Clio.loadImage("RDBSchema.gif");
		myXMLSchemaIcon = Clio.loadImage("XMLSchema.gif");
		myCollectionIcon = Clio.loadImage("nvcat.gif");
		myElementIcon = Clio.loadImage("column.gif");
		myAttributeIcon = Clio.loadImage("attribute2.gif");
		myRecordIcon = Clio.loadImage("table.gif");
               myChoiceIcon =  Clio.loadImage("choice.gif");
                myAllIcon = Clio.loadImage("all.gif");
               mySequenceIcon= Clio.loadImage("sequence.gif");
		mySourceElementIcon = Clio.loadImage("mappedSourceColumn.gif");
		myTargetElementIcon = Clio.loadImage("mappedTargetColumn.gif");
		myOptionalSignIcon = Clio.loadImage("optionalColumn.gif");

		// Leaves a 6 pixel horizontal gap between the icon (west), the text (centre) and the type
		// label (east).
		labelPanel = new JPanel(new BorderLayout(6, 0));

		mainIcon = new JLabel(mySchemaIcon);
		mainIcon.setBackground(Color.white);
		labelPanel.setBackground(Color.white);

		textLabel = new JLabel("");
		textLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		textLabel.setIconTextGap(1);

		typeLabel = new JLabel("");
		typeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		typeLabel.setFont(TREE_SMALL_FONT);

		labelPanel.add(mainIcon, BorderLayout.WEST);
		labelPanel.add(textLabel, BorderLayout.CENTER);
		labelPanel.add(typeLabel, BorderLayout.EAST);

		// Swing labels are not opaque by default, and without this the backgrounds set on each
		// render would not be painted.
		textLabel.setOpaque(true);
		typeLabel.setOpaque(true);
		labelPanel.setOpaque(true);
		mainIcon.setOpaque(true);
	}

	/**
	* Configures the renderer based on the passed in components. 
	*/
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		// Every value in the tree is expected to be a NestedTreeNode; any other type throws
		// ClassCastException here.
		NestedTreeNode treeNode = (NestedTreeNode)value;

		this.setOpaque(true);
		setIcon(null);
		// Colors are set on every call because the labels are shared between cells.
		if (selected) {
			textLabel.setBackground(selectedBackground);
			textLabel.setForeground(Color.black);
			typeLabel.setBackground(Color.white);
			typeLabel.setForeground(Color.black);

		} else {
			textLabel.setBackground(Color.white);
			textLabel.setForeground(Color.black);
			typeLabel.setBackground(Color.white);
			typeLabel.setForeground(Color.black);

		}

		// highlight leaves whose parent is the selected row of the source or target tree
		if (leaf) {
			NestedTreeNode parent = (NestedTreeNode)treeNode.getParent();
			// Side 1 selects the source tree, and any other value is treated as the target tree.
			if (side == 1) {
				int selectedRow = model.getSchemaViewer().getSourceTree().getSelectedRow();
				// A row of -1 means nothing is selected, so no highlight is applied.
				if (selectedRow > -1) {
					NestedTreeNode selectedNode = (NestedTreeNode)model.getSchemaViewer().getSourceTree().getModel().getValueAt(selectedRow, 0);
					if (selectedNode.equals(parent))
						textLabel.setBackground(undefinedBackground);
				}
			} else {
				int selectedRow = model.getSchemaViewer().getTargetTree().getSelectedRow();
				if (selectedRow > -1) {
					NestedTreeNode selectedNode = (NestedTreeNode)model.getSchemaViewer().getTargetTree().getModel().getValueAt(selectedRow, 0);
					if (selectedNode.equals(parent))
						textLabel.setBackground(undefinedBackground);
				}
			}
		}

		if (treeNode.isLeaf()) {
			textLabel.setFont(TREE_FONT);
			if (treeNode.isAttributeNode()) {
				textLabel.setFont(TREE_FIXED_FONT_ITALIC);
				mainIcon.setIcon(myAttributeIcon);
			} else {
				mainIcon.setIcon(myElementIcon);
			}
			// Key membership overrides the attribute or default font, so a key attribute shows in
			// bold fixed, not italic.
			if (treeNode.isPartOfKey())
				textLabel.setFont(TREE_FIXED_FONT_BOLD);

			// A type label of INTEGER, for example, is shown as (INTEGER).
			typeLabel.setText(new StringBuffer("(").append(treeNode.getTypeLabel()).append(")").toString());

			// find correspondences
			int index = model.getMappingState().getCurrentQueryIndex();
			String xPath = treeNode.getXPath();
			// A negative current query index means there is no query to check, so the plain
			// element or attribute icon stays.
			if (index >= 0) {
				if (side == 1) {
					Collection sourceVCs = model.getMappingState().getValueCorrespondencesFor(index);
					// findSourcePath gives the position of the first correspondence that lists
					// this path, and any result of 0 or more marks the leaf as mapped; attributes
					// keep their attribute icon.
					if (findSourcePath(xPath, sourceVCs) >= 0 && !treeNode.isAttributeNode())
						mainIcon.setIcon(mySourceElementIcon);
				} else {
					// On the target side the leaf's path is looked up for the current query, and
					// only a function or a target reference shows the mapped icon.
					Mapping map = model.getMappingState().getTargetElementValue(xPath, index);
					if ((map.isFunction() || map.isTargetReference()) && !treeNode.isAttributeNode())
						mainIcon.setIcon(myTargetElementIcon);
				}
			}
			textLabel.setText(treeNode.toGUI());
		} else {
			typeLabel.setText("");
			if (treeNode.isSchemaNode()) {
				textLabel.setFont(TREE_BOLD_FONT);
				textLabel.setText(treeNode.toGUI());
				SchemaWrapper schema = treeNode.getSchema();
				// Without a schema wrapper the method returns here, so mainIcon and the type
				// label's icon keep whatever the previously rendered cell left in them.
				if (schema == null) {
					return labelPanel;
				}
				// Schema type 1 gets the relational schema icon and every other type gets the XML
				// schema icon.
				if (schema.getSchemaType() == 1)
					mainIcon.setIcon(myRDBSchemaIcon);
				else
					mainIcon.setIcon(myXMLSchemaIcon);
			} else if (treeNode.isSetNode()) {
				textLabel.setFont(TREE_BOLD_FONT);
				mainIcon.setIcon(myCollectionIcon);
				textLabel.setText(treeNode.toGUI());
				String type = treeNode.getTypeLabel();
				// Set nodes show a type only when one exists; otherwise the type label stays empty
				// from the reset above.
				if (type != null)
					typeLabel.setText(new StringBuffer("(").append(treeNode.getTypeLabel()).append(")").toString());
			} else if (treeNode.isUnionNode()) {
				textLabel.setFont(TREE_BOLD_FONT);
				mainIcon.setIcon(myChoiceIcon);
				textLabel.setText(treeNode.toGUI());
			} else if (treeNode.isRecordNode()) {
				textLabel.setFont(TREE_BOLD_FONT);
				mainIcon.setIcon(myRecordIcon);
				textLabel.setText(treeNode.toGUI());
			} else
				textLabel.setText(treeNode.toGUI());
		}
		// Optional elements get a marker icon in the type label, and it is cleared otherwise
		// because the label is reused.
		if (treeNode.isOptionalElement()) {
			typeLabel.setIcon(myOptionalSignIcon);
		}
		else
			typeLabel.setIcon(null);
		return labelPanel;
	}

	/** Looks through a Collection of ValueCorrespondence objects and checks if one of them contains
	 the given path in its source paths. Returns the index in the Collection of any value correspondence
	 that had the given source path; -1 is returned if none of the VC's contain the source path. */
	protected int findSourcePath(String xpath, Collection VCs) {
		int pos = 0;
		for (Iterator i = VCs.iterator(); i.hasNext(); ) {
			ValueCorrespondence vc = (ValueCorrespondence)i.next();
			Collection sourcePaths = vc.getSourcePaths();
			if (sourcePaths.contains(xpath))
				return pos;
			pos++;
		}
		return -1;
	}

}
