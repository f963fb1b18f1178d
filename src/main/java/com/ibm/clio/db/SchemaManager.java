package com.ibm.clio.db;

import com.ibm.clio.ClioModel;
import com.ibm.clio.mappings.MappingState;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineCallBackInterface;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.util.OSet;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * This class manages the schemas of an application.
 * For each new schema, a corresponding SchemaWrapper object is created
 * by SchemaManager and returned.
 * 
 * SchemaManager also performs tasks such as marking schemas
 * as "is in source set" or "is in target set" and creating
 * instances of source and target schemas.
 * 
 */
public final class SchemaManager {
  /**
   * Compile-time constant; while false, the compiler may drop any code guarded by it.
   */
  static final boolean debug = false;

  
  // next unique id for newly created schema.
  protected static int uniqueID = 1;

  // pre-defined "belongs to" flags for
  // individual schemas

  /** values assumed by the setAssigned( int ) method of schemas.
   *  A "not assigned" schema can not be used in mapping creation;
   *  in order to be used in this attribute has to be changed to Source or Target.
   */
  public static int NOT_ASSIGNED = 0;
  /** preassigned role for a schema that will be used in the source set. */
  public static int SOURCE_SCHEMA = 1;

  /** preassigned role for a schema that will be used in the target set.  */
  public static int TARGET_SCHEMA = 2;

  /**
   * Database type codes. getDBTypeDescription maps 0 to "DB2" and 1 to "Oracle"; every other
   * value, including UnknownType, maps to "UNKNOWN".
   */
  public static final int DB2Type = 0;
  public static final int OracleType = 1;
  public static final int UnknownType = 2;

  /**
   * Status codes from loadSchema. showStopper treats only NO_ERRORS and MESSAGES_AWATING as
   * non-fatal; ERRORS_DETECTED and any unlisted value stop registration.
   */
  public static final int NO_ERRORS = 0;
  public static final int ERRORS_DETECTED = 1;
  public static final int MESSAGES_AWATING = 2;

  public static String getDBTypeDescription(int type) {
    if (type == DB2Type) return "DB2";
    else if (type == OracleType) return "Oracle";
    else return "UNKNOWN";
  }
  
  // manager of db connections
  static transient ConnectionManager connMgr;
  // vector of schema wrapper objects for
  // individual loaded schemas.
  Vector schemas = new Vector();

  // actual names of the added schemas.
  // Duplicate names are not rejected when new schemas are added.
  Vector schemaNameRegistry = new Vector();

  // ref to data model.
  // this is the 'root' of the
  // dependencies
  ClioModel model;

  // ref to selected source and target
  // schemas of current mapping.
  Vector sourceSchemas = new Vector(2);
  Vector targetSchemas = new Vector(2);

  // true if instances
  // of schemas have already been
  // created.
  private boolean haveInstances;

  /** creates the manager for the given model and the shared connection manager if none exists yet. */
  public SchemaManager(ClioModel mod) {
    model = mod;
    haveInstances = false;
    // connMgr is static and shared by every SchemaManager. Only the first manager creates it, with
    // its own model; later managers reuse it and do not pass their model to it.
    if (connMgr == null)
      connMgr = new ConnectionManager(mod);

  }

  /**
   * Performs a "reset" on schema manager, so that it can be used with a newly
   * opened ClioModel object.
   */
  public void refreshModel(ClioModel mod, boolean retainOnlyChocolate) {
    // Only the schema and role lists are replaced. The name registry, haveInstances and the shared
    // connection manager keep their values.
    schemas = new Vector();
    sourceSchemas = new Vector(2);
    targetSchemas = new Vector(2);
    model = mod;
  }

  /** adds the wrapper schema to
   * the schema manager registry.
   * Always succeeds, even if the name
   * is already in the registry.
   */
  protected boolean addSchema(SchemaWrapper sw) {
    // def: schema name to be used for
    // this particular wrapper
    String schemaName = sw.getActualSchemaName();

    sw.setActualSchemaName(schemaName);
    // update table of 'names'
    schemaNameRegistry.add(schemaName);
    // add wrapper to master list.
    schemas.add(sw);
    // Always true; a duplicate name is appended to the registry a second time.
    return true;
  }

