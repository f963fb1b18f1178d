/*
 * Shows the query generated for the current mapping in the left text area and a result or second
 * script in the right one, and runs that query on request. Each query-type radio button sets
 * queryType, pulls the matching union query or scripts from the model's MappingState and displays
 * them through showQuery. showQuery also writes the query text to query.xquery or query.xslt. The
 * Execute button dispatches on queryType: XQuery text goes to QuipWrapper, which runs it with the
 * configured Quip command, and the XSLT variants run through EngineQueryHelper on the schema
 * manager's source data file. The static prettyPrintXML helpers reformat XML results by recursive
 * tag matching and indentation.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;
import com.ibm.clio.db.Dlg_DataDisplay;
import com.ibm.clio.db.QuipWrapper;
import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.mappings.EngineQueryHelper;
import com.ibm.clio.mappings.MappingState;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.QuerySkeleton;
import com.ibm.clio.queryGeneration.xml.xsltMinimalUnion.XSLTGeneratorMU;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 *	This class encapsulates a panel that displays queries returned from the engine (e.g., XQuery expressions)
 *	and their results in scrollable text areas.
 */
public class JQueryPanel extends JPanel implements ActionListener  {

    JLabel titleLabel; 

    JScrollPane scrollPaneTop, scrollPaneBottom;
    JSplitPane querySplitPane;
    JTextArea queryTextAreaTop, queryTextAreaBottom;
    TitledBorder topAreaBorder, botAreaBorder;

    JButton refreshButton, executeButton, copyButton;

    JPanel topPanel;
    JRadioButton XQueryButton, XSLButton, XSLwMUButton, SQLXButton;
	
    /**
     * Values for queryType. The Execute button acts only on XQUERY, XSL and XSLwMU, and showQuery
     * writes a query file only for those three; SQL92 just displays the text.
     */
    public final static int UNKNOWN=-1;
    public final static int XQUERY=0;
    public final static int XSL=1;
    public final static int XSLwMU=2;
    public final static int SQL92=3;

    /**
     * Current query kind, XQUERY from construction on; the radio buttons change it in
     * actionPerformed, and the Execute button, showQuery and writeQueryToFile read it.
     */
    public int queryType;
    ButtonGroup buttonGroup;

    protected ClioModel clioModel;

    /**
     * showQuery drops this reference, and previewButton_actionPerformed hides and disposes a
     * still-open window before doing anything else.
     */
    Dlg_DataDisplay dataPreviewer;
    boolean forXml;

    /**
     * Dark green (0,51,0) marks executed results so they stand apart from plain query text, which
     * showQuery resets to black.
     */
    Color resultTextColor;

    /**
     *	Creates a new instance without a model; the second constructor associates the panel with a model.
     */
    public JQueryPanel() { super(true); };

    /**
     * The model must be non-null, because every button handler and query method reaches through
     * it; the Refresh handler and executeXQuery also cast its frame to ClioGUI. The layout puts
     * the radio-button bar in the north, the query/result split in the center and the
     * Refresh/Execute bar in the south.
     */
    public JQueryPanel( ClioModel model) {
	super(true);

	this.clioModel = model;

	topPanel = new JPanel();
	XQueryButton = new JRadioButton("XQuery");
	// XQuery starts selected to match the default queryType set at the end of the constructor.
	XQueryButton.setSelected(true);
	XSLButton = new JRadioButton("XSLT");
	XSLwMUButton = new JRadioButton("XSLT w. MU");
	SQLXButton = new JRadioButton("SQL Query");
	buttonGroup = new ButtonGroup();
	buttonGroup.add( XQueryButton );
	buttonGroup.add( XSLwMUButton );
	buttonGroup.add( SQLXButton );
	topPanel.add(XQueryButton);
	topPanel.add(XSLwMUButton);
	topPanel.add(SQLXButton);

	setLayout(new BorderLayout( 5, 5));

	titleLabel = new JLabel("",SwingConstants.CENTER);

	queryTextAreaTop = new JTextArea();
	queryTextAreaTop.setBackground(Color.white);
	queryTextAreaTop.setForeground(Color.black);
	queryTextAreaTop.setFont(ClioGUI.FIXED_FONT_BOLD);
	queryTextAreaTop.setEditable(false);
	queryTextAreaTop.setWrapStyleWord(true);

	queryTextAreaBottom = new JTextArea();
	queryTextAreaBottom.setBackground(Color.white);
	queryTextAreaBottom.setForeground(Color.black);
	queryTextAreaBottom.setFont(ClioGUI.FIXED_FONT_BOLD);
	queryTextAreaBottom.setEditable(false);
	queryTextAreaBottom.setWrapStyleWord(true);

	scrollPaneTop = new JScrollPane( queryTextAreaTop );
	topAreaBorder = BorderFactory.createTitledBorder("Query");
	scrollPaneTop.setBorder(topAreaBorder);

	scrollPaneBottom = new JScrollPane( queryTextAreaBottom );
	botAreaBorder = BorderFactory.createTitledBorder("Result");
	scrollPaneBottom.setBorder(botAreaBorder);

	// HORIZONTAL_SPLIT puts the "Query" pane on the left and the "Result" pane on the right,
	// whatever the Top/Bottom field names say.
	querySplitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, scrollPaneTop, scrollPaneBottom);
	querySplitPane.setOneTouchExpandable(true);
	
