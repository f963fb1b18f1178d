/*
 * Modal progress dialog with a bar, a status label and a Cancel button at fixed pixel positions.
 * Hiding the dialog, through Cancel or otherwise, marks it done, and from then on setValue throws
 * InterruptedException so a loop driving the bar can stop. Since setVisible(true) blocks on a
 * modal dialog, a different thread must drive the bar, as main shows.
 */
package com.ibm.clio.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class JClioProgressDialog extends JDialog {
	public JClioProgressDialog(JFrame parent, int min, int max) {
		super(parent);
		setResizable(false);
		setTitle("Progress");
		getContentPane().setLayout(null);
		setSize(406,109);
		setVisible(false);
		cancelButton.setText("Cancel");
		getContentPane().add(cancelButton);
		cancelButton.setBounds(161,72,84,27);
		getContentPane().add(progressBar);
		progressBar.setBounds(16, 36, 372, 27);
		variableTitle.setText("Initializing");
		getContentPane().add(variableTitle);
		variableTitle.setFont(new Font("Dialog", Font.PLAIN, 11));
		variableTitle.setBounds(16,12,373,25);
		progressBar.setMinimum(min);
		progressBar.setMaximum(max);
		setModal(true);
		// This reset must follow the setVisible(false) call above, which already set isDone
		// through the override; without it every setValue would throw at once.
		isDone = false;
		cancelButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					setVisible(false);
				}
			});
	}
	public void setVisible(boolean b){
		if(b){
			Rectangle pBounds = getParent().getBounds();
			// Centers the dialog on its parent, for example a parent at x=100 with width 800 gives
			// x = 100 + 400 - 186 = 314.
			setLocation(pBounds.x + pBounds.width/2 - 186, pBounds.y+pBounds.height/2 - 12);
		}
		super.setVisible(b);
		// Hiding the dialog, including through Cancel, sets isDone; the return of a modal
		// setVisible(true) after Cancel leaves it set.
		if (!b)
			isDone = true;
	}
	public void setValue(int n) throws InterruptedException {
		if (isDone)
			throw new InterruptedException();
		progressBar.setValue(n);
	}
	public void setVariableTitle(String progressString){
		variableTitle.setText(progressString);
	}
	public void setString(String text) {
		progressBar.setStringPainted(true);
		progressBar.setString(text);
	}
	public static void main(String[] args) {
		final JClioProgressDialog dialog = new JClioProgressDialog(null,0,100);
		// The dialog is modal, so it is shown from its own thread while this one drives it.
		new Thread() {
			public void run() {
				dialog.setVisible(true);
			}
		}.start();
		// The loop ends early with "Aborting." once Cancel hides the dialog, and the dialog is
		// disposed either way.
		try{
			for (int i=0;i<100;i++){
				dialog.setValue(i);
				dialog.setVariableTitle(""+i);
				dialog.setString(""+i);
				try{
					Thread.sleep(300);
				} catch(InterruptedException sleepDone){}
			}
		} catch(InterruptedException asyncDone) {
			System.out.println("Aborting.");
		} finally {
			dialog.dispose();
		}
	}
	/**
	 * The size read before the peer exists is grown by the insets once, so the 406x109 set earlier
	 * becomes the content area, e.g. 4-pixel side insets give a width of 414.
	 */
	public void addNotify(){
		Dimension size = getSize();
		super.addNotify(); 
		if (frameSizeAdjusted) 
			return;
		frameSizeAdjusted = true; 
		Insets insets = getInsets(); 
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height); 
	}
	JButton cancelButton = new JButton();
	JProgressBar progressBar = new JProgressBar();
	JLabel variableTitle = new JLabel();
	/**
	 * Written on the event thread by Cancel and read by the thread calling setValue.
	 */
	volatile boolean isDone;
	boolean frameSizeAdjusted = false; 
}
