/*
 * AWT dialog that shows query text in a read-only monospaced Swing text area, with Dismiss and
 * Preview buttons, and centres itself over its parent whenever it is shown. The four-argument
 * constructor fills in the text and opens the dialog straight away; the other constructors only
 * build it. Window closing and button clicks are routed through two small listener classes to
 * handler methods. Dismiss also disposes any attached data viewer before disposing the dialog
 * itself.
 */
package com.ibm.clio.db;

import com.ibm.clio.mappings.ClioState;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

public class Dlg_ShowQuery
	extends Dialog
{
	protected String query;
	protected String qTitle;
	protected ClioState state;
	protected Dlg_DataDisplay dataPreviewer;

    public Dlg_ShowQuery(Frame parent) {
		super(parent);
		// With no layout manager, the bounds below are measured from the window's outer corner;
		// addNotify later shifts them past the border.
		setLayout(null);
		setBackground(Color.lightGray);
		setSize(456,251);
		setVisible(false);
		JScrollPane1.setOpaque(true);
		add(JScrollPane1);
		JScrollPane1.setBounds(12,12,432,192);
		queryTextArea.setEditable(false);
		queryTextArea.setDoubleBuffered(true);
		JScrollPane1.getViewport().add(queryTextArea);
		queryTextArea.setFont(new Font("MonoSpaced", Font.BOLD, 11));
		queryTextArea.setBounds(0,0,429,189);
		dismissButton.setText("Dismiss");
		dismissButton.setActionCommand("Dismiss");
		add(dismissButton);
		dismissButton.setBounds(300,216,99,27);
		previewButton.setToolTipText("Execute Query");
		previewButton.setText("Preview");
		previewButton.setActionCommand("Preview");
		add(previewButton);
		previewButton.setBounds(60,216,99,27);
		setTitle("Query");
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		dismissButton.addActionListener(lSymAction);
		previewButton.addActionListener(lSymAction);
    }
  
    public Dlg_ShowQuery(Frame parent, boolean modal) {
        this(parent);
        setModal(modal);
    }

	/**
	 * Chains to the non-modal constructor, so the dialog is fully built before its title and text
	 * are set and it is made visible.
	 */
	public Dlg_ShowQuery(Frame parent, ClioState state, String query, String qTitle) {
		this(parent, false);
		setTitle(qTitle);
		this.state = state;
		this.query = query;
		this.qTitle = qTitle;
		queryTextArea.setText(query);
		setVisible(true);
		dataPreviewer = null;
	}

    public void addNotify() {
        Dimension d = getSize();
        super.addNotify();
        if (fComponentsAdjusted)
            return;
        // Adjust components according to the insets
        Insets insets = getInsets();
        // Children of this AWT Dialog are placed in coordinates that include the border, so every
        // child is moved by the left and top insets as well as the window being grown. The flag
        // stops a second peer creation from shifting them again.
        setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
        Component components[] = getComponents();
        for (int i = 0; i < components.length; i++) {
            Point p = components[i].getLocation();
            p.translate(insets.left, insets.top);
            components[i].setLocation(p);
        }
        fComponentsAdjusted = true;
    }
    // Used for addNotify check.
    boolean fComponentsAdjusted = false;

    public Dlg_ShowQuery(Frame parent, String title, boolean modal)
    {
        this(parent, modal);
        setTitle(title);
    }
	
    public void setVisible(boolean b) {
		if(b) {
	    	Rectangle bounds = getParent().getBounds();
	    	Rectangle abounds = getBounds();
	    	// Centres on the parent with integer division: a parent at 100,100 sized 800 by 600
	    	// and this 456 by 251 dialog give 100+344/2 = 272 and 100+349/2 = 274.
	    	setLocation(bounds.x + (bounds.width - abounds.width)/ 2, bounds.y + (bounds.height - abounds.height)/2);
		}
		super.setVisible(b);
    }

    javax.swing.JScrollPane JScrollPane1 = new javax.swing.JScrollPane();
    javax.swing.JTextArea queryTextArea = new javax.swing.JTextArea();
    javax.swing.JButton dismissButton = new javax.swing.JButton();
    javax.swing.JButton previewButton = new javax.swing.JButton();

    /**
     * Static, so it holds the dialog explicitly and only reacts to close events whose source is
     * that dialog.
     */
    static class SymWindow
    	extends java.awt.event.WindowAdapter
    {
    	final Dlg_ShowQuery dialog;

	    SymWindow(Dlg_ShowQuery dialog) {
    		this.dialog = dialog;
    	}

	    public void windowClosing(java.awt.event.WindowEvent event) {
            Object object = event.getSource();
            if (object == dialog)
            	dialog.Dlg_ShowQuery_WindowClosing(event);
        }
    }

    void Dlg_ShowQuery_WindowClosing(java.awt.event.WindowEvent event) {
       	// Closing from the window frame only hides the dialog; unlike Dismiss, it disposes neither
       	// the dialog nor the viewer.
       	setVisible(false);		// hide the Dialog
    }

    /**
     * An inner class, so one listener can compare the event source against both button fields and
     * dispatch to the matching handler.
     */
    class SymAction
    	implements java.awt.event.ActionListener
    {
	    public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();
            if (object == dismissButton)
            	dismissButton_actionPerformed(event);
            else if (object == previewButton)
            	previewButton_actionPerformed(event);
        }
    }

    void dismissButton_actionPerformed(java.awt.event.ActionEvent event) {
    	// The viewer is disposed first so that it does not outlive this dialog.
    	if(dataPreviewer != null) {
    	    dataPreviewer.setVisible(false);
		    dataPreviewer.dispose();
		}

       	setVisible(false);		// hide the Dialog
    	dispose();
    }
	
    void previewButton_actionPerformed(java.awt.event.ActionEvent event) {
	}
}
