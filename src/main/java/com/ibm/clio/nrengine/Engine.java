package com.ibm.clio.nrengine;

import com.ibm.clio.covers.CoverManager;
import com.ibm.clio.nrengine.core.QueryGraph;
import com.ibm.clio.nrengine.filters.XSDSchema;
import com.ibm.clio.nrengine.filters.XSDSchemaFactory;
import com.ibm.clio.nrengine.filters.mapping.XMLMappingSerializer;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.Pair;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * This class is the main interface to the Clio Engine.
 * 
 */
public class Engine {

	private static final String _version = "$Revision$";

	private static final boolean debug = false;  

	/** The constant name to use for *all* recursive types in the schema */
	public static final String RECURSIVE_TYPE_NAME = "_ClioRecursiveType_";

	/** Internal type prefix */
	public static final String INTERNAL_TYPE_PREFIX = "__%I%";

	/**
	 * The name used as a unique label in dummy elements introduced due to set operators,
	 * if statements, choice elements, and annonymous type capture.
	 */
	public static final String DUMMY_LABEL = "dummy";

	EngineOptions _engineOptions;

	/** The 'real' engine that handles the interface with the unordered filters */
	protected IEngine _engine;

	/** The visitor used to transform external xpaths (with actual dummy names) to internal xpaths */
	private TransformXPathsVisitor _transformVisitor;

	EngineLibrary _library;

	
	//============================== Log file ====================
	protected static final boolean WANT_LOG_FILE = false;
	protected static final String LOGFILE = ".clioEngine.log";
	/**
	 * Static, so every Engine shares one event manager, and each construction or reboot replaces
	 * it. It exists before any Engine, so the static LOG methods work from the start.
	 */
	protected static EventManager eventLog = new EventManager(null);
	
	// *****************************************************************
	// ================= Clio Factories ==================
	

	/** This factory method creates an <code>Engine</code> with default options */
	public static final Engine createEngine() {
		return createEngine(new EngineOptions());
	}
	/**
	 * Creates a new <code>Engine</code> with the given options.
	 * @return the new Engine instance
	 */
	public static final Engine createEngine(EngineOptions options) {
		return new Engine(options);
	}

	// ********************************************************************************************************
	// =============== Constructors ==========================
	 protected Engine(EngineOptions options) {
		_engineOptions = options;
		reboot();
	}

	public void reboot() {
		// IEngine must be created before EngineLibrary, because the library constructor calls
		// getInternalEngine() to build its visitors. Reversed, they would get the previous engine,
		// or null on first construction. Options survive a reboot, but all loaded schemas and
		// value correspondences go with the old library.
		_engine = new IEngine(this);
		_library = new EngineLibrary(this);

		// events are not written to a log file
		eventLog = new EventManager(null);
	}

	/**
	 * Get the engine used to interface with the unordered filters 
	 */
	public IEngine getInternalEngine() {
		return _engine;
	}

	/**
	 * Get the options used for this mapping
	 */
	public EngineOptions getOptions() {
		return _engineOptions;
	}

	//=============================================================
	// Clio Engine interface methods
	// **********************************************************************

	/**
	 * This method is reentrant.  If the schema has already been opened, the pointer
	 * to the original is returned. 
	 *
	 * @param fileURL is generally of form "file:///C:/schemas/..."
	 */
	public XSDSchema openXSDSchema(String fileURL) throws IOException, EngineException {
		return getInternalEngine().openXSDSchema(fileURL);
	}

	/**
	 * Load the schema into Clio.  If the schema has already been loaded for this
	 * root element and side, the previously loaded schema is returned.
	 *
	 * @param schema The XML schema that is to be loaded into Clio.
	 * @param rootElementName is the name of the root XML element the mapping is over 
	 * @return the loaded schema, otherwise null if loading failed
	 */
	public Schema loadSchema(XSDSchema schema, String rootElementName, String desiredName, int isSourceOrTarget, EngineCallBackInterface callBack) {
		// check if schema has been loaded into the engine already
		Schema s = _library.isSchemaLoaded(schema.getURL(),rootElementName,isSourceOrTarget);
		// The lookup uses the schema's URL, the root element name and the side; desiredName plays
		// no part. A second load with another desired name returns the first Schema.
		if (s == null) {
			// Only a successful load is registered, so a failed load is not cached and a later
			// call tries again.
			s =  _engine.loadSchema(schema,rootElementName,desiredName, isSourceOrTarget, callBack);
			if (s == null) {
				return null; // something went wrong when loading the schema
			}
			_library.register(schema,rootElementName,s,isSourceOrTarget);
		}
		return s;
	}

