/*
 * Builds and runs the main application window around a ClioModel. initWith assembles a tab pane of
 * Source, Target, Schema View and Query panels, a toolbar, a two-label status bar and the File,
 * Schemas, Mappings and Help menus, and registers this window as the model's frame. Loading,
 * saving, importing, exporting and loading a target XQuery each run on a new thread behind a wait
 * cursor and hold the model's lock: shared for a save, exclusive for the rest. Afterwards they
 * rebuild the registered viewers, and errors that arise while that lock is held go through
 * errorLater. The status bar shows the current file, with "(*)" while the mapping state needs
 * saving, and is refreshed on every repaint. Closing the window or choosing Exit offers to save,
 * then waits for the last save thread before ending the VM.
 */
package com.ibm.clio.gui;

import com.ibm.clio.Clio;
import com.ibm.clio.ClioModel;
import com.ibm.clio.ClioOptions;
import com.ibm.clio.db.RDBSchemaWrapper;
import com.ibm.clio.db.SchemaManager;
import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.help.HelpManager;
import com.ibm.clio.mappings.ClioState;
import com.ibm.clio.mappings.MappingState;
import com.ibm.clio.support.ClioResources;
import com.ibm.clio.xml.XMLFileChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;


/**
 * Top-level window of the application. It becomes the model's frame in initWith, and it listens to
 * its own tab pane so that selecting the Query tab regenerates the query.
 */
