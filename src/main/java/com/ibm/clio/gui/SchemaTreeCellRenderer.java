/*
 * Renders each node of a schema tree as a small panel holding an icon label, a name label and a
 * small type/cardinality label. The constructor builds this panel once, and every call to
 * getTreeCellRendererComponent clears and refills the same three labels, then returns the shared
 * panel. The node's kind (atomic or attribute, schema, set, record, union) decides the icon, font
 * and text. Rendering a schema node stores its SchemaWrapper in currentSchema, which getLabel
 * later uses to turn namespace URIs into prefixes for the nodes below it.
 */
package com.ibm.clio.gui;

import com.ibm.clio.Clio;
import com.ibm.clio.ClioModel;
import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.nrengine.ValueCorrespondence;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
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
 * Cell renderer for schema nodes. Where the <code>NestedTreeNode</code>s
 * are rendered as <code>JTree</code> labels, with specific icon for node type.
 * In addition, these labels indicate if an attribute is part of a key constraint
 * (they use a bold font), and if an attribute can appear more than once in a
 * parent element (as in a <code>minOccurs=0, maxOccurs=unbounded</code> XML
 * schema element).
 * @see NestedTreeNode
 */
public class SchemaTreeCellRenderer extends DefaultTreeCellRenderer
{
    // icons for Non-leaf nodes
    protected ImageIcon mySchemaIcon;
	protected ImageIcon myRDBSchemaIcon;
	protected ImageIcon myXMLSchemaIcon;
    protected ImageIcon myRecordIcon;
    protected ImageIcon myChoiceIcon;
	protected ImageIcon myAllIcon;
	protected ImageIcon mySequenceIcon;

	//	 XML Element icons	
	protected ImageIcon[][][] elementIcons;
	//	 XML Attribute icons	
	protected ImageIcon[] attributeIcons;
	
	// constants for indexing the XML icons
	protected static final int OPTIONAL = 0;
	/**
	 * The three pairs of constants index three separate dimensions of elementIcons (optionality,
	 * repetition, value), so equal values such as OPTIONAL and UNIQUE never clash.
	 */
	protected static final int REQUIRED = 1;
	protected static final int UNIQUE = 0;
	protected static final int UNBOUNDED = 1;
	protected static final int NOVALUE = 0;
	protected static final int VALUE = 1;
	
	// colors
	protected static final Color selectedBackground = new Color(204,204,255);
	protected static final Color undefinedBackground = new Color(240,240,255);
    
	// font sizes
	protected final int TREE_FONT_SIZE = 11;
	protected final Font TREE_FONT = new Font("Tahoma", Font.PLAIN, TREE_FONT_SIZE);
	protected final Font TREE_SMALL_FONT = new Font("Tahoma", Font.PLAIN, 9);
	protected final Font TREE_BOLD_FONT = new Font("Tahoma", Font.BOLD, TREE_FONT_SIZE);
	protected final Font TREE_FIXED_FONT = new Font("Courier", Font.PLAIN, TREE_FONT_SIZE);
	protected final Font TREE_FIXED_FONT_BOLD = new Font("Courier", Font.BOLD, TREE_FONT_SIZE);
	protected final Font TREE_FIXED_FONT_ITALIC= new Font("Courier", Font.ITALIC, TREE_FONT_SIZE);

	protected ClioModel model;
	protected int side;	
	
	protected JPanel labelPanel;
	protected JLabel seqIcon;
	protected JLabel mainIcon;
	protected JLabel textLabel;
	protected JLabel typeLabel;
	
	/**
	 * Set each time a schema node is painted and read by getLabel to find namespace prefixes, so
	 * it reflects the schema node rendered most recently.
	 */
	protected SchemaWrapper currentSchema;
	
	public SchemaTreeCellRenderer()
	{}
	
