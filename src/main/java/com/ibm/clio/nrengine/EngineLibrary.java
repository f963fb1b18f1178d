package com.ibm.clio.nrengine;

import com.ibm.clio.nrengine.filters.XPathEngineOld;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.filters.XSDSchema;
import com.ibm.clio.nrengine.filters.XSDSchemaImpl;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.HashList;
import com.ibm.clio.nrengine.util.Pair;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * 
 * This class keeps track of objects internal and external to the Engine. 
 * In particular, the internalSchema maintains a map from a XSDSchema the class uses
 * to the one stored in the engine.
 * 
 * In addition, the library maintains internal to external xpath maps, as well
 * as external to internal xpath maps.  Identical internal xpaths externalize
 * to the same internal xpath, and all tranlsations are constant (fixed on input).
 * There is some contention between using external and internal paths when entering
 * VCs.  Ultimately, VCs which are given in external syntax are stored as Value Correspondences
 * which are in turn translated to internal format.
 * 
 */
class EngineLibrary {
	
	/**
	 * The loadedSchemas map the external source XSD schema passed in to the mapping engine and
	 * the internal schema that was generated.
	 * One XSD can be loaded multiple times with multiple root elements.
	 * Maps a <XSDSchemaImpl, String> pair to an internal schemas (one per side).
	 */
	HashMap[] _loadedSchemas;
	
	//--------------- xpath maps ----------------------
	/** Create both an external to internal and an internal to external map for xpaths.*/
	HashMap[] _e2i_xpathMap;
	HashMap[] _i2e_xpathMap;
	
	// --------------- Value Correspondence maps -------------------
	HashMap _vcByName; // name is unique, often a Target XPath
	HashList _vcByTrgPath; // a VC entry contains all knowledge of this VC 
	
	Engine _engine;
		
	/** The visitor used to transform external xpaths (with actual dummy names) to internal xpaths */
	private TransformXPathsVisitor _transformVisitor;
	
	/** The visitor used to find the type for a given external xpath */
	private FindTypesVisitor _findTypesVisitor;

	/** The visitor used to find the type path for a given external xpath */
	private FindTypePathVisitor _findTypePathVisitor;
	
	/** The visitor used to find the label for a given external xpath */
	private FindLabelVisitor _findLabelVisitor;

	
	/**
	 * Constants used to identify if a call is for something on the source or target
	 */
	private static final int SOURCE = 1;
	private static final int TARGET = 2;
		
	/**
	 * Constructor
	 */
	protected EngineLibrary(Engine clioEngine) {
		_engine = clioEngine;
		_transformVisitor = new TransformXPathsVisitor(_engine.getInternalEngine());
		_findTypesVisitor = new FindTypesVisitor(_engine.getInternalEngine());
		_findTypePathVisitor = new FindTypePathVisitor(_engine.getInternalEngine());
		_findLabelVisitor = new FindLabelVisitor(_engine.getInternalEngine());
		reset();
	}

	protected void reset() {
 		// The arrays have three slots so the side constants 1 and 2 index them directly. Slot 0
 		// stays null, so side 0 fails with NullPointerException and any side above 2 with
 		// ArrayIndexOutOfBoundsException.
 		_loadedSchemas = new HashMap[3];
 		_loadedSchemas[SOURCE] = new HashMap(); // map<pair<mapping,rootLabel>,schema>
 		_loadedSchemas[TARGET] = new HashMap(); // map<pair<mapping,rootLabel>,schema>
		
		_e2i_xpathMap = new HashMap[3];
 		_e2i_xpathMap[SOURCE] = new HashMap();
 		_e2i_xpathMap[TARGET] = new HashMap();
		_i2e_xpathMap = new HashMap[3];
 		_i2e_xpathMap[SOURCE] = new HashMap();
 		_i2e_xpathMap[TARGET] = new HashMap();
 		
 		_vcByTrgPath = new HashList();// map<xpaths>
 		_vcByName = new HashMap(); // map<name, VC>
 		
	}
	
