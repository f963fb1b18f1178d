package com.ibm.clio.gui;

import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.nrengine.filters.XPathEngineOld;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.UnionType;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * This class represents the nodes in a nested tree created from a type
 * expression. Actually, it is derived from Java's DefaultMutableTreeNode which
 * has a user object to store the current object in it. We store here the type
 * of this node and its xpath.
 */

public class  NestedTreeNode extends DefaultMutableTreeNode {
	// DefaultMutableTreeNode implements MutableTreeNode interface
	

	private final static transient boolean debug = false;

	// Label of the root node of any tree.
	static final String ROOT_NODE_ID = "__TREEROOT__";
	
	/**
	 * Suffixes and fallbacks used by setXPath for the display names of record, choice and set
	 * nodes.
	 */
	static final String RECORD = "Record";
	static final String CHOICE = "Choice";
	static final String SET = "Set";
	static final String OF = " of";
	
	protected String givenLabel;
	protected String givenNS;	
	protected Type givenType; 

	protected String path;
	protected String realXPath;
	
	// Display names can be String for; SchemaNode, and
	// the nodes that are used in the mappings..
	protected String displayName;
	protected String typeLabel;
	protected boolean isOptional;
	protected boolean isNullable;
	protected boolean hasMixedContents;
	protected String minOccurs;
	protected String maxOccurs;
	protected String targetNameSpace;
	protected String use;

	private boolean isPartOfKey;
	
	// flag to indicate that this node has a type definition and it's children
	// need to be inlined at runtime.
	private boolean needsInlining;

	public NestedTreeNode(String givenName, Type givenType) {
		this(givenName, givenType, false, false, false, null, null);
	}

	public NestedTreeNode(String givenName, Type givenType, boolean isOptional, boolean isNullable, boolean mixedContents, String minOccurs, String maxOccurs) {
		// The user object keeps the full qualified name, while givenLabel and givenNS hold its
		// parts; givenName must not be null because processQNames splits it.
		super(givenName);
        processQNames(givenName);
		this.givenType = givenType;
		this.displayName = null;
		this.path = null;
		this.typeLabel = null;
		this.isPartOfKey = false;
		this.needsInlining = false;
		this.isOptional = isOptional;
		this.isNullable = isNullable;
		this.hasMixedContents = mixedContents;
		this.maxOccurs = maxOccurs;
		this.minOccurs = minOccurs;
	}
    
    /**
     * Splits on the last colon: "po:item" gives label "item" and namespace "po"; "a:b:c" gives "c"
     * and "a:b"; a name without a colon gets an empty namespace.
     */
    protected void processQNames(String qname) {
        // Split into prefix and local names if necessary.
        int index = qname.lastIndexOf(":");
        if (index < 0) {
            // Set the label to the name.
            givenLabel = qname;
            // Set the namespace to be empty.
            givenNS = "";
        }
        else {
            givenLabel = qname.substring(index + 1);
            givenNS = qname.substring(0, index);
        }
        
    }

	/**
	 * Default constructor. This is used only to create the root node of a tree.
	 * 
	 * @see DefaultMutableTreeNode
	 */
	public NestedTreeNode() {
		// The root gets the fixed label ROOT_NODE_ID and no type, so every kind test returns false
		// for it.
		this(ROOT_NODE_ID, null);
	}

	public Type getType() {
            return givenType;
	}
	
	public String getLabel(){
	    return givenLabel;
	}
    
    public void setLabel(String label){
        this.givenLabel = label;
        this.displayName = label;
    }
	
	public String getNamespace(){
	    return givenNS;
	}
    
    /**
     * Keeps children ordered as attributes, then atomic elements, then structured nodes. An
     * attribute goes after the existing attributes and an atomic element before the first
     * structured child, so insertion order holds within each group; structured nodes are appended.
     * Any other MutableTreeNode fails the cast.
     */
    public void add(MutableTreeNode node) {
        NestedTreeNode treeNode = (NestedTreeNode) node;
        if (treeNode.isSchemaNode() || treeNode.isSetNode() || treeNode.isRecordNode() || treeNode.isUnionNode()) {
            super.add(treeNode);
        } else if (treeNode.isAttributeNode()) {
            int firstElementIndex = getFirstElementIndex();
            super.insert(treeNode, firstElementIndex);
        } else { // atomic element
            int firstNonAtomicElementIndex = getFirstStructureNodeIndex();
            super.insert(treeNode, firstNonAtomicElementIndex);
        }
    }
	
	protected int getFirstElementIndex() {
		int numOfChilds = this.getChildCount();
		for (int i=0; i<numOfChilds; i++) {
			NestedTreeNode childNode = (NestedTreeNode) this.getChildAt(i);
			if(!childNode.isAttributeNode())
				return i;
		}
		return numOfChilds;
	}
    
