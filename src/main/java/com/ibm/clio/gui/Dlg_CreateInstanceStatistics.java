package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineCallBackInterface;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Creates the value signatures of the assigned source and target data through the schema
 * viewer's AttributeMatcher, showing its progress reports. The work starts when the dialog opens;
 * Close is enabled when it is done, and the engine's messages (such as schemas without data) are
 * shown then.
 */
public class Dlg_CreateInstanceStatistics extends JDialog implements EngineCallBackInterface {

	protected ClioGUI frame;
	protected ClioModel clioModel;
	protected JLabel progressLabel = new JLabel("Creating signatures...");
	protected JProgressBar progressBar = new JProgressBar();
	protected JButton closeButton = new JButton("Close");

	public Dlg_CreateInstanceStatistics(ClioGUI frame) {
		super(frame, "Create Signatures");
		this.frame = frame;
		clioModel = frame.getModel();

		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(progressLabel, BorderLayout.NORTH);
		progressBar.setIndeterminate(true);
		panel.add(progressBar, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(closeButton);
		panel.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(panel);
		setSize(360, 140);
		setLocationRelativeTo(frame);

		closeButton.setEnabled(false);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		});

		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				new Thread() {
					public void run() {
						createSignatures();
					}
				}.start();
			}
		});
	}

	protected void createSignatures() {
		String result = "Signatures created.";
		// Only the events of this run are shown at the end.
		Engine.getEventManager().markAllHandled();
		try {
			clioModel.getSchemaViewer().getMatcher().createSignatures(this);
		} catch (Exception e) {
			e.printStackTrace();
			result = "Creating signatures failed: " + e;
		}
		final String done = result;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressLabel.setText(done);
				progressBar.setIndeterminate(false);
				closeButton.setEnabled(true);
				if (Engine.getEventManager().hasUnhandledEvents())
					frame.displayEngineMessages();
			}
		});
	}

	public void progressReport(final String infoMesg) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressLabel.setText(infoMesg);
			}
		});
	}
}
