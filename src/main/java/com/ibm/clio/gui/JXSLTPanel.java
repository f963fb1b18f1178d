/*
 * Shows an XSLT query in a read-only text area under a title and runs it through an external
 * command-line processor. showQuery is the entry point: it displays the query, writes it to
 * query.xslt and enables the Execute button. The button's listener then runs two commands one
 * after the other, waiting for each to exit. The first applies query.xslt to input.xml and writes
 * an intermediate file. The second applies distinct.xslt to that intermediate file and writes the
 * final result. Every error is only printed to standard output.
 */
package com.ibm.clio.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class JXSLTPanel
	extends JPanel
{
		//
		// Constructor:
		//
		//   Constructs the JXSLTPanel
		//
		
	public JXSLTPanel()
	{
		// Passing true asks for a double-buffered panel.
		super( true );
		
		setLayout( new BorderLayout( 5, 5 ) );
		
		titleLabel = new JLabel( "", JLabel.CENTER );
		
		queryTextArea = new JTextArea( 30, 100 );
		queryTextArea.setBackground( Color.white );
		queryTextArea.setForeground( Color.black );
		// Selection colour equals the background, so selected text shows no highlight.
		queryTextArea.setSelectionColor( Color.white );
		queryTextArea.setFont( ClioGUI.FIXED_FONT_BOLD );
		queryTextArea.setEditable( false );
		queryTextArea.setWrapStyleWord( true );
		
		scrollPane = new JScrollPane( queryTextArea );
		scrollPane.setBorder(
			BorderFactory.createMatteBorder( 2,2,2,2, Color.black) );
		
		JPanel bottomPanel = new JPanel();
		executeButton = new JButton( "Execute XSLT" );
		// Stays disabled until showQuery has run, because the first command reads the query.xslt
		// file that showQuery writes.
		executeButton.setEnabled( false );		
		bottomPanel.add( executeButton );
		executeButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					StringBuffer dosCall;					
					Runtime r;
					dosCall = new StringBuffer();
					dosCall.append( "C:\\msxsl\\msxsl input.xml query.xslt -o res-duplicates-xslt.xml" );
					System.out.println( "The query command from JXSLTPanel: " + dosCall.toString() );
					r = Runtime.getRuntime();
					try
					{								
						Process xslt = r.exec( dosCall.toString() );
						// waitFor blocks the event dispatch thread until the process exits; this
						// ordering is needed because the second command reads the file this one
						// writes.
						xslt.waitFor();
					}
					catch( java.io.IOException exc )
					{
						System.out.println( "Executing query: " + exc );
					} 										
					catch( InterruptedException exc )
					{
						System.out.println( "Executing query: " + exc );
					}
					// Runs even when the first step failed, because the exceptions above are only
					// printed; it then reads whatever intermediate file exists.
					dosCall = new StringBuffer();
					dosCall.append( "C:\\msxsl\\msxsl res-duplicates-xslt.xml distinct.xslt -o res-xslt.xml" );
					System.out.println( "The duplicate removal command: " + dosCall.toString() );
					try
					{								
						Process xslt = r.exec( dosCall.toString() );
						xslt.waitFor();
					}
					catch( java.io.IOException exc )
					{
						System.out.println( "Executing query: " + exc );
					} 										
					catch( InterruptedException exc )
					{
						System.out.println( "Executing query: " + exc );
					}
				}
			}
		);
		add( titleLabel, "North" );
		add( scrollPane, "Center" );
		add( bottomPanel, "South" );
	}

	public void showQuery( String query, String qTitle )
	{
		titleLabel.setText( qTitle );
		queryTextArea.setText( query );
		executeButton.setEnabled( true );		
		// Rewritten on every call, so the Execute button always transforms the query shown last.
		writeQueryToFile( query );
		repaint();
	}
	
	private void writeQueryToFile( String query )
	{
		// A relative path resolves against the process working directory, which is also where the
		// commands started by Runtime.exec run.
		File queryFile = new File( "query.xslt" );
		FileWriter writer;
		try
		{
			writer = new FileWriter( queryFile );
			writer.write( query );
			writer.close();
		}
		catch( IOException e )
		{
			System.out.println( "Writing query file: " + e );
		}
	}
	
	
	
		//
		// Instance Data Members:
		//
	
	JLabel titleLabel;
	/**
	 * This initial scroll pane is replaced in the constructor by one wrapping the text area.
	 */
	JScrollPane scrollPane = new JScrollPane();
	JTextArea queryTextArea;
	JButton executeButton;
}