public class ClioGUI extends JFrame 
  implements ClioFrame, Serializable, ChangeListener
{ 

  /**
   * Gates console tracing in registerViewer and stateChanged; while false, those methods print
   * nothing.
   */
  private boolean debug = false;
  /**
   * Point size shared by the normal fonts below; the three SMALL fonts use 10 instead.
   */
  public static final int NORMAL_FONT_SIZE = 12;
  public static final Font ARIAL_BOLD_FONT = new Font("Arial", Font.BOLD, NORMAL_FONT_SIZE);
  public static final Font FIXED_FONT = new Font("Courier", Font.PLAIN, NORMAL_FONT_SIZE);
  public static final Font FIXED_FONT_BOLD = new Font("Courier", Font.BOLD, NORMAL_FONT_SIZE);
  public static final Font FIXED_FONT_ITALIC = new Font("Courier", Font.ITALIC, NORMAL_FONT_SIZE);
  public static final Font HELV_BOLD_FONT = new Font("Helvetica", Font.BOLD, NORMAL_FONT_SIZE);
  public static final Font SMALL_FONT = new Font("Courier", Font.PLAIN, 10);
  public static final Font SMALL_ARIAL_FONT = new Font("ArialNarrow", Font.PLAIN, 10);
  public static final Font SMALL_ARIAL_BOLD_FONT = new Font("ArialNarrow", Font.BOLD, 10);

  /**
   * saveAs appends this suffix when the typed name has no dot, and its file filter uses it too.
   * load's filter spells ".clio" out separately, so changing this value does not change what load
   * lists.
   */
  protected static String SAVE_FILE_ENDING = ".clio";
  /**
   * Maps a viewer name to its SchemaViewer. registerViewer replaces an entry with the same name,
   * and restartViewers, updateSourceModel and updateTargetModel each walk its values; 10 is only
   * the initial capacity.
   */
  protected HashMap  _viewers = new HashMap(10);
  /**
   * Set by initWith. Almost every action dereferences it, so a frame made with the no-argument
   * constructor needs initWith before any menu or toolbar action runs.
   */
  protected ClioModel  clioModel;
  /**
   * Created hidden in initWith with the text "No Connection".
   */
  protected JLabel connStatus;

  /**
   * Its text is rebuilt by setStatusBar on every repaint.
   */
  protected JLabel fileStatus;
  protected Container cPane;
  protected SchemaViewer schemaViewer;

  /**
   * Its queryType field chooses which query language queryButtonPressed generates.
   */
  protected JQueryPanel queryPanel;

  /**
   * Tabs are added in the order Source, Target, Schema View, Query, giving indices 0 to 3.
   * selectTabPane(2) elsewhere depends on Schema View staying third.
   */
  public ClioTabbedPane mainTabPane;
  protected JSelSourcePanel sourcePane;
  protected JSelSourcePanel targetPane;

  protected JPopupMenu  popUp;
  protected JMenuItem connect;
  protected JMenuItem disconnect;
  protected JMenuItem loadSource;
  protected JMenuItem loadTarget;
  protected JMenuItem assignSourceData;
  protected JMenuItem assignTargetData;
  protected JMenuItem createSampleInstances;
  protected JMenuItem createInstances;
  protected JMenuItem createSignatures;
  protected JCheckBoxMenuItem xmlButton;


  private PopupMenuMouseAdapter leftPopUpListener;
  private PopupMenuMouseAdapter rightPopUpListener;

  /**
   * Built in createToolBar. There only schemaBrowseButton and queryButton get listeners, and
   * discoverButton starts disabled.
   */
  protected JButton schemaBrowseButton, discoverButton, queryButton, matchAllSFAButton;


  protected Color javaMetalTreeBg;
  protected Color javaMetalTreeTableBg;
  protected Color javaMetalRendererBgNonSelected;
  protected Color javaMetalRendererBgSelected;
  protected Color javaMetalRendererBorder;

    /**
     * Created on the first displayEngineMessages call and reused after that.
     */
    protected Dlg_DisplayEngineMessages engMsgDlg;


  /**
   * The current state file, or null when there is none. A null file makes save fall through to
   * saveAs and makes the status bar read "No File". loadFrom, loadFrom2, loadModel and saveAs set
   * it; a clean restart and a saveAs that picks no usable file set it back to null.
   */
  File file;
  /** The last save started by save(); an exit waits for it. */
  Thread saveThread;
  /**
   * This field and the three below are set just before a worker thread starts, and that thread's
   * run method reads the field rather than a local copy.
   */
  File exportFile;
  File importFile;
  File targetXQueryFile;
  File sourceXQueryFile;
  public File rememberDir;

  /**
   * Menu labels. Swing also uses an item's text as its default action command, so createToolBar's
   * match on JTCOVER and any listener that compares commands depend on these exact strings.
   */
  public static final String MAPADD = "Create Mapping";
  public static final String MAPCONSTANT = "Define Value...";
  public static final String MAPDELALL = "Everywhere";
  public static final String MAPDELTHIS = "Only this one";
  public static final String MAPDEL = "Delete Mapping";
  public static final String MAPUNDO = "Undo";
  public static final String MAPREDO = "Redo";
  public static final String REMOVEMAP = "Delete entire mapping";
  public static final String MAPFUNC = "Expression Editor...";
  public static final String MAPDISPLAYALL = "Display All";

  public static final String MAPDISPLAYJT = "Display Join Term";

  public static final String JTCOVER = "Next Cover";
  public static final String JTADD = "Add Join Term";
  public static final String JTDEL = "Delete Join Term";
  public static final String JTCLONE = "Clone Join Term";
  public static final String JTFILTER = "Edit filter/Join Condition...";



  /**
   * Shared background for the toolbar and its buttons, the tab pane, the menu bar, each menu and
   * each menu's direct items.
   */
  public static final Color bgColor= new Color(181, 181, 206);

  /**
   * Progress dialog of the import in progress; importFrom replaces it on every call.
   */
  JWorkingDialog wDialog;

  private static final int MAX_COLUMNS = 13;

  /**
   * Modal dialog, so the calling thread is blocked until the user dismisses it.
   */
  protected void error(String mesg){
   JOptionPane.showMessageDialog(this, mesg, "Operation Failed",
                                 JOptionPane.ERROR_MESSAGE );
  }

  /**
   * For a thread that holds the model's lock: the event thread, which waits for that lock to
   * paint the Schema View's lines, shows the error once the lock is free.
   */
  protected void errorLater(final String mesg){
   // Queues the dialog on the event thread and returns at once, so the calling thread can go on to
   // release the model's lock.
   SwingUtilities.invokeLater(new Runnable() {
     public void run() {
       error(mesg);
     }
   });
  }

  /**
   * The dialog's parent is the model's frame, which initWith set to this window. The title says
   * schema loading whatever the exception was, and the stack trace also goes to the console.
   */
  protected void error(Exception e){
   JOptionPane.showMessageDialog((JFrame)clioModel.getFrame(), e.toString(),
			    "Schema Loading Error", 
			    JOptionPane.ERROR_MESSAGE );
   e.printStackTrace();
  }

  /**
   * Plain information dialog; createInstances uses it to list the files it wrote.
   */
  protected void message(String mesg){
   JOptionPane.showMessageDialog(this, mesg) ;
  }

  public ClioGUI(){
    // The title comes from resource string 5. No model is attached here, so initWith must follow,
    // as the one-argument constructor does.
    super(ClioResources.getString(5));
  }

  public ClioGUI(ClioModel model) {
    this();
    initWith(model);
  }

  /**
   * Order matters here. schemaViewer must exist before the panes, because targetPane is given it,
   * and before createToolBar, which asks it for its frame buttons; sourcePane in turn is given
   * targetPane.
   */
  protected void initWith(ClioModel model) {
    this.clioModel = model;
    // Lets model-side code, and error(Exception), reach this window through the model.
    model.setFrame(this);

    setIconImage(Toolkit.getDefaultToolkit().getImage(Clio.getImageURL("ClioIcon2.GIF")));

    cPane = getContentPane();
    cPane.setLayout(new BorderLayout());
    file = null;
    rememberDir = null;

    // set win look and feel
    try {
      // Any failure is ignored and the current look and feel stays. Because this runs before the
      // panels are built, every component created below picks up the new look.
      UIManager.setLookAndFeel(
			       "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    } catch (Exception  e) { }


    // Overridable hook, called before any pane that refers to schemaViewer is built.
    initSchemaViewer(clioModel);

    mainTabPane = new ClioTabbedPane(clioModel);
    mainTabPane.setTabPlacement(JTabbedPane.TOP);
    mainTabPane.setBackground(getBackground());
    mainTabPane.setOpaque(true);
    // With this listener, selecting the Query tab leads to stateChanged, which regenerates the
    // query.
    mainTabPane.addChangeListener(this);

    // The target pane is built first because the source pane takes it as its last argument, just
    // as the target pane takes schemaViewer.
    targetPane = new JSelSourcePanel(clioModel, this, SchemaManager.TARGET_SCHEMA, schemaViewer);
    sourcePane = new JSelSourcePanel(clioModel, this, SchemaManager.SOURCE_SCHEMA, targetPane);

    ImageIcon sourceIcon = new ImageIcon(Clio.getImageURL("nvbpm.gif"));
    ImageIcon targetIcon = new ImageIcon(Clio.getImageURL("nvbpnm.gif"));
    ImageIcon mapIcon = new ImageIcon(Clio.getImageURL("nvtrig.gif"));
    ImageIcon queryIcon = new ImageIcon(Clio.getImageURL("genQuery.gif"));
    ImageIcon dataViewerIcon = new ImageIcon(Clio.getImageURL("DataViewer.gif"));
    // These four addTab calls fix the tab indices 0 to 3 that selectTabPane callers rely on.
    mainTabPane.addTab("Source", sourceIcon, sourcePane);
    mainTabPane.addTab("Target", targetIcon, targetPane);
    mainTabPane.addTab("Schema View", mapIcon, schemaViewer);
    queryPanel = new JQueryPanel(clioModel);


    mainTabPane.addTab("Query", queryIcon, queryPanel);

    mainTabPane.setBorder(BorderFactory.createMatteBorder(2,2,2,2,Color.black));

    cPane.add( mainTabPane,BorderLayout.CENTER);
    cPane.setBackground(Color.white);


    JToolBar toolBar= createToolBar();
    cPane.add(toolBar, BorderLayout.NORTH);

    JPanel stBar = new JPanel();
    stBar.setLayout(new BoxLayout(stBar, BoxLayout.X_AXIS));
    stBar.add(Box.createHorizontalStrut(5));
    connStatus = new JLabel("No Connection");
    connStatus.setForeground(Color.black);

    connStatus.setFont(new Font("Helvetica", Font.BOLD, 11));

    connStatus.setVisible(false);
    connStatus.setSize(450, 16);

    stBar.add(connStatus);

    // The glue takes the spare width, which pushes fileStatus to the right end of the bar.
    stBar.add(Box.createGlue());

    fileStatus = new JLabel("No File");
    fileStatus.setForeground(Color.black);
    fileStatus.setFont(new Font("Helvetica", Font.BOLD, 11));

    stBar.add(fileStatus);
    stBar.add(Box.createHorizontalStrut(5));

    cPane.add(stBar, BorderLayout.SOUTH);

    // Runs after queryPanel and schemaViewer exist; setupHelpMenu reads the model's options to
    // decide whether a help entry appears.
    setupMenus();

    // Fixed start-up size of 975 by 650 pixels, placed 30 pixels from the screen's top-left
    // corner.
    Dimension d = new Dimension(975,650);
    setSize(d);
    setLocation(30, 30);

    // Replaces the background set on the tab pane earlier in this method.
    mainTabPane.setBackground(bgColor);
    // created but never run
    new Runnable() {
        public void run() {
          System.out.println("Target size = " + getCurrentSchemaViewer().getTargetTree().getBounds());
        }
      };
  }


  /**
   * Subclasses may override this to supply a different viewer; it must leave schemaViewer
   * non-null, since later steps use it.
   */
  protected void initSchemaViewer(ClioModel model) {
    schemaViewer = new SchemaViewer(model);
  }


 /**
  * Returns the model passed to initWith, or null before initWith has run.
  */
 public ClioModel getModel(){
   return clioModel;
}


/**
 * Create the toolbar with the file buttons and the schema viewer's buttons.
 */

protected JToolBar createToolBar() {
        // The toolbar holds the New, Open and Save buttons, then the schema viewer's own buttons,
        // each group followed by a 16-by-1 separator.
        JToolBar toolBar = new JToolBar("Clio's Toolbar");
        toolBar.setBorder(BorderFactory.createEmptyBorder( 2,2,2,2));
        Dimension separatorSpace = new Dimension(16, 1);
        toolBar.setFloatable(true);
	JButton button;
        button = createImageButton(Clio.loadImage("New16.gif"));
        button.setToolTipText("New Mapping");
        button.addActionListener(
            new ActionListener() {
              public void actionPerformed( ActionEvent e) {
                restartState();
              }
            }
            );
        toolBar.add(button);
        button = createImageButton(Clio.loadImage("Open16.gif"));
        button.setToolTipText("Read Mappings from File");
        button.addActionListener(
            new ActionListener() {
              public void actionPerformed( ActionEvent e) {
                 load();
              }
            }
            );
        toolBar.add(button);
        button = createImageButton(Clio.loadImage("Save16.gif"));
        button.setToolTipText("Save Mappings to File");
        button.addActionListener(
            new ActionListener() {
              public void actionPerformed( ActionEvent e) {
                 save();
              }
            }
            );
        toolBar.add(button);

        toolBar.addSeparator(separatorSpace);

        // A null entry in the viewer's array becomes a separator. Every other entry is styled like
        // createImageButton's buttons: 20 by 20, etched border, bgColor.
        AbstractButton[] appButtons = schemaViewer.getFrameButtons();
	Dimension dim = new Dimension(20, 20);
	for ( int i=0; i< appButtons.length; i++) {
	  if ( appButtons[i] == null) {
	    toolBar.addSeparator(separatorSpace);
	  } else {
	    appButtons[i].setBackground(bgColor);
	    appButtons[i].setSize(dim);
	    appButtons[i].setPreferredSize(dim);
	    appButtons[i].setBorder(BorderFactory.createEtchedBorder());
	    toolBar.add(appButtons[i]);
	    // The JTCOVER button is found by its action command and is followed by an extra
	    // default-size separator.
	    if (appButtons[i].getActionCommand().equals(JTCOVER)) {
	      JMenuItem grpRotate = new JMenuItem(JTCOVER,KeyEvent.VK_N);
	      grpRotate.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_N, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK, false));
	      toolBar.addSeparator();
	    }
	  }
	}

        toolBar.addSeparator(separatorSpace);

        schemaBrowseButton =   createImageButton(Clio.loadImage("discoverSmall.gif"));
	schemaBrowseButton.setToolTipText("Browse Schema");
	schemaBrowseButton.setEnabled(true);
	// Only the first source schema is checked. With no source schema the click is ignored, and a
	// non-relational first schema gets an error dialog.
	schemaBrowseButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      Iterator s = clioModel.getSchemaManager().getSourceSchemas().iterator();
	      if (!s.hasNext()) {
		return;
	      }
	      SchemaWrapper sourceSchema = (SchemaWrapper)s.next();
	      if (!(sourceSchema instanceof RDBSchemaWrapper)) {
		error("Schema Browser can only be used on relational schemas.");
		return;
	      }
	    }
	  });
	discoverButton =   createImageButton(Clio.loadImage("minDepSmall.gif"));
	discoverButton.setToolTipText("Discover Dependencies");
	// Starts disabled and gets no listener in this method.
	discoverButton.setEnabled(false);

        queryButton =   createImageButton(Clio.loadImage("genQuerySmall.gif"));
	queryButton.setToolTipText("Generate Query");
	// Regenerates the query in the language the query panel currently selects.
	queryButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		queryButtonPressed(clioModel);
	    }
	  });


        toolBar.setBackground(bgColor);
	return toolBar;
    }


  /**
   * All image buttons share one look: a fixed 20-by-20 size, an etched border and bgColor behind
   * the icon.
   */
  protected JButton createImageButton(ImageIcon image) {
    Dimension dim = new Dimension(20, 20);
    JButton button = new JButton(image);

    button.setSize(dim);
    button.setPreferredSize(dim);
    button.setBackground(bgColor);
    button.setBorder(BorderFactory.createEtchedBorder());

    return button;
  }

  /**
   * A divider below 10 pixels counts as collapsed and is reopened. For example, a divider at 0
   * moves to 300, or to 250 in demo mode, while a divider at 120 is left alone.
   */
  public void changeSource(ClioState clioState) {
    int dividerLocation = schemaViewer.getSplitPane().getDividerLocation();
    if (dividerLocation < 10) {
      dividerLocation = Clio.inDemoMode ? 250 : 300;
      schemaViewer.getSplitPane().setDividerLocation(dividerLocation);
    }
    repaint();
  }

  /**
   * Re-fits the viewer's columns and clears the drawn correspondences for the new target; repaint
   * also refreshes the status bar.
   */
  public void changeTarget(ClioState clioState) {
    schemaViewer.adjustColumns();
    schemaViewer.eraseCorrespondences();
    repaint();
  }

  private boolean calculateXSLT() {
    MappingState map = clioModel.getMappingState();
    // Only entries 0 and 1 of the returned array are shown, so it has to hold at least two
    // scripts.
    String[] query = map.getUnionXSLTs();
	  String distinctQuery = null;
      writeRemDuplicatesQueryToFile(distinctQuery);
      queryPanel.showQuery(query[0],query[1],"First Script", "Second Script");
      mainTabPane.setSelectedComponent(queryPanel);
    return true;
  }

  /**
   * Writes to distinct.xslt in the working directory, replacing any earlier file; an I/O failure
   * is only printed to the console.
   */
  private void writeRemDuplicatesQueryToFile(String query) {
      File queryFile = new File("distinct.xslt");

      try {
		  FileWriter writer = new FileWriter(queryFile);
		  writer.write(query);
		  writer.close();
	 	}
	  catch (IOException e) {
		  System.out.println("Writing query file: " + e);
	  }
  }


  /**
   * Always returns true, so stateChanged never stops early.
   */
  protected boolean calculateQuery() {
    queryButtonPressed(clioModel);
    return true;
  }


  /**
   * Branches on the panel's queryType. XQuery and SQL 92 produce one text, leaving the second pane
   * empty, while both XSLT modes show the panel's two scripts. An unknown type shows nothing new,
   * but the Query tab is still selected.
   */
  public void queryButtonPressed(ClioModel model) {
    MappingState map = model.getMappingState();
    String[] query = new String[2];
		// query types: 0 = XQuery, 1 = XSLT, 2 = XSLT with merge union, 3 = SQL 92
		if (queryPanel.queryType == JQueryPanel.XQUERY) {
		  	query[0] = map.getUnionXQueries();
			queryPanel.showQuery(query[0],"", "XQuery", "Result");
		}

		else if (queryPanel.queryType == JQueryPanel.XSL){
		query = queryPanel.calculateXSLT();
			queryPanel.showQuery(query[0],query[1],"First Script", "Second Script");
		}
		else if (queryPanel.queryType == JQueryPanel.XSLwMU) {

		query = queryPanel.calculateXSLTwMU();
			queryPanel.showQuery(query[0],query[1],"First Script", "Second Script");
		}

		else if (queryPanel.queryType == JQueryPanel.SQL92) {

		  	query[0] = map.getUnionSQLQueries();
			queryPanel.showQuery(query[0],"", "SQL 92","");

		}
		// If the Query tab was not selected yet, this fires stateChanged, which runs this method
		// once more. In that nested call the tab is already selected, so no further event is fired
		// and the recursion stops.
		mainTabPane.setSelectedComponent(queryPanel);
  }

  protected void setupMenus(){


    // One listener instance serves the Mappings menu's Undo, Redo and Expression Editor items.
    GuiActionListener menuActionListener = new GuiActionListener(clioModel);

    JMenu fileMenu  = setupFileMenu();
    JMenu dbMenu = setupDbMenu();
    JMenu corrMenu  = setupCorrMenu(menuActionListener);
    JMenu helpMenu  = setupHelpMenu();

    JMenuBar  menuBar = new JMenuBar();
    menuBar.add(fileMenu);
    menuBar.add(dbMenu);
    menuBar.add(corrMenu);
    menuBar.add(helpMenu);
    setJMenuBar(menuBar);
    menuBar.setBackground(bgColor);
    // Only each menu's direct items are recoloured; entries inside a submenu, such as the Delete
    // Mapping submenu, keep their default background.
    for (int j=0; j < menuBar.getMenuCount(); j++){
	menuBar.getMenu(j).setBackground(bgColor);
	for (int i=0; i < menuBar.getMenu(j).getMenuComponentCount(); i++){
	    menuBar.getMenu(j).getMenuComponent(i).setBackground(bgColor);
	}
    }
  }

  /**
   * Shortcuts: Ctrl+N New, Ctrl+O Load State, Ctrl+S Save State, Ctrl+W Submit, Ctrl+E Export,
   * Ctrl+I Import, Ctrl+Y Save Source XQuery and Ctrl+X Exit; Save State As has none.
   */
  protected JMenu setupFileMenu(){
    JMenu fileMenu  = new JMenu("File");
    fileMenu.setMnemonic('F');

    JMenuItem newWork = new JMenuItem("New",KeyEvent.VK_N);
    newWork.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_N, ActionEvent.CTRL_MASK,
                                                    false ));
    newWork.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
            restartState();
        }
    } );

    JMenuItem openWork = new JMenuItem("Load State...",KeyEvent.VK_L);
    openWork.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_O, ActionEvent.CTRL_MASK,
                                                    false ));
    openWork.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
            load();
        }
    } );

    JMenuItem saveWork = new JMenuItem("Save State...",KeyEvent.VK_S);
    saveWork.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_S, ActionEvent.CTRL_MASK,
                                                    false ));
    saveWork.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e){
            save();
        }
    } );

    JMenuItem saveAsWork = new JMenuItem("Save State As...",KeyEvent.VK_A);
    saveAsWork.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e){
            saveAs();
        }
    } );

    JMenuItem MWsubmitWork = new JMenuItem("Submit to MW...",KeyEvent.VK_W);
    MWsubmitWork.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_W, ActionEvent.CTRL_MASK,
                                                    false ));
    MWsubmitWork.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e){
            submitToMW();
        }
    } );

	JMenuItem exportWork = new JMenuItem("Export...",KeyEvent.VK_E);
    exportWork.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_E, ActionEvent.CTRL_MASK,
                                                    false ));
    exportWork.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e){
            export();
        }
    } );

	JMenuItem importWork = new JMenuItem("Import...",KeyEvent.VK_I);
    importWork.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_I, ActionEvent.CTRL_MASK,
                                                    false ));
    importWork.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e){
            importMapping();
        }
    } );



    // The New item is built either way but only appears outside release mode; the toolbar's New
    // button is always there.
    if (!Clio.releaseMode) /* not in release mode */
    {
      fileMenu.add(newWork);
    }

    fileMenu.add(openWork);
    fileMenu.add(saveWork);
    fileMenu.add(saveAsWork);
    fileMenu.addSeparator();
    fileMenu.add(exportWork);
    fileMenu.add(importWork);
    fileMenu.addSeparator();

    fileMenu.add(MWsubmitWork);
    fileMenu.addSeparator();

	
    // No accelerator: Ctrl+Z is Mappings > Undo's.
    JMenuItem loadXQueryWork = new JMenuItem("Load Target XQuery...",KeyEvent.VK_Z);
    loadXQueryWork.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e){
            loadXQuery();
        }
    });

	JMenuItem saveXQueryWork = new JMenuItem("Save Source XQuery...",KeyEvent.VK_Y);
    saveXQueryWork.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_Y, ActionEvent.CTRL_MASK,
                                                    false ));
    saveXQueryWork.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e){
            saveXQuery();
        }
    });

    fileMenu.add(loadXQueryWork);
    fileMenu.add(saveXQueryWork);
    fileMenu.addSeparator();

	// Exit goes through exit(), which offers to save unsaved work before ending the VM.
	JMenuItem exit = new JMenuItem("Exit", 'x');
    exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X ,ActionEvent.CTRL_MASK,false));
    exit.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            exit();
        }
    });
    fileMenu.add(exit);

    return fileMenu;
  }


  /**
   * The Schemas menu items are kept in fields, and every one starts enabled.
   */
  protected JMenu setupDbMenu(){  //menu for assigning data and creating instances
    JMenu dbMenu  = new JMenu("Schemas");
    dbMenu.setMnemonic('S');
    assignSourceData= new JMenuItem("Assign Source Data...",KeyEvent.VK_A);
    assignTargetData= new JMenuItem("Assign Target Data...",KeyEvent.VK_D);
    createSampleInstances=new JMenuItem("Create XML files from RDB sample");
    createInstances=new JMenuItem("Create XML files from full RDB");
    createSignatures=new JMenuItem("Create Signatures");

    assignSourceData.setEnabled(true);
    dbMenu.add(assignSourceData);
    assignSourceData.addActionListener(new ActionListener()
		{
		  public void actionPerformed(ActionEvent e)
		  {
		      assignSourceInstance();
		  }//end actionPerformed;
		}); // end of ActionListener Assign this
    assignTargetData.setEnabled(true);
    dbMenu.add(assignTargetData);
    assignTargetData.addActionListener(new ActionListener()
		{
		  public void actionPerformed(ActionEvent e)
		  {
		      assignTargetInstance();
		  }//end actionPerformed;
		}); 

    /* create XML files from sample rdb */
    createSampleInstances.setEnabled(true);
    dbMenu.add(createSampleInstances);
    createSampleInstances.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
            // The true flag asks for the sample run; the returned file list is not shown in this
            // case.
            clioModel.getSchemaManager().createInstances(true, new JWorkingDialog(ClioGUI.this));
        }
    });
    /* create XML files from full rdb */
    createInstances.setEnabled(true);
    dbMenu.add(createInstances);
    createInstances.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Lists each written file's absolute path on its own line. An empty result gives a message
        // holding only the heading line.
        Vector files = clioModel.getSchemaManager().createInstances(false, new JWorkingDialog(ClioGUI.this));
        String fileNames = "The data was stored as\n";
        for (int i = 0; i < files.size(); i++)
        {
            fileNames += "   " + ((File)files.elementAt(i)).getAbsoluteFile() + "\n";
        }
        message(fileNames);
      }//end actionPerformed;
    });
    /* create signatures for each table instance */
    createSignatures.setEnabled(true);
    dbMenu.add(createSignatures);
    createSignatures.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
	// Opens a new statistics dialog on every click.
	Dlg_CreateInstanceStatistics createSignatures = new Dlg_CreateInstanceStatistics(ClioGUI.this);
	createSignatures.show();
      }//end actionPerformed;
    });
   return dbMenu;
  }



