/*
 * A schema display visitor for relational schemas that hides tables the user has not selected. The
 * schema wrapper is handed on to every nested visitor, so the same filter applies throughout the
 * walk.
 */
package com.ibm.clio.gui;

import com.ibm.clio.db.RDBSchemaWrapper;
import com.ibm.clio.nrengine.Engine;

import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

public class RelationalSchemaDisplayVisitor extends SchemaDisplayVisitor {

  RDBSchemaWrapper schema;
	public RelationalSchemaDisplayVisitor(Engine eGraph, String currentPath, 
                                        NestedTreeNode pNode, DefaultTreeModel treeModel,
                                        RDBSchemaWrapper schema) {
		super(eGraph, currentPath, pNode, treeModel);
    this.schema = schema;
	}

	/**
	 * Nested visitors are built through this override, so each one keeps this visitor's schema.
	 */
	protected SchemaDisplayVisitor createSchemaDisplayVisitor(Engine e, String currentPath, NestedTreeNode pNode, DefaultTreeModel treeModel) {
		return new RelationalSchemaDisplayVisitor(e, currentPath, pNode, treeModel, schema);
	}
  
  
  /**
   * A record is ignored only when its parent is a set directly under a schema node and its label
   * matches no selected collection, ignoring case. With "EMP" selected, "emp" is kept. If nothing
   * is selected, every such table is ignored; records anywhere else are always kept.
   */
  protected boolean ignoreTable(NestedTreeNode recordNode) {
    // figure out parent nodes.
    NestedTreeNode parentNode = (NestedTreeNode)recordNode.getParent();
    if (parentNode == null) return false;
    String thisLabel = getNthLastLabel(1);
    if (parentNode.isSetNode() && 
      ((NestedTreeNode)parentNode.getParent()).isSchemaNode()) {
      Vector selected = schema.getSelectedCollections();
      boolean isSelected = false;
      for (int i = 0; i < selected.size(); i++) {
        String selectedTable = (String)selected.elementAt(i);
        if (thisLabel.toUpperCase().equals(selectedTable.toUpperCase())) {
          isSelected = true;
          break;
        }
      }
      if (! isSelected) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    } 
  }
  

}