	public SchemaTreeCellRenderer(ClioModel theModel, int side)
    {
		model = theModel;
		this.side = side;
		
		// Icons are not loaded when the chocolate.cc property is set
		if (System.getProperty("chocolate.cc") == null) {
			initIcons();
		}

		// Icon goes WEST, name CENTER and type/range EAST, with a 3-pixel horizontal gap between
		// them.
		labelPanel = new JPanel(new BorderLayout(3,0));
		// This starting icon is only temporary, because each render call clears mainIcon before
		// picking a new one.
		mainIcon = new JLabel(mySchemaIcon);
		mainIcon.setBackground(getPreferredBGColor());
		labelPanel.setBackground(getPreferredBGColor());

		textLabel = new JLabel("");
		textLabel.setHorizontalTextPosition(JLabel.LEFT);
		textLabel.setIconTextGap(3);
		typeLabel = new JLabel("");
		typeLabel.setHorizontalTextPosition(JLabel.LEFT);
		typeLabel.setFont(TREE_SMALL_FONT);

		labelPanel.add(mainIcon,BorderLayout.WEST);
		labelPanel.add(textLabel,BorderLayout.CENTER);
		labelPanel.add(typeLabel,BorderLayout.EAST);
		// The labels must be opaque for their setBackground calls to paint, and the selection
		// highlight depends on that.
		textLabel.setOpaque(true);
		typeLabel.setOpaque(true);

		labelPanel.setOpaque(true);
		mainIcon.setOpaque(true);
		
		currentSchema = null;
    } 
    
    
    protected void initIcons()  
    {
        
        mySchemaIcon = Clio.loadImage("schema.gif"); 
		myRDBSchemaIcon = Clio.loadImage("RDBSchema.gif"); 
		myXMLSchemaIcon = Clio.loadImage("XMLSchema.gif"); 
        myChoiceIcon =  Clio.loadImage("choice.gif");
		myAllIcon =  Clio.loadImage("all.gif");
		mySequenceIcon =  Clio.loadImage("sequence.gif");
			
		// XSD Element icons	
		elementIcons = new ImageIcon[2][2][2];
		// Indexing is [optionality][repetition][value]; for example,
		// elementIcons[REQUIRED][UNBOUNDED][VALUE] is the icon for a required, repeating element
		// that carries a value.
		elementIcons[OPTIONAL][UNIQUE][NOVALUE] = Clio.loadImage("xmlElmOpt.gif");
		elementIcons[OPTIONAL][UNIQUE][VALUE] =  Clio.loadImage("xmlElmOptValue.gif");

		elementIcons[OPTIONAL][UNBOUNDED][NOVALUE] = Clio.loadImage("xmlElmStar.gif");
		elementIcons[OPTIONAL][UNBOUNDED][VALUE] =  Clio.loadImage("xmlElmStarValue.gif");

		elementIcons[REQUIRED][UNIQUE][NOVALUE] = Clio.loadImage("xmlElm.gif");
		elementIcons[REQUIRED][UNIQUE][VALUE] = Clio.loadImage("xmlElmValue.gif");

		elementIcons[REQUIRED][UNBOUNDED][NOVALUE] = Clio.loadImage("xmlElmPlus.gif");
		elementIcons[REQUIRED][UNBOUNDED][VALUE] =  Clio.loadImage("xmlElmPlusValue.gif");
			
		// XSD Attribute Icons			
		attributeIcons = new ImageIcon[2];
		attributeIcons[OPTIONAL] =
				 Clio.loadImage("attributeOpt.gif");	
		attributeIcons[REQUIRED] = Clio.loadImage("attribute.gif");	
	} 

      
	/**
	 * Fills the shared panel for one node and returns it; JTree paints it at once, so no per-node
	 * state survives between calls except currentSchema.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value,boolean selected, boolean expanded,
    											    boolean leaf, int row,boolean hasFocus) 
    {
				
        // The value must be a NestedTreeNode, and any other tree model object makes this cast
        // throw ClassCastException.
        NestedTreeNode treeNode = (NestedTreeNode)value;
		setOpaque(true);
		// Every icon is cleared first so that an icon chosen for the previously painted node never
		// carries over to this one.
		setIcon(null);
		textLabel.setIcon(null);
		typeLabel.setIcon(null);
		mainIcon.setIcon(null);


		textLabel.setFont(TREE_FONT);
		// Only the name label gets the selection colour; the type label keeps the preferred
		// background whether or not the row is selected.
		if (selected) 
		{
			textLabel.setBackground(selectedBackground);
			textLabel.setForeground(Color.black);
			typeLabel.setBackground(getPreferredBGColor());
			typeLabel.setForeground(Color.black);
		}
		else 
		{
			textLabel.setBackground(getPreferredBGColor());
			textLabel.setForeground(Color.black);
			typeLabel.setBackground(getPreferredBGColor());
			typeLabel.setForeground(Color.black);
		}

		// Atomic and attribute nodes share this branch; attributes get italic fixed font and an
		// attribute icon, and key membership then overrides the font with bold.
		if (treeNode.isAtomicNode() || treeNode.isAttributeNode()) 
		{
			// ATOMIC NODES 

			textLabel.setFont(TREE_FONT);
	        if (treeNode.isAttributeNode()) 
			{
			    textLabel.setFont(TREE_FIXED_FONT_ITALIC);
				if (treeNode.isOptionalElement()) 
					mainIcon.setIcon(attributeIcons[OPTIONAL]);
				else
					mainIcon.setIcon(attributeIcons[REQUIRED]);
			}
			if (treeNode.isPartOfKey())
		    	textLabel.setFont(TREE_FIXED_FONT_BOLD);
			String minOccurs = treeNode.getMinOccurs();
		    String maxOccurs = treeNode.getMaxOccurs();
			String range = null;
			// A missing minOccurs is derived from the optional flag: "0" if optional, otherwise
			// "1".
			if (minOccurs == null) 
			{
				if (treeNode.isOptionalElement()) 
					minOccurs = "0";
				else
					minOccurs = "1";
			}			
			// A range is shown here only for unbounded nodes; for example, an optional node with
			// maxOccurs "unbounded" and type label "xs:string" gets the type text "(string)
			// [0,*]".
			if (maxOccurs == null) 
				maxOccurs = "1";
			else 
			if (maxOccurs.equals("unbounded")) 
			{
				maxOccurs = "*";
				range = new String("["+minOccurs+","+maxOccurs+"]");
			}
			String typeStr = getTypeLabel(treeNode);
			typeLabel.setText(("") 
                              + (((typeStr != null) ) ? ("(" + typeStr + ")") : "")
                              + ((range != null) ? (" " + range) : "") );
			// Attributes keep the icon chosen above, while atomic elements get the value variant
			// of the element icon.
			if(treeNode.isAttributeNode())
				;
			else 
			{
				int optional = (treeNode.isOptionalElement()) ? OPTIONAL : REQUIRED;
		    	// Any maxOccurs other than "1", such as "5", counts as UNBOUNDED for the icon.
		    	int unbounded = (maxOccurs.equals("1")) ? UNIQUE : UNBOUNDED;
		    	mainIcon.setIcon(elementIcons[optional][unbounded][VALUE]);
			}
			String label = getLabel(treeNode);
			textLabel.setText(label);
        }
		else 
		if (treeNode.isSchemaNode())
		{
			// SCHEMA NODES
			typeLabel.setText("");
			// For a schema node, a null schema returns early with a bold name and no icon; schema
			// type 1 gets the relational icon, and any other type gets the plain required element
			// icon.
			SchemaWrapper schema = treeNode.getSchema(); 
		    currentSchema = schema;
			textLabel.setFont(TREE_BOLD_FONT);
	     	String label = getLabel(treeNode);
			textLabel.setText(label);
			
			if ( schema == null ) 
				return labelPanel;
				
			// schema type 1 is a relational schema
			if (schema.getSchemaType() == 1)
			    mainIcon.setIcon(myRDBSchemaIcon);
			else
				mainIcon.setIcon(elementIcons[REQUIRED][UNIQUE][NOVALUE]);
		}
		else
		{
			// SET NODES

			String typeStr = getTypeLabel(treeNode);
			// Set, record and union nodes all land here; the type text is wrapped in parentheses
			// only when it is non-empty.
			typeLabel.setText((typeStr == null || typeStr.length()==0)? "" 
			                     : new StringBuffer("(").append(typeStr).append(")").toString());

			if (treeNode.isSetNode())
            {
			   String minOccurs = treeNode.getMinOccurs();
			   String maxOccurs = treeNode.getMaxOccurs();
			   if (minOccurs == null)
			   {
                if (treeNode.isOptionalElement())
					minOccurs = "0";
                else
					minOccurs = "1";
			   }            		    
			   if (maxOccurs == null )
				  maxOccurs = "1";
			   else
			   if (maxOccurs.equals("unbounded"))
		  	      maxOccurs = "*";

			   // Sets always show a range, even the default "[1,1]".
			   String range = new StringBuffer("[").append(minOccurs).append(",").append(maxOccurs).append("]").toString();

			   String label = "";
			   textLabel.setFont(TREE_BOLD_FONT);
			   label = treeNode.toGUI();
			   textLabel.setText(label);

			   
			   // A collapsed set with children names its collection type from the first child's
			   // label, as "(Item) [0,*]". Expanded or childless sets show only the range. A
			   // first-child label that is empty or starts with "dummy" leaves the earlier type
			   // text in place.
			   if (!expanded && treeNode.getChildCount()>0)
			   {
                    NestedTreeNode childNode = (NestedTreeNode)treeNode.getChildAt(0);
					if (childNode != null)
					{
						String collTypeName = childNode.getLabel();
						if (collTypeName != null && collTypeName.length()>0 
						      && !collTypeName.startsWith("dummy"))
							typeLabel.setText(new StringBuffer("(").append(collTypeName).append(") ").append(range).toString());
					}
			   }
				else
					typeLabel.setText(range);

	      	}
			else
			{
				String minOccurs = treeNode.getMinOccurs();
				String maxOccurs = treeNode.getMaxOccurs();
				if (minOccurs == null) 
				{
					if (treeNode.isOptionalElement()) 
						minOccurs = "0";
					else
						minOccurs = "1";
				}			
				if (maxOccurs == null) 
					maxOccurs = "1";
				else 
				if(maxOccurs.equals("unbounded")) 
				{
					maxOccurs = "*";
				}
				String range = new StringBuffer("[").append(minOccurs).append(",").append(maxOccurs).append("]").toString();

			    if (!treeNode.isUnionNode())
			    {
				    // Records whose label starts with "dummy" are drawn as model groups, with an
				    // icon chosen from the record type's model type and the range always shown.
				    if (treeNode.isRecordNode() && treeNode.getLabel().startsWith("dummy"))
				    {
                        textLabel.setFont(TREE_BOLD_FONT);

				        Type T = treeNode.getType();
				        // Type variables are expanded through the engine repeatedly until a
				        // non-variable type comes back, which is then assumed to be a RecordType.
				        while (T instanceof TypeVariable)
						   T = model.getEngine().expandType((TypeVariable)T);

				        RecordType recordType = (RecordType)T;
				        
                        // A null record type or model type falls back to the sequence icon; a
                        // model type ending in "all" gets the all icon, and any other gets the
                        // record icon.
                        if (recordType == null || recordType.getModelType() == null
                            || recordType.getModelType().endsWith("sequence"))
                          mainIcon.setIcon(mySequenceIcon);
						else
						if (recordType.getModelType().endsWith("all"))
						  mainIcon.setIcon(myAllIcon);
						else
						  mainIcon.setIcon(myRecordIcon);

				        textLabel.setText(getLabel(treeNode));
				        typeLabel.setText(range);
				    }
				    else
				    {
						// An element counts as optional if it is flagged optional or its minOccurs
						// is "0".
						int optional = (!treeNode.isOptionalElement() && !minOccurs.equals("0")) ? REQUIRED : OPTIONAL;
		    			int unbounded = (maxOccurs.equals("1")) ? UNIQUE : UNBOUNDED;
						// Elements that allow mixed content use the value variant of the element
						// icon.
						int mixedContent = (treeNode.allowsMixedContents()) ? VALUE: NOVALUE;
		    			mainIcon.setIcon(elementIcons[optional][unbounded][mixedContent]);

                        Type T = treeNode.getType();
                        while (T instanceof TypeVariable)
						   T = model.getEngine().expandType((TypeVariable)T);

						// Atomic elements always end up with the value icon, since the NOVALUE
						// case is replaced. Records instead put their model group icon on the type
						// label.
						if (T instanceof AtomicType)
						{
						     textLabel.setText(getLabel(treeNode));
							 if (mixedContent == NOVALUE)
		    					mainIcon.setIcon(elementIcons[optional][unbounded][VALUE]);
						}
						else   // should be record  
						{
						    textLabel.setFont(TREE_BOLD_FONT);
						    RecordType recordType = (RecordType)T;
						    if (recordType == null || recordType.getModelType() == null
						        || recordType.getModelType().endsWith("sequence"))
					          typeLabel.setIcon(mySequenceIcon);
						    else
							if (recordType.getModelType().endsWith("all"))
							  typeLabel.setIcon(myAllIcon);
							else
							  typeLabel.setIcon(myRecordIcon);
							textLabel.setText(getLabel(treeNode));
						}
						// For ordinary elements the range appears only when they can repeat.
						if (unbounded == UNBOUNDED)
							typeLabel.setText(range);
					} // Element node
				} // not union node
				else
				{
				    // Union nodes get the choice icon, a bold name and their range.
				    textLabel.setFont(TREE_BOLD_FONT);
				    mainIcon.setIcon(myChoiceIcon);
					textLabel.setText(getLabel(treeNode));
					typeLabel.setText(range);
				}
			} // Not Set node
		}
    	return labelPanel;
    }


	/**
	 * Background used for the panel and for unselected labels; subclasses may override it to
	 * recolour the tree.
	 */
	protected Color getPreferredBGColor()
	{
		return Color.white;
	}