	public boolean unloadSchema(XSDSchema schema, String rootElementName) {
		return false;
	}

	/**
	 * Add a new value correspondence to the engine
	 * @param sourceXPaths A list of xpaths that identifies the source variables whose corresponding values contribute to the 
	 * to result
	 * @param targetXPath the xpath in the target where the result of the VC is placed
	 * @param functionBody is the scalar function that transforms the sourceXPaths into the targetXPath. 
	 * It is syntactically correct
	 * @return the newly created ValueCorrespondence if the VC was entered successfully, otherwise null 
	 */
	public ValueCorrespondence addValueCorrespondence(Vector sourceXPaths, String targetXPath, String functionBody) {
		// An external path that cannot be internalized becomes null inside the correspondence
		// rather than failing here.
		ValueCorrespondence corr = createCorrespondence(sourceXPaths,targetXPath,functionBody);
		if (addVC(corr)) {
			return corr;
		} else {
			return null;
		}
	}

	/**
	 * Add a value correspondence object into the Engine manually.
	 * The value correspondence should be first created using ValueCorrespondence constructor. 
	 * @param vc
	 * @return true if successfully added otherwise false
	 */
	public boolean addValueCorrespondence(ValueCorrespondence vc) {
		return addVC(vc);
	}
	
	/**
	 * Generates a ValueCorrespondence object.
	 * @param sourceXPaths A list of xpaths that identifies the source variables whose corresponding values contribute to the 
	 * to result
	 * @param targetXPath the xpath in the target where the result of the VC is placed
	 * @param functionBody is the scalar function that transforms the sourceXPaths into the targetXPath. 
	 */
	public ValueCorrespondence createCorrespondence(Vector sourceXPaths, String targetXPath, String functionBody) {
		// Source paths always resolve against side 1 and the target path against side 2, matching
		// EngineLibrary's SOURCE and TARGET indexes.
		Vector iSrcXPaths = internalize(sourceXPaths,1);
		String iTrgXPath = internalize(targetXPath,2);
		return new ValueCorrespondence(sourceXPaths,iSrcXPaths,targetXPath,iTrgXPath,functionBody);
	}


	/**
	 * Update the functionBody for the corresponding to vc.  If the vc has not been
	 * entered into the Engine, then nothing will be done.
	 *
	 * @param functionBody is the new scalar function that transforms the sourceXPaths into the targetXPath. 
	 * It is syntactically correct.  If it is not, then previous results are undefined
	 * @param isBatchMode is typically true if more than one ValueCorrespondence is to be updated.
	 */
	public boolean updateFunctionFor(ValueCorrespondence vc, String functionBody, boolean isBatchMode) {
		// Only correspondences registered through addVC count as in the engine; others are left
		// untouched and false is returned.
		if (!vc.isInEngine()) {
			return false;
		} else {
			// The engine is updated before the object, so the object takes the new body only after
			// the engine call returns.
			getInternalEngine().updateVCFunction(vc.getName(), functionBody, isBatchMode);
			vc.setFunctionBody(functionBody);
			return true;
		}
	}

	/**
	 * 
	 * @param vc
	 * @return true if successfully added to the engine otherwise false.
	 */
	protected boolean addVC(ValueCorrespondence vc) {
		// The engine is told first. If it rejects the correspondence with an EngineException,
		// nothing is registered in the library and isInEngine stays false.
		try {
			_engine.addValueCorrespondence(vc.getVC());
			register(vc);
			return true;
		} catch (EngineException ee) {
			return false;
		}
	}

	protected void register(ValueCorrespondence vc) {
		_library.register(vc);
	}

