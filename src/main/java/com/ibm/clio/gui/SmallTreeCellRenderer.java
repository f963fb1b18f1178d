/*
 * Renders each node of the source or target schema tree as one panel of three labels: an icon slot
 * on the left, the node text in the center and a small type label on the right. The two-argument
 * constructor builds that panel once, and getTreeCellRendererComponent resets its colors, fonts
 * and texts for every row before returning the same panel. Leaves whose parent is the selected row
 * of their side's tree table get a tinted background. Atomic and attribute nodes show a
 * parenthesized data type, and set nodes show an occurrence range such as [0,*]. The side field
 * decides whether the source or the target tree and mapping data are consulted.
 */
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
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * This class renders the cells of both the source and target trees.
 *
 */
public class SmallTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * The icon fields are filled by initIcons, each from one image file loaded through
     * Clio.loadImage.
     */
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
    
    /**
     * selectedBackground tints the text of the selected row, and undefinedBackground gives the
     * lighter tint used for leaves under the selected row.
     */
    protected static final Color selectedBackground = new Color(204, 204, 255);
    protected static final Color undefinedBackground = new Color(240, 240, 255);



    /**
     * Base point size of 8; TREE_SMALL_FONT is two points smaller, so the type label is drawn at 6
     * points.
     */
    protected final int TREE_FONT_SIZE = 8;

    protected final Font TREE_FONT =
        new Font("Tahoma", Font.PLAIN, TREE_FONT_SIZE);

    protected final Font TREE_SMALL_FONT =
        new Font("Tahoma", Font.PLAIN, TREE_FONT_SIZE - 2);

    protected final Font TREE_BOLD_FONT =
        new Font("Tahoma", Font.BOLD, TREE_FONT_SIZE);

    protected final Font TREE_FIXED_FONT =
        new Font("Courier", Font.PLAIN, TREE_FONT_SIZE);

    protected final Font TREE_FIXED_FONT_BOLD =
        new Font("Courier", Font.BOLD, TREE_FONT_SIZE);

    protected final Font TREE_FIXED_FONT_ITALIC =
        new Font("Courier", Font.ITALIC, TREE_FONT_SIZE);


    /**
     * Gives access to the schema viewer, the mapping state and the engine that rendering consults.
     */
    protected ClioModel model;

    /**
     * Compared against ClioTreeTable.LEFT_SIDE; any other value is handled as the target side.
     */
    protected int side;

    protected JPanel labelPanel;

    protected JLabel mainIcon;

    protected JLabel textLabel;

    protected JLabel typeLabel;

    

    public SmallTreeCellRenderer() {
    }

    /**
     * Lays out icon west, text center and type east in a BorderLayout with a 6 pixel horizontal
     * gap, and makes all four components opaque so the backgrounds set during rendering are
     * painted.
     */
    public SmallTreeCellRenderer(ClioModel theModel, int side) {
        model = theModel;
        this.side = side;

        labelPanel = new JPanel(new BorderLayout(6, 0));
        mainIcon = new JLabel();
        mainIcon.setBackground(Color.white);
        labelPanel.setBackground(Color.white);

        textLabel = new JLabel("");
        textLabel.setHorizontalTextPosition(JLabel.LEFT);
        textLabel.setIconTextGap(1);

        typeLabel = new JLabel("");
        typeLabel.setHorizontalTextPosition(JLabel.LEFT);
        typeLabel.setFont(TREE_SMALL_FONT);

        labelPanel.add(mainIcon, BorderLayout.WEST);
        labelPanel.add(textLabel, BorderLayout.CENTER);
        labelPanel.add(typeLabel, BorderLayout.EAST);

        textLabel.setOpaque(true);
        typeLabel.setOpaque(true);
        labelPanel.setOpaque(true);
        mainIcon.setOpaque(true);

    }

    protected void initIcons() {
        mySchemaIcon = Clio.loadImage("schema.gif");
        myRDBSchemaIcon = Clio.loadImage("RDBSchema.gif");
        myXMLSchemaIcon = Clio.loadImage("XMLSchema.gif");
        myCollectionIcon = Clio.loadImage("nvcat.gif");
        myElementIcon = Clio.loadImage("column.gif");
        myAttributeIcon = Clio.loadImage("attribute2.gif");
        myRecordIcon = Clio.loadImage("table.gif");
        myUnionIcon = Clio.loadImage("MinUnion.gif");        

        mySourceElementIcon = Clio.loadImage("mappedSourceColumn.gif");
        myTargetElementIcon = Clio.loadImage("mappedTargetColumn.gif");
        mySourceAttrIcon = Clio.loadImage("mappedSourceAttribute.gif");
        myTargetAttrIcon = Clio.loadImage("mappedTargetAttribute.gif");

        myOptionalSignIcon = Clio.loadImage("optional.gif");

        myChoiceIcon = Clio.loadImage("choice.gif");
        myAllIcon = Clio.loadImage("all.gif");
        mySequenceIcon = Clio.loadImage("sequence.gif");

    }

    /**
     * Returns labelPanel. Colors are reset on every call because Swing reuses one component for
     * all rows.
     */
    public Component getTreeCellRendererComponent(
        JTree tree,
        Object value,
        boolean selected,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus) {

        // The tree must hold NestedTreeNode values; any other value type fails this cast.
        NestedTreeNode treeNode = (NestedTreeNode) value;
        
        setOpaque(true);
       
        // Acts on the inherited label only, since the component handed back to Swing is
        // labelPanel.
        setIcon(null);
        
        // Both labels are reset on every call; otherwise colors from a previously rendered row
        // would carry over.
        if (selected) {
        	 textLabel.setBackground(selectedBackground);
             textLabel.setForeground(Color.black);
             
             typeLabel.setBackground(Color.white);
             typeLabel.setForeground(Color.black);
        }
        else {
             textLabel.setBackground(Color.white);
             textLabel.setForeground(Color.black);
             
             typeLabel.setBackground(Color.white);
             typeLabel.setForeground(Color.black);
        }

        
        // Reads the selected row of this side's tree table and takes its node from column 0. If
        // that node equals this leaf's parent, the text background becomes undefinedBackground,
        // overriding selectedBackground because it is set afterwards. getSelectedRow returns -1
        // when nothing is selected, so the lookup is skipped.
        if (leaf) {
            // highlight leaves whose parent is the selected row
            NestedTreeNode parent = (NestedTreeNode) treeNode.getParent();
            if (side == ClioTreeTable.LEFT_SIDE) {
                int selectedRow = model.getSchemaViewer().getSourceTree().getSelectedRow();
                if (selectedRow > -1) {
                    NestedTreeNode selectedNode =
                        (NestedTreeNode) model.getSchemaViewer().getSourceTree().getModel().getValueAt(
                            selectedRow,
                            0);
                    if (selectedNode.equals(parent)) {
        
                        textLabel.setBackground(undefinedBackground);
                    }
                }
            } else {
                int selectedRow = model.getSchemaViewer().getTargetTree().getSelectedRow();
                if (selectedRow > -1) {
                    NestedTreeNode selectedNode =
                        (NestedTreeNode) model.getSchemaViewer().getTargetTree().getModel().getValueAt(
                            selectedRow,
                            0);
                    if (selectedNode.equals(parent)) {
                        textLabel.setBackground(undefinedBackground);
                    }
                }
            }
        }

        // Attribute nodes get the italic fixed font even when part of a key, because the attribute
        // test comes first. Key parts get the bold fixed font, and every other atomic node keeps
        // TREE_FONT.
        if ((treeNode.isAtomicNode()) || (treeNode.isAttributeNode())) {

            textLabel.setFont(TREE_FONT);

            if (treeNode.isAttributeNode()) {
				textLabel.setFont(TREE_FIXED_FONT_ITALIC);
            } else if (treeNode.isPartOfKey()) {
				textLabel.setFont(TREE_FIXED_FONT_BOLD);
            }

            // adding data type
            String typeStr = treeNode.getTypeLabel();

            // For a type label of INTEGER the type label reads "(INTEGER)"; a null type clears it.
            if (typeStr != null) {
            
                typeLabel.setText(new StringBuffer("(").append(typeStr).append(")").toString());
            } else {
                typeLabel.setText("");
            }
            
            // A negative index means no current query, and then no correspondence or mapping
            // lookup is made.
            int index = model.getMappingState().getCurrentQueryIndex();
                        
            String xPath = treeNode.getXPath();

            // Without an XPath the node cannot be matched to mappings, so only its text is set.
            if (xPath == null) {
                textLabel.setText(treeNode.toGUI());
                return labelPanel;
            }

            if (index >= 0) {

                if (side == ClioTreeTable.LEFT_SIDE) {
   
                // Searches the current query's value correspondences for one whose source paths
                // contain this node's XPath.
                Collection sourceVCs = model.getMappingState().getValueCorrespondencesFor(index);
                findSourcePath(xPath, sourceVCs);
          
                } else {
                    
                    // With no mapping for this target XPath under the current query, only the node
                    // text is set and the panel is returned.
                    Mapping map = model.getMappingState().getTargetElementValue(xPath, index);
                    
                    if (map == null) {
                    
                    	textLabel.setText(treeNode.toGUI());
                    	return labelPanel;
                    }

                    if (!map.isFunction() || map.isSkolemFunction()) {
                        map.isTargetReference();
                    }
                    
                }
            }

            textLabel.setText(treeNode.toGUI());

            
            
        } else {
        
            // Non-atomic nodes start with an empty type label, which the branches below may fill.
            typeLabel.setText("");
            if (treeNode.isSchemaNode()) {
            
                textLabel.setFont(TREE_BOLD_FONT);
                textLabel.setText(treeNode.toGUI());
                SchemaWrapper schema = treeNode.getSchema();
                // Both this early return and the end of the method return the same panel, whose
                // text is already set.
                if (schema == null) {
                    return labelPanel;
                }
                
            } else {
                String typeStr = treeNode.getTypeLabel();
                
                // A null or empty type label leaves the type label blank rather than showing "()".
                if ((typeStr == null) || (typeStr.length() == 0)) {
                    typeLabel.setText("");
                } else {
                    typeLabel.setText(new StringBuffer("(").append(typeStr).append(")").toString());
                }

                if (treeNode.isSetNode()) {                                         

                    String minOccurs = treeNode.getMinOccurs();
                    String maxOccurs = treeNode.getMaxOccurs();
                    
                    String range = null;
                    
                    // Missing bounds get defaults: minOccurs becomes 0 for optional elements and 1
                    // otherwise, a missing maxOccurs becomes 1, and "unbounded" is shown as "*".
                    // An optional element with maxOccurs "unbounded" therefore gets the range
                    // "[0,*]".
                    if (minOccurs == null) {
                        if(treeNode.isOptionalElement())
                            minOccurs = "0";
                        else 
                            minOccurs = "1";
                        
                    } 
                    
                    if (maxOccurs == null) {
                        maxOccurs = "1";
                    } else if (maxOccurs.equals("unbounded")) {
                        maxOccurs = "*";
                    }
                    range = new StringBuffer().append("[").append(minOccurs).append(",").append(maxOccurs).append("]").toString();
                
                    

                    textLabel.setFont(TREE_BOLD_FONT);
                    textLabel.setText(treeNode.toGUI());

                    // A collapsed node with children shows its first child's label plus the range,
                    // for example "(Item) [1,*]". If that label is null, empty or starts with
                    // "dummy", the type text set above is left in place. An expanded or childless
                    // node shows only the range.
                    if (!expanded && treeNode.getChildCount() > 0) {
                        NestedTreeNode childNode = (NestedTreeNode) treeNode.getChildAt(0);
                        
                        if (childNode != null) {
                            String collTypeName = childNode.getLabel();
                        
                            if ((collTypeName != null) && (collTypeName.length() > 0) && !collTypeName.startsWith("dummy")) {
                                
                                
                                typeLabel.setText(new StringBuffer("(").append(collTypeName).append(")").append(" ").append(range).toString());               
                                
                            }
                        }
                    } else {
                        
                        typeLabel.setText(range);
                    }

                } else if (treeNode.isUnionNode()) {
                
    
                    textLabel.setFont(TREE_BOLD_FONT);
                    textLabel.setText(treeNode.toGUI());

                } else if (treeNode.isRecordNode()) {                                           
                
                    textLabel.setFont(TREE_BOLD_FONT);
                    
           
                    // Type variables are expanded through the engine until a concrete type
                    // remains. The cast then requires a RecordType, so any other resolved type
                    // makes rendering fail.
                    Type type = treeNode.getType();
                                        
                    while (type instanceof TypeVariable) {                      
                        type = model.getEngine().expandType((TypeVariable) type);
                        

                    }
                                            
                    RecordType recordType = (RecordType) type;
                                  
                    

                    
                    textLabel.setText(treeNode.toGUI());
                } else {
                    
                    textLabel.setText(treeNode.toGUI());
                    
                }
            }

        }

        return labelPanel;

    }

    
    /**
     * Returns the zero-based position, in the collection's iteration order, of the first
     * correspondence whose source paths contain xpath, or -1 if none does. If the third
     * correspondence is the first match, the result is 2. An empty collection gives -1.
     */
    protected int findSourcePath(String xpath, Collection VCs) {
        
        int pos = 0;
        Iterator i = VCs.iterator();
        while (i.hasNext()) {
            ValueCorrespondence vc = (ValueCorrespondence) i.next();
            Collection sourcePaths = vc.getSourcePaths();
            if (sourcePaths.contains(xpath)) {
                return pos;
            }
            pos++;
        }
        return -1;
    }
    
}
