/*
 * Builds a tree of NestedTreeNodes from the bottom up from a type from the engine, giving each
 * node a path string. Each visit receives an Object[4] tuple: the field's AtomicLabel, the
 * enclosing path, and the min and max occurs. It creates and returns a node, or null when there is
 * nothing to show. The ComplexType visit inserts the returned children into its own node. It lifts
 * the children of anonymous or "dummy" record wrappers into its own node where their max occurs
 * allow, and it can return a lone dummy child in place of itself. The visitor keeps no
 * per-position state, so one instance is reused for the whole walk.
 */
package com.ibm.clio.gui;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.types.AnyType;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.CollectionType;
import com.ibm.clio.nrengine.syntax.types.ComplexType;
import com.ibm.clio.nrengine.syntax.types.FreshType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeConstants;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.syntax.types.UnionType;
import com.ibm.clio.nrengine.util.AssociativeArray;

import javax.swing.tree.DefaultTreeModel;

public class SchemaDisplayVisitorNS extends VisitorImpl {
	
	//
	// Instance Variables
	//
	protected DefaultTreeModel treeModel;
	protected Engine engine;
	
	/**
	 * Constructor.
	 */
	public SchemaDisplayVisitorNS(Engine e, DefaultTreeModel treeModel) {
		super();
		
		this.treeModel 		= treeModel;
		this.engine 		= e;
	}
	
	/**
	 * This method exists so subclasses can use different constructors
	 * 
	 */
	protected SchemaDisplayVisitorNS createSchemaDisplayVisitor(Engine e, DefaultTreeModel treeModel) {
		return new SchemaDisplayVisitorNS(e, treeModel);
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
		
		// Tuple layout used by every visit: [0] AtomicLabel, [1] enclosing path, [2] minOccurs,
		// [3] maxOccurs.
		Object[] tuple = (Object[]) data;

		AtomicLabel label = (AtomicLabel) tuple[0];
		String currentPath = (String) tuple[1];
		String minOccurs = (String) tuple[2];
		String maxOccurs = (String) tuple[3];
		NestedTreeNode atomicNode = new NestedTreeNode(label.getName(), node, label.isOptional(), label.isNullable(), true, minOccurs, maxOccurs);
		atomicNode.setTypeLabel("any");
		// The any node takes the enclosing path as is, whereas atomic nodes append their label.
		this.setNodeXPath(atomicNode, currentPath);
		return atomicNode;
	}
	
	/**
	 * Visitor method.
	 */
	public Object visit(AtomicType atomicType, Object data) {
		
		Object[] tuple = (Object[]) data;
		AtomicLabel label = (AtomicLabel) tuple[0];
		String currentPath = (String) tuple[1];
		String minOccurs = (String) tuple[2];
		String maxOccurs = (String) tuple[3];
		
		// The fifth constructor argument is true here and for AnyType, but false for type
		// variable, fresh and complex nodes.
		NestedTreeNode atomicNode = new NestedTreeNode(label.getName(), atomicType, label.isOptional(), label.isNullable(), true, minOccurs, maxOccurs);
		atomicNode.setTypeLabel(TypeConstants.NAMES[atomicType.getTypeID()]);
		// For enclosing path "/r" and label "x", the path is "/r/x".
		this.setNodeXPath(atomicNode, currentPath+"/"+label.getName());
		
		return atomicNode;
	}
	
	/**
	 * Visitor method.
	 */
	public Object visit(TypeVariable typeVarType, Object data) {

		Object[] tuple = (Object[]) data;
		AtomicLabel label = (AtomicLabel) tuple[0];
		String currentPath = (String) tuple[1];
		String minOccurs = (String) tuple[2];
		String maxOccurs = (String) tuple[3];

		NestedTreeNode typeVarNode = new NestedTreeNode(label.getName(), typeVarType, label.isOptional(), label.isNullable(), false, minOccurs, maxOccurs);

		String nodeName = typeVarType.getName();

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
		Type expandedType = engine.expandType(typeVarType);
		// A record or union expansion gets a DummyTreeNode child and keeps the enclosing path. An
		// atomic expansion appends the label, as plain atomic nodes do.
		if (expandedType instanceof RecordType || expandedType instanceof UnionType) {
			typeVarNode.setTypeLabel(nodeName);
			typeVarNode.setDynamicInlining(true);
			NestedTreeNode dummyNode = new DummyTreeNode(expandedType);
			this.insertNode(this.treeModel, typeVarNode, dummyNode);
			this.setNodeXPath(typeVarNode, currentPath);
			return typeVarNode;
		} else if (expandedType instanceof AtomicType) {
			typeVarNode.setTypeLabel(nodeName + " ! " + expandedType.getParentTypeName());
			this.setNodeXPath(typeVarNode, currentPath+"/"+label.getName());
			return typeVarNode;
		} else {
			this.setNodeXPath(typeVarNode, currentPath);
			return typeVarNode;
		}
	}
	

