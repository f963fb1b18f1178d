package com.ibm.clio.gui;

import com.ibm.clio.Clio;
import com.ibm.clio.ClioModel;
import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.nrengine.Mapping;
import com.ibm.clio.nrengine.ValueCorrespondence;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;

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

/**
 * Custom renderer for the nested trees of source/target schemas. This class
 * determines how the text label and icon of a node should be displayed. It also
 * decides which icon will be used for a leaf node according to the state of the
 * mapping, e.g., leaf nodes used in a value correspondence get a mapped icon.
 */

public class NestedTreeCellRenderer extends DefaultTreeCellRenderer {

    // These are the default icons.
    // Since we support both XML and Relational, we have two schema
    // icons.

    protected ImageIcon mySchemaIcon;

    protected ImageIcon myRDBSchemaIcon;

    protected ImageIcon myXMLSchemaIcon;

    protected ImageIcon myCollectionIcon;

    protected ImageIcon myAttributeIcon;

    protected ImageIcon mySourceAttrIcon;

    protected ImageIcon myTargetAttrIcon;

    protected ImageIcon myElementIcon;

    protected ImageIcon mySourceElementIcon;

    protected ImageIcon myTargetElementIcon;

    protected ImageIcon myRecordIcon;

    protected ImageIcon myTempCorrIcon;

    protected ImageIcon myUnionIcon;

    protected ImageIcon myOptionalSignIcon;
    protected ImageIcon myChoiceIcon;
    protected ImageIcon myAllIcon;
    protected ImageIcon mySequenceIcon;

    // these are used for specify the state of the optional nodes.
    protected static final int OPTIONAL = 0;

    protected static final int REQUIRED = 1;

    // these are used for specify the state of the element nodes based on
    // the cardinality.
    protected static final int UNIQUE = 0;

    protected static final int UNBOUNDED = 1;

    // These states are for specify the state of the leaf/atomic value nodes.
    protected static final int NOVALUE = 0;

    protected static final int VALUE = 1;

    // Background colors for the nodes
    //

    protected static final Color selectedBackground = new Color(204, 204, 255);

    protected static final Color undefinedBackground = new Color(240, 240, 255);

    // Font definitions for the tree nodes..

    protected final int TREE_FONT_SIZE = 11;

    protected final Font TREE_FONT = new Font("Tahoma", Font.PLAIN, TREE_FONT_SIZE);

    protected final Font TREE_SMALL_FONT = new Font("Tahoma", Font.PLAIN, TREE_FONT_SIZE - 2);

    protected final Font TREE_BOLD_FONT = new Font("Tahoma", Font.BOLD, TREE_FONT_SIZE);

    protected final Font TREE_FIXED_FONT = new Font("Courier", Font.PLAIN, TREE_FONT_SIZE);

    protected final Font TREE_FIXED_FONT_BOLD = new Font("Courier", Font.BOLD, TREE_FONT_SIZE);

    protected final Font TREE_FIXED_FONT_ITALIC = new Font("Courier", Font.ITALIC, TREE_FONT_SIZE);

    // This is a reference to the top level data structore model of the GUI
    protected ClioModel model;

    // Source = 1, otherwise target
    protected int side;

    // labelPanle
    protected JPanel labelPanel;

    protected JLabel mainIcon;

    protected JLabel textLabel;

    protected JLabel typeLabel;

    // The current schema is kept here to be used by getLabel()
    protected SchemaWrapper currentSchema;

    /**
     * Default constructor
     */
    public NestedTreeCellRenderer() {
        super();
    }

    /**
     * This is the constructor for the renderer. It loads the icons
     */

