package com.ibm.clio.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.OverlayLayout;

/**
 * This class is the mapping panel for the two scroll panes.
 *
 */

public class ClioMappingPanel extends JPanel{

	// In addition to the scroll pane, the panel can contain buttons
	// at the bottom; they are placed in the buttons array.
	
	JScrollPane scrollPane;	// The scroll pane that displays the SplitPane
	JButton[] buttons;		// the buttons
	int nButtons;			// number of buttons
	
	//These panels have combined with the scrollPane using a border layout
	JPanel bottomPanel;		// contains all the buttons
	JPanel buttonPanel;
	
	// Constructor of the class without buttons.
	public ClioMappingPanel(JScrollPane sPane)
	{		
		scrollPane = sPane;
		setLayout(new BorderLayout(1,1));
		add(scrollPane, BorderLayout.CENTER);
		

		// Being non-opaque, the panel does not fill its white background.
		setOpaque(false);
		setBackground(Color.white);
	}


	// This is the constructor of the class; it initializes the nButtons variable
	// and adds the buttons.
	public ClioMappingPanel(JScrollPane sPane, JButton[] buttons)
	{		
		scrollPane = sPane;
		
		bottomPanel = new JPanel();
    	bottomPanel.setLayout(new OverlayLayout(bottomPanel));
    	
    	buttonPanel = new JPanel();
    	buttonPanel.setLayout(new FlowLayout());
		
		//Creates the array of JButtons
		this.buttons = new JButton[buttons.length + 5];
		nButtons = 0;
		
		for(int i = 0; i < buttons.length; i++)
			addButton(buttons[i]);
		
		buttonPanel.setOpaque(true);
		buttonPanel.setVisible(true);
		
		setLayout(new BorderLayout(1,1));
		add(scrollPane, BorderLayout.CENTER);
		bottomPanel.add(buttonPanel);
		bottomPanel.setOpaque(true);
		// The bottom panel is added only when at least one button was passed.
		if (buttons.length > 0)
			add(bottomPanel, BorderLayout.SOUTH);
		
		setOpaque(false);
		setBackground(Color.white);
	}

		
	// This method is used to add buttons to the mapping panel
	public void addButton(JButton button) {
		// Needs the constructor that takes buttons; the other one leaves the array and buttonPanel
		// null.
		buttons[nButtons++] = button;
		button.setPreferredSize(new Dimension(22, 22));
		button.setSize(new Dimension(22, 22));
		buttonPanel.add(button);
	}
	


	public void replaceScrollPane(JScrollPane newScrollPane) {
		// The panel is not revalidated here; the caller must trigger relayout if needed.
		remove(scrollPane);
		add(newScrollPane, java.awt.BorderLayout.CENTER);
		scrollPane = newScrollPane;
	}
	
	public JScrollPane getScrollPane() {
		return scrollPane;
	}
	
	public void redrawBottom() {
		// bottomPanel is null when the panel was built without buttons.
		if (bottomPanel != null)
			bottomPanel.repaint();
	}
	
}