	/**
	 * This method is typically used when generating or loading a value corresponcence
	 * from an external file
	 */
	public ValueCorrespondence createCorrespondence(String fromFile) {
		// Expects three tab-separated fields: comma-separated source paths, target path, function
		// body. E.g. "/s/a,/s/b\t/t/c\tf" gives source paths /s/a and /s/b. StringTokenizer skips
		// empty fields, so an empty field shifts the rest, and fewer than three fields throw
		// NoSuchElementException.
		StringTokenizer st = new StringTokenizer(fromFile, "\t");
		String sourcePathStr = new String(st.nextToken());
		String targetPathStr = new String(st.nextToken());
		String functionBody = new String(st.nextToken());
		StringTokenizer spTokens = new StringTokenizer(sourcePathStr, ",");
		Vector srcPaths = new Vector(spTokens.countTokens());
		while (spTokens.hasMoreTokens()) {
			String srcPath = spTokens.nextToken();
			srcPaths.add(srcPath);
		}
		return createCorrespondence(srcPaths, targetPathStr, functionBody);
	}
	
	public void addValueCorrespondences(Vector vcList) {
		_engine.addBatchValueCorrespondences(vcList);
	}

	/**
	 * This method deletes the ValueCorrespondence from Clio.  Subsequent
	 * calls to Clio should no longer reference the ValueCorresponcence (must not reference
	 * it, but may in fact reference it).
	 */
	public boolean removeValueCorrespondence(ValueCorrespondence vc) {
		// The library entry is removed only when the engine reports success, so a failed removal
		// leaves the correspondence registered.
		boolean success = _engine.removeValueCorrespondence(vc.getVC());
		if (success) {
			_library.remove(vc);
		}
		return success;
	}

	/**
	 * This method deletes all ValueCorrespondences from Clio.  Subsequent
	 * calls to Clio should no longer reference the ValueCorresponcence (must not reference
	 * it, but may in fact reference it).
	 */
	public void removeAllValueCorrespondences() {
		removeValueCorrespondences(getValueCorrespondences());
	}
	
	public void removeValueCorrespondences(Collection vcList) {
		// Iterates over a copy because each removal changes the library's name map.
		// removeAllValueCorrespondences passes in that map's live values view, so iterating it
		// directly would throw ConcurrentModificationException.
		Iterator v = (new Vector(vcList)).iterator();
		while (v.hasNext()) {
			ValueCorrespondence vc = (ValueCorrespondence)v.next();
			removeValueCorrespondence(vc);
		}
	}

	/**
	 * This method always returns a (possibly empty) collection of value correspondences.
	 * They are unordered - the caller should order (e.g., on time-of-entry)
	 * @return a collection of ValueCorrespondences
	 */
	public Collection getValueCorrespondences() {
		return _library.getValueCorrespondences();
	}

	/**
	 * This method returns the number of logical mappings through to Clio uppon compilation.
	 * This information cannot be shared between logical mappings hence this method does
	 * not have an argument.
	 * 
	 * @return the number of mappings generated by Clio. Otherwise returns zero.
	 */
	public int getNumberOfMappings() {
		return getInternalEngine().getNumOfQueries();
	}
	
	/**
	 * This method returns the number of queries in the enging (same as getNumberOfMappings)
	 */
	public int getQueryCount() {
		return getNumberOfMappings();
	}
	
	/**
	 * Get a QuerySkeleton from the engine. we want to keep the implementation details
	 * inside the Engine.
	 * @param index
	 * @return the query skeleton corresponding to the graph at index , indexed from 0
	 */
	public QuerySkeleton getQuerySkeleton(int index) {
		// A new QuerySkeleton wrapper is built on every call; the zero-based index is passed
		// straight to getQueryGraph.
		QueryGraph qg = getInternalEngine().getQueryGraph(index);
		QuerySkeleton qs = new QuerySkeleton(qg, this, null, index);
		return qs;
	}
	
	

	/**
	 * Get the cover Manager for this engine.
	 */
	public CoverManager getCoverManager() {
		return getInternalEngine().getCoverManager();
	}


	/**
	 * Re-compute the soundness and completeness bounds for the VCs on a mapping.
	 *
	 * @param selectedQuery Which query to compute the bounds for
	 */
	public int updateCovers(int selectedQuery) {
		return getCoverManager().updateCovers(selectedQuery);
	}


