package com.ibm.clio.db;

import com.ibm.clio.ClioModel;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineCallBackInterface;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.EventManager;
import com.ibm.clio.nrengine.Schema;
import com.ibm.clio.nrengine.filters.XSDConstraintManager;
import com.ibm.clio.nrengine.filters.XSDSchema;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.DuplicateException;
import com.ibm.clio.support.ClioResources;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Base wrapper for one schema file: openSchema parses it, a root is chosen, then loadSchema turns
 * it into engine schema elements. type is one of the constants below, and subclasses supply
 * getStateDump.
 */
public abstract class SchemaWrapper {
    private static boolean debug = false;

    public static final int UNKNONW_SCHEMA  = 0;
    public static final int RDB_SCHEMA      = 1;
    public static final int XML_SCHEMA      = 2;
    public static final int WSDL_SCHEMA     = 3;

    protected int type;
    protected InstanceWrapper instance;
    protected XSDSchema xsdSchema;
    protected String selectedRootName;
    protected String schemaName;
    protected String actualSchemaName;
    protected String filename;
    protected SchemaManager manager;
    protected AssociativeArray theSchema;
    protected String extractionSource;

    /**
     *  SchemaWrapper constructor 
     */
    public SchemaWrapper(String name, int type, SchemaManager manager) {
        this.schemaName = name;
        this.type = type;
        this.manager = manager;
        theSchema = null;
        // The file path starts out equal to the schema name. Subclasses may overwrite it after
        // this constructor runs.
        filename = name;

        // default source value is schema itself!
        extractionSource = name;
    }

    /**
     *  return the loaded schema elements. 
     */
    public AssociativeArray getSchema() {
        return theSchema;
    }

    /**
     *  return the schema filename. 
     */
    public String getFile() {
	      return filename;
    }

    /**
     *  return the schema file. 
     */
    public File getSchemaFile() {
  	  return new File(filename);	
    }

    /**
     * return schemaName. 
     */
    public String getSchemaName() {
        return schemaName;
    }

    /**
     * return actualSchemaName. 
     */
    public String getActualSchemaName() {
        return actualSchemaName;
    }

    /**
     * set actualSchemaName. 
     */
    protected void setActualSchemaName(String actualName) {
       // Stores a separate copy of the name. A null argument throws NullPointerException.
       actualSchemaName = new String(actualName);
    }

    /**
     * getSchemaType. return SchemaType for this schema 
     */
    public int getSchemaType() {
        return type;
    }

    /**
     * getConstraintManager. return ConstraintManager for this schema 
     */
    public XSDConstraintManager getConstraintManager() {
      	// Needs a successful openSchema first; while xsdSchema is null this throws
      	// NullPointerException.
      	return xsdSchema.getConstraintManager();
    }
    
    /**
     * openSchema. open (parse) (XML) schema file and place selected
     * target name space where accessible via getTargetNamespace.
     */
    public int openSchema() throws IOException, EngineException {
        ClioModel model = manager.getModel();
        EventManager em = Engine.getEventManager();

        // Earlier events are marked handled so that the unhandled-event checks in loadSchema only
        // see events raised from this open onward.
        em.markAllHandled();
        if (debug) System.out.println("SW: Opening schema file " + filename);
        xsdSchema = model.getMappingState().openXSDSchema(filename);
        if (debug) System.out.println("SW: Opened schema  :\n" + xsdSchema);
        
        // Clears any root chosen for a previously opened file so it does not carry over to this
        // one.
        selectedRootName = null;
        // Returns the number of root elements (0 is a valid parse with no roots), or -1 when no
        // schema came back.
        if (xsdSchema != null) return xsdSchema.getRootElements().size();
        else return -1;
    }

    /**
     * getRootNames.  Return names/labels of possible "roots" in schema
     * (assumes parse/opensSchema has been called) returns list of root
     * elements (strings/names) (may be empty) should be called before
     * calling anything else!
     */
    public List getRootNames() {
      	return xsdSchema.getRootElements();
    }

    /**
     * setRootName. set "root" of schema to name passed. Name must exist,
     * otherwise an EngineException is logged. 
     */
    public void setRootName(String name) throws EngineException {

        if ((getRootNames()).contains(name)) {
            selectedRootName = new String(name);
        } else {
            // For an unknown name the error is only logged, and any earlier selection stays in
            // place.
            Engine.LOG(
                EngineException.fatalError(ClioResources.getString(9, name), ""));
        }
    }

