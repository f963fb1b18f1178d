/*
 * Animates a progress icon by cycling four images on a label every 250 ms until isDone is set,
 * then shows the first image again.
 */
package com.ibm.clio.gui;

import com.ibm.clio.Clio;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

// Manages the progress icon

class ProgressThread extends Thread {
	ImageIcon[] im;
	JLabel      imageLabel;	
	int         currentImg;
	public volatile boolean isDone = false; // can communicate with us in this way

	public ProgressThread(JLabel jObtainLabel) {

		imageLabel = jObtainLabel;
		im = new ImageIcon[4];
		im[0] = new ImageIcon(Clio.getImageURL("cp40g1.gif"));
		im[1] = new ImageIcon(Clio.getImageURL("cp40g2.gif"));
		im[2] = new ImageIcon(Clio.getImageURL("cp40g3.gif"));		
		im[3] = new ImageIcon(Clio.getImageURL("cp40g4.gif"));

		currentImg = 0;
		jObtainLabel.setIcon(im[currentImg]);
	}

	public void run() { 

		// Because this is a do-while loop, at least one frame is shown. isDone is checked only
		// after each sleep, so stopping can take up to 250 ms.
		do {
			imageLabel.setIcon(im[currentImg]);
			imageLabel.repaint();
	      			
			// An interrupt only cuts the current sleep short; setting isDone is what ends the
			// loop.
			try { Thread.sleep(250); } catch ( InterruptedException e ) { }
			currentImg = (currentImg + 1) % 4;	
		} while (!isDone);
		
		imageLabel.setIcon(im[0]);
		currentImg = 0;
	}
}