	/**
	 * This method does a search on the schema and returns a Vector of Types associated with the external (schema) XPath passed in.
	 * The last element in the vector is the type associated with the XPath.
	 * The first element in the vector is the type used to navigate on the schema to arrive at the last type.
	 * If an external XPath leads to a type variable, the last element in the vector will be a TypeVaraible.
	 * @param eXPath The external XPath to use to lookup the referenced type.
	 * @param sourceOrTarget determines if the eXPath is against the source or target schema. 
	 * @return A vector of types is returned if the XPath was resolved correctly otherwise null is returned.
	 */
	public Vector findTypesFor(String eXPath, int sourceOrTarget) {
		return _library.findTypesFor(eXPath,sourceOrTarget);
	}

	/**
	 * This method does a search on the schema and returns a Vector of Type Paths associated with the external (schema) XPath passed in.
	 * The last element in the vector is the type associated with the XPath.
	 * The first element in the vector is the type used to navigate on the schema to arrive at the last type.
	 * If an external XPath leads to a type variable, the last element in the vector will be a TypeVaraible.
	 * @param eXPath The external XPath to use to lookup the referenced type.
	 * @param sourceOrTarget determines if the eXPath is against the source or target schema. 
	 * @return A vector of type paths is returned if the XPath was resolved correctly otherwise null is returned.
	 */
	public Vector findTypePathFor(String eXPath, int sourceOrTarget) {
		return _library.findTypePathFor(eXPath,sourceOrTarget);
	}

	/**
	 * This method does a search on the schema and returns the label associated with the external (schema) XPath passed in.
	 * The label is the type print label for the corresponding XML schema element.
	 * If no such label exists then null is returned.
	 * @param eXPath the external XPath to use to lookup the referenced label.
	 * @param  sourceOrTarget determines if the eXPath is against the source or target schema. 
	 * @return the Label is returned if the XPath was resolved correctly otherwise null is returned.
	 */
	public AtomicLabel findLabelFor(String eXPath, int sourceOrTarget) {
		return _library.findLabelFor(eXPath,sourceOrTarget);
	}


	/**
	 * Expand a TypeVariable, that is, replace all TypeVariables inside the structure with
	 * their expanded types.  Note this changes the rec types as well - the caller must
	 * not use this exposed structure in xpaths as labels in recursive types must stay
	 * the same for mapping queries to work.
	 */
	public Type expandType(TypeVariable typeVar) {
		// The expansion also alters recursive types, so the result must not be used to build
		// xpaths.
		return typesVisitor.completelyExposeTypeVariable(typeVar,getInternalEngine().getContext());
	}

	/**
	 * This method behaves as findTypesFor, but expand types that are at the end of the
	 * XPath.  Note that in this version, recursive types do not terminate.
	 */
	public Vector findTypesForExpanded(String eXPath, int sourceOrTarget) {
		Vector types = findTypesFor(eXPath,sourceOrTarget);
		// A null or empty result is returned as is.
		if (types == null || types.size() == 0) {
			return types;
		}
		Type lastType = (Type) types.lastElement();
		// Only the last element is expanded, and it is replaced in place in the vector the library
		// returned.
		if (lastType instanceof TypeVariable) {
			lastType = expandType((TypeVariable) lastType);
			types.setElementAt(lastType,types.size()-1);
		}
		return types;
	}

	/**
	 * Get the internal XPath for this external xpath.  If no matching internal XPath exists then null is returned.
	 * @param eXPath The external XPath
	 * @param sourceOrTarget determines if the eXPath is against the source or target schema. 
	 */
	protected String internalize(String eXPath, int sourceOrTarget) {
		return _library.internalize(eXPath, sourceOrTarget);
	}

	/**
	 * Internalize a list of external xpaths
	 * @param list A vector of external xpaths to be internalized
	 * @param sourceOrTarget determines if the eXPath is against the source or target schema. 
	 * @return a vector of internalized xpaths where the internal xpath can be internalized otherwise null
	 */
	protected Vector internalize(Vector list, int sourceOrTarget) {
		// Keeps one entry per input, in order. Unresolved paths become null entries rather than
		// being dropped, so indexes line up with the input list.
		Vector internalizedPaths = new Vector(list.size());
		for (int i = 0; i < list.size(); i++) {
			String eXPath = (String) list.elementAt(i);
			internalizedPaths.add(internalize(eXPath,sourceOrTarget));
		}
		return internalizedPaths;
	}