	// The wider preferred size, 485 against 300, gives the query pane most of the initial width.
	scrollPaneTop.setPreferredSize( new Dimension(485,600) );
	scrollPaneBottom.setPreferredSize( new Dimension(300,300) );

	resultTextColor = new Color(0,51,0);

	JPanel bottomPanel = new JPanel();
	refreshButton = new JButton("Refresh Query");
	bottomPanel.add(refreshButton);
	refreshButton.addActionListener(
					new ActionListener() {
					    public void actionPerformed(ActionEvent e) {
						// Update query first...
						queryTextAreaTop.setForeground(Color.black);
						((ClioGUI)clioModel.getFrame()).queryButtonPressed    (clioModel);
						}   });
	
	executeButton = new JButton("Execute Query");
	executeButton.setEnabled(true);
	bottomPanel.add(executeButton);
	
	// Dispatches on queryType; SQL92 and UNKNOWN match no branch, so Execute does nothing for
	// them.
	executeButton.addActionListener(
					new ActionListener() {
					    public void actionPerformed(ActionEvent e) {
						if( queryType == XSL ) {
						    // use embedded XSL engine
						    executeEmbeddedXSLT();
						} else if( queryType == XSLwMU ) {
						    // use embedded XSLmU engine
						    executeEmbeddedXSLTwMU();
						} else if( queryType == XQUERY ) {
						    // use embedded XQuery engine
						    executeXQuery();
						}
					    }
					});

	add( topPanel, BorderLayout.NORTH );
	add( querySplitPane, BorderLayout.CENTER);
	add( bottomPanel, BorderLayout.SOUTH );

	XQueryButton.addActionListener(this);
	XSLButton.addActionListener(this);
	SQLXButton.addActionListener(this);
	XSLwMUButton.addActionListener(this);

