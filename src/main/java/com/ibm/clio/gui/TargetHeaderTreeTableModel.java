/*
 * Supplies header text, column classes and editability for the target tree table; the schema tree
 * sits in column 0 and later columns are query columns.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;
import com.ibm.clio.support.ClioResources;

public class TargetHeaderTreeTableModel extends TargetTreeTableModel
{
  static Class treeTableModelClass;
  static Class nestedTreeNodeClass;
  
  public TargetHeaderTreeTableModel(ClioModel model)
  {
    super(model);
  }
  
  public String getColumnName(int column)
  {
    if(column == 0)
    {
      return ClioResources.getString(8);
    }
    else
    {
      // Even columns after 0 get no header, and odd ones are labelled by the query at column/2, so
      // column 3 shows label 1 and column 1 shows label 0.
      if(column%2 == 0)
      {
        return "";
      }
      
      return clioModel.getMappingState().getLocalLabelAt(column/2);
    }
  }

  public Class getColumnClass(int column)
  {
    if(column == 0)
    {
      // Each class is looked up by name once and cached in its static field; a failed lookup
      // becomes NoClassDefFoundError.
      Class c = treeTableModelClass;
      if (c == null){
        try{
          c = Class.forName("com.ibm.clio.gui.TreeTableModel");
        } catch(ClassNotFoundException e){
          throw new NoClassDefFoundError(e.getMessage());
        }
          treeTableModelClass = c;
      }
      
      return c;
    }
    else
    {
      Class c = nestedTreeNodeClass;
      if (c == null){
        try{
          c = Class.forName("com.ibm.clio.gui.NestedTreeNode");
        } catch(ClassNotFoundException e){
          throw new NoClassDefFoundError(e.getMessage());
        }
          nestedTreeNodeClass = c;
      }
      
      return c;
    }
  }

  public boolean isCellEditable(Object node, int column)
  {
    if(column == 0)
    {
      return true;
    }
    
    NestedTreeNode treeNode = (NestedTreeNode)node;
    return treeNode.isRecordNode();
  }
}