    /**
     * Schema, set, record and union children count as structure nodes; with none, the child count
     * is returned so the insert appends.
     */
    protected int getFirstStructureNodeIndex() {
        int numOfChilds = this.getChildCount();
        for (int i=0; i<numOfChilds; i++) {
            NestedTreeNode childNode = (NestedTreeNode) this
                    .getChildAt(i); 
            if (childNode.isSchemaNode() 
                    || childNode.isSetNode() 
                    || childNode.isRecordNode() 
                    || childNode.isUnionNode()) {
                return i;
            }
        }
        return numOfChilds;
    }

	/**
	 * Computes the root node of the tree and finds the SchemaObject associated
	 * with it.
	 * 
	 * @return a SchemaObject representing the context of the tree
	 */
	public SchemaWrapper getSchema() {
		// Recursively compute the root node.
		NestedTreeNode parent = (NestedTreeNode) this.getParent();

		// If there're no parents, the schema is not set.
		if (parent == null)
			return null;

		// If it's the root node return
		return parent.getSchema();

	}

	/**
	 * Sets the xpath value of the node. The xpath expression is
	 * now only a string, not a schema object. The display name is computed
	 * here as well.
	 * 
	 * @param path
	 *            the XPath string
	 */
	public void setXPath(String path) {
		// path must not be null. Call this after the type and, for inlined nodes, the first child
		// are in place, because the display name depends on the node kind.
		this.path = new String(path);
        realXPath = XPathEngineOld.getRealXPath(path);
        
        // Until this runs displayName is null, so toGUI and toString need setXPath or setLabel
        // first.
        displayName = givenLabel;

		// Set the display labels of set, record and choice nodes.
		if (isSetNode()) {
			// Example: a set labelled "items" shows "items - Set"; an empty, missing or "dummy..."
			// label shows just "Set". Records keep their label and choices get " - Choice".
			if (givenLabel == null || givenLabel.length() == 0 || givenLabel.startsWith("dummy"))
				displayName = SET;
			else
				displayName = this.givenLabel + " - " + SET;
		} else if (isRecordNode()) {
			if (this.givenLabel == null || this.givenLabel.length() == 0 || this.givenLabel.startsWith("dummy"))
				displayName = RECORD;
			else
				displayName = this.givenLabel;
		} else if (isUnionNode()) {
			if (this.givenLabel == null || this.givenLabel.length() == 0 || this.givenLabel.startsWith("dummy"))
				displayName = CHOICE;
			else
				displayName = this.givenLabel + " - " + CHOICE;
		}
	}

	public String getXPath() {
            return this.realXPath;
	}

	/**
	 * Returns the name of the node for the tree.
	 * 
	 * @return the display name, without the leading "@" for attributes
	 */
	public String toGUI() {
		// Attribute display names start with "@", so "@id" shows as "id".
		if (isAttributeNode()) {
			return this.displayName.substring(1);
		}
		return this.displayName;
	}

	/**
	 * Returns the name of the node for chocolate.
	 * 
	 */
	public String toChocolate() {
		// Union nodes and any other kind not listed yield an empty string.
		String chocName = "";
		if (isRecordNode()) {
			chocName = this.displayName;
		} else if (isSetNode()) {
			chocName = "Nickname";
		} else if (isAtomicNode()) {
			chocName = this.displayName;
		}
		return chocName;
	}

	/**
	 * Returns the name of the node for DataViewer
	 */
	public String toDataViewer() {
		return XPathEngineOld.getSuffix(getXPath());
	}

	/**
	 * This method returns true if the current node is a root node. This is
	 * determined from its level.
	 * 
	 * @return boolean
	 */
	public boolean isRoot() {
		// Whether it has no ancestors.
		if (getLevel() == 0)
			return true;
		return false;
	}

	/**
	 * This method returns true if the current node is a schema node.
	 * 
	 * @return boolean
	 */
	public boolean isSchemaNode() {
		return false;
	}

	/**
	 * Returns whether this node is a set or not.
	 * 
	 * @return boolean
	 */
	public boolean isSetNode() {
            // For inlined nodes the kind comes from the first child's type; that child must be a
            // DummyTreeNode, and a node without children throws here.
            if (this.needsDynamicInlining()) {
            	return this.getInlinedType() instanceof SetType;    
            } else {
            	return this.getType() instanceof SetType;
            }
	}

	/**
	 * Returns whether this node is a union or not.
	 * 
	 * @return boolean
	 */
	public boolean isUnionNode() {
            if (this.needsDynamicInlining()) {
            	return this.getInlinedType() instanceof UnionType;    
            } else {
            	return this.getType() instanceof UnionType;
            }
	}