    public String getSelectedRoot() {
        if (debug && (selectedRootName == null)) {
            System.err.println("SW: No root selected!");
            System.out.println("SW: Available roots:\n" + getRootNames());
            System.out.println("SW: schema         :\n" + xsdSchema);
        }
        // With exactly one root and none chosen, that root is picked automatically. With several
        // roots and no choice, null is returned.
        if ((selectedRootName == null) && (getRootNames().size() == 1)) {
            try {
                setRootName((String) getRootNames().get(0));
            } catch (EngineException e) {
                // Falls back to null so callers see "no root" rather than a stale value.
                selectedRootName = null;
            }
        }
        return selectedRootName;
    }

	/**
	 * Returns the "selected" namespace.
	 * 
	 * @return String 
	 */
    public String getTargetNamespace() {
    	return xsdSchema.getTargetNamespace();
    }
    
    /**
     * Returns all namespaces (as Strings) for this schema
     */
    public Collection/*String*/ getAllTargetNamespaces() {
    	return xsdSchema.getTargetNamespaces();
    }
    
    /**
     * Return namespace prefix for given namespace uri
     */
    public String getNSPrefixFor(String nsURI) {
    	return xsdSchema.getNSPrefixFor(nsURI);
    }
    
	/**
	 * Loads the schema using the selected root.
	 * 
	 * @param side one of Schema.SOURCE or Schema.TARGET
	 * @param callBack for user-controlled warning/error handling
	 * @return 0 if no engine events were hit
	 * 		   2 if engine events were hit that were all warnings
	 * 		   1 if engine events were hit that included errors
	 */
    protected int loadSchema(int side, EngineCallBackInterface callBack) {
    	// Goes through getSelectedRoot so the single-root auto-selection also applies here.
    	return loadSchema(side, getSelectedRoot(), callBack);
    }

	/**
	 * 
	 * @param side one of Schema.SOURCE or Schema.TARGET
	 * @param rootElement to load (regardless of what was set with setRootName)
	 * @param callBack for user-controlled warning/error handling
	 * @return 0 if no engine events were hit
	 * 		   2 if engine events were hit that were all warnings
	 * 		   1 if engine events were hit that included errors
	 */
    protected int loadSchema(int side, String rootElement, EngineCallBackInterface callBack) {
        Schema schemas;
        ClioModel model = manager.getModel();
        EventManager em = Engine.getEventManager(); // singleton
        int retStatus;

        schemas = model.getMappingState().loadXSDSchema(xsdSchema, rootElement, side, callBack);

        // check for engine events. WARNINGS ONLY!
        retStatus = 0;
        if (em.hasUnhandledEvents()) {
            if (em.hasUnhandledErrors()) {
                // Returns before theSchema is touched, so after errors it keeps its previous value
                // (null if never loaded).
                return 1; // errors!
            } else {
                retStatus = 2;
            }
        }

        AssociativeArray theSchemas = schemas.getSchemaElements();
        // Only the last loaded element is kept. With 3 elements the index is 2; with none it is -1
        // and theSchema is left unchanged.
        int theSchemaIndex = theSchemas.size() - 1;
        if (theSchemaIndex != -1) {
            // A new array replaces the previous one on every successful load. Because it receives
            // a single entry, the duplicate catch is not expected to run.
            theSchema = new AssociativeArray();
            try {
                theSchema.addElement(
                    theSchemas.keyAt(theSchemaIndex),
                    theSchemas.elementAt(theSchemaIndex));
            } catch (DuplicateException e) {
                // ignore
            }
        }
        return retStatus;
    }

    /**
     * @return File encapsulation of instance file. 
     */
    public File getDataFile() {
        // instance must be created by the subclass constructor; otherwise this and setDataFile
        // throw NullPointerException.
        return instance.getFile();
    }

    /**
     * setDataFile. Set data file associated with this schema.
     */
    public boolean setDataFile(File file) {
        return instance.setFile(file);
    }

    /**
     * String dump of schema wrapper
     */
    public abstract String getStateDump();
    
    
    /** 
     * @param actSet a SetType
     * @param isRoot determines whether this is an A. row child of the schema root
     * 		  or an A. row child of a record with other atomic children (if YES, only 1 record can be an A. row child of non-root)
     * @return true if actSet is in a relational table format in which every field is an atomic child of
     * 		   one of schema's A. rows, false otherwise
     */
    private boolean isRelationalTable(SetType actSet, boolean isRoot) {        			
    	// A set with no children counts as relational.
    	if (actSet.getNumChildren() == 0) { return true; }
        for (int i=0; i<actSet.getNumChildren(); i++) {
        	if (!(actSet.getChild(i) instanceof AtomicType)) {
        		if (actSet.getChild(i) instanceof RecordType) {
        			// A record child next to any other child makes the set a type union, which is
        			// rejected. Nested sets are rejected outright.
        			if (actSet.getNumChildren() > 1) { // type union if size > 1
        				return false;
        			}
        			if (!isRelationalTable((RecordType)actSet.getChild(i), false, 1)) {
	        			return false;
        			}
        		}
        		else if (actSet.getChild(i) instanceof SetType) {
	                return false;
	            }
        	}
	     }
         return true;
    }
    