	// ----------------------- Schema Maps -----------------
	void register(XSDSchema schema, String rootElementName,Schema internalSchema, int side) {
		Pair schemaIDPair = new Pair(schema,rootElementName);
		_loadedSchemas[side].put(schemaIDPair,internalSchema);
	}
	
	/**
	 * @return the loaded internal schema, otherwise null if nothing was found.
	 */
	Schema isSchemaLoaded(URL schemaURL, String rootName, int side) {
		// Linear scan over the keys, because the key holds the schema object: two different
		// XSDSchema objects with the same URL and root name count as the same loaded schema.
		Iterator schemas = _loadedSchemas[side].keySet().iterator();
		while (schemas.hasNext()) {
			Pair schemaIDPair = (Pair) schemas.next();
			XSDSchemaImpl xsdSchema = (XSDSchemaImpl) schemaIDPair.getFirst();
			String schRootElmName = (String) schemaIDPair.getSecond();
			if (xsdSchema.getURL().equals(schemaURL) && rootName.equals(schRootElmName)) {
				return (Schema) _loadedSchemas[side].get(schemaIDPair);
			}
		}
		return null;
	}
	// ---------------------- e/i xpath map ------------
	HashMap getE2IXPathMap(int side) { return _e2i_xpathMap[side]; }
	HashMap getI2EXPathMap(int side) { return _i2e_xpathMap[side]; }
	

	//---------------------- Value Correspondences -------------------------
	void register(ValueCorrespondence vc) {
		// A VC is indexed by both name and target path. A later VC with the same name replaces the
		// earlier one in the name map, while the target map keeps a list per path.
		vc.setInEngine(true);
		_vcByTrgPath.put(vc.getTargetPath(), vc);
		_vcByName.put(vc.getName(), vc);
	}
	
	void remove(ValueCorrespondence vc) {
		// remove VC from map
		Vector list = _vcByTrgPath.getList(vc.getTargetPath());
		// Undoes register in both maps and clears the in-engine flag that updateFunctionFor
		// checks.
		list.remove(vc);
		_vcByName.remove(vc.getName());
		vc.setInEngine(false);
	}
	
	ValueCorrespondence getVC(String vcName) {
		return (ValueCorrespondence) _vcByName.get(vcName);
	}
	
	/**
	 * This is the live values view of the name map, so it changes as VCs are added or removed.
	 */
	Collection getValueCorrespondences() { return _vcByName.values(); }
	
	HashMap getVCByNameMap() { return _vcByName; }
	
	HashList getVCByTargetMap() { return _vcByTrgPath; }

	// ================== Translation abilities =======================
	
	/**
	 * Get the internal XPath for this external xpath.  If no matching internal XPath exists then null is returned.
	 * @param eXPath is the path (read - the external XPath) to be converted to an internal XPath
	 * @param side determines if the Xpath in on the source or the target
	 * @return the internal XPath
	 */
	protected String internalize(String eXPath, int side) {
		// Successful translations are cached in both directions; failures are not, so an
		// unresolvable path is searched again on every call.
		String iXPath = (String) _e2i_xpathMap[side].get(eXPath);
		if (iXPath != null) { return iXPath; }
		// a quoted constant, e.g. "abc", is no schema path and stays as it is
		if (eXPath.startsWith("\"")) { return eXPath; }
		// path does not exist yet - translate it and add it to the maps
		// now run the internalized xpath through the appropriate XSD Schemas to get the
		// first xsd element
		
		Pair pathPair = TransformXPathsVisitor.dividePathElms(eXPath);
		String firstPathElm = (String) pathPair.getFirst();
		
		Iterator s = _loadedSchemas[side].values().iterator();
		while (s.hasNext()) {
			Schema iSchema = (Schema) s.next();
			AssociativeArray aa = iSchema.getSchemaElements();
			// Unlike the find methods, this tries every top-level element of every schema on this
			// side, and the first one that translates wins.
			for (int i=0;i<aa.size();i++) {
				String schemaName = ((XSDQName) aa.keyAt(i)).getName();
				Type schemaType =  (Type)aa.elementAt(i);
				// A matching root name consumes the first path step, so only the remainder is
				// transformed.
				if (schemaName.equals(firstPathElm)) {
					// try to internalize the full xpath using transform visitor
					iXPath = (String) schemaType.accept(_transformVisitor,pathPair.getSecond());
					if (iXPath != null) {
						iXPath = "/" + schemaName + iXPath;
						// update maps
						_e2i_xpathMap[side].put(eXPath,iXPath);
						_i2e_xpathMap[side].put(iXPath,eXPath);
						return iXPath;					
					} // otherwise, must be on a different schema - (or it doesn't exit)
				} else if (schemaName.startsWith(Engine.DUMMY_LABEL)) {
					iXPath = (String) schemaType.accept(_transformVisitor,eXPath);
					if (iXPath != null) {
						iXPath = "/" + schemaName + iXPath;
						// update maps
						_e2i_xpathMap[side].put(eXPath,iXPath);
						_i2e_xpathMap[side].put(iXPath,eXPath);
						return iXPath;					
					} // otherwise, must be on a different schema - (or it doesn't exit)					
				}				
			}
		}		
		return null; // didn't find something that translates iXPath	
	}
	