	/**
	 * Returns whether this node is a record or not.
	 * 
	 * @return boolean
	 */
	public boolean isRecordNode() {
            if (this.needsDynamicInlining()) {
            	return this.getInlinedType() instanceof RecordType;    
            } else {
            	return this.getType() instanceof RecordType;
            }
	}

	/**
	 * Returns whether this node is an atomic value (leaf node) of the schema
	 * object.
	 * 
	 * @return boolean
	 */
	public boolean isAtomicNode() {
		// Unlike the other kind tests this one ignores inlining and checks only the node's own
		// type.
		return this.getType() instanceof AtomicType;
	}

	/**
	 * Returns whether this node is a leaf one or not.
	 * 
	 * @return boolean
	 */
	public boolean isLeafNode() {
		return isLeaf();
	}

	/**
	 * This method checks whether the node represents an attribute or not.
	 * 
	 * @return boolean
	 */
	public boolean isAttributeNode() {
		// Attributes are recognised only by a leading "@" on the local label, so "x:@id" also
		// counts as an attribute.
		if (givenLabel == null)
			return false;
		return givenLabel.startsWith("@");
	}
	public void setTypeLabel(String label) {
		this.typeLabel = label;
	}
	public String getTypeLabel() {
		return this.typeLabel;
	}
	public void setPartOfKey(boolean isPartOfKey) {
		this.isPartOfKey = isPartOfKey;
	}
	public boolean isPartOfKey() {
		return this.isPartOfKey;
	}

	public String toString() {
		return new String("'" + this.toGUI() + "' in " + this.path);
	}

    protected boolean needsDynamicInlining() {
    	return this.needsInlining;
    }
    
    protected void setDynamicInlining(boolean needsInlining) {
        this.needsInlining = needsInlining;
    } 
    
    // the type of an inlined node is the type of its first (dummy) child
    protected Type getInlinedType() {
        DummyTreeNode dtn = (DummyTreeNode)this.getFirstChild();
        return dtn.getType();
    }

	// utility function: remove occurrences of pattern from
	// target.
	protected String strip(String target, String pattern) {
		// Example: strip("a--b--c", "--") gives "abc". The pattern must not be empty, because the
		// search would then never move past prevIndex.
		StringBuffer sb = new StringBuffer(target.length());
		int prevIndex = 0;
		int index = target.indexOf(pattern);
		while (index >= 0) {
			sb.append(target.substring(prevIndex, index));
			prevIndex = index + pattern.length();
			index = target.indexOf(pattern, prevIndex);
		}
		sb.append(target.substring(prevIndex));
		return sb.toString();
	}
	
	
	// Other properties of a node.
	
	public boolean isOptionalElement() {
		return this.isOptional;
	}
	
	public void setAllowsMixedContents(boolean allows) {
		this.hasMixedContents = allows;
	}
	public boolean allowsMixedContents() {
		return this.hasMixedContents;
	}
	/**
	 * A null minOccurs reads as "1", so callers never see null here.
	 */
	public String getMinOccurs() {
		return this.minOccurs == null? "1": this.minOccurs;
	}
	
	public void setMinOccurs(String minOccurs) {
		this.minOccurs = minOccurs;
		if (minOccurs == null) return;
		// Only "0" and "1" change optionality; other values such as "2" leave isOptional as it
		// was, and null is stored without touching it.
		if (minOccurs.equals("0")) {
			this.isOptional = true; 
		} else if (minOccurs.equals("1")) {
			this.isOptional = false; 
		}
	}

	public String getMaxOccurs() {
		return this.maxOccurs == null? "1": this.maxOccurs;
	}
	public void setMaxOccurs(String maxOccurs) {
		this.maxOccurs = maxOccurs;
	}
	public String getTargetNameSpace() {
		return this.targetNameSpace;
	}
	public void setTargetNameSpace(String targetNameSpace) {
		this.targetNameSpace = targetNameSpace;
	}
	public String getUse() {
		// A missing use reads as "optional".
		return this.use == null? "optional": this.use;
	}
	public void setUse(String use) {
		this.use = use;
	}
	
	public String getNillable() {
		return this.isNullable ? "true": "false";
	}
	
	public void setNillable(String nillable) {
		// Only the exact text "true" sets nillable; "TRUE" or "yes" clear it, and a null argument
		// throws.
		this.isNullable = nillable.equals("true");
	}
	
	public void addChild(DefaultTreeModel model, NestedTreeNode childNode){
	    	// Appends at the end through the model so tree listeners are notified; the model
	    	// inserts directly and does not apply the attribute and element ordering of add.
	    	int position = this.getChildCount();
	    	model.insertNodeInto(childNode, this, position);
	}
	
	public void removeFromParent(DefaultTreeModel model){
	    	model.removeNodeFromParent(this);
	}
}