	/**
	 * Returns the zero-based position of the first correspondence whose source paths contain
	 * xpath, or -1 when none does; a match in the third element gives 2.
	 */
	protected int findSourcePath(String xpath, Collection VCs)
    {
         int pos = 0;
		 Iterator i = VCs.iterator();
         while (i.hasNext()) 
         {
            ValueCorrespondence vc = (ValueCorrespondence)i.next();
			Collection sourcePaths = vc.getSourcePaths();
            if (sourcePaths.contains(xpath))
				return pos;
			pos++;
		 }
		 return -1;
	}

	
	/**
	 * The displayed text comes from toGUI, with the namespace prefix from currentSchema put in
	 * front when both the namespace and its prefix are non-empty, e.g. "po:order".
	 */
	protected String getLabel(NestedTreeNode node)
	{
	    String label = node.getLabel();

	    String givenNSURI = node.getNamespace();
	    label = node.toGUI();

	    if (givenNSURI == null || givenNSURI.length() == 0)
		   return label;

	    // Uses the schema of the schema node rendered most recently, so the prefix lookup depends
	    // on that node having been painted earlier.
	    String prefix = currentSchema.getNSPrefixFor(givenNSURI);
	    if (prefix == null || prefix.length() == 0)
		   return label;

	    StringBuffer buffer = new StringBuffer();
	    buffer.append(prefix).append(":").append(label);
	    label = buffer.toString();
		return label;
	}

	
	/**
	 * Keeps only the text after the last colon, so "xs:string" becomes "string", a label without a
	 * colon is returned unchanged, and a trailing colon yields an empty string.
	 */
	protected String getTypeLabel(NestedTreeNode node)
	{
		String label = node.getTypeLabel();
		if (label == null)
			return null;
		int index = label.lastIndexOf(":");
		if (index < 0)
		    return label;
		else
		    return label.substring(index+1);
	}

}