	/*
	 * Get the external XPath for this internal xpath
	 * side determines if this is a source or target path
	 */
	protected String externalize(String iXPath, int side) {
		// A cache miss is translated with getRealXPath and stored in both directions. A later
		// internalize of that external path then returns this internal path without searching the
		// schemas.
		String eXPath = (String) _i2e_xpathMap[side].get(iXPath);
		if (eXPath == null) {
			// do the translation - just remove dummy names and strip schema name			
			eXPath = XPathEngineOld.getRealXPath(iXPath);
			_i2e_xpathMap[side].put(iXPath,eXPath); // should be no collisions
			_e2i_xpathMap[side].put(eXPath,iXPath); // involves fixed mangling
		}
		return eXPath;		
	}

	
	/**
	 * This method does a search on the schema and returns a Vector of Types associated with the external (schema) XPath passed in.
	 * The last element in the vector is the type associated with the XPath.
	 * The first element in the vector is the type used to navigate on the schema to arrive at the last type.
	 * If an external XPath leads to a type variable, the last element in the vector will be a TypeVariable.
	 * @param eXPath The external XPath to use to lookup the referenced type.
	 * @param side determines if the eXPath is against the source or target schema. 
	 * @return A vector of types is returned if the XPath was resolved correctly otherwise null is returned.
	 */
	protected Vector findTypesFor(String eXPath, int side) {
		// Note that we have to do an end-around to find the XPath
		// The first element in the XPath should be the root on one of the schemas.
		//   get the first element in the XPath
		
		// get the first element of the path
		Pair pathPair = TransformXPathsVisitor.dividePathElms(eXPath);
		String firstPathElm = (String) pathPair.getFirst();
		
		// Only the first top-level element of each schema is treated as its root here; other
		// top-level elements are never matched.
		Iterator s = _loadedSchemas[side].values().iterator();
		while (s.hasNext()) {
			Schema iSchema = (Schema) s.next();
			AssociativeArray aa = iSchema.getSchemaElements();
			String schemaName = ((XSDQName) aa.keyAt(0)).getName();
			Type schemaType =  (Type)aa.elementAt(0);
			if (schemaName.equals(firstPathElm)) {
				// visitInfo[0] is the path below the root and visitInfo[1] the types collected so
				// far. It is seeded with the root type, so the root is the first element returned.
				Object[] visitInfo = new Object[2];
				visitInfo[0] = pathPair.getSecond(); // xpath relative to the root
				Vector types = new Vector();
				types.add(schemaType);
				visitInfo[1] = types;
				Vector return_types = (Vector) schemaType.accept(_findTypesVisitor,visitInfo); // straight from schema !
				return return_types;
			} // otherwise, must be on a different schema - (or it doesn't exist)
		}		
		return null; // didn't find something that translates iXPath		
	}
	