    public NestedTreeCellRenderer(ClioModel theModel, int side) {
        super();

        this.model = theModel;
        this.side = side;

        // only if not batch mode, instantiate icons
        if (System.getProperty("chocolate.cc") == null) {
            // When the system property chocolate.cc is set the icons are never loaded and every
            // icon field stays null, so each later setIcon call just clears the icon and nodes
            // render as text only.
            initIcons();
        }

        // create labels
        this.labelPanel = new JPanel(new BorderLayout(6, 0));
        // One panel and three labels are reused for every node painted, so each render call has to
        // reset any text, font or icon it relies on.
        this.mainIcon = new JLabel(this.mySchemaIcon);
        this.mainIcon.setBackground(getPreferredBGColor());
        this.labelPanel.setBackground(getPreferredBGColor());
        this.textLabel = new JLabel("");
        this.textLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        this.textLabel.setIconTextGap(1);
        this.typeLabel = new JLabel("");
        this.typeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        this.typeLabel.setFont(this.TREE_SMALL_FONT);
        this.labelPanel.add(this.mainIcon, BorderLayout.WEST);
        this.labelPanel.add(this.textLabel, BorderLayout.CENTER);
        this.labelPanel.add(this.typeLabel, BorderLayout.EAST);

        // set opaqueness for labels
        this.textLabel.setOpaque(true);
        this.typeLabel.setOpaque(true);
        this.labelPanel.setOpaque(true);
        this.mainIcon.setOpaque(true);

        // Initially the schema is null.
        this.currentSchema = null;

    }

    /**
     * This method initializes all the icons used in the tree view.
     * 
     * @see ImageIcon
     */
    protected void initIcons() {
        this.mySchemaIcon = Clio.loadImage("schema.gif");

        // These are the schema icons. The difference is the icon is a reltable
        // for relational schemas and an XSD icon.
        this.myRDBSchemaIcon = Clio.loadImage("RDBSchema.gif");
        this.myXMLSchemaIcon = Clio.loadImage("XMLSchema.gif");

        this.myCollectionIcon = Clio.loadImage("nvcat.gif");
        this.myElementIcon = Clio.loadImage("column.gif");
        this.myAttributeIcon = Clio.loadImage("attribute2.gif");

        this.myRecordIcon = Clio.loadImage("table.gif");

        this.myUnionIcon = Clio.loadImage("MinUnion.gif");
        this.mySourceElementIcon = Clio.loadImage("mappedSourceColumn.gif");
        this.myTargetElementIcon = Clio.loadImage("mappedTargetColumn.gif");
        this.mySourceAttrIcon = Clio.loadImage("mappedSourceAttribute.gif");
        this.myTargetAttrIcon = Clio.loadImage("mappedTargetAttribute.gif");

        // the optional sign
        // icons for xml schema: Choice, All, Sequence
        this.myOptionalSignIcon = Clio.loadImage("optional.gif");
        this.myChoiceIcon = Clio.loadImage("choice.gif");
        this.myAllIcon = Clio.loadImage("all.gif");
        this.mySequenceIcon = Clio.loadImage("sequence.gif");
    }