  /**
   * creates a connection with db and adds all schemas
   * spanned by the connection to the model.
   */
  public boolean addRDBSchema() {
    // connection manager will return a connection wrapper if successful.
    ConnectionWrapper cw = connMgr.createConnection();
    if (cw == null)
      return false;
    // otherwise add tables from DB.
    return addRDBSchema(cw);
  }

  public boolean addRDBSchema(String databaseName, String connectionURL, String jdbcDriver) {
    ConnectionWrapper cw = connMgr.reestablishConnection(databaseName, connectionURL, jdbcDriver);
    if (cw == null)
      return false;
    // otherwise add tables from DB.
    return addRDBSchema(cw);
  }

  public boolean addRDBSchema(ConnectionWrapper cw) {

    SchemaWrapper sw = null;
    // Only a connected wrapper is used. A schema that fails to load is logged and skipped so the
    // remaining names still load, and the result is still true even if every schema failed.
    if ((cw != null) && (cw.isConnected()) == true) {

      // get the string names of schemas loaded as a result of connection
      Vector schemaNames = cw.getSchemaNames();
      // for every schema:
      for (int i = 0; i < schemaNames.size(); i++) {
        String schemaName = (String) schemaNames.elementAt(i);

        // loadRDBSchema throws before addSchema runs, so a schema that fails to open is never
        // registered.
        try {
          sw = loadRDBSchema(cw, schemaName);
          addSchema(sw);
        }
        catch (Exception e) {
          // If logging itself throws, that is ignored so the loop moves on to the next schema.
          try {
            Engine.LOG(EngineException.fatalError(e.toString(), ""));
          }
          catch (EngineException eException) {
            // logging failed; continue with the next schema
          }
        }
      } // end schema names iter.
      // rebuild connection history:
      connMgr.saveConnectionHistory();
      return true;
    } // end if conn is not null
    return false;
  }

  /** Adds a schema restricted to the selected tables, reestablishing the connection first.
   */
  public RDBSchemaWrapper addRDBSchema(String databaseName, String connectionURL, String jdbcDriver, String schemaName, Vector selectedTableNames) {
    ConnectionWrapper cw = connMgr.reestablishConnection(databaseName, connectionURL, jdbcDriver);

    if (cw != null)
      return addRDBSchema(cw, schemaName, selectedTableNames);
    return null;
  }

  public RDBSchemaWrapper addRDBSchema(ConnectionWrapper cw, String schemaName, Vector selectedTableNames) {

    RDBSchemaWrapper sw = null;
    if ((cw != null) && (cw.isConnected()) == true) {
      // If loading fails, sw stays null. The connection history is still saved when logging
      // succeeds; if logging throws, null is returned without saving it.
      try {
        // rely on the name of schema as the key
        sw = loadRDBSchema(cw, schemaName, selectedTableNames);
        addSchema(sw);
      }
      catch (Exception e) {
        try {
          Engine.LOG(EngineException.fatalError(e.toString(), ""));
        }
        catch (EngineException eException) {
          return null;
        }
      }
      // rebuild connection history:
      connMgr.saveConnectionHistory();
      return sw;
    } // end if conn is not null
    return null; // not connected
  }

  /**
   * Adds the XML Schema to the Mapping System.
   */
  public SchemaWrapper addXMLSchema(String xmlSchemaFilename) throws EngineException {

    SchemaWrapper sw = null;

    try {
      // Only IOException is caught and turned into a null result; an EngineException from loading,
      // or from LOG itself, reaches the caller.
      sw = loadXMLSchema(xmlSchemaFilename);
      addSchema(sw);
      return sw;
    }
    catch (IOException ioexc) {
      Engine.LOG(EngineException.fatalError(ioexc.toString(), ""));
      return null;
    }
  }