    /** 
     * @param actRecord a RecordType
     * @param isRoot determines whether this is an A. row child of the schema root
     * 		  or an A. row child of a record with other atomic children (if YES, only 1 record can be an A. row child of non-root)
     * @param numberOfParents is the number of R. ancestors of actRecord, where R. is a
     * 		  subrecord of an A. row of the original record argument to isRelationalSchema call
     * 		  Only 1 such R. ancestor is permissible.
     *        
     * @return true if actRecord is in a relational table format in which every field is an atomic child of
     * 		   one of schema's A. rows, false otherwise
     */
    private boolean isRelationalTable(RecordType actRecord, boolean isRoot, int numberOfParents) {
    	// Atomic fields are counted in a first pass so the record and set rules below use the full
    	// count, whatever the field order.
    	int numberOfAtomicTypes = 0;
    	if (actRecord.getFields().size() == 0) { return true; }

    	for (int i=0; i<actRecord.getFields().size(); i++) {
	        if (actRecord.getFields().elementAt(i) instanceof AtomicType) {
	    		numberOfAtomicTypes++;
	    	}
        }
    	for (int i=0; i<actRecord.getFields().size(); i++) {
	        if (actRecord.getFields().elementAt(i) instanceof RecordType) {
	        	// A sub-record is allowed only with at most one atomic sibling and at depth 1.
	        	// Example: top record (1) → sub-record (2) passes, but a record inside that
	        	// sub-record fails because numberOfParents is 2.
	        	if ((numberOfAtomicTypes > 1) || (numberOfParents > 1)) {
	        		return false;
	        	}
	            if (!isRelationalTable((RecordType)actRecord.getFields().elementAt(i), false, numberOfParents+1)) {
	        		return false;
	            }
	        }
	        else if (actRecord.getFields().elementAt(i) instanceof SetType) {
	        	// Set fields are allowed only directly under a root entry and with at most one
	        	// atomic sibling.
	        	if (numberOfAtomicTypes > 1) {
	        		return false;
	        	}
	        	if (!isRoot) {
	                return false;
	            }
	            if (!isRelationalTable((SetType)actRecord.getFields().elementAt(i), false)) {
	                return false;
	            }
	        } 
        }
        return true;
    }
     
    /** 
     * @return false if there is some subrecord that is not in a relational form (see
     * 		   isRelationalTable for definition of "relational"), true otherwise
     */
    public boolean isRelationalSchema() {
    	// Needs a prior successful loadSchema; while theSchema is null, size() throws
    	// NullPointerException.
    	AssociativeArray schema = this.getSchema();
        // An empty schema is treated as relational.
        if (schema.size() == 0) { return true; }
        else {
        	for (int i=0; i<schema.size(); i++) {
            	if (schema.elementAt(i) instanceof AtomicType) {
            		/* An atomic type by itself, or with atomic siblings, is relational. */
            	}
            	else if (schema.elementAt(i) instanceof SetType) {
            		if (!isRelationalTable((SetType)schema.elementAt(i), true)) {
            			return false;
            		}
            	}
            	else if (schema.elementAt(i) instanceof RecordType) {
            		if (!isRelationalTable((RecordType)schema.elementAt(i), true, 1)) {
            			return false;
            		}
                }
            }
        }
        return true;
    }
     
    /* 
     * Returns descriptive name used as display string for the source
     * of this schema's instance data.
     */
    public String getSourceDisplayName() {
    	// Defaults to the schema name given to the constructor until setExtractionSource is
    	// called.
    	return extractionSource;
    }
    
    /*
     * set description name used for the instance source of this schema
     */
    public void setExtractionSource(String source) {
    	extractionSource = source;
    }


	/**
	 * @return Returns the xsdSchema.
	 */
	public XSDSchema getXsdSchema() {
		return xsdSchema;
	}

    /**
	 * @param xsdSchema The xsdSchema to set.
	 */
	public void setXsdSchema(XSDSchema xsdSchema) {
		this.xsdSchema = xsdSchema;
	}

}
