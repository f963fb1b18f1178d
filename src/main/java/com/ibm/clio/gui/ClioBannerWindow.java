/*
 * Builds an undecorated splash window that shows a banner image from the application's image
 * resources with a short caption. The constructor adds one canvas, packs around it, then moves the
 * window by half the free screen space so it sits centered.
 */
package com.ibm.clio.gui;

import com.ibm.clio.Clio;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JWindow;

public class ClioBannerWindow extends JWindow  {
	private static final int WIDTH=245;
	private static final int HEIGHT=216;

	public ClioBannerWindow()
	{
		/* JWindow uses BorderLayout */
		BannerImage bi=new BannerImage(this);
		getContentPane().add(bi);
		pack();

		/* Put the window at the center of the screen */
		Point p = getLocation();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centering uses the fixed WIDTH and HEIGHT rather than the packed size, so these
		// constants must match the canvas size set below.
		p.translate((screen.width-WIDTH)/2, (screen.height-HEIGHT)/2);
                
		setLocation(p);
	}

	public static void main(String[] args)
	{
		ClioBannerWindow dialog = new ClioBannerWindow();
		dialog.setVisible(true);
	}

	static class BannerImage extends Canvas {
		Image im;
		final ClioBannerWindow owner;

		public BannerImage(ClioBannerWindow window) {
			owner = window;

			MediaTracker mt = new MediaTracker(this);
			try {
				URL url = Clio.getImageURL("ClioBannerB.gif");
                
				im = Toolkit.getDefaultToolkit().getImage(url);
			} catch(Exception e) {
				System.err.println(e);
				return;
			}

			mt.addImage(im,0);

			setSize(new Dimension(ClioBannerWindow.WIDTH,ClioBannerWindow.HEIGHT));

			// Blocks construction until image 0 has loaded, so the first paint already has it; an
			// interrupt is ignored.
			try { mt.waitForID(0); } 
			catch(InterruptedException e) {}
		}

		public void paint(Graphics g) {		
			g.drawImage(im,0,0,ClioBannerWindow.WIDTH,ClioBannerWindow.HEIGHT,this);
			g.setFont(ClioGUI.SMALL_ARIAL_FONT);
			// The caption is right-aligned by assuming about 6 pixels per character in the small
			// font.
			g.drawString("07-29-2003",
				ClioBannerWindow.WIDTH-("07-29-2003".length()*6),ClioBannerWindow.HEIGHT-8);
		}
	}
}