  /**
   * Removes the schema from the Mapping System.
   */
  public void removeSchema(SchemaWrapper sw) {
    // def: schema name to be used for
    // this particular wrapper
    String schemaName = sw.getActualSchemaName();

    // if schema is not registered
    // then fail silently
    if (!schemaNameRegistry.contains(schemaName)) {
      return;
    }

    // remove wrapper from master list.
    schemas.remove(sw);
    // Removing the schema from both role lists makes isNotAssigned true for it.
    if (targetSchemas.contains(sw))
      targetSchemas.remove(sw);
    if (sourceSchemas.contains(sw))
      sourceSchemas.remove(sw);
  }

  /**
   * Adds the WSDL Schema to the Mapping System.
   */
  public SchemaWrapper addWSDLSchema(String wsdlSchemaFilename) throws EngineException {
    SchemaWrapper sw = null;
    try {
      sw = loadWSDLSchema(wsdlSchemaFilename);
      addSchema(sw);
      return sw;
    }
    catch (IOException ioexc) {
      Engine.LOG(EngineException.fatalError(ioexc.toString(), ""));
      return null;
    }
  }

  /** tests if there are some entries in schemas */
  public boolean hasSchemas() {
    if (schemas.size() > 0)
      return true;
    return false;
  }
  /** returns the vector of currently supported schema wrappers */
  public Vector getSchemas() {
    // Returns the live list rather than a copy; changes made by callers affect this manager.
    return schemas;
  }

  /**
   * Linear search on the actual name. The earliest added schema wins when names repeat; returns
   * null when there is no match.
   */
  public SchemaWrapper getSchema(String actualSchemaName) {
    for (int i = 0; i < schemas.size(); i++) {
      SchemaWrapper schema = (SchemaWrapper) schemas.elementAt(i);
      if (schema.getActualSchemaName().equals(actualSchemaName))
        return schema;
    }
    return null;
  } // end get schema

  /**
   * The schema joins the source list only when the load status is not a show stopper. The status
   * is returned either way, so callers must check it.
   */
  public int registerSourceSchema(SchemaWrapper sw, EngineCallBackInterface cb) {
    int rc = sw.loadSchema(SOURCE_SCHEMA, cb);
    if (showStopper(rc) == true) {
      // *** warning schema load failed:
      return rc;
    }
    sourceSchemas.add(sw);
    return rc;
  }

  public int registerTargetSchema(SchemaWrapper sw, EngineCallBackInterface cb) throws EngineException {
    int rc = sw.loadSchema(TARGET_SCHEMA, cb);
    if (showStopper(rc) == true) {
      // *** warning schema load failed:
      return rc;
    }
    targetSchemas.add(sw);
    return rc;
  }

  public static final boolean showStopper(int status) {
    switch (status) {
      case SchemaManager.NO_ERRORS:
        break;
      case SchemaManager.MESSAGES_AWATING:
        break;
      case SchemaManager.ERRORS_DETECTED:
        return true;
      default:
        return true;
    }
    return false;
  }

  /** creates XML instance files for the relational source and target schemas.
   *  @param sample if true then a sample of the complete kernel is
   * created. If false then the ID/IDREFS resolution in XML form is skipped.
   */
  public Vector createInstances(boolean sample, EngineCallBackInterface cb) {
    // Only schemas in a role are processed, and only relational wrappers produce a file. Other
    // schemas get a progress report but add no entry. A failure is printed and skipped, so the
    // result can be shorter than the number of assigned schemas.
    Vector v = new Vector(2);
    for (int i = 0; i < schemas.size(); i++) {
      SchemaWrapper sw = (SchemaWrapper) schemas.elementAt(i);
      if (!(isSourceSchema(sw) || isTargetSchema(sw))) {
        continue;
      }

      cb.progressReport(sw.getSchemaName());
      try {
        if (sw instanceof RDBSchemaWrapper) {
          v.add(((RDBSchemaWrapper) sw).createXMLFile(sample));
        }
      }
      catch (Exception e) {
        System.err.println(e);
        e.printStackTrace();
      }
    }
    // mark flag for mapping status visual
    if (sample == true) {
      haveInstances = true;
    }
    return v;
  }