    /**
     * This is the method that refreshes the tree drawing of a single node.
     * 
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
     *              java.lang.Object, boolean, boolean, boolean, int, boolean)
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // Get the tree node that you want to update
        NestedTreeNode treeNode = (NestedTreeNode) value;

        // Make it opaque
        this.setOpaque(true);
        // Clear the icon of the node
        this.setIcon(null);
        // Set highlighting
        if (selected) {
            // Selection tints only the name label; the type label always keeps the preferred
            // background.
            this.textLabel.setBackground(selectedBackground);
            this.textLabel.setForeground(Color.black);
            this.typeLabel.setBackground(getPreferredBGColor());
            this.typeLabel.setForeground(Color.black);
        } else {
            // set no highlighting
            this.textLabel.setBackground(getPreferredBGColor());
            this.textLabel.setForeground(Color.black);
            this.typeLabel.setBackground(getPreferredBGColor());
            this.typeLabel.setForeground(Color.black);
        }

        // decide on type of node

        // if structured node (neither atomic nor attribute)
        if (!treeNode.isAtomicNode() && !treeNode.isAttributeNode()) {
            // Structured nodes show no type until a branch below sets one, so text left from the
            // previously painted node is cleared here.
            this.typeLabel.setText("");

            // if the node is schema node, display schema name
            if (treeNode.isSchemaNode()) {
                SchemaWrapper schema = treeNode.getSchema();
                // Remembered for getLabel, which looks up namespace prefixes in the last schema
                // painted; nodes with a namespace rely on their schema node having been rendered
                // before them by this renderer.
                this.currentSchema = schema;
                this.textLabel.setFont(TREE_BOLD_FONT);
                String label = getLabel(treeNode);
                this.textLabel.setText(label);

                if (schema == null) {
                    // Something is wrong!
                    return this.labelPanel;
                }
                // If relational
                if (schema.getSchemaType() == 1) {
                    this.mainIcon.setIcon(this.myRDBSchemaIcon);
                }
                // Otherwise
                else {
                    this.mainIcon.setIcon(this.myXMLSchemaIcon);
                }
            } else {
                String typeStr = getTypeLabel(treeNode);
                // A missing or empty type shows nothing; otherwise the prefix-free type name is
                // wrapped, e.g. "po:ItemType" becomes "(ItemType)".
                typeStr = (typeStr == null || typeStr.length() == 0) ? "" : "(" + typeStr + ")";
                this.typeLabel.setText(typeStr);

                // if a set node, display min/max occurs
                if (treeNode.isSetNode()) {
                    String minOccurs = treeNode.getMinOccurs();
                    String maxOccurs = treeNode.getMaxOccurs();
                    minOccurs = (minOccurs == null) ? (treeNode.isOptionalElement() ? "0" : "1") : minOccurs;
                    maxOccurs = (maxOccurs == null) ? "1" : (maxOccurs
                            .equals("unbounded")) ? "*" : maxOccurs;

                    // Example: minOccurs "0" and maxOccurs "unbounded" give "[0,*]"; a missing
                    // maxOccurs counts as 1.
                    String range = "[" + minOccurs + "," + maxOccurs + "]";

                    this.textLabel.setFont(TREE_BOLD_FONT);
                    this.mainIcon.setIcon(this.myCollectionIcon);
                    // A collapsed set with children replaces the type with its first child's label
                    // and the range, e.g. "(item) [0,*]". A child label that is empty or starts
                    // with "dummy" is not shown, and the type set above stays without a range. An
                    // expanded set, or one without children, shows only the range.
                    this.textLabel.setText(treeNode.toGUI());

                    // if closed, display the member type and the range of the collection
                    if (!expanded && treeNode.getChildCount() > 0) {
                        NestedTreeNode childNode = (NestedTreeNode) treeNode.getChildAt(0);
                        if (childNode != null) {
                            String collTypeName = childNode.getLabel();
                            if (collTypeName != null && collTypeName.length() > 0 && !collTypeName.startsWith("dummy")) {
                                this.typeLabel.setText("(" + collTypeName + ")" + " " + range);
                            }
                        }
                    } else {
                        this.typeLabel.setText(range);
                    }

                } else if (treeNode.isUnionNode()) {
                    this.textLabel.setFont(TREE_BOLD_FONT);
                    this.mainIcon.setIcon(this.myChoiceIcon);
                    this.textLabel.setText(getLabel(treeNode));
                } else if (treeNode.isRecordNode()) {
                    // display for record nodes: min, max, and (type), name

                    String minOccurs = treeNode.getMinOccurs();
                    String maxOccurs = treeNode.getMaxOccurs();
                    minOccurs = (minOccurs == null) ? (treeNode.isOptionalElement() ? "0" : "1") : minOccurs;
                    maxOccurs = (maxOccurs == null) ? "1" : (maxOccurs
                            .equals("unbounded")) ? "*" : maxOccurs;
                    String range = "[" + minOccurs + "," + maxOccurs + "]";
                    // The range goes in front of the type text set above, e.g. "[1,1]
                    // (PersonType)".
                    this.typeLabel.setText(range + " " + this.typeLabel.getText());

                    this.textLabel.setFont(TREE_BOLD_FONT);

                    // resolve type variables to the underlying record type
                    Type T = treeNode.getType();
                    // A type variable may expand to another variable, so expansion repeats until a
                    // non-variable type is reached; the cast below expects that type to be a
                    // record.
                    while (T instanceof TypeVariable)
                        T = model.getEngine().expandType((TypeVariable) T);
                    RecordType recordType = (RecordType) T; 
                    // The record's model type picks the icon: a suffix of "sequence" or "all" gets
                    // the matching XML icon, any other value the record icon, and no model type no
                    // icon.
                    if (recordType != null && recordType.getModelType() != null) {
                        if (recordType.getModelType().endsWith("sequence")) {
                            this.mainIcon.setIcon(this.mySequenceIcon);
                        } else if (recordType.getModelType().endsWith("all")) {
                            this.mainIcon.setIcon(this.myAllIcon);
                        } else
                            this.mainIcon.setIcon(this.myRecordIcon);
                    } else {
                        this.mainIcon.setIcon(null);
                    }

                    this.textLabel.setText(getLabel(treeNode));

                } else {
                    this.textLabel.setText(getLabel(treeNode));
                }
            }
        }
        // atomic value or attribute node
        else {
            // Font precedence: key columns are bold, otherwise attributes are italic, otherwise
            // plain; the key check runs last so it wins.
            this.textLabel.setFont(TREE_FONT); // normal font
            if (treeNode.isAttributeNode()) {
                this.textLabel.setFont(TREE_FIXED_FONT_ITALIC);
                this.mainIcon.setIcon(this.myAttributeIcon);
            } else {
                this.mainIcon.setIcon(this.myElementIcon);
            }
            if (treeNode.isPartOfKey()) {
                this.textLabel.setFont(TREE_FIXED_FONT_BOLD);
            }
            // Atomic and attribute nodes show a range only when maxOccurs is "unbounded", e.g.
            // "(string) [0,*]"; a bounded maximum leaves just the type.
            String minOccurs = treeNode.getMinOccurs();
            String maxOccurs = treeNode.getMaxOccurs();
            String range = null;
            minOccurs = (minOccurs == null) ? (treeNode.isOptionalElement() ? "0" : "1") : minOccurs;
            // the range is only displayed for unbounded nodes
            if (maxOccurs == null) {
                maxOccurs = "1";
            } else if (maxOccurs.equals("unbounded")) {
                maxOccurs = "*";
                range = new String("[" + minOccurs + "," + maxOccurs + "]");
            }
            String typeStr = getTypeLabel(treeNode);
            typeStr = (typeStr == null) ? "" : "(" + typeStr + ")";
            this.typeLabel.setText(typeStr + ((range != null) ? (" " + range) : ""));

            // the following marks a leaf node if it is used in a mapping
            // We get the value correspondences and paths from them to source and to target

            // index of the selected query
            int index = this.model.getMappingState().getCurrentQueryIndex();

            // obtain xpath
            String xPath = treeNode.getXPath();
            // Without an xpath a node cannot be matched against value correspondences, so it is
            // not marked as mapped.

            // A negative query index means no query is selected, so no node is marked as mapped.
            if (index >= 0 && xPath != null) {
                // Side 1 is the source tree: a node is marked when its xpath appears among the
                // source paths of any correspondence of the current query.
                if (this.side == ClioTreeTable.LEFT_SIDE) {
                    Collection sourceVCs = this.model.getMappingState().getValueCorrespondencesFor(index);
                    // if there is a VC that is mapping from this source node, give it
                    // the mapped source icon
                    if (findSourcePath(xPath, sourceVCs) >= 0) {
                        if (!treeNode.isAttributeNode()) {
                            this.mainIcon.setIcon(this.mySourceElementIcon);
                        } else {
                            this.mainIcon.setIcon(this.mySourceAttrIcon);
                        }
                    }
                } else {
                    // if the tree is for target
                    Mapping map = this.model.getMappingState().getTargetElementValue(xPath, index);
                    // if the element is assigned as a target value for this query, give it
                    // the mapped target icon
                    if (map != null && ((map.isFunction() && !map.isSkolemFunction()) || map.isTargetReference())) {
                        // Only target values produced by a non-Skolem function or by a target
                        // reference count as mapped; Skolem-generated values keep the plain icon.
                        if (!treeNode.isAttributeNode()) {
                            this.mainIcon.setIcon(this.myTargetElementIcon);
                        } else {
                            this.mainIcon.setIcon(this.myTargetAttrIcon);
                        }
                    }
                }
            }
            String label = getLabel(treeNode);
            this.textLabel.setText(label);
        }

        // display optional sign
        if (treeNode.isOptionalElement()) {
            // Set or cleared on every call because the type label is reused across nodes.
            this.typeLabel.setIcon(this.myOptionalSignIcon);
        } else {
            this.typeLabel.setIcon(null);
        }

        return this.labelPanel;
    }

    /**
     * Simple method to set the preferred background colour of the cell renderer
     * component.
     * 
     * @return Color
     */
    protected Color getPreferredBGColor() {
        // Also used for the unselected name label and for the type label; a subclass can override
        // it to change the tree background.
        return Color.white;
    }