/**
 * Returns false when there is no schema manager, no source schema, the schema choice is cancelled,
 * or no file is picked. A single source schema is used without asking; with several, a choice
 * dialog opens with the first name preselected.
 */
public boolean assignSourceInstance() {
  SchemaManager schemaManager = clioModel.getSchemaManager();
  if (schemaManager == null) return false;
  String selectedSchemaName = null;

  Vector sourceSchemas = schemaManager.getSourceSchemas();
  if (sourceSchemas.size() == 0) return false;
  // The array is created as String[] so the option dialog's result can be cast to String below.
  Object sourceSchemaNames[] = new String[sourceSchemas.size()];
  for (int i = 0; i < sourceSchemas.size(); i++) {
	SchemaWrapper schema = (SchemaWrapper)sourceSchemas.elementAt(i);
	String schemaName = schema.getActualSchemaName();
	// Console trace of each schema name found.
	System.out.println("Tester: Found schema i=" + i + ", name=" + schemaName);
	sourceSchemaNames[i] = schemaName;
   }

   if (sourceSchemas.size() > 1) {
	Object result = JOptionPane.showInputDialog(null, "Choose one source schema", "Source Chooser", JOptionPane.INFORMATION_MESSAGE, null, sourceSchemaNames, sourceSchemaNames[0]);
	// A null result means the choice dialog was closed or cancelled, which leads to the false
	// return.
	if (result != null) {
			System.out.println("result=" + result);
			selectedSchemaName = (String)result;
	}
    } else {
	selectedSchemaName = (String)sourceSchemaNames[0];
    }
    if (selectedSchemaName != null) {
	// The file chooser starts in the working directory; a null selection also returns false.
	XMLFileChooser chooser = new XMLFileChooser(".", "Assign Instance To XML Source " + selectedSchemaName);
	File source = chooser.getSelectedFile();
	if (source != null) {
	   clioModel.getSchemaManager().addSourceData(source, selectedSchemaName);
	   return true;
	} 
    }
    return false;
}

