/*
 * Forwards mouse presses and releases on the target tree table to the schema viewer. The leading
 * schema columns show the tree. Past them, columns at an even offset from the schema column count
 * select a query, and columns at an odd offset are ignored. A single release on column 0 tries to
 * draw the tentative correspondence line.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.table.TableColumn;

public class TargetMouseAdapter extends ClioMouseAdapter
{
  public TargetMouseAdapter(ClioModel model, JTreeTable treeTable)
  {
    super(model, treeTable);
  }
  
  public void mousePressed(MouseEvent e)
  {
    Point p = e.getPoint();
    int row = treeTable.rowAtPoint(p);
    int col = treeTable.columnAtPoint(p);
    
    // Defaults to one schema column unless the table is a ClioTreeTable, which reports its own
    // count.
    int schemaCols = 1;
    if(treeTable instanceof ClioTreeTable)
    {
      schemaCols = ((ClioTreeTable)treeTable).getSchemaColumnCount();
    }
    if(col < schemaCols)
    {   
      // A double click on a leaf draws every still-unconfirmed suggestion for its target XPath.
      // The tentative line is erased and the lines repainted even when the node is not a leaf.
      if(e.getClickCount() == 2)
      {
        NestedTreeNode treeNode = (NestedTreeNode)treeTable.getValueAt(row, 0);
        if(treeNode != null && treeNode.isLeafNode())
        {
          String targetXPath = treeNode.getXPath();
          Vector tempVCs = model.getSchemaViewer().getSuggestedCorrespondences(targetXPath);
          
          for(int i = 0; tempVCs != null && i < tempVCs.size(); i++)
          {
            SuggestedValueCorrespondence svc = (SuggestedValueCorrespondence)tempVCs.elementAt(i);
            if(svc.getStatus() == SuggestedValueCorrespondence.NOT_CONFIRMED)
            {
              model.getSchemaViewer().drawCorrespondence(svc);
            }
          }
        }
        
        model.getSchemaViewer().eraseTentativeLine();        
        model.getSchemaViewer().repaintLines();
        return;
      }
      
      NestedTreeNode treeNode = (NestedTreeNode)treeTable.getValueAt(row, 0);
      if(treeNode != null && treeNode.isLeafNode())
      {
        model.getSchemaViewer().setSelectedRow(row);
      }
      return;
    }      
    
    // With schemaCols 1, column 2 has offset 1 and is ignored, while column 3 has offset 2 and
    // maps to query index 1.
    if((col-schemaCols)%2 == 1)
    {
      return;
    }
 
    //do not allow popup trigger to change the target node selection
    //you will have to do another selection if you want to delete node
    if(e.isPopupTrigger())
    {
      return;
    }
    
    model.getSchemaViewer().setSelectedRow(row);
    
    int index = (col-schemaCols)/2;      
    int prevIndex = model.getMappingState().getCurrentQueryIndex();
    
    // Pressing the current query's column again only repaints lines, for single and double clicks
    // alike; any other column switches the query.
    if(prevIndex == index && e.getClickCount() < 2)
    {
      model.getSchemaViewer().repaintLines();
    }
    else if(prevIndex == index)
    {      
      model.getSchemaViewer().repaintLines();
    }
    else
    {
      model.getSchemaViewer().changeQueryIndex(index);        
    }
    
    TableColumn tabCol = treeTable.getColumnModel().getColumn(col);
    
    // In mapping-rendered columns, if the renderer says suggestion lines should show for the
    // nearest record node, they are made visible and drawn.
    if((tabCol.getCellRenderer() instanceof MappingCellRenderer))
    {
      MappingCellRenderer renderer = (MappingCellRenderer)tabCol.getCellRenderer();
      NestedTreeNode selectedNode = (NestedTreeNode)treeTable.getModel().getValueAt(row, col);
      NestedTreeNode recordNode = renderer.findClosestRecordNode(selectedNode);
      
      if(recordNode != null)
      {
        boolean needsLinesRedraw = ((MappingCellRenderer)tabCol.getCellRenderer()).getShowSuggLinesStatusFor(recordNode);
        if(needsLinesRedraw)
        {
          model.getSchemaViewer().setSuggestedCorrespondenceVisibilityFor(recordNode, true);
          model.getSchemaViewer().drawLines();
        }
      }
    }
  }  
  
  public void mouseReleased(MouseEvent e)
  {
    if(e.isPopupTrigger())
    {
      return;
    }
    
    Point p = e.getPoint();
    
    treeTable.rowAtPoint(p);
    int col = treeTable.columnAtPoint(p);
    
    int schemaCols = 1;
    if(treeTable instanceof ClioTreeTable)
    {
      schemaCols = ((ClioTreeTable)treeTable).getSchemaColumnCount();
    }    
    // A single release in column 0 tries to draw the tentative line and repaints the whole viewer
    // when that reports failure.
    if(schemaCols > 0 && col == 0 && e.getClickCount() < 2)
    {
      if(!model.getSchemaViewer().drawTentativeLine())
      {
        model.getSchemaViewer().repaint();
      }
      return;
    }    
    
    if((col-schemaCols)%2 == 1)
    {
      return;
    }
    
    int index = (col-schemaCols)/2;
  }
}