    /**
     * This method searches whether there is a VC that includes xpath on its
     * source.
     * 
     * @param xpath
     *            the xpath of a source node
     * @param VCs
     *            the value correspondences to search
     * @return index the position of the vc with xpath in the list of VCs, or -1
     */
    protected int findSourcePath(String xpath, Collection VCs) {
        // Returns the position, in iteration order, of the first correspondence whose source paths
        // contain xpath as an equal string; an empty collection gives -1.
        int pos = 0;
        for (Iterator i = VCs.iterator(); i.hasNext();) {
            ValueCorrespondence vc = (ValueCorrespondence) i.next();
            Collection sourcePaths = vc.getSourcePaths();
            if (sourcePaths.contains(xpath)) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    /**
     * Prepares a presentable label for a node of the tree. It checks for
     * namespace assignments and then returns the appropriate prefix for the
     * displayed label.
     * 
     * @param node
     *            a tree node
     * @return the new label of the node
     */
    protected String getLabel(NestedTreeNode node) {
        String label, prefix;
        String givenNSURI = node.getNamespace();
        label = (node.toGUI());

        if (givenNSURI == null || givenNSURI.length() == 0) {
            prefix = null;
        } else {
            // The namespace here is the text before the last colon of the node's given name, e.g.
            // "po" for "po:item", resolved through the schema remembered at the last schema-node
            // render.
            prefix = this.currentSchema.getNSPrefixFor(givenNSURI);
        }

        // Namespace?
        if (prefix == null || prefix.length() == 0) {
            return label;
        }

        // Example: prefix "po" and GUI label "item" give "po:item"; a missing or empty prefix
        // leaves the bare label.
        return prefix + ":" + label;
    }

    /**
     * Drops any namespace prefix from the node's type label: "xs:string" gives "string", "a:b:c"
     * gives "c", a name without a colon is returned unchanged and a null label stays null.
     */
    protected String getTypeLabel(NestedTreeNode node) {
        // Get the rendered QName.
        String label = node.getTypeLabel();
        if (label == null)
            return null;

        // See if the qname contains a prefix
        int index = label.lastIndexOf(":");
        if (index < 0) {
            // No prefix and we are done.
            return label;
        }

        // Return substring after the prefix
        return label.substring(index + 1);

    }

}
