/*
 * Walks a type from the engine and adds labelled NestedTreeNodes to a DefaultTreeModel, giving
 * each node a path string built from field names. Each visit receives, as data, the node the
 * caller prepared for that type. It inserts that node under parentNode, sets its type label and
 * path, and returns displayPath. Record and union visits make a fresh visitor for each field, with
 * the path extended by the field name. A set visit instead reuses this visitor, overwriting
 * displayPath and parentNode, so the element type is laid out under the set node.
 */
package com.ibm.clio.gui;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.types.AnyType;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.CollectionType;
import com.ibm.clio.nrengine.syntax.types.FreshType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeConstants;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.syntax.types.UnionType;
import com.ibm.clio.nrengine.util.AssociativeArray;

import javax.swing.tree.DefaultTreeModel;

public class SchemaDisplayVisitor extends VisitorImpl {
	
	//
	// Instance Variables
	//
	protected String displayPath;
	/**
	 * Node that newly visited nodes are inserted under; it is null for a root visit, where the
	 * node is only labelled.
	 */
	protected NestedTreeNode parentNode;
	protected DefaultTreeModel treeModel;
	protected Engine engine;
	
	/**
	 * Constructor.
	 */
	public SchemaDisplayVisitor(Engine e, String currentPath, NestedTreeNode pNode, DefaultTreeModel treeModel) {
		super();
		
		this.displayPath = new String(currentPath);
		this.parentNode 	= pNode;
		this.treeModel 		= treeModel;
		this.engine 		= e;
	}
	
	/**
	 * This method exists so subclasses can use different constructors
	 * 
	 */
	protected SchemaDisplayVisitor createSchemaDisplayVisitor(Engine e, String currentPath, NestedTreeNode pNode, DefaultTreeModel treeModel) {
		return new SchemaDisplayVisitor(e, currentPath, pNode, treeModel);
	}
	

	/**
	 * Default visitor method.  Undefined for generic nodes.
	 */
	public Object visit(Node node, Object data) {
		throw new RuntimeException(" Undefined for "+node.getClass().toString());
	}
		
	/**
	 * Default visitor method.  Undefined for nodes of type CollectionType.
	 */
	public Object visit(CollectionType node, Object data) {
		throw new RuntimeException(" Undefined for "+node.getClass().toString());
	}

	/**
	 * Visitor method.  Any corresponds to XML Schema's anyType.  No error is thrown.
	 */
	public Object visit(AnyType node, Object data) {
		
		// The caller owns and creates this node; this visit only attaches and labels it.
		NestedTreeNode atomicNode = (NestedTreeNode) data;
		if (this.parentNode != null) {
			this.insertNode(this.treeModel, parentNode, atomicNode);
		}
		atomicNode.setTypeLabel("any");
		this.setNodeXPath(atomicNode, this.displayPath);
		return this.displayPath;
	}
	
	/**
	 * Visitor method.
	 */
	public Object visit(AtomicType node, Object data) {
		
		NestedTreeNode atomicNode = (NestedTreeNode) data;
		if (this.parentNode != null) {
			this.insertNode(this.treeModel, parentNode, atomicNode);
		}
		// The atomic type id indexes TypeConstants.NAMES directly, so it must lie within that
		// array.
		atomicNode.setTypeLabel(TypeConstants.NAMES[node.getTypeID()]);
		this.setNodeXPath(atomicNode, this.displayPath);
		return this.displayPath;
	}
	