  public boolean isSourceSchema(SchemaWrapper sw) {
    if (sourceSchemas.contains(sw))
      return true;
    return false;
  }

  public boolean isTargetSchema(SchemaWrapper sw) {
    if (targetSchemas.contains(sw))
      return true;
    return false;
  }

  public boolean isNotAssigned(SchemaWrapper sw) {
    if (!isSourceSchema(sw) && !isTargetSchema(sw))
      return true;
    return false;
  }

  /** flag for the model. If true schema instances have been created. */
  public boolean instancesCreated() {
    return haveInstances;
  }

  public Vector getSourceSchemas() {
    return sourceSchemas;
  }
  public Vector getTargetSchemas() {
    return targetSchemas;
  }

  /**
   * creates and opens the database schema wrapper matching the connection's database type.
   */
  protected RDBSchemaWrapper loadRDBSchema(ConnectionWrapper conn, String schemaName)
    throws EngineException, IOException, MalformedURLException, SQLException {

    RDBSchemaWrapper rc = null;

    if (conn.isDB2()) {
      rc = new DB2SchemaWrapper(schemaName, conn, this);
    }
    else if (conn.isOracle9()) {
      rc = new Oracle9SchemaWrapper(schemaName, conn, this);
    }
    else {
      rc = new RDBSchemaWrapper(schemaName, conn, this);
    }

    rc.openSchema();
    return rc;
  }

  /**
   * creates and opens the database schema wrapper for the given collections,
   * matching the connection's database type.
   */
  protected RDBSchemaWrapper loadRDBSchema(ConnectionWrapper conn, String schemaName, Vector listOfCollections)
    throws EngineException, IOException, MalformedURLException, SQLException {

    RDBSchemaWrapper rc = null;

    if (conn.isDB2()) {
      rc = new DB2SchemaWrapper(schemaName, listOfCollections, conn, this);
    }
    else if (conn.isOracle9()) {
      rc = new Oracle9SchemaWrapper(schemaName, listOfCollections, conn, this);
    }
    else {
      rc = new RDBSchemaWrapper(schemaName, listOfCollections, conn, this);
    }

    rc.openSchema();
    return rc;
  }

  /**
   * Creates an XML Schema Wrapper object and opens it.
   * Returns the new SchemaWrapper.
   */
  protected XMLSchemaWrapper loadXMLSchema(String xmlSchemaFilename) throws EngineException, IOException {

    XMLSchemaWrapper rc = new XMLSchemaWrapper(xmlSchemaFilename, this);

    rc.openSchema();
    return rc;
  }

  /**
   * Creates a WSDL Schema Wrapper object and opens it.
   */
  protected WSDLSchemaWrapper loadWSDLSchema(String wsdlSchemaFilename) throws EngineException, IOException {
    WSDLSchemaWrapper rc = new WSDLSchemaWrapper(wsdlSchemaFilename, this);
    rc.openSchema();
    return rc;
  }

  public File getSourceData() {
    /* return the data file of the first source schema,
     * or null if there is no source schema.
     */
    if ((sourceSchemas.size() == 0) || (sourceSchemas.elementAt(0) == null)) {
      System.out.println("SchemaManager: could not find source schema number 0!");
      return null;
    }
    else
      return ((SchemaWrapper) sourceSchemas.elementAt(0)).getDataFile();
  }

  /**
   * Returns null rather than an empty vector when there is no source schema.
   */
  public Vector getSourceDataFiles() {
    // returns the data files of all source schemas
    if ((sourceSchemas.size() == 0) || (sourceSchemas.elementAt(0) == null)) {
      System.out.println("SchemaManager: could not find source schema number 0!");
      return null;
    }
    else {
      Vector fileVec = new Vector();
      for (int i = 0; i < sourceSchemas.size(); i++) {
        fileVec.add(((SchemaWrapper) sourceSchemas.elementAt(i)).getDataFile());
      }
      return fileVec;
    }
  }

