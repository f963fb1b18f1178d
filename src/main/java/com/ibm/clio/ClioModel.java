package com.ibm.clio;

import com.ibm.clio.covers.Cover;
import com.ibm.clio.db.SchemaManager;
import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.gui.ClioFrame;
import com.ibm.clio.gui.SchemaViewer;
import com.ibm.clio.mappings.EngineQueryHelper;
import com.ibm.clio.mappings.MappingState;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineCallBackInterface;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.ValueCorrespondence;
import com.ibm.clio.nrengine.XMLMapping;
import com.ibm.clio.nrengine.filters.mapping.SchemaDescription;
import com.ibm.clio.nrengine.util.Pair;
import com.ibm.clio.nrengine.util.StringUtil;
import com.ibm.clio.util.Semaphore;
import com.ibm.clio.xquery.XQueryRewriterDriver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ClioModel implements Cloneable {

  /**
   * Every tagged line in a state file starts with this prefix. At top level, loadParseLine ignores
   * non-blank lines without it.
   */
  protected static final String TAG_PREFIX  = "@@_";
  protected static final String DATE_TAG    = "date:";
  protected static final String COMMENT_TAG = "//";
  protected static final String SCHEMA_TAG  = "schema:";
  protected static final String ENGINE_TAG  = "engine:";
  protected static final String VC_TAG      = "value correspondences:";
  protected static final String COVER_TAG  = "cover:";
  protected static final String XML_COMMENT_BEGIN = "<!--";
  protected static final String XML_COMMENT_END = "-->";
  
  /** SchemaMapping */
  protected MappingState _mapState;
  /** GUI frame */
  protected ClioFrame _guiFrame;
  /** schema manager */
  protected SchemaManager _schemaMgr;
  /** wrapper for the Clio Engine */
  protected Engine _clioEngine;

  /**
   * Null until the first loadXQuery, and reset to null by reboot.
   */
  protected XQueryRewriterDriver _rwDriver;
  
  /** Undo list size */
  private static final int UNDO_LIST_MAX_SIZE = 30;
  
  /** Undo list */
  Stack _undoList;
  /** Redo list */
  Stack _redoList;
  
  /** Clio options */
  protected ClioOptions _clioOptions;
  ClioConfig _clioConfig;
  
  /** Applet or Application?   */
  boolean _isApplet;
  
  /**
   * Transient, so Java serialization skips it. It only holds correspondences read during
   * loadState.
   */
  transient Vector mustAddVC;

  protected Semaphore lock;
  
  /**
   * Constructor.
   * The GUI may be null. In general, this model
   * is shared with a GUI, but it may not.
   */
  public ClioModel() {
    _guiFrame = null;
    reboot();
    _clioOptions = new ClioOptions();
    _clioConfig = new ClioConfig();
    _isApplet = false;
    lock = new Semaphore("Model Lock");
  }

  
  /**
   * Re-initializes internal state of the model.
   * The GUI frame and ClioOptions remain unchanged. This is
   * usually called when a new session is started, or
   * when a session needs to be cleared.
   */
  public void reboot() {
    // reboot is called from the constructor before _clioOptions and _clioConfig are assigned. An
    // override of createMappingState, setSchemaManager or initEngine therefore sees them as null
    // on the first run.
    setMappingState(createMappingState());
    setSchemaManager();
    initEngine();
    _undoList = new Stack();
    _redoList = new Stack();
    // Dropping the driver makes the next loadXQuery build a new one.
    _rwDriver = null;
  }
  
  
  /**
   * Creates a shallow copy of this model.
   * @return a shallow copy of the model, or null if cloning is not supported
   */
  public ClioModel getCopy() {
    try {
      // Object.clone copies field values, so the copy shares the engine, schema manager, mapping
      // state, undo stacks and lock with this model.
      Object newModel = clone();
      return (ClioModel) newModel;
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }
  
  /**
   * Returns a semaphore to control access to this model between different threads
   * @return the semaphore protecting this model
   */
  public Semaphore getLock() {
    return lock;
  }
  
  /**
   * Gets the options for the ClioModel.
   * @return the options for the model
   */
  public ClioOptions getOptions() {
    return _clioOptions;
  }
  
  /**
   * Gets the configuration data for the ClioModel.
   * @return the configuration data for the model
   */
  public ClioConfig getConfig() {
    return _clioConfig;
  }
  
  /**
   * Set mapping state.
   * @param mapState new SchemaMapping
   */
  public void setMappingState(MappingState mapState) {
    _mapState = mapState;
  }

  /**
   * Creates and initializes the SchemaManager.
   */
  protected void setSchemaManager() {
    _schemaMgr = new SchemaManager(this);
  }
  
  /**
   * Returns the Engine.
   * @return the Engine wrapper
   */
  public Engine getEngine() {
    return _clioEngine;
  }
  
  /**
   * Creates and initializes the Engine wrapper.
   */
  protected void initEngine() {
    _clioEngine = Engine.createEngine();
  }
  
  /**
   * Get mapping state.
   * @return the SchemaMapping
   */
  public MappingState getMappingState() {
    return _mapState;
  }

  
  /**
   * Get GUI frame (could be null if ClioModel runs headless).
   * @return the clio GUI frame (or null)
   */
  public ClioFrame getFrame() {
    return _guiFrame;
  }
  
  /**
   * Set GUI frame (could be null if client wants to
   * run Clio headless).
   * @param gui the GUI frame
   */
  public void setFrame(ClioFrame gui) {
    _guiFrame = gui;
  }

  /**
   * Return the current schema viewer.
   * @return the current schema viewer
   */
  public SchemaViewer getSchemaViewer() {
    // Requires a frame; with a null frame, as in headless use, this throws NullPointerException.
    return _guiFrame.getCurrentSchemaViewer();
  }
  
  /**
   * Returns the schema manager.
   * @return the SchemaManager
   */
  public SchemaManager getSchemaManager() {
    return _schemaMgr;
  }

  /**
   * Returns true if we're running as an applet.
   * @return true if running as an applet, false otherwise
   */
  public boolean runningAsApplet() {
    // Asks the frame rather than the _isApplet field, so a frame must be set.
    return getFrame().isApplet();
  }
  
  /**
   * Hook for adding state objects to the mapping.
   */
  protected MappingState createMappingState() {
    return new MappingState(this);
  }
  
  
  /**
   * Imports a mapping file into Clio.
   * @param file the mapping file
   * @throws EngineException
   * @throws IOException
   */
  public void importMapping(File file, EngineCallBackInterface callBack) throws IOException, EngineException {
    Engine engine = getEngine();
    
    XMLMapping xmlMapping = engine.openXMLMapping(file);
    String sourceURL, sourceRootElement;

    // Sources are registered before the target. If the user declines to locate a schema, the
    // method returns at once and schemas already registered stay in place.
    Iterator sourceIter = xmlMapping.getSourceSchemas().iterator();
    SchemaDescription schemaDesc;
    while (sourceIter.hasNext()) {
      schemaDesc = (SchemaDescription) sourceIter.next();
      sourceURL = schemaDesc.getSchemaURL();
      sourceRootElement = schemaDesc.getRootName();
      
      sourceURL = verifyURL(sourceURL);
      if (sourceURL==null)
        return;
      SchemaWrapper wrapper = getSchemaManager().addXMLSchema(sourceURL);
      wrapper.setRootName(sourceRootElement);
      
      getSchemaManager().registerSourceSchema(wrapper, callBack);
    }
    SchemaDescription targetSchemaDesc = xmlMapping.getTargetSchema();
    String targetURL = targetSchemaDesc.getSchemaURL();
    String trgRootElement = targetSchemaDesc.getRootName();

    targetURL = verifyURL(targetURL);
    if (targetURL==null)
      return;
    SchemaWrapper wrapper = getSchemaManager().addXMLSchema(targetURL);
    wrapper.setRootName(trgRootElement);
    getSchemaManager().registerTargetSchema(wrapper, callBack);
    
    Vector logicalMappings = xmlMapping.getLogicalMappings();
    Pair mapResult = engine.loadMapping(logicalMappings);
    Vector newValueCorrespondences = (Vector) mapResult.getFirst();
    Vector skelIndexes = (Vector) mapResult.getSecond();
    
    // Correspondences stored in the file are merged with those derived from its logical mappings.
    Vector vcs = ValueCorrespondence.union(xmlMapping.getValueCorrespondences(),newValueCorrespondences);
    int vcCount = vcs.size();
    if (vcCount>0) {
      getMappingState().addBatch(vcs);
      getMappingState().updateCover(-1);
      getEngine().getCoverManager().redoCover();
    }
    
    // Skeleton indexes from loadMapping are turned into query-graph indexes. A cover is created
    // and selected only when there is at least one.
    int[] queryGraphIndexes = engine.getQueryGraphIndexesFromSkeletonIndexes(skelIndexes);
    if (queryGraphIndexes.length>0) {
      getEngine().getCoverManager().createAndSelectCover(queryGraphIndexes);
    }
    
  }
  
  /**
   * Checks whether a given schema location is good.
   * @param location the file location
   * @return the new location, or null if the user cancelled the file dialog
   */
  protected String verifyURL(String location) {
    try {
      // The location is opened to check it is reachable, not just well formed. A malformed URL or
      // any IO failure leads to the browse dialog.
      URL testURL = new URL(location);
      URLConnection conn = testURL.openConnection();
      conn.connect();
      try {
        conn.getInputStream().close();
      } catch (IOException closeErr) {
      }
      return location;
    } catch (MalformedURLException e) {
      return reopenFile(location);
    } catch (IOException e) {
      return reopenFile(location);
    }
  }
  
  /**
   * Allows the user to specify the location of the file again.
   * @param location the original location
   * @return the new location, or null if the user cancelled the file dialog
   */
  protected String reopenFile(String location) {
    int answer = JOptionPane.showConfirmDialog(null, 
        (new StringBuffer(String.valueOf(location))).append(" not found. Browse?").toString(), 
        "Schema not found.", JOptionPane.YES_NO_OPTION);
      
    // Only an explicit No gives null here; any other answer goes on to the file chooser.
    if (answer==JOptionPane.NO_OPTION) {
      return null;
    }
    JFileChooser fileChooser = new JFileChooser(new File("."));
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setDialogTitle((new StringBuffer("Schema ")).
        append(location).append(" not found. Browse for new location").toString());
    answer = fileChooser.showOpenDialog(null);
    if (answer==JFileChooser.CANCEL_OPTION)
      return null;
    File file = fileChooser.getSelectedFile();
    // A null selection or a directory also yields null.
    if (file==null || file.isDirectory())
      return null;
    URL url = null;
    try {
      url = file.toURL();
    } catch (MalformedURLException e) {
      return null;
    }
    // The chosen file is returned as a URL string, not a plain path.
    return url.toExternalForm();
  }
  
  
  /**
   * Exports the current mapping.
   * @param  mapFile the File to export to.
   * @exception IOException if IO error
   */
  public void export(File mapFile) throws IOException {
    FileOutputStream fos = new FileOutputStream(mapFile);
    PrintWriter out = new PrintWriter(fos);
    try {
    
    out.println("<!-- Clio-Generated Schema Mapping -->");
    Date today = new Date(System.currentTimeMillis());
    out.println((new StringBuffer(XML_COMMENT_BEGIN)).append(" ").append(DATE_TAG).append(today.toString()).append(" ").append(XML_COMMENT_END).toString());
    out.println("<schemaMapping xmlns=\"http://schemas.example/schemaMapping\" " + 
        "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + 
        "xsi:schemaLocation=\"http://schemas.example/schemaMapping xsml.xsd\">");
    out.println("\t<schemas>");

    // Only the first source and first target schema are exported. With none registered,
    // elementAt(0) throws ArrayIndexOutOfBoundsException.
    SchemaWrapper sourceSchema = (SchemaWrapper) getSchemaManager().getSourceSchemas().elementAt(0);
    SchemaWrapper targetSchema = (SchemaWrapper) getSchemaManager().getTargetSchemas().elementAt(0);
    
    String sourceNameSpace = sourceSchema.getTargetNamespace();
    String sourceSchemaLocation = sourceSchema.getFile();
    String targetNameSpace = targetSchema.getTargetNamespace();
    String targetSchemaLocation = targetSchema.getFile();
    
    out.print("\t\t<source");
    if (sourceNameSpace!=null)
      out.print((new StringBuffer(" namespace=\"")).append(sourceNameSpace).append("\"").toString());
    out.println((new StringBuffer(" schemaLocation=\"")).append(sourceSchemaLocation).append("\" root=\"").append(sourceSchema.getSelectedRoot()).append("\"/>").toString());
    out.print("\t\t<target");
    if (targetNameSpace!=null)
      out.print((new StringBuffer(" namespace=\"")).append(targetNameSpace).append("\"").toString());
    out.println((new StringBuffer(" schemaLocation=\"")).append(targetSchemaLocation).append("\" root=\"").append(targetSchema.getSelectedRoot()).append("\"/>").toString());
    out.println("\t</schemas>");

    out.println("\t<componentMappings>");

    Collection vcs = getEngine().getValueCorrespondences();
    
    String tp, sp;
    Iterator vcIter = vcs.iterator();
    ValueCorrespondence vc;
    while (vcIter.hasNext()) {
      vc = (ValueCorrespondence) vcIter.next();
      out.println("\t\t<valueMapping>");
      Vector srcPaths = vc.getSourcePaths();
      for (int j=0, sz=srcPaths.size(); j<sz; j++) {
        sp = (String) srcPaths.elementAt(j);
        out.println((new StringBuffer("\t\t\t<source path=\"")).append(StringUtil.escapeXml(sp)).append("\"/>").toString());
      }
      tp = vc.getTargetPath();
      out.println((new StringBuffer("\t\t\t<target path=\"")).append(StringUtil.escapeXml(tp)).append("\"/>").toString());
      out.println((new StringBuffer("\t\t\t<function>\"")).append(StringUtil.escapeXml(String.valueOf(vc.getFunctionBody()))).append("\"</function>").toString());
      out.println("\t\t</valueMapping>");
    }
    
    out.println("\t</componentMappings>");
    out.println("\t<logicalMappings>");
    
    Engine engine = getEngine();
    // Logical mappings come from the selected cover only; with no cover selected the element is
    // written empty.
    Cover cover = engine.getCoverManager().getSelectedCover();
    if (cover!=null) {
      int[] indexes = cover.getIndex();
      out.print(EngineQueryHelper.getLogicalMappingTerms(engine, indexes, "\t\t"));
    }
    
    out.println("\t</logicalMappings>");
    
    out.println("</schemaMapping>");
    } finally {
      out.close();
    }
  }
  
  
  
  
  
  private String toXPath(String oldPath) {
    StringBuffer sb = new StringBuffer();
    int prevIndex = 0;
    int index = oldPath.indexOf('/', 1);
    while (index>=0) {
      String xpathComponent = oldPath.substring(prevIndex, index+1);
      if (!(xpathComponent.startsWith("dummy") || xpathComponent.startsWith("*") || xpathComponent.startsWith("#")))
        sb.append(xpathComponent);
      prevIndex = index+1;
      index = oldPath.indexOf('/', prevIndex);
    }
    String xpathComponent = oldPath.substring(prevIndex);
    if (!(xpathComponent.startsWith("dummy") || xpathComponent.startsWith("*") || xpathComponent.startsWith("#")))
      sb.append(xpathComponent);
    String newPath = sb.toString();
    return newPath;
  }


  
  /**
   * Saves the state of Clio.
   * Saving does NOT save the queries.
   * 
   * @param stateFile the File to write state to
   * @exception IOException if IO error
   */
  public void saveState(File stateFile) throws IOException {
    saveStateWithoutVC(stateFile, null);
  }
  
  
  /**
   * Saves the state of Clio, excluding the given value correspondence.
   * Saving does NOT save the queries.
   * 
   * @param stateFile the File to write state to
   * @param vcToExclude value-correspondence to exclude from saving, if null then save all
   * @exception IOException if IO error
   */
  public void saveStateWithoutVC(File stateFile, ValueCorrespondence vcToExclude) throws IOException {
    FileOutputStream fos = new FileOutputStream(stateFile);
    PrintWriter out = new PrintWriter(fos);
    
    out.println((new StringBuffer(TAG_PREFIX)).append(COMMENT_TAG).toString());
    out.println((new StringBuffer(TAG_PREFIX)).append(COMMENT_TAG).append(" --- Clio Internal State dump ---").toString());
    out.println((new StringBuffer(TAG_PREFIX)).append(COMMENT_TAG).toString());

    Date today = new Date(System.currentTimeMillis());
    out.println((new StringBuffer(TAG_PREFIX)).append(DATE_TAG).append(today.toString()).toString());

    // The loader passes each non-blank line after this tag to reloadSchema until a line starting
    // with TAG_PREFIX. This text must therefore not contain such a line.
    String schemas = getSchemaManager().toString();
    out.println((new StringBuffer(TAG_PREFIX)).append(SCHEMA_TAG).toString());
    out.println(schemas);
    
    Collection vcs = getEngine().getValueCorrespondences();
    // The cover section is written only when there is at least one correspondence, and after them.
    if (vcs.size()>0) {
      out.println((new StringBuffer(TAG_PREFIX)).append(VC_TAG).toString());
      Iterator vcIter = vcs.iterator();
      ValueCorrespondence vc;
      while (vcIter.hasNext()) {
        vc = (ValueCorrespondence) vcIter.next();
        // Exclusion is decided by equals, so every correspondence equal to vcToExclude is skipped,
        // not just the first.
        if (vcToExclude!=null && vc.equals(vcToExclude))
          continue;
        // This must be a single line, since the loader builds one correspondence from each line.
        out.println(vc.toFile());
      }
      
      out.println((new StringBuffer(TAG_PREFIX)).append(COVER_TAG).toString());
      getEngine().getCoverManager().toFile(out);
    }
    if (out.checkError()) {
      out.close();
      throw new IOException("Error writing state file " + stateFile);
    }
    
    out.close();
  }
  

  /**
   * Saves the state of Clio, excluding all value correspondences.
   * Saving does NOT save the queries either.
   * 
   * @param stateFile the File to write state to
   * @exception IOException if IO error
   */
  public void saveStateWithoutVCs(File stateFile) throws IOException {
    // Writes only the header and the schemas. A file saved this way loads with no correspondences
    // and no cover.
    FileOutputStream fos = new FileOutputStream(stateFile);
    PrintWriter out = new PrintWriter(fos);
    
    out.println((new StringBuffer(TAG_PREFIX)).append(COMMENT_TAG).toString());
    out.println((new StringBuffer(TAG_PREFIX)).append(COMMENT_TAG).append(" --- Clio Internal State dump ---").toString());
    out.println((new StringBuffer(TAG_PREFIX)).append(COMMENT_TAG).toString());

    Date today = new Date(System.currentTimeMillis());
    out.println((new StringBuffer(TAG_PREFIX)).append(DATE_TAG).append(today.toString()).toString());

    String schemas = getSchemaManager().toString();
    out.println((new StringBuffer(TAG_PREFIX)).append(SCHEMA_TAG).toString());
    out.println(schemas);
    if (out.checkError()) {
      out.close();
      throw new IOException("Error writing state file " + stateFile);
    }
    
    out.close();
  }
  
  
  /**
   * Loads Clio state from a saved file. This resets the model
   * first.
   * @param stateFile the file to restore, or null to simply reset this model
   * @exception IOException if IO error
   * @exception ClassNotFoundException if there were problems reloading schemas
   * @see #reboot
   */
  public void loadState(File stateFile) throws IOException, ClassNotFoundException {
    // reboot runs before the null check, so a null file still clears the model.
    reboot();    
    if (stateFile==null)
      return;
    
    mustAddVC = new Vector();
    getMappingState().setDirtyFlag(false);
    
    if (stateFile==null)
      return;
      
    FileInputStream fis = new FileInputStream(stateFile);
    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
    int lineNo = 1;
    String line = in.readLine();
    while (line!=null) {
      String oneLine = line.trim();
      if (oneLine.length()!=0) {
        try {
          // A parse error on one line is printed and reading continues, so the rest of a partly
          // bad file still loads.
          lineNo = loadParseLine(in, oneLine, lineNo);
        } catch (Exception e) {
          System.err.println((new StringBuffer("Parse Error reading state from ")).append(stateFile.getName()).append(".").toString());
          e.printStackTrace();
        }
      }
      line = in.readLine();
      lineNo++;
    }
    
    in.close();
    fis.close();
    
    // The cover is updated and redone once, after all correspondences from the file have been
    // added.
    int sz = mustAddVC.size();
    if (sz>0) { 
      getMappingState().addBatch(mustAddVC);
      ValueCorrespondence vc = (ValueCorrespondence) mustAddVC.elementAt(sz-1);
      getMappingState().updateCover(-1);
      getEngine().getCoverManager().redoCover();
    } 
  }

  
  /**
   * Handles one trimmed, non-blank line and returns the number of the last line it consumed, which
   * keeps the caller's count aligned when a section reads ahead. Lines without TAG_PREFIX are
   * ignored; an unrecognised tag throws.
   */
  protected int loadParseLine(BufferedReader in, String line, int lineNo) throws Exception {
    if (line.startsWith(TAG_PREFIX)) {
      String command = line.substring(TAG_PREFIX.length());
      if (command.startsWith(COMMENT_TAG)) {
        System.out.println(command);
        return lineNo;
      }
      if (command.startsWith(DATE_TAG)) {
        System.out.println((new StringBuffer("Loading state - ")).append(command).toString());
        return lineNo;
      }
      if (command.startsWith(SCHEMA_TAG)) {
        String schemaLine = in.readLine();
        lineNo++;
        // Schema lines are trimmed and blank ones skipped. Every other line goes to reloadSchema
        // until a tagged line or end of file.
        while (true) {
          if (schemaLine==null)
            break;
          schemaLine = schemaLine.trim();
          if (schemaLine.length()>0) {
            if (schemaLine.startsWith(TAG_PREFIX))
              break;
            if (!getSchemaManager().reloadSchema(schemaLine))
              System.err.println((new StringBuffer("Could not parse line ")).append(lineNo).append("\n").append(schemaLine).toString());
          }
          schemaLine = in.readLine();
          lineNo++;
        }
        // The tagged line that ended the section has already been taken from the reader, so it is
        // dispatched here rather than lost.
        if (schemaLine!=null)
          lineNo = loadParseLine(in, schemaLine, lineNo);
        return lineNo;
      }
      if (command.startsWith(VC_TAG)) {
        String vcLine = in.readLine();
        lineNo++;
        // Unlike schema lines, these are not trimmed and blank lines are not skipped. Each line
        // must hold exactly one correspondence, as written by toFile.
        while (vcLine!=null) {
          if (vcLine.trim().startsWith(TAG_PREFIX))
            break;
          try {
            ValueCorrespondence vc = getEngine().createCorrespondence(vcLine);
            // Correspondences are only collected here; loadState adds them in one batch after the
            // whole file is read.
            mustAddVC.add(vc);
          } catch (Exception e) {
            System.err.println((new StringBuffer("Could not parse line ")).append(lineNo).append("\n").append(vcLine).toString());
            e.printStackTrace();
          }
          vcLine = in.readLine();
          lineNo++;
        }
        if (vcLine!=null)
          lineNo = loadParseLine(in, vcLine, lineNo);
        return lineNo;
      }
      if (command.startsWith(COVER_TAG)) {
        // The cover manager reads its own lines from the reader and returns the line number it
        // reached.
        lineNo = getEngine().getCoverManager().fromFile(in, lineNo);
        return lineNo;
      }
      // loadState catches this, prints it and continues with the next line.
      throw new Exception((new StringBuffer("Unknown command '").append(command).append("' at line ").append(lineNo).append(".")).toString());
    }
    return lineNo;
  }
  
  
  
  //----------------------------------------------------------------------
  // ### UNDO/REDO handling ###
  private boolean stopUndo = false;
  
  /** Undo the last action and return true if it was an allowed undo type */
  public boolean doUndo() {
    if (_undoList==null || _undoList.size()==0)
      return false;
    // The entry is popped before the change is tried. If the delete or add fails, it is not put
    // back on either stack.
    Object undoAction[] = (Object[]) _undoList.pop();
    String command = (String)undoAction[0];

    // Command names must match the strings given to registerUndoAction exactly. Any other command
    // is popped, dropped, and false is returned.
    if (command.equals("Create Mapping")) {
      if( !undoRedoDelVC((ValueCorrespondence) undoAction[1] ) )
        return false;
      // The same array moves to the redo stack, so redo sees the original command name and replays
      // it in the forward direction.
      registerRedoAction(undoAction);
      return true;
    } 
    else if (command.equals("Delete Mapping")) {
      if( !undoRedoAddVC((ValueCorrespondence) undoAction[1] ) )
        return false;
      registerRedoAction(undoAction);
      return true;
    } 
    else
      return false;
  }
  

  /** Redo the last action and return true if it was an allowed redo type */
  public boolean doRedo() {
    if (_redoList==null || _redoList.size()==0)
      return false;
    Object redoAction[] = (Object[]) _redoList.pop();
    String command = (String)redoAction[0];

    if (command.equals("Create Mapping")) {
      if( !undoRedoAddVC((ValueCorrespondence) redoAction[1]) )
        return false;
      Stack pendingRedo = _redoList;
      registerUndoAction( command, redoAction[1] );
      _redoList = pendingRedo;
      return true;
      
    } 
    else if (command.equals("Delete Mapping")) {
      if( !undoRedoDelVC((ValueCorrespondence) redoAction[1]) )
        return false;
      Stack pendingRedo = _redoList;
      registerUndoAction( command, redoAction[1] );
      _redoList = pendingRedo;
      return true;
      
    } 
    else
      return false;
  }


  /** Registers an undo action.
   * @param command the name of the action. For now is either "Create Mapping" or "Delete Mapping"
   * @param arg an argument needed so the action can undone.
   */
  public void registerUndoAction(String command, Object arg) {
    if (stopUndo)
      return;
    Object undoAction[] = new Object[2];
    undoAction[0] = command;
    undoAction[1] = arg;
    _undoList.push(undoAction);
    // Any newly recorded action discards pending redo entries. A fresh Stack is made only when the
    // old one is null or non-empty.
    if (_redoList==null || _redoList.size()>0)
      _redoList = new Stack();
    // The cap is checked after the push. A push that brings the stack to 30 drops the oldest entry
    // at index 0, so at most 29 actions remain between calls.
    if (_undoList.size()==UNDO_LIST_MAX_SIZE) {
      _undoList.removeElementAt(0);
    }
  }
  
  
  /** Add the given object to the redo list. */
  protected void registerRedoAction(Object[] redoAction) {
    if (stopUndo)
      return;
    _redoList.push(redoAction);
    // This uses the same cap as the undo stack: at 30 entries the bottom one is dropped, leaving
    // 29.
    if (_redoList.size()==UNDO_LIST_MAX_SIZE) {
      _redoList.removeElementAt(0);
    }    
  }

  /**
   * Deletes the vc from the state and also cleans up the schema
   * viewer.
   */
  protected boolean undoRedoDelVC(ValueCorrespondence vc) {
    Object token = null;
    try {
      // The exclusive lock covers both the state change and the viewer update. If acquireExclusive
      // throws, token stays null and that null is passed to release.
      token = getLock().acquireExclusive();
      boolean result = getMappingState().deleteValueCorrespondence(vc); 
      if (!result)
        return false;
      getMappingState().updateCover(-1);
      // This runs after the state change, so a failure here still leaves the correspondence
      // deleted while the method returns false.
      getSchemaViewer().eraseCorrespondences();
      return true;
    } catch (InterruptedException te) {
      te.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      getLock().release(token);
    }
    return false;
  }
  
  /** Adds a vc to the state and draws it in the schema viewer.
   */
  protected boolean undoRedoAddVC(ValueCorrespondence vc) {
    try {
      // While stopUndo is true, registerUndoAction and registerRedoAction return at once, so
      // nothing done inside add can push onto either stack. The finally block clears the flag on
      // every exit path, including the early false return.
      stopUndo = true;
      boolean result = getMappingState().add(vc);
      if (!result)
        return false;
      stopUndo = false;
      getMappingState().updateCover(-1);
      getSchemaViewer().drawCorrespondence(vc);
      return true;
    } catch (RuntimeException e) {
      e.printStackTrace();
    } finally {
      stopUndo = false;
    }
    return false;
  }

  
  
  /**
   * Flag set while parts of the state are being updated.
   */
  private boolean stateUpdating = false;
  /**
   * Guarded by this object's monitor, independent of the semaphore returned by getLock.
   */
  public synchronized boolean isStateUpdating() {
    return stateUpdating;
  }
  public synchronized void setStateUpdating(boolean flag) {
    stateUpdating = flag;
  }

  
  /**
   * Loads an XQuery file into the Rewriter.
   * The mapping must already be generated.
   * @param xqFile The file to read
   * @throws IOException
   * @throws EngineException
   * @throws Exception
   */
  public void loadXQuery(File xqFile, EngineCallBackInterface ecbi) throws IOException, EngineException, Exception {
    Object obj = null;
    obj = _clioEngine.getInternalEngine().getAtomicConstraintsForCurrentCover();
    if (obj == null) {
      throw new EngineException("Mapping not established","Generate the mapping first",1);
    }
    // The driver is created once and reused. rewriteXQuery and saveXQuery call through it, so they
    // need a prior loadXQuery.
    if (_rwDriver==null)
      _rwDriver = new XQueryRewriterDriver(this);
    _rwDriver.loadXQuery(xqFile);
  }
  
  /**
   * Rewrites and simplifies the query.
   * @throws Exception
   */
  public void rewriteXQuery() throws Exception {
    _rwDriver.rewriteXQuery();
  }
  
  /**
   * After the query is loaded and optionally rewritten, produces XQuery and saves it to a file.
   * @param xqFile The file to save to
   * @exception IOException
   * @throws Exception
   */
  public void saveXQuery(File xqFile) throws IOException, Exception {
    _rwDriver.saveXQuery(xqFile);
  }

  /**
   * Return a printable description of the schemaMapping's internal memory structures.
   * Merely a wrapper for model components toString() methods.
   * @return a string describing the internal data.
   */
  public String toString() {
    return (new StringBuffer("ClioModel: ")).append(getSchemaManager().toString()).append(", ").append(getEngine().getValueCorrespondences()).toString();
  }

}