	/**
	 * Visitor method.
	 */
	public Object visit(TypeVariable node, Object data) {
		
		NestedTreeNode typeVarNode = (NestedTreeNode) data;
		if (this.parentNode != null) {
			this.insertNode(this.treeModel, parentNode, typeVarNode);
		}

		// A name such as "Foo_ClioRecursiveType_" gets the label "Recursion of Foo", and so does
		// "__%I%Foo_ClioRecursiveType_" once the prefix is also stripped.
		String nodeName = node.getName();

		//if the type name ends with _ClioRecursiveType_, this is a recursive element
		//mark it as type name recursion
		if (nodeName.endsWith("_ClioRecursiveType_")) {

			//strip the id
			String typeName = nodeName.substring(0,(nodeName.length()-"_ClioRecursiveType_".length()));
			
			//strip fresh type prefix
			if (typeName.startsWith("__%I%")) {
				typeName = typeName.substring("__%I%".length());
			}
			
			typeVarNode.setTypeLabel("Recursion of " + typeName);

		} else {
			typeVarNode.setTypeLabel(nodeName);
		}
		
		//for inlining schemas
		Type expandedType = engine.expandType(node);
		// A record or union expansion overrides any recursion label with the plain name. Its
		// fields are not visited here; a single DummyTreeNode holding the expanded type is added
		// as the node's child instead.
		if (expandedType instanceof RecordType || expandedType instanceof UnionType) {
			typeVarNode.setTypeLabel(nodeName);
			typeVarNode.setDynamicInlining(true);
			NestedTreeNode dummyNode = new DummyTreeNode(expandedType);
			this.insertNode(this.treeModel, typeVarNode, dummyNode);
			this.setNodeXPath(typeVarNode, this.displayPath);
			return this.displayPath;
		} else if (expandedType instanceof AtomicType) {
			// An atomic expansion gets a label of the form "name ! parent", joining the variable's
			// name to the expanded type's parent type name.
			typeVarNode.setTypeLabel(nodeName + " ! " + expandedType.getParentTypeName());
			this.setNodeXPath(typeVarNode, this.displayPath);
			return this.displayPath;
		} else {
			this.setNodeXPath(typeVarNode, this.displayPath);
			return this.displayPath;
		}
	}
	

	/**
	 * Visitor method.
	 */
	public Object visit(FreshType fresh, Object data) {
		
		NestedTreeNode freshNode = (NestedTreeNode) data;
		if (this.parentNode != null) {
			this.insertNode(this.treeModel, parentNode, freshNode);
		}
		freshNode.setTypeLabel(fresh.getName());
		this.setNodeXPath(freshNode, this.displayPath);
		return this.displayPath;
	}
	
	/**
	 * All cardinalities "*" are processed in this method.
	 */
	public Object visit(SetType node, Object data) {
		
		NestedTreeNode setNode = (NestedTreeNode) data;
		
		if (this.parentNode != null) {
			this.insertNode(this.treeModel, parentNode, setNode);
		}

		Type colType = node.getCollectionType();
		String setPath = new String(displayPath+"/*");
		this.setNodeXPath(setNode, setPath);
		this.displayPath = new String(setPath);
		NestedTreeNode colNode = new NestedTreeNode(colType.getName(), colType);
		
		// The element is visited by this same visitor, so the set node becomes its parent. After
		// this call, displayPath and parentNode keep whatever the element visit left in them.
		this.parentNode = setNode;
		colType.accept(this, colNode);
		return this.displayPath;
	}
		

	/**
	 * Visitor method.
	 */
	public Object visit(UnionType node, Object data) {
		boolean oneFieldUsed=false;
		
		NestedTreeNode unionNode = (NestedTreeNode) data;
		// Unlike the other visits, a union is always inserted, and it then becomes the parent of
		// all its field nodes.
		this.insertNode(this.treeModel, this.parentNode, unionNode);
		parentNode = unionNode;
		this.setNodeXPath(unionNode, this.displayPath+"/#");
		
		String recordName = node.getName();
		if (recordName != null && recordName.length() > 0) {
			unionNode.setTypeLabel(recordName);
		}
		
		AssociativeArray fields = node.getFields();
		for (int i=0; i<fields.size(); i++) {
			AtomicLabel l = (AtomicLabel) fields.keyAt(i);
			Type t = (Type) fields.elementAt(i);
			
			NestedTreeNode childNode = new NestedTreeNode(l.getName(), t, l.isOptional(), l.isNullable(), true, l.getMinOccurs(), l.getMaxOccurs());
			// Union field paths go through "#": for displayPath "/a" and field "b", the child
			// visitor gets "/a/#/b".
			SchemaDisplayVisitor sdv = createSchemaDisplayVisitor(engine,displayPath+"/#/"+l.getName(), parentNode, treeModel);

			Object o = t.accept(sdv, childNode);
			// In this class a visit returns null only when a record's ignoreTable hook rejects it,
			// so a field counts as used unless it is such a record.
			if (o != null)
				oneFieldUsed=true;
		}
		// When no field was used, the union node itself is removed from the tree.
		if (!oneFieldUsed)
			parentNode.removeFromParent();
		return this.displayPath;
	}


	
	/** 
	 * Predicate method.
	 */
	protected boolean ignoreTable(NestedTreeNode node) {
		// Hook for subclasses: returning true leaves the record node inserted but skips its
		// fields, and the visit then returns null.
		return false;
	}

