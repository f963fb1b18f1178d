/*
 * Builds the modal About dialog. It is a fixed-size, non-resizable window with a banner image in
 * the centre, a column of text labels on the east and an OK button at the bottom that disposes the
 * dialog. The constructor loads the banner through Clio.getImageURL and the default Toolkit, then
 * blocks on a MediaTracker until it has loaded, so the painting panel can draw it at once. When
 * getImage throws, the exception is printed and the constructor returns before any panel is added.
 * gridAdd places each label in one GridBagLayout column, one row per y index.
 */
package com.ibm.clio.gui;

import com.ibm.clio.Clio;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Dlg_AboutClio extends JDialog implements ActionListener{

    Button OkBtn = new Button();
    boolean frameSizeAdjusted = false;
    private final Color bgColor = ClioGUI.bgColor;

    public Dlg_AboutClio(Frame parent) {
        super(parent);
	setModal(true);
	setBackground(bgColor);

    	setTitle("About Clio...");
	getContentPane().setLayout(new BorderLayout());
	
	// Fixed at 600 by 260 pixels, and resizing is turned off below, so the banner and label column
	// must fit this size.
	setSize(600, 260);

	if (parent != null) {
		// Placed 100 pixels right of and below the parent's top-left corner; without a parent the
		// default location is kept.
		setLocation(parent.getX()+100, parent.getY()+100);
	}
	setVisible(false);
	setResizable(false);

	JPanel southPanel = new JPanel();
	
	OkBtn.setLabel("OK");
        southPanel.add(OkBtn);
	OkBtn.setBounds(160, 228, 84, 24);
	OkBtn.addActionListener(this);

	MediaTracker tracker = new MediaTracker(this);      
	URL url = Clio.getImageURL("ClioBannerB.gif");
	Image im;

	try {         
		im=Toolkit.getDefaultToolkit().getImage(url); 
	} catch (Exception e){      // catch Toolkit exception      
		System.err.println(e);  
		return;    
	} 

	tracker.addImage(im,0);    

	try {      
		// Blocks until image id 0 has loaded; an interruption is swallowed and the dialog goes on
		// with whatever has arrived.
		tracker.waitForID(0);
	}     
	catch (java.lang.InterruptedException e) {}    

	JPanel centerPanel = new JPanel() {
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			// Drawn at the panel's top-left at its natural size, with the panel as image observer
			// so it repaints as more image data comes in.
			g.drawImage(im, 0, 0, this);
		}
	};

	JPanel eastPanel = new JPanel();
    	GridBagLayout eastLayout = new GridBagLayout();
    	eastPanel.setLayout(eastLayout);
    	GridBagConstraints eastConstraints = new GridBagConstraints();

	// Labels fill rows 0 to 11 of a single column; the blank labels in rows 6 to 9 only add
	// vertical space.
	gridAdd( eastPanel, new JLabel("The Clio Team:"), eastConstraints, 0,0, 1,1 );
	gridAdd( eastPanel, new JLabel("Alex Sample"), eastConstraints, 0,1, 1,1 );
	gridAdd( eastPanel, new JLabel("Jordan Example"), eastConstraints, 0,2, 1,1 );
	gridAdd( eastPanel, new JLabel("Casey Placeholder"), eastConstraints, 0,3, 1,1 );
	gridAdd( eastPanel, new JLabel("Morgan Demo"), eastConstraints, 0, 4, 1,1 );
	gridAdd( eastPanel, new JLabel("Taylor Testperson"), eastConstraints, 0, 5, 1,1 );
	gridAdd( eastPanel, new JLabel(" "), eastConstraints, 0, 6, 1,1 );
	gridAdd( eastPanel, new JLabel(" "), eastConstraints, 0, 7, 1,1 );
	gridAdd( eastPanel, new JLabel(" "), eastConstraints, 0, 8, 1,1 );
	gridAdd( eastPanel, new JLabel(" "), eastConstraints, 0, 9, 1,1 );
	gridAdd( eastPanel, new JLabel("Clio is developed at the Example Research Center."), eastConstraints, 0, 10, 1,1 );
	gridAdd( eastPanel, new JLabel("http://www.research.example/cs/clio/"), eastConstraints, 0, 11, 1,1 );

      	southPanel.setBackground(bgColor);
      	centerPanel.setBackground(bgColor);
      	eastPanel.setBackground(bgColor);
	getContentPane().add(southPanel, "South");
	getContentPane().add(centerPanel, "Center");
	getContentPane().add(eastPanel, "East");
    }
	
   public void actionPerformed(ActionEvent e) {
        // Closes and releases the dialog when OK is pressed.
        if(e.getSource()==OkBtn)
            dispose();	
    }
	
	
	/**
	 * Without a parent the dialog skips the parent-relative placement.
	 */
	public Dlg_AboutClio() {
		this(null);
	}


	//A function for adding things easily into the constraints
	private void gridAdd( JPanel panel, Component c, GridBagConstraints gbc, int x, int y, int w, int h ) {
	    // One constraints object is shared by all calls, so each field is set again here. Anchor
	    // EAST right-aligns a label narrower than the column, and ipadx adds 10 pixels of width to
	    // each label.
	    gbc.gridx = x;
	    gbc.gridy = y;
	    gbc.gridwidth = w;
	    gbc.gridheight = h;
	    gbc.anchor = GridBagConstraints.EAST;
	    gbc.ipadx = 10;
	    panel.add( c, gbc );
	}
}