  /** sets the path of data for XML source so that later we can use it for loading
   * data, NOTE: in this version we accept only one unique reference.
   * @param file the input file of source XML data
   * @return the result of setting the data file on the first source schema,
   * false if there is no source schema.
   */
  public boolean addSourceData(File file) {
    if (sourceSchemas.size() > 0)
      return ((SchemaWrapper) sourceSchemas.elementAt(0)).setDataFile(file);
    return false;
  }

  /** sets the path of data for XML source so that we can later load
   * from this file. Just overloaded for simplicity.
   * @param url the input XML source data
   * @return false if url is null, otherwise as addSourceData(File).
   */
  public boolean addSourceData(URL url) {
    if (url == null) {
      return false;
    }
    // Uses the path part returned by URL.getFile, with any query string kept and percent escapes
    // left undecoded.
    return addSourceData(new File(url.getFile()));
  }

  /*
   * Sets the data file of the schema with the given actual name.
   */
  public boolean addSourceData(File dataFile, String sourceSchemaName) {
    SchemaWrapper sch = getSchema(sourceSchemaName);
    if (sch != null) {
      return sch.setDataFile(dataFile);
    }
    else {
      return false;
    }
  }

  /**
   * With no target schema, elementAt throws ArrayIndexOutOfBoundsException.
   */
  public File getTargetData() {
    // data file of the first target schema
    return ((SchemaWrapper) targetSchemas.elementAt(0)).getDataFile();
  }

  /** sets the path of data for the first target schema
   * @param file the data file
   */
  public boolean addTargetData(File file) {
    if (targetSchemas.size() > 0)
      return ((SchemaWrapper) targetSchemas.elementAt(0)).setDataFile(file);
    return false;
  }

  protected ClioModel getModel() {
    return model;
  }

  public ConnectionManager getConnectionManager() {
    return connMgr;
  }