/**
 * No schema is chosen here; the picked file goes straight to the schema manager as the target
 * data. Returns true only when a file was picked.
 */
protected boolean assignTargetInstance() {
    XMLFileChooser chooser = new XMLFileChooser(".", "Assign Target XML Instance");
    File target = chooser.getSelectedFile();
    if (target != null) {
	  clioModel.getSchemaManager().addTargetData(target);
	  return true;
    }
    return false;
}



  protected JMenu setupCorrMenu(ActionListener menuActionListener){

    JMenu corrMenu = new JMenu("Mappings");
    corrMenu.setMnemonic('M');
    // Ctrl+M creates a mapping through a CorrespondenceMaker bound to the model.
    final JMenuItem a2aAdd = new JMenuItem(MAPADD,KeyEvent.VK_C);
    a2aAdd.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_M, ActionEvent.CTRL_MASK,
                                                  false ));
    corrMenu.add(a2aAdd);
    final JMenu deleteMenu = new JMenu(MAPDEL);
    final JMenuItem a2aDelAll = new JMenuItem (MAPDELALL);
    final JMenuItem a2aDelThis = new JMenuItem (MAPDELTHIS);
    final JMenuItem removeAllCorrespondences = new JMenuItem (REMOVEMAP);


    deleteMenu.add(a2aDelAll);
    deleteMenu.add(a2aDelThis);
    deleteMenu.add(removeAllCorrespondences);

    // The delete submenu and its three items are only shown outside release mode.
    if (Clio.releaseMode != true) /* not in release mode */
    {
     corrMenu.add(deleteMenu);
    }


    CorrespondenceMaker mapListener = new CorrespondenceMaker(clioModel);
    a2aAdd.addActionListener(mapListener);

    // Ctrl+Z belongs to Undo, which is why the File menu's Load Target XQuery item has no
    // accelerator.
    JMenuItem undo = new JMenuItem("Undo", KeyEvent.VK_U);
    undo.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_Z, ActionEvent.CTRL_MASK,
                                                false ));
    undo.addActionListener(menuActionListener);
    corrMenu.add(undo);

    JMenuItem redo = new JMenuItem("Redo", KeyEvent.VK_R);
    // Redo and the expression editor reach the shared listener, with their labels as action
    // commands.
    redo.addActionListener(menuActionListener);
    corrMenu.add(redo);

    JMenuItem vcEditFunction = new JMenuItem(MAPFUNC, KeyEvent.VK_F);
    vcEditFunction.addActionListener(menuActionListener);
    vcEditFunction.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_F, ActionEvent.CTRL_MASK,
                                                  false));
      corrMenu.add(vcEditFunction);


    corrMenu.addSeparator();

    JMenuItem  a2aAll = new JMenuItem (MAPDISPLAYALL);
    JMenuItem  a2aAllGroup = new JMenuItem (MAPDISPLAYJT);

    // The two display items and their separator are only shown outside release mode.
    if (Clio.releaseMode != true) /* not in release mode */
    {
      corrMenu.add(a2aAll);
      corrMenu.add(a2aAllGroup);
      corrMenu.addSeparator();
    } 
    addOptionsMenuItem(corrMenu,menuActionListener);

    return corrMenu;

  }

  /**
   * Each click builds a new options dialog bound to the model.
   */
  protected void addOptionsMenuItem(JMenu corrMenu,ActionListener menuActionListener){
    JMenuItem options = new JMenuItem("Options", KeyEvent.VK_O);
    corrMenu.add(options);
    options.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  JDialog optionsDialog = new Dlg_ClioOptions(ClioGUI.this, clioModel);
	  optionsDialog.show();
	}
      });

  }

  /**
   * Contents and its separator appear only when the options enable help; a single HelpManager then
   * serves every click. About is always present.
   */
  protected JMenu setupHelpMenu(){
    JMenu helpMenu = new JMenu("Help");
    helpMenu.setMnemonic('H');

    if(getOptions().getEnableHelp())  {
        final HelpManager helpManager = new HelpManager(this);

        JMenuItem contents = new JMenuItem("Contents...", KeyEvent.VK_C);
        contents.addActionListener(new ActionListener() {
	       public void actionPerformed(ActionEvent e) {
                    helpManager.displayHelp();
	       }
	    });
        helpMenu.add(contents);
        helpMenu.addSeparator();
    }

    JMenuItem about = new JMenuItem("About Clio...", KeyEvent.VK_A);
    about.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e){
        Dlg_AboutClio aboutClio = new Dlg_AboutClio(ClioGUI.this);
        aboutClio.show();
      }
    });
    helpMenu.add(about);

    return  helpMenu;
  }

  protected JQueryPanel getQueryPanel(){
    return queryPanel;
  }

  protected JTabbedPane getTabbedPane() {
    return mainTabPane;
  }

  /**
   * The null check covers calls made before initWith has built the tab pane.
   */
  protected void selectTabPane(int index) {
    if (getTabbedPane() != null) {
      getTabbedPane().setSelectedIndex(index);
    }
  }

  public ClioOptions getOptions(){
    return clioModel.getOptions();
  }

  public MappingState getClioState(){
    return clioModel.getMappingState();
  }

  /**
   * Every repaint refreshes the status bar first, so any code that calls repaint also updates the
   * unsaved-changes marker.
   */
  public void repaint() {
    setStatusBar();
    super.repaint();
  }

  /**
   * The first call creates the dialog. Later calls hide it, reload it from the model and show it
   * again.
   */
  protected void displayEngineMessages() {
      if ( engMsgDlg == null) {
	engMsgDlg = new Dlg_DisplayEngineMessages(clioModel);
      } else {
	engMsgDlg.setVisible(false);
	engMsgDlg.refresh(clioModel);
      }
      engMsgDlg.setVisible(true);
  }

  // state get methods

  public SchemaViewer getCurrentSchemaViewer(){
    return schemaViewer;
  }

  /** Add a named viewer to the viewer map.
    * @return previous viewer associated with 'viewerName'.
    */
  public SchemaViewer registerViewer(SchemaViewer viewer, String viewerName)
  {
    // HashMap.put returns the viewer it replaced, or null when the name was new.
    SchemaViewer prevViewer = (SchemaViewer)_viewers.put(viewerName, viewer);
    if (debug) System.out.println("registerViewer("+viewerName+") : "+_viewers);
    return prevViewer;
  }

  /** Remove the named viewer from the viewer map
   *  @return true if viewer is unregistered
   */
  public boolean  unregisterViewer(String viewerName)
  {
    // remove returns null for a name that was never registered, giving false.
    if (_viewers.remove(viewerName) != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns -1 when the schema viewer is not a tab, and selecting -1 clears the tab selection.
   */
  protected int getCurrentViewerIndex()
  {
    return mainTabPane.indexOfComponent(getCurrentSchemaViewer());
  }

  /**
   * A live view, so later registrations show up in it.
   */
  public Collection  getModelViews() { return _viewers.values(); }

  /**
   * Restarts every registered viewer with the model; an empty map does nothing.
   */
  public void restartViewers( ClioModel model)
  {
    if (_viewers == null) return; // can happen during application init.
    Collection views = getModelViews();
    if (views == null) return;
    Iterator v = getModelViews().iterator();
    
    while( v.hasNext() )
    {
	  SchemaViewer viewer = (SchemaViewer)v.next();
	  viewer.restartViewer(model);
    }
  }

  /**
   * Pushes a source change to each registered viewer.
   */
  protected void updateSourceModel( ClioModel clioModel)
  {
    if (_viewers == null) return; // can happen during application init.
    Collection views = getModelViews();
    if (views == null) return;
    Iterator v = getModelViews().iterator();
    while( v.hasNext() )
    {
      SchemaViewer viewer = (SchemaViewer)v.next();
      viewer.updateSourceModel(clioModel);
    }
  }

  /**
   * Pushes a target change to each registered viewer.
   */
  protected void updateTargetModel( ClioModel clioModel)
  {
    if (_viewers == null) return; // can happen during application init.
    Collection views = getModelViews();
    if (views == null) return;
    Iterator v = getModelViews().iterator();
    while( v.hasNext() )
    {
     SchemaViewer viewer = (SchemaViewer)v.next();
     viewer.updateTargetModel(clioModel);
    }
  }

/** Enables or disables the connection-dependent menu items;
 * items that were never created are ignored.
 */
  protected void connectionDependencies( boolean enabled) {
    // One try covers all three calls, so the first call that fails also skips the calls after it.
    try {
      disconnect.setEnabled(enabled);
      loadSource.setEnabled(enabled);
      loadTarget.setEnabled(enabled);
    } catch (Exception e) { }
  }

  /**
   * With unsaved work, a cancelled save prompt aborts the restart. The option dialog returns the
   * index of the chosen button (0 Clean Restart, 1 Erase mappings only, 2 Cancel), or
   * CLOSED_OPTION (-1) when the dialog is closed.
   */
  protected void restartState(){
    if (clioModel.getMappingState().needsSaving() &&
       !confirmOverwrite()) return;

    String mesg = "Do you want to restart with no schemas loaded or simply remove all mappings (schemas remain)?";
    Object[] options = {"Clean Restart", "Erase mappings only", "Cancel Restart"};
    int answer = JOptionPane.showOptionDialog(this, mesg,
			    "Restarting Clio",
			    JOptionPane.YES_NO_OPTION,
			    JOptionPane.QUESTION_MESSAGE,
			    null,
			    options,
			    options[0]);
    if (answer == JOptionPane.CLOSED_OPTION || answer == 2) {
      return;
    }
    if (answer == JOptionPane.YES_OPTION) {
      // As after a start with no file.
      file = null;
      // reboot takes the model's exclusive lock itself and rebuilds the viewers.
      reboot();
      setStatusBar();
    } else if (answer == JOptionPane.NO_OPTION) {
      // save without mappings and reload to clear them
      Object lockToken = null;
      try {
        // Mappings are cleared by saving the state without them to a scratch file in the working
        // directory and loading it back. Both steps run under one exclusive lock, which also waits
        // for any save the prompt above started.
        String tempFilename = new String("__00delTemp.clio");
        File f = new File(tempFilename);
        lockToken = clioModel.getLock().acquireExclusive();
        clioModel.saveStateWithoutVCs(f);
        clioModel.loadState(f);
        clioModel.getLock().release(lockToken);
        f.delete();
        // Viewers are rebuilt only after the lock is released.
        restartViewers(clioModel);
        clioModel.getFrame().repaint();
      } catch (Exception ioe) { clioModel.getLock().release(lockToken);
			       System.err.println("Cannot remove correspondence: " + ioe);
			       ioe.printStackTrace(); }
    }
  }

  /**
   * Returns the chosen file while its loading is still running on another thread, or null when the
   * prompt or the chooser is cancelled or the file is missing.
   */
  protected File load() {
    if (clioModel.getMappingState().needsSaving() &&
       !confirmOverwrite()) return null;

    JFileChooser fileChooser = new JFileChooser(new File("."));
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

    FileFilter ff = new FileFilter() {
      public boolean accept(File candidate) {
        if (candidate != null && (candidate.isDirectory() ||
            (candidate.getPath().endsWith(".clio")))) return true;
        return false;
      }

      public String getDescription() {
        return "Clio's state File";
      }
    };

    FileFilter mdrFF = new FileFilter() {
      public boolean accept(File candidate) {
        if (candidate != null && (candidate.isDirectory() ||
            (candidate.getPath().endsWith(".cas")))) return true;
        return false;
      }

      public String getDescription() {
        return "MDR Clio's state File";
      }
    };

    // Only the .clio filter is added to the chooser.
    fileChooser.addChoosableFileFilter(ff);

    int answer =   fileChooser.showOpenDialog(this);

    if ( answer == JFileChooser.CANCEL_OPTION) return null;

    File loadFile = fileChooser.getSelectedFile();

    if (loadFile != null && ! loadFile.isDirectory()) {
      if (! loadFile.exists()) {
	error("Cannot find file '" + loadFile + "'.");
	return null;
      }
      // Clears the drawn lines before the background load starts.
      clioModel.getSchemaViewer().eraseAllLines();
      loadFrom(loadFile);
      return loadFile;
    }
    return null;
  }

   /**
    * clioModel.reboot runs under the exclusive lock, and viewers are rebuilt only after the lock
    * is released.
    */
   public void reboot() {
        Object lockToken = null;
        try {
            lockToken = clioModel.getLock().acquireExclusive();
            clioModel.reboot();

            clioModel.getLock().release(lockToken);
            restartViewers(clioModel);
        } catch (InterruptedException e) {

            clioModel.getLock().release(lockToken);
        }
    }

  /**
   * Runs on loadFrom's thread. On a failure, errorLater is called while the lock is still held; it
   * only queues the dialog, so this thread goes on to release the lock. Any failure other than a
   * missing file is reported as a file from an earlier version, and on failure the field file
   * keeps the new path and the tab stays where it was.
   */
  public void loadFrom2(File loadFile) {
    Object    lockToken = null;
    this.file = loadFile;
    try{
      lockToken = clioModel.getLock().acquireExclusive();
      clioModel.loadState(file);

      clioModel.getLock().release(lockToken);
      restartViewers(clioModel);
     } catch ( FileNotFoundException  fnfe) {
      errorLater("File '"+file+"' not found.");
      System.err.println(fnfe);
      clioModel.getLock().release(lockToken);
      return;
    } catch (Exception e) {
      errorLater("File saved in earlier version of Clio and cannot be read.");
      System.err.println(e);
      e.printStackTrace();
      clioModel.getLock().release(lockToken);
      return;
    }
    // Index 2 is the Schema View tab, given the order in initWith.
    selectTabPane(2); // select the "Schema View" tab
    repaint();
  }


  public void loadFrom(File loadFile) {
    this.file = loadFile;
    // The thread reads the field file when it runs, not the parameter.
    Thread t = new Thread() {
      public void run() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        loadFrom2(file);
        schemaViewer.jCorrTriggerPanel.repaint();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        setStatusBar();
      }
    };
    t.start();
  }


  /**
   * Loads on the caller's thread rather than a new one; on success it rebuilds the viewers and
   * selects the schema viewer's tab.
   */
  public void loadModel(File loadFile) {
    this.file = loadFile;
    Object    lockToken = null;
    try{
      lockToken = clioModel.getLock().acquireExclusive();
      clioModel.loadState(file);
      clioModel.getLock().release(lockToken);
      restartViewers(clioModel);
      selectTabPane( getCurrentViewerIndex() );
      repaint();
    } catch ( FileNotFoundException  fnfe) {
      error("File '"+file+"' not found.");
      System.err.println(fnfe);
       clioModel.getLock().release(lockToken);
      return;
    } catch (Exception e) {
      System.err.println(e);
      e.printStackTrace();
      error("Could not parse input state file.  See Console output for errors.");
       clioModel.getLock().release(lockToken);
      return;
    }
  }


  protected boolean save() {
    // saveAs calls back into save once it has set file, so an approved chooser still saves through
    // this path.
    if (file == null) return saveAs();
    // The write runs off the event thread behind a wait cursor. Returning true means the save was
    // started, not that it finished or succeeded. The file is read and the model's lock taken
    // here, so a load or restart that follows waits for the write and does not change its file.
    final File saveFile = file;
    final Object lockToken;
    try {
      lockToken = clioModel.getLock().acquireShared();
    } catch (InterruptedException e) {
      return false;
    }
    Thread t = new Thread() {
      public void run() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        boolean success =  saveTo(saveFile, lockToken);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        setStatusBar();
      }
    };
    // Only the latest save is remembered, and exitAfterSave joins that thread.
    saveThread = t;
    t.start();
    return true;

  }

  /**
   * Writes the state to the file and clears the unsaved-changes flag, then releases the lock that
   * save took; a failure is reported in an error dialog once the lock is released.
   */
  protected boolean saveTo(File saveFile, Object lockToken) {
    try {
      clioModel.saveState(saveFile);
      // The unsaved-changes flag is cleared only after a successful write; the repaint below then
      // drops the "(*)" from the status bar.
      clioModel.getMappingState().setDirtyFlag(false);
    } catch (IOException e) {
      clioModel.getLock().release(lockToken);
      error("Cannot save the state to '" + saveFile + "': " + e);
      return false;
    } finally {
      clioModel.getLock().release(lockToken);
    }
    repaint();
    return true;
  }

  /**
   * Returns false when the chooser is cancelled, leaving file unchanged; a null or directory
   * selection also sets file to null.
   */
  protected boolean saveAs() {

    JFileChooser fileChooser = new JFileChooser(new File("."));
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

    FileFilter ff = new FileFilter() {
      public boolean accept(File candidate) {
        if (candidate != null && (candidate.isDirectory() ||
            (candidate.getPath().endsWith(SAVE_FILE_ENDING)))) return true;
        return false;
      }

      public String getDescription() {
        return "Clio's state File";
      }
    };

    fileChooser.addChoosableFileFilter(ff);
    int answer =   fileChooser.showSaveDialog(this);

    if ( answer == JFileChooser.CANCEL_OPTION) return false;

    File saveAs = fileChooser.getSelectedFile();
    if (saveAs != null && ! saveAs.isDirectory()) {
      String selectedName = saveAs.getName();
      // The suffix is added only when the name has no dot: "work" becomes "work.clio", while
      // "work.v2" is kept as typed.
      if (selectedName.indexOf(".") < 0) { //no suffix typed
	saveAs = new File(saveAs.getPath() + SAVE_FILE_ENDING);
      }
      file = saveAs;
      return save();

    } else {
      file = null;
      return false;
    }
  }

    /**
     * The filter lists .xml, .sql, .dtd and .xsd files, ignoring case, and a name without a dot
     * gets ".xml".
     */
    protected boolean importMapping() {
    JFileChooser fileChooser = new JFileChooser(new File("."));
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

    FileFilter ffXML = new FileFilter() {
      public boolean accept(File candidate) {
        if (candidate != null && (candidate.isDirectory() ||
            (candidate.getPath().toLowerCase().endsWith(".xml")) ||
            (candidate.getPath().toLowerCase().endsWith(".sql")) ||
            (candidate.getPath().toLowerCase().endsWith(".dtd")) ||
	    (candidate.getPath().toLowerCase().endsWith(".xsd")))) return true;
        return false;
      }

      public String getDescription() {
        return "Import schema or mapping";
      }
    };

    fileChooser.addChoosableFileFilter(ffXML);
    int answer =   fileChooser.showOpenDialog(this);

    if ( answer == JFileChooser.CANCEL_OPTION) return false;

    // This local variable hides the field file, so the current state file is not changed by an
    // import.
    File file = fileChooser.getSelectedFile();
    if (file != null && ! file.isDirectory()) {
      String selectedName = file.getName();
      if (selectedName.indexOf(".") < 0) { //no suffix typed
	file = new File(file.getPath() + ".xml");
      }

      return importMapping(file);

    }
      return false;
  }

  /**
   * Returns true as soon as the worker thread starts, before the import has run.
   */
  public boolean importMapping(File file) {
    this.importFile = file;
    Thread t = new Thread() {
      public void run() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        boolean success =  importFrom(importFile);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        setStatusBar();
      }
    };
    t.start();
        return true;
  }

  /**
   * Imports the mapping file under the model's exclusive lock, with the working dialog showing the
   * engine's progress, then rebuilds the viewers and shows the Schema View.
   */
  protected boolean importFrom(File mapFile) {
    Object lockToken = null;
    // Each import gets a fresh working dialog; the model reports its progress into it.
    wDialog = new JWorkingDialog(this);
    wDialog.setLabel("Importing mapping...");
    wDialog.spinWheels();
    wDialog.setVisible(true);
    try {
      lockToken = clioModel.getLock().acquireExclusive();
      clioModel.importMapping(mapFile, wDialog);
    } catch (Exception e) {
      errorLater("Cannot import '" + mapFile + "': " + e);
      e.printStackTrace();
      return false;
    } finally {
      // lockToken stays null if the lock was never obtained, and then no release is made. The
      // finally block also runs before the catch's return, so the dialog is hidden on failure too,
      // and the viewers are rebuilt only on success.
      if (lockToken != null) clioModel.getLock().release(lockToken);
      wDialog.stopWheels();
      wDialog.setVisible(false);
    }
    restartViewers(clioModel);
    selectTabPane(2); // select the "Schema View" tab
    repaint();
    return true;
  }

  /**
   * Offers .xml files, and a name without a dot gets ".xml"; a cancel, null or directory selection
   * returns false.
   */
  protected boolean export() {
    JFileChooser fileChooser = new JFileChooser(new File("."));
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

    FileFilter ff = new FileFilter() {
      public boolean accept(File candidate) {
        if (candidate != null && (candidate.isDirectory() ||
            (candidate.getPath().endsWith(".xml")))) return true;
        return false;
      }

      public String getDescription() {
        return "Export";
      }
    };

    fileChooser.addChoosableFileFilter(ff);

    int answer =   fileChooser.showSaveDialog(this);

    if ( answer == JFileChooser.CANCEL_OPTION) return false;

    File exportAs = fileChooser.getSelectedFile();
    if (exportAs != null && ! exportAs.isDirectory()) {
      String selectedName = exportAs.getName();
      if (selectedName.indexOf(".") < 0) { //no suffix typed
	exportAs = new File(exportAs.getPath() + ".xml");
      }

      return exportTo(exportAs);

    } else {
      return false;
    }
  }

  /**
   * The worker takes the exclusive lock before exporting. If it is interrupted while waiting, the
   * export is skipped without any message.
   */
  protected boolean exportTo(File exportAs) {
    this.exportFile = exportAs;
    Thread t = new Thread() {
      public void run() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	try {
	    Object    lockToken = clioModel.getLock().acquireExclusive();


	    boolean success =  exportFileTo(exportFile);
	    clioModel.getLock().release(lockToken);
	}
	catch ( InterruptedException  e) {
	}
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        setStatusBar();
      }};
    t.start();

        return true;
  }

  /**
   * Exports the mapping; the caller holds the model's lock.
   */
  protected boolean exportFileTo(File mapFile) {
    try {
      clioModel.export(mapFile);
    } catch (Exception e) {
      errorLater("Cannot export the mapping to '" + mapFile + "': " + e);
      return false;
    }
    repaint();
    return true;
  }

  protected boolean submitToMW() {
	return false;
  }

   // load the target XQuery
   protected boolean loadXQuery() {

    JFileChooser fileChooser = new JFileChooser(new File("./queries/XQuery/"));
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

    FileFilter ffXML = new FileFilter() {

      public boolean accept(File candidate) {

        if (candidate != null && (candidate.isDirectory() ||
            (candidate.getPath().toLowerCase().endsWith(".xquery")))) return true;
        return false;

      }

      public String getDescription() {
        return "Import Target XQuery";
      }
    };

    fileChooser.addChoosableFileFilter(ffXML);

    int answer =   fileChooser.showOpenDialog(this);

    if ( answer == JFileChooser.CANCEL_OPTION) return false;

    File file = fileChooser.getSelectedFile();
    if (file != null && ! file.isDirectory()) {
      String selectedName = file.getName();
      if (selectedName.indexOf(".") < 0) { //no suffix typed
	file = new File(file.getPath() + ".xquery");
      }

      return loadXQuery(file);

    } else {

      return false;

    }

  }


  // load the target xquery from the given file
  protected boolean loadXQuery(File file) {

    this.targetXQueryFile = file;

    Thread t1 = new Thread() {

      public void run() {

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	try {

          Object    lockToken = clioModel.getLock().acquireExclusive();

	boolean success =  loadQueryFrom(targetXQueryFile);

          clioModel.getLock().release(lockToken);

	}

        catch ( InterruptedException  e) {}



        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        setStatusBar();

      }};

    t1.start();

    return true;
  }

  /**
   * Loads the target XQuery and rewrites it over the source; the caller holds the model's lock.
   */
  protected boolean loadQueryFrom(File xqFile) {
    try {
      // The rewrite runs only after the load succeeds; a failure in either step skips the repaint
      // and returns false.
      clioModel.loadXQuery(xqFile, null);
      clioModel.rewriteXQuery();
    } catch (Exception e) {
      errorLater("Cannot rewrite the XQuery in '" + xqFile + "': " + e);
      e.printStackTrace();
      return false;
    }
    repaint();
    return true;
  }



  // save the source XQuery to file
  protected boolean saveXQuery() {

    // The filter here matches ".xquery" in lower case only, and a name without a dot gets
    // ".xquery".
    JFileChooser fileChooser = new JFileChooser(new File("./queries/XQuery/"));

    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

    FileFilter ffXML = new FileFilter() {

      public boolean accept(File candidate) {

        if (candidate != null && (candidate.isDirectory() ||
            (candidate.getPath().endsWith(".xquery")))) return true;
        return false;

      }

      public String getDescription() {
        return "Host's xquery file";
      }
    };

    fileChooser.addChoosableFileFilter(ffXML);

    int answer =   fileChooser.showSaveDialog(this);

    if ( answer == JFileChooser.CANCEL_OPTION) return false;

    File file = fileChooser.getSelectedFile();

    if (file != null && ! file.isDirectory()) {

      String selectedName = file.getName();

      if (selectedName.indexOf(".") < 0) { //no suffix typed
	file = new File(file.getPath() + ".xquery");
      }

      return saveXQuery(file);

    } else {
      return false;
    }
  }

  /**
   * Takes no model lock. Any exception from the save is swallowed, leaving only saveQueryTo's own
   * error dialog.
   */
  protected boolean saveXQuery(File file) {

    this.sourceXQueryFile = file;

    Thread t = new Thread() {
      public void run() {

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	try {

	boolean success =  saveQueryTo(sourceXQueryFile);
	}
        catch ( Exception  e) {}

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        setStatusBar();

      }};

    t.start();

    return true;

  }

  /**
   * Saves the rewritten source XQuery.
   */
  protected boolean saveQueryTo(File xqFile) {
    try {
      clioModel.saveXQuery(xqFile);
    } catch (Exception e) {
      // Shown through the blocking error dialog from the save's worker thread.
      error("Cannot save the source XQuery to '" + xqFile + "': " + e);
      e.printStackTrace();
      return false;
    }
    repaint();
    return true;
  }


  /**
   * Cancel or closing the dialog returns false; No returns true without saving. Yes returns
   * save()'s result, which is true once a save has started or false if the Save As chooser is
   * cancelled. Restart and load also use this prompt, despite its title.
   */
  protected boolean confirmOverwrite() {
    int answer = JOptionPane.showConfirmDialog(this,
       "Do you want to save your current work?", "Exit Requested",
         JOptionPane.YES_NO_CANCEL_OPTION);
    if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) return false;
    if (answer == JOptionPane.NO_OPTION) return true;
    return save();
  }

  protected void setStatusBar() {
    // For example, a dirty state with file a.clio reads "File: a.clio (*)". A saved state ends in
    // four spaces instead, so the label keeps about the same width.
    if (file != null)
    fileStatus.setText("File: " + file +
                     (clioModel.getMappingState().needsSaving()? " (*)" : "    "));
    else fileStatus.setText("No File" +
                     (clioModel.getMappingState().needsSaving()? " (*)" : "    "));
    fileStatus.repaint();
  }



  /**
   * Returning before super.processWindowEvent is what keeps the window open when the user cancels.
   * doexit ends the VM, so the final super call is reached only for events other than closing, or
   * while a save chosen here is still being written.
   */
  protected void processWindowEvent(WindowEvent e) {
      if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	if(clioModel.getMappingState().needsSaving()){  /*mapping file hasn't been saved */
	 if(!confirmOverwrite()){
	    return;
	 }//end confirm
          super.processWindowEvent(e);
          // If the user answered No, saveThread may be an older, finished save or null; joining a
          // finished thread returns at once.
          exitAfterSave(0);
	}// end if
	else{
	  super.processWindowEvent(e);
	  // No unsaved work, so the VM ends at once.
	  doexit(0);
	}//end else
      }
      super.processWindowEvent(e);
  }


  /**
   * Returns false only when the user cancels the prompt. After a save the VM ends on another
   * thread, so true can be returned before the process stops.
   */
  protected boolean exit(){
    if(clioModel.getMappingState().needsSaving()){  /*mapping file hasn't been saved */
	 if(!confirmOverwrite()){
	     return false;
	 }//end confirm
          exitAfterSave(0);
	}// end if
	else{
	  doexit(0);
	}//end else
    return true;
  }

  /**
   * A save the user chose before exiting runs on its own thread; the exit waits for it on another
   * thread, so an error dialog of the save can still be answered.
   */
  void exitAfterSave(final int value) {
    // saveThread is null when no save was started in this session, and then the exit is immediate.
    final Thread save = saveThread;
    if (save == null) {
      doexit(value);
      return;
    }
    new Thread() {
      public void run() {
        try {
          save.join();
        } catch (InterruptedException e) { }
        doexit(value);
      }
    }.start();
  }

  /**
   * Ends the VM with the given status; every exit path in this class ends here.
   */
  void doexit(int value) { System.exit(value); }



  /**
   * Fires on every tab change, but only selecting the Query panel regenerates the query.
   */
  public void stateChanged(ChangeEvent e) {

    if (debug)
    System.out.println("ClioGUI: Detected a state change for " + mainTabPane.getSelectedComponent().getClass().getName());
   if(mainTabPane.getSelectedComponent() instanceof JQueryPanel) {
     if (!calculateQuery()) return;
   }
  }


  /**
   * Always false for this window class.
   */
  public boolean isApplet() { return false; }

}
