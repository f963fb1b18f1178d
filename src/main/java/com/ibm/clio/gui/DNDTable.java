/*
 * A table that starts a move drag of the selected cell's value and accepts move drags over itself.
 * The constructor registers the table as its own drop target and as the gesture listener on the
 * default drag source, and hides all grid lines. dragGestureRecognized wraps the selected cell's
 * value in a GenericTransferable, records that cell in oldRow and oldColumn, and starts the drag
 * with the table as its own source listener. addElement writes a value at newRow and newColumn,
 * and removeElement overwrites the recorded origin cell with a fixed string. Both print trace
 * lines to standard output.
 */
package com.ibm.clio.gui;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class  DNDTable extends JTable implements DropTargetListener,DragSourceListener,DragGestureListener {
	private ListSelectionModel addressListener;
	private int SelectedRow;
	private int oldRow;
	private int oldColumn;
	private int newRow;
	private int newColumn;
	private int xValue = -10;
	private int yValue = -10;
	DropTarget dropTarget = null;
	DragSource dragSource = null;
        public DNDTable(){
            dropTarget = new DropTarget(this,this);
            dragSource = DragSource.getDefaultDragSource();
            // Only move gestures on this table lead to dragGestureRecognized.
            dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
            setShowGrid(false);
            setShowVerticalLines(false);
            setShowHorizontalLines(false);
            // Row selection is off; the drag code reads the selected row and column to find the
            // one cell being dragged.
            setRowSelectionAllowed(false);
        }

	/**
	 * Every drag entering the table is accepted as a move, whatever data it carries.
	 */
	public void dragEnter(java.awt.dnd.DropTargetDragEvent dropTargetDragEvent){
		dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	public void dragExit(DropTargetEvent dropTargetEvent){
	}

	public void dragOver(DropTargetDragEvent dropTargetDragEvent){
	}

	public void drop(DropTargetDropEvent dropTargetDropEvent){
	}

	public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent){
	}

	public void dragGestureRecognized(DragGestureEvent dragGestureEvent){
                // A -1 row or column means no cell is selected, so null is used instead of calling
                // getValueAt with -1.
                Object s = (getSelectedRow() < 0 || getSelectedColumn() < 0) ? null : getValueAt(getSelectedRow(),getSelectedColumn());
                // The origin is recorded even when nothing is selected; removeElement later writes
                // to this cell.
                oldRow = getSelectedRow();
                oldColumn = getSelectedColumn();
                if(s!= null){
                        System.out.println("Row " + getSelectedRow() + " was Selected :" + " Column" + getSelectedColumn() + " was Selected");
                        GenericTransferable text = new GenericTransferable(s);
                        System.out.println(s.toString());
                        dragSource.startDrag(dragGestureEvent,DragSource.DefaultMoveDrop, text, this);
                }
                else
                        System.out.println("nothing was selected");
        }

	public void dragDropEnd(DragSourceDropEvent dsde){

	}

	public void dragEnter(DragSourceDragEvent dropTargetDragEvent){
	}

	public void dragExit(DragSourceEvent dragSourceEvent){
	}

	public void dragOver(DragSourceDragEvent dragSourceDragEvent){
	}

	public void dropActionChanged(DragSourceDragEvent dragSourceDragEvent){
	}

        /**
         * The target cell is the one held in newRow and newColumn.
         */
        public void addElement(Object s){
            System.out.println("adds elements to itself : " + s.toString());
            System.out.println("adds to row " + newRow + " and column " + newColumn);
            this.setValueAt(s,newRow,newColumn);
        }

        /**
         * Replaces the cell recorded at drag start with the string TEST.
         */
        public void removeElement(){
            String dummy = "TEST";
            System.out.println("removes an element from itself");
            System.out.println("adds TEST to row " + oldRow + " and column " + oldColumn);
            this.setValueAt(dummy,oldRow,oldColumn);
        }

}