	/**
	 * Get the external XPath for this internal xpath
	 * @param iXPath an internal xpath
	 * @param sourceOrTarget determines if the eXPath is against the source or target schema. 
	 */
	protected String externalize(String iXPath, int sourceOrTarget) {
		return _library.externalize(iXPath, sourceOrTarget);
	}

	/**
	 * Externalize a list of internal xpaths
	 * @param list A vector of internal xpaths to be externalized
	 * @param sourceOrTarget determines if the eXPath is against the source or target schema. 
	 * @return A vector of external xpaths where the iXPath can be externalized
	 * otherwise null
	 */
	protected Vector externalize(Vector list, int sourceOrTarget) {
		// One entry per input, in the same order as the input list.
		Vector externalizedPaths = new Vector(list.size());
		for (int i = 0; i < list.size(); i++) {
			String iXPath = (String) list.elementAt(i);
			externalizedPaths.add(externalize(iXPath,sourceOrTarget));
		}
		return externalizedPaths;
	}

	//==========================Log functionality ========================
	/** Prints a line of engine output. */
	public static void OUT(String mesg)
	{
		System.out.println(mesg);
	}

	public static void LOG(String mesg)
	{
   	 	// Plain messages are wrapped as MESSAGE-severity exceptions with an empty action, so the
   	 	// event manager holds one kind of entry.
   	 	EngineException cee = new EngineException(mesg,"",EngineException.MESSAGE);
   	 	eventLog.add(cee);
    } 

    public static void LOG(EngineException cee) throws EngineException
	{
		// Records the exception and then rethrows it, so this method never returns normally.
		eventLog.add(cee);
		throw cee;
    } 
    
    public static EventManager getEventManager() {
    	return eventLog;
    }
   
    public static final EventManager getLog() {
    	return getEventManager();
    }

	//******************************************************************************************
	//******************** Import/export functionality *****************************************
    
    /** 
    * <p> Read in a new mapping scenario from an XML file conforming to the Clio XML mapping format. Load all
	* input and output schemas to the Engine, import mapping data including the mapping queries, VCs, matching 
	* and skipping code, and covers.</p>
     *  * @param inputFile, the full file name path of the input XML mapping file 
     */
	public XMLMapping openXMLMapping(File inputFile) throws IOException, EngineException
    {
		// The serializer loads schemas and mapping data into this engine, so the engine's state
		// changes even though the serializer is what is returned.
		XMLMappingSerializer xmlMapping = new XMLMappingSerializer(this);
		// All the work happens here
		xmlMapping.openXMLMapping(inputFile);
			
		return xmlMapping;
    }
    
	//**********************************************************************************************
	//********* Specific Clio methods not needed by Clio Nor (must be handled by NOR) **************
	//**********************************************************************************************
	public Pair loadMapping(Vector logicalMappings) {
		return _engine.loadMapping(logicalMappings);
	}

	/**
	 * This method calls the corresponding method in IEngine. See that method for an explanation
	 */
	public int[] getQueryGraphIndexesFromSkeletonIndexes(Vector skelIndexes) {
		return _engine.getQueryGraphIndexesFromSkeletonIndexes(skelIndexes);
	}

	public static void main (String[] args) throws Exception{
		// Arguments: schema file path, root element name, external xpath. Prints the xpath and its
		// internal form, which is null when it cannot be resolved.
		if (args.length != 3) {
			System.err.println("Usage: ClioEngine inputSchemaURL rootElmName eXpath");      
			return;
		}
		File f = new File(args[0]);
		URL inputURL =  f.toURL();
		Engine engine = Engine.createEngine();
		XSDSchema xsdSchema = XSDSchemaFactory.createSchema(inputURL, engine.getOptions().getMaxRecursiveDepth());
		// Loads on side 1 (source) and uses the root element name as the desired name as well.
		engine.loadSchema(xsdSchema,args[1],args[1],1, null);
		String iXPath;
		iXPath = engine.internalize(args[2],1);		 
		System.out.println(args[2]);
		System.out.println(iXPath);
	}
	
}
