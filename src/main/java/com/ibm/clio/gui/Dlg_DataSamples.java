package com.ibm.clio.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/** Displays sample data values for a given column name.
 */
public class Dlg_DataSamples extends JDialog
					          implements ActionListener {

	private static final boolean debug = false;

	private JButton okButton;
	private JButton cancelButton;

	private JTable table;
	JScrollPane scrollPane;



	public Dlg_DataSamples(Frame parent, boolean modal, Vector dataSamples,
						   String colName) {
		super(parent, modal);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// Now set up a JTable of the sample values.

		setSize(350,350);
		setTitle("Sample values for: " + colName);
		// parent is dereferenced here, so it must not be null. The dialog opens 100 pixels right
		// of and below the parent's top-left corner.
		setLocation(parent.getX() + 100, parent.getY() + 100);
	
		// setupTable creates scrollPane, so it must run before scrollPane is added to the content
		// pane.
		setupTable(dataSamples);
		contentPane.add(scrollPane, BorderLayout.CENTER);

		okButton = new JButton("Dismiss");
		okButton.addActionListener(this);
		contentPane.add(okButton, BorderLayout.SOUTH);
    }


	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == okButton) {
			// NOTE: this only hides the dialog (it may be re-shown...), 
			// it is not disposed.
			setVisible(false);
		}
		
    }


	private void setupTable(Vector samples) {
		MyTableModel myModel = new MyTableModel(samples);
		table = new JTable(myModel);
		scrollPane = new JScrollPane(table);
    }


}   // END class Dlg_DataSamples
