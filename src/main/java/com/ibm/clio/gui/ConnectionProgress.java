/*
 * Background thread that holds four animation frames for a connection dialog and, every second,
 * steps currentImg through 0, 1, 2, 3 and back to 0. Interrupts are swallowed, so interrupting the
 * thread does not end the loop.
 */
package com.ibm.clio.gui;

import com.ibm.clio.Clio;

import javax.swing.ImageIcon;

public class ConnectionProgress extends Thread{
	Dlg_ConnectToDB dialog;
	ImageIcon[] im;
	int currentImg;
	
	public ConnectionProgress(Dlg_ConnectToDB dialog){
		this.dialog = dialog;
		im = new ImageIcon[4];
		im[0] = new ImageIcon(Clio.getImageURL("cp40g1.gif"));
		im[1] = new ImageIcon(Clio.getImageURL("cp40g2.gif"));
		im[2] = new ImageIcon(Clio.getImageURL("cp40g3.gif"));
		im[3] = new ImageIcon(Clio.getImageURL("cp40g4.gif"));
		currentImg = 0;
	}
	
	public void run(){
		while(true){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
			currentImg = (currentImg + 1) % 4;
		}
	}
}
