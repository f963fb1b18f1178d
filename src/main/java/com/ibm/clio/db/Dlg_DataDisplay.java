/*
 * Data viewer dialog built from absolutely positioned Swing components: a label, a scrolling table
 * and two buttons. Each dialog opens at a cascading screen position held in static fields shared
 * by all instances, so successive viewers are offset from one another. Dismissing a viewer stores
 * its last location as the starting point for the next one. addNotify enlarges the window once by
 * its border insets when the native peer is created.
 */
package com.ibm.clio.db;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class Dlg_DataDisplay extends JDialog {
    /**
     * Shared by every instance; setVisible(true) reads and advances them, and
     * dismissButton_actionPerformed overwrites them.
     */
    private static int xPos = 200;
    private static int yPos = 200;

	String query;
    public Dlg_DataDisplay(Frame parent) {
        super(parent);
        initializeDialog();
    }
	
    public Dlg_DataDisplay(JDialog parent) {
        super(parent);
        initializeDialog();
    }

    /**
     * Runs after the field initializers, so the components it lays out already exist even though
     * their fields are declared further down.
     */
    protected void initializeDialog() {
        setTitle("Data Viewer");
    	getContentPane().setLayout(null);
        setSize(531,404);
        setVisible(false);
        JScrollPane1.setOpaque(true);
        getContentPane().add(JScrollPane1);
        JScrollPane1.setBounds(12,36,506,309);
        JScrollPane1.getViewport().add(dataTable);
        dataTable.setFont(new Font("Dialog", Font.PLAIN, 11));
        dataTable.setBounds(0,0,503,0);
        getContentPane().add(tableNameLabel);
        tableNameLabel.setBackground(Color.white);
        tableNameLabel.setForeground(Color.black);
        tableNameLabel.setBounds(12,12,504,12);
        dismissButton.setText("Dismiss");
        dismissButton.setActionCommand("Dismiss");
        getContentPane().add(dismissButton);
        dismissButton.setBounds(348,360,125,24);
        dismissButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                dismissButton_actionPerformed(event);
            }
        });
        reloadButton.setText("Reload");
        reloadButton.setActionCommand("Reload");
        getContentPane().add(reloadButton);
        reloadButton.setBounds(60,360,136,25);
        dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }
	
    public Dlg_DataDisplay() {
        this((Frame)null);
    }
	
    public Dlg_DataDisplay(String sTitle) {
        this();
        setTitle(sTitle);
    }
	
    public void setVisible(boolean b) {
		if(b) {
	    	// Opens at the stored spot and moves the next dialog 50 pixels down and right,
	    	// wrapping past 500: starting from 200 the sequence is 200, 250, up to 500, and then
	    	// 550 resets to 200.
	    	setLocation(xPos, yPos);
	    	xPos += 50;
	    	yPos += 50;
	    	if(xPos > 500)
	    	  xPos = 200;
	    	if(yPos > 500)
	    	  yPos = 200;
	    }
		super.setVisible(b);
    }
	
    public static void main(String args[]) {
        (new Dlg_DataDisplay()).setVisible(true);
    }

    public void addNotify() {
        // The size is read before the peer exists, because insets are only known afterwards;
        // adding them keeps the 531 by 404 interior that the layout was designed for.
        Dimension size = getSize();
        super.addNotify();
        if (frameSizeAdjusted)
	        return;
        frameSizeAdjusted = true;
        Insets insets = getInsets();
        setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
    }

    boolean frameSizeAdjusted = false;
    JScrollPane JScrollPane1 = new JScrollPane();
    JTable dataTable        = new JTable();
    JLabel tableNameLabel			 = new JLabel();
    JButton dismissButton    = new JButton();
    JButton reloadButton    = new JButton();
	
    void dismissButton_actionPerformed(ActionEvent event) {
        Point p = getLocation();
        // The next dialog opens where this one was left, because setVisible places it before
        // advancing.
        xPos = p.x;
        yPos = p.y;
        setVisible(false);
        dispose();
    }
}
