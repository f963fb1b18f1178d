/*
 * Shows a source and a target schema tree side by side in a layered pane, with two transparent
 * line panels stacked above them on which committed correspondences, suggestions, foreign keys and
 * reference lines are drawn. The constructor builds the trees and panels, then the buttons and
 * popup menu, then the suggestion manager and matcher, and finally attaches the popup listener;
 * each later step uses objects an earlier one made. Each repaint first brings the target tree's
 * query columns in line with the mapping state, then erases and redraws the lines for the selected
 * row and current query. Cover buttons step through the mapping state's covers, and resize events
 * keep the line panels aligned under the table header.
 */
package com.ibm.clio.gui;

import com.ibm.clio.Clio;
import com.ibm.clio.ClioModel;
import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.discover.AttributeMatcher;
import com.ibm.clio.mappings.MappingState;
import com.ibm.clio.nrengine.Correspondence;
import com.ibm.clio.nrengine.ValueCorrespondence;
import com.ibm.clio.nrengine.filters.XSDConstraintManager;
import com.ibm.clio.nrengine.util.OSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SchemaViewer extends JLayeredPane implements ActionListener, ComponentListener {
	/**
	 * Starting size of both the viewer and its main panel; componentResized replaces it with the
	 * real size once the component is resized or shown.
	 */
	protected final static Dimension INIT_SV_SIZE = new Dimension(950, 550);
	/**
	 * Header height used only when the line panels are first placed, at y = 26; componentResized
	 * switches to the header's measured preferred height.
	 */
	protected final static int HEADER_HEIGHT = 25;
	
	/**
	 * Menu and button labels; several double as action commands, as JTNEXTCOVER and JTPREVCOVER do
	 * for the cover buttons and the Ctrl+P binding.
	 */
	public static final String MAPADD = "Create Mapping";
	public static final String MAPCONSTANT = "Define Value...";
	public static final String MAPDELALL = "Everywhere";
	public static final String MAPDELTHIS = "Only this one";
	public static final String MAPDEL = "Delete Mapping";
	public static final String MAPFUNC = "Expression Editor...";
	public static final String MAPDISPLAYALL = "Display All";
	public static final String MAPDISPLAYJT = "Display Join Term";
	
	public static final String GUITRICKS = "Display Options";
	public final static String GUISHOWSOURCEBROWSER = "Show Source Browser...";
	public final static String GUISHOWTARGETBROWSER = "Show Target Browser...";
	
	public static final String ATTRIBUTE_MATCH_MENU = "Attribute Match";
	public static final String NAIVEBAYES = "Find Similar by sample values (features)";
	public static final String NGRAMS = "Find similar by sample values (n-grams)";
	public static final String SIMILARNAME = "Find Similar by name";
	public static final String SIMILARNUMERICAL = "Find Similar by numerical samples";
	public static final String AMSHOWSUGGESTIONS = "Show Existing Suggestions";
	public static final String AMSHOWSAMPLES = "Show Sample Values";
	
	public static final String JTCOVER = "Next Cover";
	/**
	 * Alias of JTCOVER, so both names hold the same text and match the same command in
	 * actionPerformed.
	 */
	public static final String JTNEXTCOVER = JTCOVER;
	public static final String JTPREVCOVER = "Previous Cover";
	public static final String JTADD = "Add Join Term";
	public static final String JTDEL = "Delete Join Term";
	public static final String JTCLONE = "Clone Join Term";
	public static final String JTFILTER = "Edit filter/Join Condition...";
	
	protected static final String ID = new String("Schema View");
	
    protected ClioModel clioModel;
    protected JPopupMenu popUp ;
    
    /**
     * Buttons handed out by getFrameButtons; empty until setPopupMenu fills its eleven slots.
     */
    protected AbstractButton frameButtons[] = new AbstractButton[0];
    protected JButton coverNextButton;
    protected JButton coverPrevButton;
    protected JToggleButton showVCsButton;
    protected JToggleButton showSuggVCsButton;
	protected JToggleButton showFKsButton;
	private Icon showVCsImg;
	private Icon dontShowVCsImg;
	private Icon showSuggVCsImg;
	private Icon dontShowSuggVCsImg;
	private Icon showFKsImg;
	private Icon dontShowFKsImg;
    
    protected JDrawableSplitPane splitPane;
    protected JPanel mainSVPanel;
    protected LPMainLinesPanel linesPanel;  
    /**
     * The main correspondence-lines panel, the same as linesPanel.
     */
    protected LPMainLinesPanel jCorrTriggerPanel;
	protected LPSuggLinesPanel suggLinesPanel;
    
    protected JComponent sourceSchemaView, targetSchemaView;
    
    protected JScrollPane sourceScrollPane, targetScrollPane;
    
    /**
     * Plain object created once in the constructor and returned unchanged by getUpdateHold;
     * restartViewer keeps the same one.
     */
    protected Object holdRepaintUpdates;
    
    protected AttributeMatcher attributeMatcher;
    
    /**
     * True when the system property clio.ReleaseMode is set to any value; it hides the Define
     * Value item, the internal-state and display-option menus and automatic matching.
     */
    private boolean releaseMode;
    
    /**
     * Replaced by a new empty table on every resetSuggestedCorrespondencesList.
     */
    protected Hashtable tempCorrespondences;
    
    protected SuggestedVCManager suggVCManager;  
    
	/**
	 * Side recorded by setLastFocus; -1 until set and again after each GUI rebuild.
	 */
	protected int lastFocusOn;    
	
	/**
	 * Target tree row whose lines drawLines shows; -1 means no row, and then drawLines draws
	 * nothing.
	 */
	protected int selectedRow = -1;
	
	JToolBar svToolBar;	

	protected PopupMenuMouseAdapter popUpListener;
	
	CorrespondenceMaker mapListener;
	ClioPopupMenuItem map;
	JButton mapButton;
	ClioPopupMenuItem popupDefVal;
	
	public SchemaViewer() {}

	/**
	 * The steps run in a fixed order: initSchemaViewerState needs the suggestion pane made by
	 * initSchemaViewerGUI, because resetting suggestions erases that pane, and registerActions
	 * needs both the trees from the GUI step and the popup listener made in setPopupMenu.
	 */
	public SchemaViewer(ClioModel model) {        
	    clioModel = model;
	    holdRepaintUpdates = new Object();
		
	    selectedRow = -1;
	    releaseMode = System.getProperty("clio.ReleaseMode") != null;
	       
		showVCsImg = Clio.loadImage("showVCs.gif");
		dontShowVCsImg = Clio.loadImage("dontShowVCs.gif");
		showSuggVCsImg = Clio.loadImage("showSuggVCs.gif");
		dontShowSuggVCsImg = Clio.loadImage("dontShowSuggVCs.gif");
		showFKsImg = Clio.loadImage("showFKs.gif");
		dontShowFKsImg = Clio.loadImage("dontShowFKs.gif");
	   
		
		initSchemaViewerGUI();
		
				
		setPopupMenu();
		
		initSchemaViewerState();
	    
		registerActions();
				   
		setSize(INIT_SV_SIZE);
		
		// Registration comes last, once the viewer is fully built, under the key from getID.
		model.getFrame().registerViewer(this, getID());
	}
	
	protected String getID() {
		return ID;
	}
	
	/**
	 * Builds the buttons and the context popup, wires each to its listener, and wraps the popup in
	 * the mouse adapter that registerActions attaches; the returned menu is also kept in popUp.
	 */
	protected JPopupMenu setPopupMenu() {
		
	    ClioPopupMenuItem map = new ClioPopupMenuItem("Create Map");
	    
	    mapButton = new JButton(Clio.loadImage("mapSmall.gif"));
      mapButton.setToolTipText("Create Map");

	    coverPrevButton = new JButton(Clio.loadImage("coverLeft.gif"));		
	    coverPrevButton.setToolTipText(JTPREVCOVER);
	    coverPrevButton.addActionListener(this);
	    coverPrevButton.setActionCommand(JTPREVCOVER);		
	    // Both cover buttons stay disabled until adjustColumns finds at least one query.
	    coverPrevButton.setEnabled(false);
	    coverNextButton = new JButton(Clio.loadImage("coverRight.gif"));		
      coverNextButton.setToolTipText(JTNEXTCOVER);
	    coverNextButton.addActionListener(this);
	    coverNextButton.setActionCommand(JTNEXTCOVER);
	    coverNextButton.setEnabled(false);
	    // The Ctrl+P binding sits in the button's default input map, which Swing consults only
	    // while that button has focus; it calls nextCover directly rather than going through
	    // actionPerformed.
	    coverNextButton.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_P,KeyEvent.CTRL_MASK,false),JTNEXTCOVER);
	    coverNextButton.getActionMap().put(JTNEXTCOVER, new AbstractAction() {
	    	public void actionPerformed(ActionEvent ae) {
	    		nextCover();
	    	}
	    });
	
      JButton acceptMatchButton = new JButton(Clio.loadImage("acceptMatch.gif"));		
      acceptMatchButton.setToolTipText("Accept Match");
      acceptMatchButton.setActionCommand("Accept Match");
      
      JButton acceptAllMatchesButton = new JButton(Clio.loadImage("acceptAllMatch.gif"));
      acceptAllMatchesButton.setToolTipText("Accept All Matches");
      acceptAllMatchesButton.setActionCommand("Accept All Matches");
      
      showVCsButton = new JToggleButton(showVCsImg);
	  showVCsButton.setToolTipText("Toggle Line Display");
	  showVCsButton.setSelected(true);
	  			
      showSuggVCsButton = new JToggleButton(showSuggVCsImg);
      showSuggVCsButton.setToolTipText("Toggle Value Correspondence Suggestions");
      showSuggVCsButton.setSelected(true);

			// Unlike the two line toggles, foreign-key lines start hidden, with the matching icon.
			showFKsButton = new JToggleButton(dontShowFKsImg);
	  		showFKsButton.setToolTipText("Toggle Foreign Key Lines");
	  		showFKsButton.setSelected(false);
	  		  
      // A ChangeListener fires on every button-model change, such as rollover or press, not only
      // on selection; each handler rereads isSelected, so repeated calls just reapply the same
      // icon and visibility.
      showVCsButton.addChangeListener(new ChangeListener() {
		    	public void stateChanged(ChangeEvent ce) {
					if (showVCsButton.isSelected()) {
						showVCsButton.setIcon(showVCsImg);
						getMainDrawPane().setVisible(true);
					} else {
						showVCsButton.setIcon(dontShowVCsImg);
						getMainDrawPane().setVisible(false);
				    }
				  }
			});
      showSuggVCsButton.addChangeListener(new ChangeListener() {
		    	public void stateChanged(ChangeEvent ce) {
					if (showSuggVCsButton.isSelected()) {
						showSuggVCsButton.setIcon(showSuggVCsImg);
						getSuggDrawPane().setVisible(true);
					} else {
						showSuggVCsButton.setIcon(dontShowSuggVCsImg);
						getSuggDrawPane().setVisible(false);
				    }
				  }
			});
			// Foreign-key lines are drawn or erased outright instead of hiding a pane, since they
			// live on the main pane together with the correspondence lines.
			showFKsButton.addChangeListener(new ChangeListener() {
		    	public void stateChanged(ChangeEvent ce) {
					if (showFKsButton.isSelected()) {
						showFKsButton.setIcon(showFKsImg);
						drawForeignKeys();
						repaint();
					} else {
						showFKsButton.setIcon(dontShowFKsImg);
						eraseFKLines();
						repaint();
				    }
				  }
			});
				  
 	    // Slots 3, 6 and 7 are left null and reach callers of getFrameButtons as nulls.
 	    frameButtons = new AbstractButton[11];
	    
	    frameButtons[0] = mapButton;
		frameButtons[1] = coverPrevButton;
		frameButtons[2] = coverNextButton;
	    frameButtons[3] = null;
		frameButtons[4] = acceptMatchButton;
		frameButtons[5] = acceptAllMatchesButton;
	    frameButtons[6] = null;
	    frameButtons[7] = null;
	    frameButtons[8] = showVCsButton;
	    frameButtons[9] = showSuggVCsButton;  
	    frameButtons[10] = showFKsButton;      	    	    
	    	    	    	    
	    ClioPopupMenuItem popupDelMap = new ClioPopupMenuItem(MAPDEL);
	    
	    popupDelMap.addActionListener(new DeleteMapActionListener(clioModel));
	
	    // One CorrespondenceMaker serves the Create Map item, the map button and Define Value; it
	    // is attached to all three near the end of this method.
	    mapListener = new CorrespondenceMaker(clioModel);
	    popUp = new JPopupMenu();
	    popUp.add(map);
	    
	    popUp.add(popupDelMap);
	    
	    // Define Value is built in both modes so its listener can be attached below, but is put on
	    // the menu only outside release mode.
	    popupDefVal = new ClioPopupMenuItem(MAPCONSTANT);
	
	    if (!releaseMode) 
	      popUp.add(popupDefVal);
      
		if (!releaseMode) {
        JMenu internalMenu = new JMenu("Internal State");
        // One engine-commands listener serves every internal-state item; the items differ only by
        // label, which Swing uses as the action command when none is set.
        EngineCommandsListener nrEngineListener = new EngineCommandsListener(clioModel);
        JMenuItem tmpmap = new JMenuItem("Show Context");
        tmpmap.addActionListener(nrEngineListener);
        internalMenu.add(tmpmap);
        tmpmap = new JMenuItem("Show VCs");
        tmpmap.addActionListener(nrEngineListener);
        internalMenu.add(tmpmap);
        tmpmap = new JMenuItem("Show Schema Tableaux");
        tmpmap.addActionListener(nrEngineListener);
        internalMenu.add(tmpmap);
        tmpmap = new JMenuItem("Show Skeletons");
        tmpmap.addActionListener(nrEngineListener);
        internalMenu.add(tmpmap);
        tmpmap = new JMenuItem("Show s-t Dependencies");
        tmpmap.addActionListener(nrEngineListener);
        internalMenu.add(tmpmap);
        tmpmap = new JMenuItem("Print Number of Interpretations");
        tmpmap.addActionListener(nrEngineListener);
        internalMenu.add(tmpmap);
        tmpmap = new JMenuItem("Reset Query State");
        tmpmap.addActionListener(nrEngineListener);
        internalMenu.add(tmpmap);
        tmpmap = new JMenuItem("Go To Next Interpretation");
        tmpmap.addActionListener(nrEngineListener);
        internalMenu.add(tmpmap);
        tmpmap = new JMenuItem("Show Rules");
        tmpmap.addActionListener(nrEngineListener);
        internalMenu.add(tmpmap);
        tmpmap = new JMenuItem("Dump Query Graphs");
        tmpmap.addActionListener(nrEngineListener);
        internalMenu.add(tmpmap);
                
        popUp.add(new JSeparator());
        popUp.add(internalMenu);		
      }
      
      if (!releaseMode) {
      JMenu guiTricks = new JMenu(GUITRICKS);
      ClioPopupMenuItem sourceBrowserItem = new ClioPopupMenuItem(GUISHOWSOURCEBROWSER);
      ClioPopupMenuItem targetBrowserItem = new ClioPopupMenuItem(GUISHOWTARGETBROWSER);  
		guiTricks.add(sourceBrowserItem);
                guiTricks.add(targetBrowserItem);
                popUp.add(new JSeparator());
                popUp.add(guiTricks);
                ActionListener extraActionsListener = new ExtraActionListener();
                sourceBrowserItem.addActionListener(extraActionsListener);
                targetBrowserItem.addActionListener(extraActionsListener);
            } 	      
	    
		// One IntelligentMatchListener handles every attribute-match item and both accept buttons.
		IntelligentMatchListener iml = new IntelligentMatchListener(clioModel);
	    
	    JMenu attrMatchSubMenu = null;
	    
        attrMatchSubMenu = new JMenu(ATTRIBUTE_MATCH_MENU);
        ClioPopupMenuItem showSimilar = new ClioPopupMenuItem(NAIVEBAYES);
        ClioPopupMenuItem showSimilarNGram = new ClioPopupMenuItem(NGRAMS);
        ClioPopupMenuItem showSimilarByName = new ClioPopupMenuItem(SIMILARNAME);
        ClioPopupMenuItem showSimilarVote = new ClioPopupMenuItem(SIMILARNUMERICAL);
        ClioPopupMenuItem matchAllAutomatically = new ClioPopupMenuItem("Match all automatically");
        ClioPopupMenuItem showSamples = new ClioPopupMenuItem(AMSHOWSAMPLES);
        
	    attrMatchSubMenu.add(showSamples);
	    attrMatchSubMenu.add(new JSeparator());
	    attrMatchSubMenu.add(showSimilar);
	    attrMatchSubMenu.add(showSimilarNGram); 
	    attrMatchSubMenu.add(showSimilarByName);
	    attrMatchSubMenu.add(showSimilarVote); 
	    // Match all automatically is built in either mode but added to the menu and wired only
	    // outside release mode.
	    if (!releaseMode) {      
	      attrMatchSubMenu.add(matchAllAutomatically);
	    }	    
	    popUp.add(new JSeparator());
	    popUp.add(attrMatchSubMenu);           
	    
	    showSamples.addActionListener(iml);
	    showSimilar.addActionListener(iml);
	    showSimilarNGram.addActionListener(iml);
	    showSimilarByName.addActionListener(iml);
	    showSimilarVote.addActionListener(iml);
	    if (!releaseMode) {      	    
	      matchAllAutomatically.addActionListener(iml);
	    }  
	    acceptMatchButton.addActionListener(iml);
	    acceptAllMatchesButton.addActionListener(iml);
	      
	    map.addActionListener(mapListener);
	    mapButton.addActionListener(mapListener);
	    popupDefVal.addActionListener(mapListener);
	    
	    popUpListener = new PopupMenuMouseAdapter(popUp);
	    
		return popUp;		
	}
	
	protected ClioModel getClioModel() {
	    return clioModel;
	}
	
	/**
	 * Factory hooks called by initSchemaViewerGUI; createSourcePanel and createTargetPanel wrap
	 * the views made just before them and store their scroll panes, which createSplitPane then
	 * receives.
	 */
	protected ClioTreeTable createSourceSchemaView() {
	    return new SourceTreeTable(clioModel, this);
	}
	
	protected JComponent createSourcePanel() {
	    sourceScrollPane = new JScrollPane(sourceSchemaView);
	    sourceScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	    sourceScrollPane.getViewport().setBackground(Color.white);
	    sourceScrollPane.setDoubleBuffered(true);
	    return sourceScrollPane;
	}
	
	protected ClioTreeTable createTargetSchemaView() {
	    return new TargetTreeTable(clioModel, this);
	}
	
	protected JComponent createTargetPanel() {
	    targetScrollPane = new JScrollPane(targetSchemaView);
	    targetScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	    targetScrollPane.getViewport().setBackground(Color.white);
	    targetScrollPane.setDoubleBuffered(true);
	    return targetScrollPane;
	}
	
	protected JDrawableSplitPane createSplitPane(JScrollPane leftScrollPane, JScrollPane rightScrollPane,
	                                             JComponent left, JComponent right) {
	    return new JDrawableSplitPane(this, clioModel, leftScrollPane, rightScrollPane, left, right);
	}

	/**
	 * Can run more than once, as restartViewer calls it again, so it first clears the children and
	 * the resize listener and re-adds the listener only at the end, leaving one registration.
	 */
	protected void initSchemaViewerGUI() {    
		BorderFactory.createEmptyBorder();
	    removeAll();
	           
	    removeComponentListener(this);
	    
	    mainSVPanel = new JPanel(new BorderLayout());
	    
	    // Null layout: the pane places its children itself, as componentResized does.
	    setLayout(null);
	        
		lastFocusOn = -1;
		selectedRow = -1;
	
	    sourceSchemaView = createSourceSchemaView();
	    targetSchemaView = createTargetSchemaView();
	    
	    JComponent leftTreePane = createSourcePanel();
	    JComponent rightTreePane = createTargetPanel();
	    
	    splitPane = createSplitPane(sourceScrollPane, targetScrollPane, leftTreePane, rightTreePane);
	    // Divider sits at 250 pixels in demo mode, otherwise at 330.
	    splitPane.setDividerLocation((Clio.inDemoMode)? 250 : 330);
	    splitPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED)); 
	    splitPane.setVisible(true); 
	    
	    mainSVPanel.add(splitPane, BorderLayout.CENTER);
       
	
        setLinesPanel();
        setSuggestedLinesPanel();
        
        // Line panels start just below the table header; componentResized later moves them by the
        // measured header height.
        add(linesPanel);
        linesPanel.setLocation(0, HEADER_HEIGHT + 1);
	
	    add(suggLinesPanel);
	    suggLinesPanel.setLocation(0, HEADER_HEIGHT + 1);
	
	    // Layer order from the bottom: the tree panel at the default layer, suggestion lines one
	    // above, committed lines two above, so committed lines paint over suggestions.
	    setLayer(linesPanel, JLayeredPane.DEFAULT_LAYER.intValue() + 2);
	    setLayer(suggLinesPanel, JLayeredPane.DEFAULT_LAYER.intValue() + 1);
	    linesPanel.setDoubleBuffered(true);
	    linesPanel.setVisible(true);
	    // Non-opaque, so the trees and the lower line panel show through.
	    linesPanel.setOpaque(false);
	
	    suggLinesPanel.setDoubleBuffered(true);
	    suggLinesPanel.setVisible(true);
	    suggLinesPanel.setOpaque(false);

	    add(mainSVPanel);
	    setLayer(mainSVPanel, JLayeredPane.DEFAULT_LAYER.intValue());
	    
	    mainSVPanel.setLocation(0, 0);
	    mainSVPanel.setPreferredSize(INIT_SV_SIZE);
	    mainSVPanel.setSize(INIT_SV_SIZE);
	    mainSVPanel.setVisible(true);
	    mainSVPanel.setDoubleBuffered(true);

	    addComponentListener(this);
	}
	
	/**
	 * Needs the suggestion pane already built, since resetting the suggestion list erases that
	 * pane.
	 */
	protected void initSchemaViewerState() {	   
		suggVCManager = new SuggestedVCManager(this);
	    resetSuggestedCorrespondencesList();
	
	    attributeMatcher = new AttributeMatcher(clioModel);
	}
	
	protected void setLinesPanel() {
	    linesPanel = new LPMainLinesPanel(this);
	    jCorrTriggerPanel = linesPanel;
	}
	
	protected void setSuggestedLinesPanel() {
	    suggLinesPanel = new LPSuggLinesPanel(this);
	}

	/**
	 * Rebuilds the viewer for a new model. The fixed header is taken off the old target tree's
	 * scroll pane before the tree is replaced. componentResized is called with null, which it
	 * never reads, to size the fresh panels at once.
	 */
	public void restartViewer(ClioModel model) {
	    TargetTreeTable targetTreeTable = (TargetTreeTable) getTargetTree();
	    if (targetTreeTable.hasFixedHeader()) {
	        JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, getTargetTree());
	        targetTreeTable.removeFixedHeader(scrollPane);
	    }
	    
	    clioModel = model;
	    
	    removeComponentListener(this);
	    // Only the main panel is removed here; initSchemaViewerGUI clears the remaining children
	    // itself.
	    remove(mainSVPanel);
	    
	    initSchemaViewerGUI();
	    initSchemaViewerState();
	    
	    registerActions();		
	    adjustColumns();
	    
	    componentResized(null);
	}
    
	/**
	 * One popup listener serves the source tree, the target tree and the split pane; restartViewer
	 * calls this again after the trees are recreated.
	 */
	protected void registerActions() {		
	    getSourceTree().addMouseListener(popUpListener);
	    getTargetTree().addMouseListener(popUpListener);
	    getSplitPane().addMouseListener(popUpListener);
	}

	
	// Target data columns alternate: even indices hold a query's mapping column, odd ones the operator column between two queries.
	protected synchronized void adjustColumns() {
	    // When the query count crosses zero, only the fixed header is added or removed and the
	    // method returns; the repaint it triggers calls adjustColumns again, and with the header
	    // now matching, that call reaches the column pass.
	    int maxCoverSize = 0;
	    boolean retVal = false;	    

	    int numOfQueries = clioModel.getMappingState().numberOfQueries();
	    TargetTreeTable targetTreeTable = (TargetTreeTable) getTargetTree();
	    
	    if (numOfQueries == 0 && targetTreeTable.hasFixedHeader()) {       
	        JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, getTargetTree());
	        targetTreeTable.removeFixedHeader(scrollPane);
	        repaint();
	        return;
	    }
	    
	    if (numOfQueries > 0 && !targetTreeTable.hasFixedHeader()) {
	        JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, getTargetTree());
	        targetTreeTable.createFixedHeader(scrollPane);
	        repaint();
	        return;
	    }
	    
	    // Queries and operator columns interleave, so n queries need 2n - 1 data columns: 3
	    // queries give 5, and 0 queries give -1, clamped to 0.
	    int neededCols = numOfQueries * 2 - 1;
	    if (neededCols < 0) 
	      neededCols = 0;
	    
	    // Any query at all enables both cover buttons.
	    if (neededCols > 0) {
	      coverNextButton.setEnabled(true);
	      coverPrevButton.setEnabled(true);
	    }
	    int currentCols = getTargetTree().getDataColumnCount();
		int schemaCols = getTargetTree().getSchemaColumnCount();
	
	    
	    // Surplus columns go from the right end; data column i sits at view position i +
	    // schemaCols. With 7 present and 5 needed, data columns 6 and then 5 are removed.
	    for (int i = currentCols - 1; i >= neededCols; i--) {
			TableColumnModel colModel = getTargetTree().getColumnModel();
			TableColumn tabCol = colModel.getColumn(i+schemaCols);                
			getTargetTree().removeColumn(tabCol);
	    }
	

	    // Columns already present only get fresh labels on mapping columns; missing ones are
	    // appended left to right. With 2 present and 5 needed, c = 2 and 4 become mapping columns
	    // for queries 1 and 2, and c = 3 an operator column.
	    for (int c = 0; c < neededCols; c++) {
	      if (c < currentCols) {
	      	// Even c holds query c / 2, so c = 4 shows the label of query 2; operator columns keep
	      	// their blank header.
	      	if (c % 2 != 1) {
			TableColumnModel colModel = getTargetTree().getColumnModel();
			TableColumn tabCol = colModel.getColumn(c+schemaCols);                  
	        tabCol.setHeaderValue(clioModel.getMappingState().getLocalLabelAt(c / 2));
            	}
            } else if (c % 2 == 1) {
                ((TreeTableModelAdapter)getTargetTree().getModel()).addColumn(" ");
                TableColumn tabCol = new TableColumn(schemaCols+c);
                // Operator columns stay narrow, between 16 and 30 pixels, with their own cell and
                // header renderers.
                tabCol.setPreferredWidth(18);
                tabCol.setWidth(20);
                tabCol.setMinWidth(16);
                tabCol.setMaxWidth(30);
                tabCol.setResizable(true);
                tabCol.setCellRenderer(new OpTableCellRenderer(clioModel));
                tabCol.setHeaderRenderer(new OpHeaderRenderer(clioModel));                
                getTargetTree().addColumn(tabCol);
                
            } else { 
                // col is one-based: c = 4 gives col = 3, so the label and header renderer use
                // query index 2, the same as c / 2.
                int col = (c / 2) + 1;
                ((TreeTableModelAdapter)getTargetTree().getModel()).addColumn(clioModel.getMappingState().getLocalLabelAt(col-1));
                TableColumn tabCol = new ClioTableColumn(schemaCols+c);
	            tabCol.setPreferredWidth(160);
	            tabCol.setWidth(160);
                // Renderer and editor share one renderer instance, and getSelectedSuggestionFor
                // later reads the user's pick back from this column's renderer.
                MappingCellRenderer renderer = new MappingCellRenderer(clioModel, schemaCols + c);
	            tabCol.setCellRenderer(renderer);
	            tabCol.setCellEditor(new MappingCellEditor(clioModel,renderer));
	            TableCellRenderer hcr = new HeaderRenderer(clioModel, col - 1);
                tabCol.setHeaderRenderer(hcr);
	            getTargetTree().addColumn(tabCol);                
	        }
	    }
    }

	public ClioTreeTable getSourceTree() {
	    return (ClioTreeTable) sourceSchemaView;
	}
	
	public ClioTreeTable getTargetTree() {
	    return (ClioTreeTable) targetSchemaView;
	}
	
	public MappingState getMappingState() {
	    return clioModel.getMappingState();
	}
	
	public AttributeMatcher getMatcher() {
	    return attributeMatcher;
	}    
	
	public Frame getFrame() {
	    return (Frame)clioModel.getFrame();
	}    
	
	public void repaintCorrespondences() {		
		getMainDrawPane().repaint();
	}
	
	protected Object getUpdateHold() {
	    return holdRepaintUpdates;
	}    
    
	protected int currentQueryIndex = -1;
	
	public void repaint() {
	    // No-op while no model is set, as with the no-argument constructor.
	    if (clioModel == null) return;
	    
	    // If the model's lock can't be shared, the paint is skipped entirely and only a console
	    // note is printed.
	    if (!clioModel.getLock().couldShare()) {
	        System.out.println("SchemaViewer:  clioModel updating");
	        return;
	    }
	    // Columns are synced before painting, so a query added since the last paint already has
	    // its column.
	    adjustColumns(); 
	    
	    super.repaint();

	    // The global query index is compared with the previous paint's value; foreign keys are
	    // redrawn here only when it is unchanged and their toggle is on.
	    int prevQueryIndex = currentQueryIndex;
	    currentQueryIndex = clioModel.getMappingState().getCurrentQueryGlobalIndex();
	    
	    
		drawLines();
	    
	    if (showFKsButton != null && 
		showFKsButton.isSelected() && 
		currentQueryIndex == prevQueryIndex)
		drawForeignKeys();
	 		
	    
	    if (getMainDrawPane() != null) getMainDrawPane().repaint();
	    if (getSuggDrawPane() != null) getSuggDrawPane().repaint();
	}	
	    
	protected void repaintLines() {
	    getMainDrawPane().repaint();
	    getSuggDrawPane().repaint();
	}	
	    	
	public void drawLines() {        
	    // Nothing is drawn until a target row is selected and the mapping state has a current
	    // query.
	    if (selectedRow < 0)
	      return;
	    	    
	    int index = clioModel.getMappingState().getCurrentQueryIndex();    	        	    	        	    	            	    	            	   
	    if (index < 0) return;
	        
	    NestedTreeNode targetNode = null;
	    
	    if (selectedRow >= 0) {
	        // From the row's node, first children are followed down to a leaf; a non-leaf with no
	        // children yields no leaf, and then no suggestions are handled.
	        targetNode = (NestedTreeNode)getTargetTree().getModel().getValueAt(selectedRow, 0);
	
	        while (targetNode != null && !targetNode.isLeafNode()) {
	            if (targetNode.getChildCount() == 0) {
	            	targetNode = null;     
	                break;
	            }
	            targetNode = (NestedTreeNode)targetNode.getFirstChild();
	        }
	    
	        if (targetNode != null) {
	          
	          // Suggestion state is reset for the leaf before the lines are redrawn.
	          suggVCManager.reset(targetNode);
			}
	    }
	    
	    // Tentative, committed and suggested lines are all cleared first, so lines of another row
	    // or query do not linger.
	    eraseAllLines();
	    
	    // Each committed correspondence of the current query is drawn; each draw first removes
	    // suggestions and lines for its target path, and the target paths are kept so the
	    // suggestion pass below skips them.
	    OSet allVCs = new OSet(clioModel.getEngine().getCoverManager().getValueCorrespondencesFor(index));
	
	    Vector usedTargetXPaths = new Vector(allVCs.size());
	    for (int i=0; i<allVCs.size(); i++) {  
			ValueCorrespondence vc = (ValueCorrespondence)allVCs.elementAt(i);
			
			drawCorrespondence(vc);
			
			usedTargetXPaths.add(vc.getTargetPath());
	    }
	
	    // Suggestions are drawn only for siblings of the leaf under the same parent whose XPath
	    // has no committed correspondence. The one picked in the current query's mapping column
	    // wins, otherwise the first stored suggestion; in both cases only status 0 is drawn, and
	    // the static type selects the overload that draws on the suggestion pane.
	    if (targetNode != null) {
	        NestedTreeNode parentNode = (NestedTreeNode)targetNode.getParent();
	        int s = parentNode.getChildCount();
	        for (int i = 0; i < s; i++) {
	            NestedTreeNode childNode = (NestedTreeNode)parentNode.getChildAt(i);
	            String targetXPath = childNode.getXPath();
				if (targetXPath == null || usedTargetXPaths.contains(targetXPath))
		  			continue;
	            SuggestedValueCorrespondence svc = getSelectedSuggestionFor(targetXPath);
	            if (svc != null) {
                    if (svc.getStatus() == 0)
              			drawCorrespondence(svc);
	            } else {
	                Vector tempVCs = getSuggestedCorrespondences(targetXPath);
	                if (tempVCs != null && tempVCs.size() > 0) {
	                    svc = (SuggestedValueCorrespondence)tempVCs.firstElement();
	                    if (svc.getStatus() == 0)
					      drawCorrespondence(svc);
	                }
	            }
	       	}
	    } 

	    if (showFKsButton != null && showFKsButton.isSelected())
	      drawForeignKeys();

		// Reference lines of the current query's equivalence classes are drawn last.
		drawReferenceLinesFor(index);
	}
	
	/**
	 * The current query's mapping column is at schemaCols + 2 * query index, matching the layout
	 * built by adjustColumns: with one schema column and query 2 it is view column 5. Its renderer
	 * holds the suggestion chosen for each XPath.
	 */
	protected SuggestedValueCorrespondence getSelectedSuggestionFor(String xPath) {
	    int schemaCols = getTargetTree().getSchemaColumnCount();
	    int currentIndex = clioModel.getMappingState().getCurrentQueryIndex();
	    int colIndex = schemaCols + currentIndex * 2;
	    TableColumn selectedColumn = getTargetTree().getColumnModel().getColumn(colIndex);
	    if (selectedColumn != null) {
	        MappingCellRenderer renderer = (MappingCellRenderer) selectedColumn.getCellRenderer();
	        return renderer.getSelectedSuggestionFor(xPath);
	    } else
	        return null;
	}
	
	public AbstractButton[] getFrameButtons() {
	    return frameButtons;
	}
	    	    
	public JDrawableSplitPane getSplitPane() {
	    return splitPane;
	}

	/**
	 * Drops every suggestion by erasing their lines and replacing the manager with a new one.
	 */
	public void resetSuggestionManager() {
		eraseSuggCorrespondences();
		suggVCManager = new SuggestedVCManager(this);
	}
	
	/**
	 * Copies the source paths, target path and function body of vc into a new suggestion with the
	 * given confidence. Returns null when the manager refuses it, otherwise the suggestion, made
	 * visible.
	 */
	public SuggestedValueCorrespondence addSuggestedCorrespondence(ValueCorrespondence vc,float confidence) {
		SuggestedValueCorrespondence svc = new SuggestedValueCorrespondence(clioModel.getEngine(),vc.getSourcePaths(),
									vc.getTargetPath(),vc.getFunctionBody(),confidence);

		if (!suggVCManager.add(svc))
	  		return null;
		svc.setVisible(true);
		return svc;
	}
	
	/**
	 * Same as addSuggestedCorrespondence, with side passed on to the multiple-suggestion type.
	 */
	public MultSuggestedValueCorrespondence addMultipleSuggestedCorrespondence(ValueCorrespondence vc,
								   			float confidence, int side) {
	MultSuggestedValueCorrespondence svc = new MultSuggestedValueCorrespondence(clioModel.getEngine(),vc.getSourcePaths(),
									vc.getTargetPath(),vc.getFunctionBody(),confidence,side);	    
	if (!suggVCManager.add(svc))
	    return null;
	
	svc.setVisible(true);	
	return svc;
    }
    
    public void removeSuggestedCorrespondence(Correspondence vc){
	suggVCManager.remove(vc);
    }
    
	/**
	 * Does nothing before the manager exists.
	 */
	public void removeSuggestionsFor(String targetPath) {
	    if (suggVCManager != null)
			suggVCManager.removeSuggestionsFor(targetPath);
	}

    public Vector getSuggestedCorrespondences(String path) {
        return getSuggestedCorrespondences(path, false);
    }
    
	/**
	 * A missing manager or a null path gives a new empty Vector rather than null; otherwise the
	 * manager's result is returned as is.
	 */
	public Vector getSuggestedCorrespondences(String path, boolean getMultSuggOnly) {              
	    if (suggVCManager != null) {
	        if (path != null)
	            return suggVCManager.getSuggestedVCFor(path, getMultSuggOnly);
	        else
	            return new Vector();
	    }
	    else
	        return new Vector();
	}
	
    /**
     * Unlike the overload above, this one does not check the manager or the path.
     */
    public Vector getSuggestedCorrespondences(String path, int queryNo) { 
	return suggVCManager.getSuggestedVCFor(path, queryNo);
    }
    
    /**
     * Resets the manager, starts an empty temporary table with room for 5 entries, and erases the
     * suggestion lines.
     */
    public void resetSuggestedCorrespondencesList() {	
        suggVCManager.resetState();
        tempCorrespondences = new Hashtable(5,0.75f);	
        eraseSuggCorrespondences();
    }
    
    public void resetMultipleSuggestedCorrespondencesList() {
        suggVCManager.resetMultipleSuggestions();
    }
    
	public void resetSuggestedCorrespondenceListFor(NestedTreeNode node) {
		suggVCManager.reset(node);
	}
	
	/**
	 * The repaint afterwards lets drawLines redraw with the new visibility.
	 */
	public void setSuggestedCorrespondenceVisibilityFor(NestedTreeNode recordNode, 
													boolean isVisible) 
	{
		suggVCManager.setVisibleForChildsOf(recordNode, isVisible);
		repaint();
	}
	
	public Vector getSuggestedCorrespondencesUnder(NestedTreeNode parentNode) {
	    return suggVCManager.getSuggestedVCsUnder(parentNode);
	}
	
	public Vector rotateCorrespondences(String xPath) {
	    return suggVCManager.rotateCorrespondences(xPath);
	}
	
	/**
	 * Erases committed lines, then advances the cover. When no further cover exists the user is
	 * asked whether to wrap; any answer but Yes, including No, Cancel or closing the dialog, keeps
	 * the current cover and just repaints. After a move or a wrap, query index 0 of the new cover
	 * is selected and the view repainted.
	 */
	protected void nextCover() {
	    eraseCorrespondences();
	    
	    clioModel.getMappingState().getCurrentQueryIndex();
	    if (clioModel.getMappingState().nextCover() == false) {
		int answer =
		    JOptionPane.showConfirmDialog(this,"Do you want to rotate back to the first cover?","No more covers available",
						  JOptionPane.YES_NO_CANCEL_OPTION);
		if (answer != JOptionPane.YES_OPTION) {
		    repaint();
		    return;
		}
		else
		    clioModel.getMappingState().firstCover();
	    } 
	    
	    changeQueryIndex(0);   
	    
	    repaint();
	    return;
	}
	
	/**
	 * Mirror of nextCover, moving back and wrapping to the last cover.
	 */
	protected void prevCover() {
	    eraseCorrespondences();
	    
	    clioModel.getMappingState().getCurrentQueryIndex();
	    if (clioModel.getMappingState().prevCover() == false) {
		int answer =
		    JOptionPane.showConfirmDialog(this,"Do you want to rotate back to the last cover?","No more covers available",
						  JOptionPane.YES_NO_CANCEL_OPTION);
		if (answer != JOptionPane.YES_OPTION) {
		    repaint();
		    return;
		}
		else
		    clioModel.getMappingState().lastCover();
	    } 
	    
	    changeQueryIndex(0);
	    
	    repaint();
	    return;
	}
   
	protected void changeQueryIndex(int index) {
		clioModel.getMappingState().setCurrentQueryIndex(index);
	}
	
	public void setSelectedRow(int row) {
	    selectedRow = row;
	}
	
	public int getSelectedRow() {
	    return selectedRow;
	}
	
	/**
	 * Source equivalence classes are drawn with isTarget false, target ones with true; empty
	 * vectors are skipped.
	 */
	public void drawReferenceLinesFor(int index) {		
		Vector eqClasses = clioModel.getMappingState().getSourceEquivalentClass(index);
		if (eqClasses.size() > 0)
	    	drawReferences(eqClasses, false);

		Vector targetEqClasses = clioModel.getMappingState().getTargetEquivalentClass(index); 
		if (targetEqClasses.size() > 0)
	    	drawReferences(targetEqClasses, true);
	}
	
    /**
     * The source tree is refreshed against the new model before the field is swapped, then the
     * view repaints.
     */
    public void updateSourceModel(ClioModel newModel) {
        getSourceTree().refreshModel(newModel);
        clioModel = newModel;	    
        repaint();
    }

    public void updateTargetModel(ClioModel newModel) {
        getTargetTree().refreshModel(newModel);
        clioModel = newModel;
        repaint();
    }

    /**
     * Unlike the one-sided updates, this sets the model first and does not repaint.
     */
    public void updateModel(ClioModel newModel){
        clioModel = newModel;
        getSourceTree().refreshModel(newModel);
        getTargetTree().refreshModel(newModel);
    }

    /**
     * Lines are erased before the tree reloads; this method draws none back.
     */
    public void updateSelectedSourceCollections() {
        eraseAllLines();
        getSourceTree().refreshModel(clioModel);	    
    }

    public void updateSelectedTargetCollections() {
        eraseAllLines();
        getTargetTree().refreshModel(clioModel);
    }  
    
    public ClioModel getModel() {
        return clioModel;
    }

    /**
     * Only the two cover commands are handled; any other command is ignored.
     */
    public void actionPerformed(ActionEvent e) {
	String event = e.getActionCommand();
	
	if (event.equals(JTNEXTCOVER)) {
	    nextCover();
	    return;
	}
	if (event.equals(JTPREVCOVER)) {
	    prevCover();
	    return;
	}
    }

	protected void setLastFocus(int side) {
		lastFocusOn = side;
	}

	/**
	 * Package-private read of lastFocusOn, -1 when no side has been recorded.
	 */
	int getFocusSide() {
		return lastFocusOn;
	}
	
	
	public LPMainLinesPanel getMainDrawPane() {
	    return linesPanel;
	}
	
	public LPSuggLinesPanel getSuggDrawPane() {
	    return suggLinesPanel;
	}
	
	/**
	 * A committed correspondence replaces whatever is shown for its target path: its suggestions
	 * are removed from the manager and both panes' lines for the path erased before it is drawn on
	 * the main pane.
	 */
	public void drawCorrespondence(Correspondence vc) {
		removeSuggestionsFor(vc.getTargetPath());
		eraseLinesFor(vc.getTargetPath());
		getMainDrawPane().drawCorrespondence(vc);
	}
	
	/**
	 * Suggestions go only on the suggestion pane and leave other lines alone; which overload runs
	 * depends on the argument's static type.
	 */
	public void drawCorrespondence(SuggestedValueCorrespondence vc) {
		getSuggDrawPane().drawCorrespondence(vc);
	}

	/**
	 * Casts each element to ValueCorrespondence, so any other element type throws
	 * ClassCastException; an empty vector draws nothing.
	 */
	public void drawVCs(Vector vcs) {
    	if (vcs.size() > 0) {   
			for (int i = 0; i < vcs.size(); i++) {
				drawCorrespondence((ValueCorrespondence)vcs.elementAt(i));
			} 
    	} else
		   	return;
	}

	public void eraseCorrespondences() {
		getMainDrawPane().eraseCorrespondences();    		    
	}

	public void eraseSuggCorrespondences() {
		getSuggDrawPane().eraseCorrespondences();    		    
	}

	public void eraseSuggCorrespondence(SuggestedValueCorrespondence vc) {
	    getSuggDrawPane().eraseCorrespondece(vc);    		    
	}
	
	public void eraseCorrespondence(ValueCorrespondence vc) {
	    getMainDrawPane().eraseCorrespondece(vc);    		    
	}
	
	/**
	 * Clears the path's lines on both panes; the suggestion pane is skipped while it is not yet
	 * built.
	 */
	public void eraseLinesFor(String targetXPath) {
	    getMainDrawPane().eraseLinesFor(targetXPath);
	    if (getSuggDrawPane() != null)
		 	getSuggDrawPane().eraseLinesFor(targetXPath);
	}

	public void eraseTentativeLine() {
	    getMainDrawPane().eraseTentativeLine();		    
	}

	public boolean drawTentativeLine() {
	    return getMainDrawPane().drawTentativeLine();		    
	}

	public void eraseAllLines() {
	    eraseTentativeLine();		    
	    eraseCorrespondences();
	    eraseSuggCorrespondences();
	}
	
	public void eraseFKLines() {
	    getMainDrawPane().eraseFKLines();		    		    
	}
	
	/**
	 * Replaces the foreign key lines drawn before with those of every schema.
	 */
	public void drawForeignKeys() {
	    eraseFKLines();
	    // Source schemas are drawn with isTarget false and target schemas with true; each schema's
	    // constraint manager supplies its keys.
	    Vector schemas = clioModel.getSchemaManager().getSourceSchemas();
	    for (int i = 0; i < schemas.size(); i++) {
			SchemaWrapper schema = (SchemaWrapper)schemas.elementAt(i);
			drawForeignKeys(schema.getConstraintManager(), false);
	    }
	    
	    schemas = clioModel.getSchemaManager().getTargetSchemas();
	    for (int i = 0; i < schemas.size(); i++) {
			SchemaWrapper schema = (SchemaWrapper)schemas.elementAt(i);
			drawForeignKeys(schema.getConstraintManager(), true);
	    }
	}

	protected void drawForeignKeys(XSDConstraintManager manager, boolean isTarget) {
	    getMainDrawPane().drawForeignKeys(manager, isTarget);
	}

	public void drawReferences(Vector eqClasses, boolean isTarget) {
	    getMainDrawPane().drawReferences(eqClasses, isTarget);
	}
	
			
	public void componentHidden(ComponentEvent ce) {
	}
   	
	public void componentMoved(ComponentEvent ce) {
	}
    
    public void componentResized(ComponentEvent ce) {                
      Dimension size = getSize();

      // The line panels start one pixel below the header and lose its height. At 950 x 550
      // with a 25-pixel header, they sit at y = 26 and measure 950 x 525. The header's preferred
      // height is the height it is laid out with, and is known before the view is laid out.
      int headerHeight = getSplitPane().getLeftTreeTable().getTableHeader().getPreferredSize().height;
            
      // The main panel fills the whole pane from (0, 0), since with the null layout nothing else
      // sizes it.
      mainSVPanel.setSize(size);
      mainSVPanel.setPreferredSize(size);
      
      linesPanel.setLocation(0, headerHeight + 1);
      linesPanel.setSize(size.width, size.height - headerHeight);

      suggLinesPanel.setLocation(0, headerHeight + 1);                        
      suggLinesPanel.setSize(size.width, size.height - headerHeight);
    }
    
	public void componentShown(ComponentEvent ce) {
		// The panels are sized and placed as on a resize.
		componentResized(ce);
    }	
    
	/**
	 * Opens a browser window for the source or target tree, chosen by the action command; the
	 * command is echoed to the console first, and any other command opens nothing.
	 */
	class ExtraActionListener implements ActionListener {
	    public void actionPerformed(ActionEvent ae) {
		System.out.println("Extra Action Listener: "+ae.getActionCommand());
		if (ae.getActionCommand().equals(GUISHOWSOURCEBROWSER)) {
			JFrame window = getSourceTree().createBrowser();
			window.setVisible(true);
		} else if (ae.getActionCommand().equals(GUISHOWTARGETBROWSER)) {
			JFrame window = getTargetTree().createBrowser();
			window.setVisible(true);					    		    
	    }
	}
    }
}