	/**
	 * Visitor method.
	 */
	public Object visit(FreshType fresh, Object data) {
		Object[] tuple = (Object[]) data;

		AtomicLabel label = (AtomicLabel) tuple[0];
		String currentPath = (String) tuple[1];
		String minOccurs = (String) tuple[2];
		String maxOccurs = (String) tuple[3];
		NestedTreeNode freshNode = new NestedTreeNode(label.getName(), fresh, label.isOptional(), label.isNullable(), false, minOccurs, maxOccurs);
		freshNode.setTypeLabel(fresh.getName());
		this.setNodeXPath(freshNode, currentPath);

		return freshNode;
	}
	
	/**
	 * All cardinalities "*" are processed in this method.
	 */
	public Object visit(SetType setType, Object data) {

		Object[] tuple = (Object[]) data;
		AtomicLabel label = (AtomicLabel) tuple[0];
		String currentPath = (String) tuple[1];

		Type colType = setType.getCollectionType();

		// The set's occurs come from the label, not from tuple entries 2 and 3. The element is
		// visited under the same label, so the resulting node carries the field's name.
		String minOccurs = label.getMinOccurs();
		String maxOccurs = label.getMaxOccurs();

		Object[] newTuple = new Object[4];
		newTuple[0] = label;
		newTuple[1] = currentPath;
		newTuple[2] = minOccurs;
		newTuple[3] = maxOccurs;

		NestedTreeNode retNode = (NestedTreeNode) colType.accept(this, newTuple);
		// A null element result, such as a complex type with no children, makes the whole set
		// absent.
		if (retNode == null) {
			return null;
		}
		pushCardinality(retNode, colType, minOccurs, maxOccurs);
		
		return retNode;
	}

	/**
	 * Sets the cardinality on the node, passing it down through single-child
	 * "dummy" complex nodes.
	 */
	protected boolean pushCardinality(NestedTreeNode treeNode, Type type, String minOccurs, String maxOccurs) {
		// The method descends only through ComplexType nodes labelled "dummy…" with exactly one
		// child. Because the recursive call always returns true, only the first node that fails
		// this test gets the occurs; for example, with dummy → x, x is updated and the dummy node
		// is left unchanged.
		if (type instanceof ComplexType && treeNode.getLabel().startsWith("dummy") && treeNode.getChildCount() == 1) {
			NestedTreeNode childNode = (NestedTreeNode)treeNode.getFirstChild();
			if (pushCardinality(childNode, childNode.getType(), minOccurs, maxOccurs)) {
				return true;
			}
		}
		
		treeNode.setMinOccurs(minOccurs);
		treeNode.setMaxOccurs(maxOccurs);
		return true;
	}