  /** This toString is made to support the DEFINITION STATE needs.
   * It contains a dump of all schemas registered with the tool,
   * one line per schema, each prefixed with its role.
   *
   */
  public String toString() {
    // One line per schema, separated by "\n" with no trailing newline, in the form ROLE, tab,
    // state dump. A schema in both lists prints SOURCE. reloadSchema reads these lines back.
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < getSchemas().size(); i++) {
      SchemaWrapper swr = (SchemaWrapper) getSchemas().elementAt(i);
      if (buf.length() > 0) {
        buf.append("\n");
      }
      if (isSourceSchema(swr))
        buf.append("SOURCE\t");
      else if (isTargetSchema(swr))
        buf.append("TARGET\t");
      else
        buf.append("NONE\t");
      buf.append(swr.getStateDump());
    }
    return buf.toString();
  }

  /** resets the manager to an empty state.
   * Does not disconnect any of the db connections.
   *
   */
  public void resetState(ClioModel model) {
    // The role lists become OSet here, whereas the constructor and refreshModel use Vector. The
    // name registry and the connections are left as they are.
    schemas = new Vector();
    sourceSchemas = new OSet(2);
    targetSchemas = new OSet(2);
    this.model = model;
    haveInstances = false;
  }

  /** see getStateDump and resetState. This function imports
   * a tab separated state line back into the schema manager,
   * loading the schema and registering it as source or target.
   */
  public boolean reloadSchema(String line) throws Exception {
    // Tab-separated fields: role, type, then type-specific fields. Example:
    // "SOURCE\tRDB\tname\tdb\turl\tdriver\t[EMP, DEPT]". StringTokenizer skips empty fields, so an
    // empty value shifts every later field. A missing field throws NoSuchElementException to the
    // caller.
    StringTokenizer s = new StringTokenizer(line, "\t");
    SchemaWrapper swr = null;
    String sourceTag = s.nextToken();
    String type = s.nextToken(); // schema type
    if (type.equals("RDB")) {
      String actualSchemaName = s.nextToken();
      String databaseName = s.nextToken();
      String connectionURL = s.nextToken();
      String jdbcDriver = s.nextToken();
      // selected tables
      String tbls = s.nextToken();
      // Passes a null dbType. An already loaded wrapper with the generated name is reused, so the
      // same schema is not loaded twice.
      swr = containsSchema(null, databaseName, actualSchemaName); // reuse if already loaded
      if (swr == null) {
        swr = addRDBSchema(databaseName, connectionURL, jdbcDriver, actualSchemaName, toVector(tbls));
      }
      // if still null, load failed:
      if (swr == null)
        return false;
    }
    else if (type.equals("XML")) {
      String collName = s.nextToken();
      String xmlFileName = s.nextToken();
      String rootXMLElementName = null;
      // The root element is optional; without it the collection name becomes the root name.
      if (s.hasMoreTokens()) {
        rootXMLElementName = s.nextToken();
      }
      swr = addXMLSchema(xmlFileName);
      if (swr == null)
        return false;
      // remember original name given by user:
      swr.setRootName(rootXMLElementName == null ? collName : rootXMLElementName);
    }
    else if (type.equals("WSDL")) {
      // The display name is read only to move past it.
      s.nextToken(); // name of schema as user will see it
      String xmlFileName = s.nextToken();

      swr = addWSDLSchema(xmlFileName);
      if (swr == null)
        return false;
    }
    else {
      System.out.println("Could not read line: " + line);
      return false;
    }

    // Any other tag, such as NONE, leaves the schema unassigned. The register status is ignored,
    // so true is returned even when that load fails; the callback is null.
    if (sourceTag.equals("SOURCE"))
      registerSourceSchema(swr, null);
    else if (sourceTag.equals("TARGET"))
      registerTargetSchema(swr, null);

    return true;
  } // end reload

  /** does the schema manager have a given schema for the database?
   * can be used to check if we already have this schema or we need to load it as new
   */
  public SchemaWrapper containsSchema(String dbType, String dbName, String actualSchemaName) {

    // Loaded wrappers are matched on the name generated from the three parts, not on
    // actualSchemaName alone.
    String nameToLookForInLoadedSchemas = RDBSchemaWrapper.generateSchemaName(dbType, dbName, actualSchemaName);
    SchemaWrapper swr = null;
    int sz = getSchemas().size();
    for (int i = 0; i < sz; i++) {
      swr = (SchemaWrapper) getSchemas().elementAt(i);
      if ((swr.getActualSchemaName()).equals(nameToLookForInLoadedSchemas))
        return swr;
    }
    return null;
  }

  /** Used to support persistence format with selected tables */
  Vector toVector(String strRep) {
    Vector tblVec = new Vector();
    // cuts off leading '[' and trailing ']'
    StringTokenizer toker = new StringTokenizer(strRep.substring(1, strRep.length() - 1), ",");
    while (toker.hasMoreTokens()) {
      String tblNm = toker.nextToken().trim();
      tblVec.add(tblNm);
    }
    return tblVec;
  }

  /*
   * Maps the root name of every source schema to the escaped path of its data file.
   */
  public Hashtable getSrcRootNameToFilePathMap() {
    Hashtable hTable = new Hashtable();

    Vector srcSchemas = getSourceSchemas();
    for (int srcIter = 0; srcIter < srcSchemas.size(); srcIter++) {
      SchemaWrapper srcSchemaWr = (SchemaWrapper) srcSchemas.elementAt(srcIter);
      String rootCollection = srcSchemaWr.getSelectedRoot();
      // The selected root name is the default key. An instantiated schema replaces it with its
      // first key.
      XSDQName na = XSDQName.createFrom(rootCollection);
      if (srcSchemaWr.getSchema() != null) {
        // if schema has been instantiated, use that -with fully qualified name-
        na = (XSDQName) srcSchemaWr.getSchema().keyAt(0);
      }
      File inputFile = srcSchemaWr.getDataFile();
      String escapedInputPath = null;

      // fetch the escaped form of the input file name
      if (inputFile != null) {
        escapedInputPath = inputFile.getAbsolutePath();
        escapedInputPath = MappingState.makeEscaped(escapedInputPath);
        escapedInputPath += inputFile.getName();
      }
      else {
        // Placeholder text stored when the source schema has no data file.
        escapedInputPath = "input XML file goes here";
      }

      // Use root name as key
      hTable.put(na, escapedInputPath);
    }
    return hTable;
  }

}