	/**
	 * Visitor method.
	 * This method generates a tree node for each record unless the current
	 * path ends in a "*" cardinality.
	 * 
	 */
	public Object visit(RecordType node, Object data) {
		boolean oneFieldUsed=false;
		NestedTreeNode recordNode = (NestedTreeNode) data;
		
		if (this.parentNode != null) {
			// A last label of "*" means the record is a set's element, visited with the set's
			// path; no separate record node is added, and its fields go under the set node.
			String thisLabel = this.getNthLastLabel(1);
			this.getNthLastLabel(2);
			if (!thisLabel.equals("*")) {
				this.treeModel.getChildCount(parentNode);
				this.insertNode(this.treeModel, parentNode, recordNode);
				if (ignoreTable(recordNode))
					return null;
				// From here, field visitors attach to the record node rather than to the node this
				// visitor was created with.
				parentNode = recordNode;
			}
		}
		
		this.setNodeXPath(recordNode, this.displayPath);
		String recordName = node.getName();
		if (recordName != null && recordName.length() > 0) {
			recordNode.setTypeLabel(recordName);
		}
		
		AssociativeArray fields = node.getFields();
		for (int i=0; i<fields.size(); i++) {
			AtomicLabel l = (AtomicLabel) fields.keyAt(i);
			Type t = (Type) fields.elementAt(i);
			
			NestedTreeNode childNode = new NestedTreeNode(l.getName(), t, l.isOptional(), l.isNullable(), true, l.getMinOccurs(), l.getMaxOccurs());
			// Record field paths just append the name: "/a" with field "b" gives "/a/b".
			SchemaDisplayVisitor sdv = createSchemaDisplayVisitor(engine,displayPath+"/"+l.getName(), parentNode, treeModel);

			Object o = t.accept(sdv, childNode);
			if (o != null)
				oneFieldUsed=true;
		}
		// This removes whichever node is the current parentNode: the record node, or the set node
		// when the record is a set's element.
		if (!oneFieldUsed)
			parentNode.removeFromParent();
		return this.displayPath;
	}
	
	//
	// Convenience Methods
	//
	/**
	 * This method exists so subclasses can use different NestedTreeNodes.
	 */
	protected void insertNode(DefaultTreeModel model, NestedTreeNode parentNode, NestedTreeNode childNode) {
		parentNode.addChild(model, childNode);
	}
	
	/**
	 * This exists so subclass can override without changing the interface.
	 */
	protected void setNodeXPath(NestedTreeNode node, String xpath) {
		node.setXPath(xpath);
	}
	
	/**
	 * This method returns the Nth last label in the absolute XPath passed into this
	 * visitor instance.  N should be > 0 or NULL is returned.
	 */
	protected String getNthLastLabel(int n) {
		// For "/a/b/c", n=1 gives "c" and n=2 gives "b". When no "/" remains, the rest of the path
		// is returned, so "/a" with n=3 yields the empty text before the first slash.
		if (n <= 0) {
			return null;
		}
		String front = this.displayPath;
		String label = front;
		int index;
		while (n > 0) {
			index = front.lastIndexOf("/");
			label = front.substring(index+1);
			if (index < 0) {
				return label;
			}
			front = front.substring(0, index);
			n--;
		}
		return label;
	}
	
}