	// default type...
	queryType = XQUERY;
   }

     /**
    * Execute the XQuery-statement from queryTextAreaTop with Quip as the Engine.
    */
    public void executeXQuery(){
         // Passes the query text to QuipWrapper along with the configured Quip command, the result
         // file name and the query file name. A null result ends the method without touching the
         // display. On success the query file is read back and shown beside the result. An
         // EngineException instead makes the frame display its collected engine messages.
         try{
                 String XQueryFile = "query.xquery";
                 String xmlResult = QuipWrapper.executeQuery( clioModel,queryTextAreaTop.getText(), clioModel.getConfig().getQuipCommand(),
                                "resultXQuery.xml", XQueryFile);
                 if( xmlResult == null ) {
                         return;
                 }
                 queryTextAreaBottom.setForeground(resultTextColor);

                 // show the query file together with the result
                 try {
		     String queryText = readFile( XQueryFile );
		     showQuery( queryText, xmlResult, "XQuery", "XQuery Result");
		     // showQuery resets the result area to black, so the green result color has to be
		     // applied again after it; the setting before the try alone would be lost.
		     queryTextAreaBottom.setForeground(resultTextColor);
                 }
                 catch(IOException ioe ) {
                         // If the query file cannot be read, the failure is logged as an engine
                         // warning and neither query nor result is shown.
                         com.ibm.clio.nrengine.Engine.LOG( EngineException.warning(ioe.getMessage(), "File I/O Error" ) );
                 }
         }
         catch( com.ibm.clio.nrengine.EngineException ee )
         {
		((ClioGUI)clioModel.getFrame()).displayEngineMessages();
         }
    }

    /**
    *        Executes the XSLT for the current cover on the assigned source data
    *		with the XSL engine embedded in the Engine.
    */
    public void executeEmbeddedXSLT(){
	// Needs an existing, non-directory source data file; otherwise it prints a notice and returns.
	// The cover indexes of the mapping state pick which mappings the engine turns into XSLT, and
	// no output is placed in this panel.
	File inputFile = clioModel.getSchemaManager().getSourceData();
    if( inputFile == null || inputFile.isDirectory() ) {
	    System.out.println("executeEmbeddedXSLT: No valid XML file was "
			       + "assigned as source data");
	    return;
	}
	MappingState map = clioModel.getMappingState();
	int[] indexes = map.getCoverIndexes();
			
	EngineQueryHelper.executeXSLT( clioModel.getEngine(), indexes,
							  inputFile.toString(), null);
    }

    /**
     * Unlike executeEmbeddedXSLT, a missing or directory source file makes it ask the ClioGUI
     * frame for one, and it returns if none is assigned. It bypasses showQuery, so no query file
     * is written and queryType and the radio buttons stay as they are.
     */
    public void executeEmbeddedXSLTwMU(){
	File inputFile = clioModel.getSchemaManager().getSourceData();
	if (inputFile == null || inputFile.isDirectory()) {
	    // Ask the user for an input document...
	    if( !((ClioGUI)clioModel.getFrame()).assignSourceInstance() )return;
	    inputFile = clioModel.getSchemaManager().getSourceData();
	}
	MappingState map = clioModel.getMappingState();
	int[] indexes = map.getCoverIndexes();

	String xmlResult = EngineQueryHelper.executeXSLTwMU( clioModel.getEngine(), indexes,
							     inputFile.toString(), null);
	// A null result stops before any pane or border title changes.
	if ( xmlResult == null ) return;
	// Produce Output 

	topAreaBorder.setTitle("XSLT Scripts");
	botAreaBorder.setTitle("XSLT Result");
			
	// Regenerates the two scripts from the same cover skeletons so the left pane shows the XSLT
	// behind the result; getUnionXSLTs must return at least two scripts.
	XSLTGeneratorMU qGen = new XSLTGeneratorMU(clioModel.getEngine());
	com.ibm.clio.nrengine.QuerySkeleton[] skeletons = 
	    EngineQueryHelper.getSkeletonsByIndexes(clioModel.getEngine(), indexes);
	String[] scripts = qGen.getUnionXSLTs(skeletons);
			
	// The scripts are joined with an XML comment line, so the combined text reads as one XML
	// listing with a visible boundary.
	StringBuffer twoQueries = new StringBuffer(scripts[0]);
	twoQueries.append("\n<!-- ===== End of first script, Beginning of second script ===== -->\n\n");
	twoQueries.append(scripts[1]);
			
	queryTextAreaTop.setText(twoQueries.toString());
			
	queryTextAreaBottom.setForeground(resultTextColor);
	// The result is reindented by prettyPrintXML, and caret 0 scrolls it back to its start.
	queryTextAreaBottom.setText( prettyPrintXML(xmlResult) );
	queryTextAreaBottom.setCaretPosition(0);
			
	scrollPaneTop.repaint();
	scrollPaneBottom.repaint();
	repaint();	
    }

	/**
	 * Handles the query-type radio buttons. Each branch sets queryType before calling showQuery,
	 * because showQuery uses it to reselect the button and to pick the query file. The query comes
	 * from MappingState at click time, so it reflects the mapping as it is then.
	 */
	public void actionPerformed( ActionEvent e ) {

		queryTextAreaTop.setText("");
		queryTextAreaTop.setForeground(Color.black);
		
		if( e.getSource() == XQueryButton ) {
			queryType = XQUERY;
			String query = clioModel.getMappingState().getUnionXQueries();
			showQuery( query, "", "XQuery", "Result");
		} else if( e.getSource() == XSLButton ) {
			queryType = XSL;
			String [] query = calculateXSLT();
			// A null script array shows two empty panes under the script titles.
			if (query == null) {
			    showQuery("", "", "First Script", "Second Script");
			} else {
			    showQuery(query[0], query[1], "First Script", "Second Script");			    
			}
		} else if( e.getSource() == XSLwMUButton ) {
			queryType = XSLwMU;
			String [] query = calculateXSLTwMU();
			if (query == null) {
			    showQuery("", "", "First Script", "Second Script");
			} else {
			    showQuery(query[0], query[1], "First Script", "Second Script");			    
			}
		} else if( e.getSource() == SQLXButton ) {
                        queryType = SQL92;

			// The schema check runs on each SQL selection until a warning has been shown once.
			// Each loop stops at the first non-relational schema, and the SQL text is displayed
			// whether or not the warning appears.
			if(!onlyRelationalSourceNTargetWarningGiven) {
			    Vector sources= clioModel.getSchemaManager().getSourceSchemas();
			    Vector targets= clioModel.getSchemaManager().getTargetSchemas();
			    boolean allRelational=true;
			    for(int i=0;allRelational && i<sources.size();i++) {
				SchemaWrapper schema=(SchemaWrapper) sources.elementAt(i);
				if( !schema.isRelationalSchema() ) {
				    allRelational=false;
				}
			    }

			    for(int i=0;allRelational && i<targets.size();i++) {
				SchemaWrapper schema=(SchemaWrapper) targets.elementAt(i);
				if( !schema.isRelationalSchema() ) {
				    allRelational=false;
				}
			    }

			    if(!allRelational) {
				JOptionPane.showMessageDialog( this,"SQL Generator should only be used with relational source and target schemas",
							   "Non-relational source or target schemas", JOptionPane.WARNING_MESSAGE);
				onlyRelationalSourceNTargetWarningGiven=true;//otherwise each time switches option user encounters same error message
			    }
			}
                        String query = clioModel.getMappingState().getUnionSQLQueries();
                        showQuery( query, "", "SQL 92", "");
                 }

	}

    /**
     * Stays false until the non-relational warning has been shown; while all schemas are
     * relational it stays false, so the check is repeated.
     */
    private boolean onlyRelationalSourceNTargetWarningGiven=false;

	/**
	 * Expects at least two entries: the second fills the result area in black under the title
	 * "Second Script", and the first goes to the single-string overload.
	 */
	public void showQuery( String [] query ) {
		queryTextAreaBottom.setForeground(Color.black);
		queryTextAreaBottom.setText(query[1]);
		queryTextAreaBottom.setCaretPosition(0);
		botAreaBorder.setTitle("Second Script");
		showQuery(query[0]);
	}

	/**
	 *	Does nothing here; subclasses may override it to display the query string.
	 */
	public void showQuery( String query ) {
	}
	
	/**
	 *	Displays 2 query strings with their titles and selects the button of the current query type.
	 */
	public void showQuery( String query0, String query1, 
		String title0, String title1 ) {

		queryTextAreaTop.setText(query0);
		queryTextAreaBottom.setForeground(Color.black);
		queryTextAreaBottom.setText(query1);

		topAreaBorder.setTitle(title0);
		botAreaBorder.setTitle(title1);
		// reset the data previewer
		dataPreviewer = null;
		// Reselects the radio button for queryType, so the buttons match the displayed query even
		// when it was not shown from a button click.
		if( queryType == XQUERY )
			XQueryButton.setSelected(true);
		else if( queryType == XSL )
			XSLButton.setSelected(true);
		else if( queryType == XSLwMU )
			XSLwMUButton.setSelected(true);
		else if( queryType == SQL92) {
                         SQLXButton.setSelected(true);
                }
		else {
			// Reached only for UNKNOWN, where it re-enables the Execute button.
			executeButton.setEnabled(true);
		}

		// Saves the left-pane text to the file for queryType; for SQL92 and UNKNOWN nothing is
		// written.
		writeQueryToFile( query0 );
		
		// Caret 0 scrolls both areas back to their first line.
		queryTextAreaTop.setCaretPosition(0);
		queryTextAreaBottom.setCaretPosition(0);
		repaint();
	}

	/**
	 * Reads all lines from filename and returns a string with the entire contents.
	 * @param filename String name of file to read
	 * @return String with the entire contents of the given file.
	 * @exception IOException thrown if there is trouble reading filename.
	 */
	private String readFile( String filename ) throws IOException {
		// Each line is re-terminated with "\n", so a non-empty file always comes back ending in a
		// newline, "\r\n" line ends come back as "\n", and an empty file gives an empty string.
		File f = new File( filename );
		BufferedReader reader = new BufferedReader( new FileReader( f ) );
		StringBuffer buffer = new StringBuffer();

		String line = reader.readLine();
		while( line != null ) {
			buffer.append( line + "\n" );
			line = reader.readLine();
		}
		reader.close();

		return buffer.toString();
	}

	private void writeQueryToFile( String query ){
		
		File file;
		// File names are relative to the working directory. Both XSLT types share query.xslt,
		// query.xquery is the file executeXQuery reads back, and any other type writes nothing.
		if( queryType == XSL || queryType == XSLwMU )
			file = new File( "query.xslt" );
		else if( queryType == XQUERY )
			file = new File( "query.xquery" );
		else
			return;

		// A null query still creates or truncates the file to empty; I/O errors are printed to the
		// console, not thrown.
		try {
			FileWriter writer = new FileWriter( file );
			if(query != null)
				writer.write( query );
			writer.close();
		} catch( IOException e ) {
			System.out.println("Writing query file: " + e);
		}
	}

	// Need a method to calculate the query, given the current cover (clauses).
	public String [] calculateXSLT() {
	    // Returns the union XSLT scripts from the current MappingState; callers use the first two
	    // entries and treat null as no scripts.
	    MappingState map = clioModel.getMappingState();
	    String [] query = map.getUnionXSLTs();
	    return query;
	}

	/**
	 * Same as calculateXSLT, but with the minimal-union variant of the scripts.
	 */
	public String [] calculateXSLTwMU() {
	    MappingState map = clioModel.getMappingState();
	    String [] query = map.getUnionMUXSLTs();
	    return query;
	}

	public String calculateDistinctXSLT() {
		clioModel.getMappingState();
		return null;
	}

	/**
	 * Closes a previous preview window first. Only when forXml is set does it run executeXMLQuery,
	 * and any exception from it is just printed to standard error.
	 */
	void previewButton_actionPerformed( ActionEvent event ) {
		if( dataPreviewer != null ){
			dataPreviewer.setVisible( false );
			dataPreviewer.dispose();
		}

		if( forXml ){
			try{
				executeXMLQuery();
			} catch( Exception sqle ){
				System.err.println( sqle );
			}
		}
	}


	private void executeXMLQuery() throws SQLException, IOException {
	}

	private final String deleteQuery = new String("delete from xmlDocs.xmlResults");
	private final String queryHeader = new String("insert into xmlDocs.xmlResults\n");
	
	/**
	 * Performs a syntax pretty-printing on the given XML string args.
	 * @param xml 
	 * @return String pretty printed XML.
	 **/
	public static String prettyPrintXML( String xml ) {
		// The input must be non-null. Trimming and turning newlines into spaces leaves the
		// recursion a single line, so every newline in the output is one it inserted itself.
		String trimmed = xml.trim().replace( '\n', ' ' );
		String newxml = JQueryPanel.prettyPrintXMLAux( trimmed, 0 );
		return newxml;
	}


	/**
	 * Auxiliary method that does the actual pretty-printing.
	 **/
	public static String prettyPrintXMLAux( String xml, int tabs ) {
		// Handles the first tag of xml and recurses twice: into the tag's content with one more
		// indent level, and into the rest after its closing tag at the same level. For
		// "<a><b>x</b></a>" at tabs 0 it finds tag "a" closing at index 11 and formats the content
		// "<b>x</b>" as "    <b>x</b>\n". Since that has a newline, it returns "<a>\n
		// <b>x</b>\n</a>\n". Text with no "<" comes back unchanged, which ends the recursion.
		int startPos = xml.indexOf( "<" );
		int endPos   = xml.indexOf( ">", startPos + 1 );
		StringBuffer sb = new StringBuffer( "" );
		// in case there no tags.
		if( startPos < 0 ) return xml; 

		// Text before the first tag is copied as is, without indentation.
		if( startPos > 0 ) 
			sb.append( xml.substring( 0, startPos ) );

		// if the tag is like <?...? >
		if( xml.charAt( startPos + 1 ) == '?' ){
			// A tag starting "<?" goes on its own line without indentation, and the rest continues
			// at the same depth.
			sb.append( xml.substring( startPos, endPos + 1 ) + "\n" );
			sb.append( prettyPrintXMLAux( xml.substring( endPos + 1 ), tabs ) );
			return sb.toString();
		}
		
		// check for empty single tags like <marks/>
		if( xml.charAt( endPos - 1 ) == '/' ){
			// A tag ending "/>" has no content or closing tag, so it is written indented on its
			// own line and the rest continues at the same depth.
			sb.append( JQueryPanel.spaces( tabs ) + xml.substring( startPos, endPos + 1 ) + "\n" );
			sb.append( JQueryPanel.prettyPrintXMLAux( xml.substring( endPos + 1 ), tabs ) );
			return sb.toString();
		}
		

		// basic cases
		int i = startPos;
		// get the tag we are looking for
		while( i < endPos && !Character.isWhitespace( xml.charAt( i ) ) ) i++;
		// The name ends at the first whitespace or at the '>', so for "<tag3 name='foo'>" it is
		// "tag3" and attributes stay out of the search for the closing tag.
		String tag = xml.substring( startPos + 1, i );
		// The search starts after the name, so the opening tag itself is not counted.
		int closingTagPos = JQueryPanel.findClosingTag( xml, tag, i );
		int closingTagEndPos = xml.indexOf( ">", closingTagPos );
		
		sb.append( JQueryPanel.spaces(tabs) );
		sb.append( xml.substring( startPos, endPos + 1 ) );
		
		// content spanning several lines goes on its own lines
		String middle = prettyPrintXMLAux( xml.substring( endPos + 1, closingTagPos ), tabs + 1 );
		// Content that came back on several lines goes on new lines, and the closing tag is
		// indented back to this level; single-line content stays inline, as in "<b>x</b>".
		if( middle.indexOf( "\n" ) > 0 ) {
			sb.append( "\n" + middle );
			sb.append( JQueryPanel.spaces( tabs ) );
		}else 
			sb.append( middle );
		
		sb.append( xml.substring( closingTagPos, closingTagEndPos + 1 ) + "\n" );
		sb.append( JQueryPanel.prettyPrintXMLAux( xml.substring( closingTagEndPos + 1 ), tabs ) );
		return sb.toString();
	}

	/**
	 * Returns the index of the "<" of the "</tag" that closes the element whose name ends at
	 * startPos, or -1 if none is found. A same-name opening tag that is not self-closing raises
	 * the depth count and a closing tag lowers it. So in "<a><a></a></a>" the inner pair cancels
	 * out and the outer "</a>" is returned.
	 */
	public static int findClosingTag( String xml, String tag, int startPos ) {
		int count = 0;
		int nextPos = 0;
		while( ( nextPos = xml.indexOf( tag, startPos ) ) >= 0 ) {
			int after = nextPos + tag.length();
			// A match counts only if the next character is '>', '/' or whitespace, so a search for
			// "tag1" skips "tag10". Matches that are neither opening nor closing tags, such as
			// ones in text, change nothing.
			boolean wholeName = after < xml.length() && ( xml.charAt( after ) == '>'
				|| xml.charAt( after ) == '/' || Character.isWhitespace( xml.charAt( after ) ) );
			int gt = xml.indexOf( ">", nextPos );
			if( !wholeName ) {
				// a longer name that only starts with tag
			}else if( xml.substring( nextPos - 2, nextPos ).equals( "</" ) ) {
				if( count == 0 ) return nextPos - 2;
				count--;
			}else if( xml.charAt( nextPos -1 ) == '<' && gt > 0 && xml.charAt( gt - 1 ) != '/' ) 
				count++;

			// Continues after this match, so each occurrence is looked at once.
			startPos = nextPos + tag.length();
		}
		return -1;
	}
	
	/**
	 * Four spaces per level: spaces(2) gives eight, and zero or a negative count gives an empty
	 * string.
	 */
	public static String spaces( int howMany ) {
		StringBuffer buf = new StringBuffer( "" );
		for( int i = 0; i < howMany; i++ ) 
			buf.append( "    " );
		
		return buf.toString();
	}

	//
	// main is only for testing.
	//
	public static void main( String[] args ) {
	
		// The sample covers a "<?" header, a self-closing tag with an attribute, sibling elements
		// of the same name and a tag1 nested inside tag1, which exercises the depth count in
		// findClosingTag.
		String input = 
			new String( "<? doc header><tag1><tag2>data</tag2><tag3 name=\'foo\'/></tag1>" +
						"<tag1>foo</tag1><tag1><tag2>abc</tag2><tag2><tag1>recursive</tag1>" +
						"</tag2></tag1>" );
		
		System.out.println( prettyPrintXML( input ) );
	}

}
