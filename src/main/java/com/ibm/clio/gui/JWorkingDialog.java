package com.ibm.clio.gui;

import com.ibm.clio.Clio;
import com.ibm.clio.nrengine.EngineCallBackInterface;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Small fixed-size wait dialog whose label icon is stepped by a background thread. The thread is
 * started by spinWheels and runs until stopWheels is called.
 */
public class JWorkingDialog 
	extends JDialog implements EngineCallBackInterface
{						
	
	/**
	 * JWorkingDialog constructor.
	 * @param parent java.awt.Frame - frame that owns this dialog, may be null.
	 */
	public JWorkingDialog(Frame parent)
	{
		super(parent);

		setResizable(false);
		setTitle("Please wait...");
		// With a null layout, the label is placed only by its own setBounds call below.
		getContentPane().setLayout(null);
		setSize(225, 55);
		setVisible(false);
		progressLabel.setText("Processing...");
		progressLabel.setIconTextGap(10);
		getContentPane().add(progressLabel);
		progressLabel.setBounds(6, 6, 200, 42);
		im = new ImageIcon[5];
		im[0] =
			new ImageIcon(Clio.getImageURL("com/ibm/db2/tools/common/images/cp40g1.gif"));
		im[1] =
			new ImageIcon(Clio.getImageURL("com/ibm/db2/tools/common/images/cp40g2.gif"));
		im[2] =
			new ImageIcon(Clio.getImageURL("com/ibm/db2/tools/common/images/cp40g3.gif"));
		im[3] =
			new ImageIcon(Clio.getImageURL("com/ibm/db2/tools/common/images/cp40g4.gif"));
		im[4] =
			new ImageIcon(Clio.getImageURL("com/ibm/db2/tools/common/images/cp40g5.gif"));
		currentImg = 0;
		progressLabel.setIcon(im[0]);

		// Center the dialog over its owner, if there is one
		if (parent != null)
		{
			Dimension pdim = parent.getSize();
			Point p = parent.getLocation();
			// 112 and 25 are about half of the 225x55 size, so the dialog centre lands on the
			// owner centre. For example, an owner at (100,100) sized 800x600 gives (388,375).
			setLocation(
				p.x + pdim.width / 2 - 112,
				p.y + pdim.height / 2 - 25);
		}
	}
	public JWorkingDialog()
	{
		this((Frame) null);
	}
	/**
	 * JWorkingDialog constructor.
	 * @param sTitle java.lang.String - title of the dialog.
	 */
	public JWorkingDialog(String sTitle)
	{
		this();
		setTitle(sTitle);
	}

	public static void main(String[] args)
	{
		new JWorkingDialog().setVisible(true);
	}
	public void repaint()
	{
		// The current frame index is applied on every repaint, so each repaint from the spin
		// thread shows the next icon.
		this.progressLabel.setIcon(im[currentImg]);
		super.repaint();
	}
	/**
	 * Grows the dialog by its insets the first time a peer is created.
	 */
	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.

		Dimension size = getSize();

		// The size is taken before the peer exists, since the insets are only known afterwards.
		// The flag keeps the insets from being added again if addNotify runs a second time.
		super.addNotify();

		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets

		Insets insets = getInsets();

		setSize(
			insets.left + insets.right + size.width,
			insets.top + insets.bottom + size.height);
	}
	
	boolean frameSizeAdjusted = false;
	/**
	 * Shows the given progress report in the dialog.
	 * @param report java.lang.String
	 */
	public void progressReport(String report)
	{
		progressLabel.setText(report);
		invalidate();
	}
	JLabel progressLabel = new JLabel();
	final static private boolean debug = false;
	ImageIcon[] im;
	int currentImg;
	boolean stopWheels = true;
	SpinThread spinThread;
	
	
		/**
		 Sets the text shown in the dialog.
		 @param report - update information.
		 */
		public void setLabel( String report )
	{
		progressLabel.setText(report);
	}
	
		//
		// spinWheels:
		//
		//   Starts the spin wheel action so the user knows we are doing work.
		//
	
	public void spinWheels( )
	{
		// In demo mode no thread is started and the stop flag is left as it was.
		if( Clio.inDemoMode ) return;
		stopWheels = false;
		// Every call starts a new thread, so two calls without stopWheels leave two threads
		// stepping the same index.
		spinThread = new SpinThread( this,  this );
		spinThread.start();
	}
	
		//
		// stopWheels:
		//
		//   Stops the spin wheel action.
		//
	
	public void stopWheels( )
	{
		stopWheels = true;
	}
	
	static class SpinThread
		extends Thread 
	{
		JWorkingDialog dialog;
		
		final JWorkingDialog outer;
		public SpinThread ( JWorkingDialog outer, JWorkingDialog dialog)
		{
			this.outer = outer;
			this.dialog = dialog;
		}
		public void run()
		{
			while( !dialog.stopWheels )
			{
				// Interrupts are ignored and the flag is checked only after each sleep, so
				// stopping can take up to 500 ms.
				try{ Thread.sleep( 500 ); }
				catch( InterruptedException ie ) {}
				if( !Clio.inDemoMode )
				{
					dialog.currentImg = (dialog.currentImg + 1) % 4;
					dialog.repaint();
				}
			}		
		}
	}
}