	/**
     * This method does a search on the schema and returns a Vector of Type Paths (vectors) associated with the external (schema) XPath passed in.
     * The last element in each vector is the type associated with the XPath.
     * The first element in each vector is the type used to navigate on the schema to arrive at the last type.
	 * @param eXPath The external XPath to use to lookup the referenced type.
	 * @param side determines if the eXPath is against the source or target schema. 
	 * @return A vector of types is returned if the XPath was resolved correctly otherwise null is returned.
	 */
	protected Vector findTypePathFor(String eXPath, int side) {
		// Note that we have to do an end-around to find the XPath
		// The first element in the XPath should be the root on one of the schemas.
		//   get the first element in the XPath
		
		// get the first element of the path
		Pair pathPair = TransformXPathsVisitor.dividePathElms(eXPath);
		String firstPathElm = (String) pathPair.getFirst();
		
		Iterator s = _loadedSchemas[side].values().iterator();
		while (s.hasNext()) {
			Schema iSchema = (Schema) s.next();
			AssociativeArray aa = iSchema.getSchemaElements();
			String schemaName = ((XSDQName) aa.keyAt(0)).getName();
			Type schemaType =  (Type)aa.elementAt(0);
			if (schemaName.equals(firstPathElm)) {
				Object[] visitInfo = new Object[3];
				visitInfo[0] = pathPair.getSecond(); // xpath relative to the root
				Vector types = new Vector(); // start with the path
				// Each path entry is an Object[2] of entry info and path vector; the starting
				// entry has no info and refers to the path vector itself.
				Object[] o = new Object[2];
				o[0] = null;   // No info on this entry in the path
				o[1] = types;  // The path
				types.add(o); // Include the start of the path in the vector representing the complete path
				visitInfo[1] = types;
				visitInfo[2] = null; // this is the variable name for the left hand side of the Assignment
				Vector return_types = (Vector) schemaType.accept(_findTypePathVisitor,visitInfo); // straight from schema !
				return return_types;
			} // otherwise, must be on a different schema - (or it doesn't exist)
		}		
		return null; // didn't find something that translates iXPath		
	}

	/**
	 * This method does a search on the schema and returns the label associated with the external (schema) XPath passed in.
	 * The label is the type print label for the corresponding XML schema element.
	 * If no such label exists then null is returned.
	 * @param eXPath the external XPath to use to lookup the referenced label.
	 * @param side determines if the eXPath is against the source or target schema. 
	 * @return the Label is returned if the XPath was resolved correctly otherwise null is returned.
	 */
	protected AtomicLabel findLabelFor(String eXPath, int side) {
		// Note that we have to do an end-around to find the XPath
		// The first element in the XPath should be the root on one of the schemas.
		//   get the first element in the XPath
		
		// get the first element of the path
		Pair pathPair = TransformXPathsVisitor.dividePathElms(eXPath);
		String firstPathElm = (String) pathPair.getFirst();
		
		Iterator s = _loadedSchemas[side].values().iterator();
		while (s.hasNext()) {
			Schema iSchema = (Schema) s.next();
			AssociativeArray aa = iSchema.getSchemaElements();
			XSDQName schemaQName = (XSDQName) aa.keyAt(0);
			String schemaName = schemaQName.getName();
			Type schemaType =  (Type)aa.elementAt(0);
			if (schemaName.equals(firstPathElm)) {
				// Two options - 1: the internalized path we're looking up refers to the root
				// of this schema, 2: the path is deeper - do the search
				if (pathPair.getSecond() == null || ((String) pathPair.getSecond()).length() == 0) {
					// creating Label on the fly
					String namespace = schemaQName.getNSURI();
					AtomicLabel label = new AtomicLabel(schemaName,namespace,false,false,false,"1","1");
					return label;
				} else {
					Object[] visitInfo = new Object[2];
					visitInfo[0] = pathPair.getSecond(); 
					visitInfo[1] = null; // this is the variable name for the left hand side of the Assignment
					AtomicLabel label = (AtomicLabel) schemaType.accept(_findLabelVisitor,visitInfo); // straight from schema !
					return label;
				}
			} // otherwise, must be on a different schema - (or it doesn't exist)
		}		
		return null; // didn't find something that has a label or there is no match		
	}
	
	
	
	
}