	/**
	 * Visitor method.
	 * Builds a tree node for the complex type and its fields, flattening anonymous
	 * or "dummy" record children where their cardinalities allow it.
	 * Returns null if no child nodes were produced.
	 * 
	 */
	public Object visit(ComplexType type, Object data) {

		Object[] tuple = (Object[]) data;
        AtomicLabel label = (AtomicLabel) tuple[0];
        String currentPath = (String) tuple[1];
		String parentsMinOccurs = (String) tuple[2];
		String parentsMaxOccurs = (String) tuple[3];

		// The complex node takes the enclosing path, while its children extend it by the label.
		// For "/doc" with label "book", children get "/doc/book"; with label "dummy1", they stay
		// at "/doc".
		NestedTreeNode treeNode = new NestedTreeNode(label.getName(), type, label.isOptional(), label.isNullable(), false, parentsMinOccurs, parentsMaxOccurs);
		this.setNodeXPath(treeNode, currentPath);

		if (!label.getName().startsWith("dummy")) {
			currentPath = new String(currentPath + "/" + label.getName());
		}
		
		boolean foundOne=false;
		NestedTreeNode uniqueChildNode = null;

		AssociativeArray fields = type.getFields();
		for (int i=0; i<fields.size(); i++) {
			AtomicLabel l = (AtomicLabel) fields.keyAt(i);
			Type t = (Type) fields.elementAt(i);

			// Each field is visited with its own label's occurs, not this node's.
			Object[] newTuple = new Object[4];
			newTuple[0] = l;
			newTuple[1] = currentPath;
			newTuple[2] = l.getMinOccurs();
			newTuple[3] = l.getMaxOccurs();
			NestedTreeNode childNode = (NestedTreeNode) t.accept(this, newTuple);

			if (childNode != null) {
				// A "value()" child is not inserted. Instead this node is marked as allowing mixed
				// contents, and its path becomes the text path.
				if (childNode.getLabel().equals("value()")) {
					treeNode.setAllowsMixedContents(true);
					treeNode.setXPath(currentPath+"/value()");
				} else {

					String childName = childNode.getLabel();

					boolean inserted = false;
					if (childNode.getType() instanceof RecordType) {
						// Only record children with a null, empty or "dummy…" label are candidates
						// for flattening; all others are inserted unchanged below.
						if (childName == null || childName.length() == 0 || childName.startsWith("dummy")) {
							childNode.getMinOccurs();
							String childMaxOccurs = childNode.getMaxOccurs();

							// With max null or "1", the children are lifted only if every one has
							// the same max, with two nulls counting as equal. For max "1",
							// children with "1","1" are lifted, but "1",null keeps the wrapper.
							if (childMaxOccurs == null || childMaxOccurs.equals("1")) {
								boolean allChildsAgree = true;
								for (int j=0; j<childNode.getChildCount(); j++) {
									NestedTreeNode childOfChild = (NestedTreeNode)childNode.getChildAt(j);
									if ((childMaxOccurs != null || childOfChild.getMaxOccurs() != null) &&
										(childMaxOccurs == null || !childMaxOccurs.equals(childOfChild.getMaxOccurs()))) {
										allChildsAgree = false;
										break;
									}
								}
								if (allChildsAgree) {
									// The loop relies on insertNode moving each first child out of
									// childNode, so the child count falls on every pass.
									while (childNode.getChildCount() > 0) {
										uniqueChildNode = (NestedTreeNode)childNode.getFirstChild();
										this.insertNode(this.treeModel, treeNode, uniqueChildNode);
										inserted = true;
									}
								}
							}
							else
								if (childNode.getChildCount() == 1) {
									uniqueChildNode = (NestedTreeNode)childNode.getFirstChild();
									this.insertNode(this.treeModel, treeNode, uniqueChildNode);
									inserted = true;
								}
						}

					}

					// When nothing was lifted, the wrapper itself stays as the child, even if some
					// of its children were moved out.
					if (!inserted)
						this.insertNode(this.treeModel, treeNode, childNode);
				}

			}
		}
		// No children means nothing to show. SetType and enclosing complex visits treat null as
		// absent.
		if (treeNode.getChildCount() == 0) {
			return null;
		}
		else {
			// A lone child that is a complex or type-variable node labelled "dummy…", with max
			// null or "1", is returned in place of this node, collapsing one level.
			if (treeNode.getChildCount() == 1) {
				NestedTreeNode uniqueChild = (NestedTreeNode)treeNode.getFirstChild();
				if (uniqueChild.getType() instanceof ComplexType || uniqueChild.getType() instanceof TypeVariable) {
					String childName = uniqueChild.getLabel();
					String childMO = uniqueChild.getMaxOccurs();
					if (childName != null && childName.length() > 0 && childName.startsWith("dummy") &&
						(childMO == null || childMO.equals("1")))
						return uniqueChild;
				}
			}
			return treeNode;
		}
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
	
}
