/*
 * Keeps the mapping state that sits on top of the engine reached through the ClioModel: the
 * entered value correspondences, path-keyed signatures, the names of loaded schemas, a dirty flag
 * and the current query's position within the selected cover. The query-text methods read the
 * cover manager's selected cover and pass its index array to EngineQueryHelper. When no cover is
 * selected they return an empty array, an empty string or null. add and deleteValueCorrespondence
 * change the engine first and update enteredVCs only if the engine accepts the change, whereas
 * addBatch records every element it is given. updateCover and the cover navigation methods move
 * the selected cover, and getCurrentQueryGlobalIndex maps currentQueryIndex back to a global query
 * index.
 */
package com.ibm.clio.mappings;

import com.ibm.clio.ClioModel;
import com.ibm.clio.covers.Cover;
import com.ibm.clio.discover.Signature;
import com.ibm.clio.nrengine.Correspondence;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineCallBackInterface;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.IEngine;
import com.ibm.clio.nrengine.Mapping;
import com.ibm.clio.nrengine.QuerySkeleton;
import com.ibm.clio.nrengine.Schema;
import com.ibm.clio.nrengine.ValueCorrespondence;
import com.ibm.clio.nrengine.filters.XSDSchema;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.DuplicateException;
import com.ibm.clio.nrengine.util.Pair;
import com.ibm.clio.nrengine.util.OSet;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

// MappingState: manages the value correspondences (vc) entered for the loaded
// source and target schemas; most of the actual work is delegated to the Engine
// and its internal IEngine.

public class MappingState
{

	/**
	 * Every call goes through getEngine, which asks this model each time, so methods use whatever
	 * engine the model returns at the moment of the call.
	 */
	protected ClioModel clioModel;

	/**
	 * Holds correspondences recorded by add or addBatch; getAllEnteredValueCorrespondences hands
	 * out this same set, so callers see later changes.
	 */
	protected OSet enteredVCs;
	/**
	 * Maps a path string to its Signature; setSignature inserts or overwrites the entry for a
	 * path.
	 */
	protected AssociativeArray signatures;


	// root element names of the schemas loaded through loadXSDSchema
	protected Vector knownSchemas;

	/**
	 * A position inside the selected cover's index array, not a global query number; -1 means no
	 * current query.
	 */
	protected int currentQueryIndex = -1;

	/**
	 * Marked transient so Java serialization skips it; it changes only through setDirtyFlag.
	 */
	protected transient boolean needsSave;

	public MappingState(ClioModel i_clioModel) 
	{
		clioModel = i_clioModel;

		enteredVCs = new OSet();
		signatures = new AssociativeArray();
		knownSchemas = new Vector();

	}

  public Engine getEngine()
  {
    return clioModel.getEngine();
  }

	public XSDSchema openXSDSchema(String fileURL) throws IOException, EngineException {
		return getEngine().openXSDSchema(fileURL);
	}

	public Schema loadXSDSchema(
		XSDSchema schema,
		String desiredRootElement,
		int isSourceOrTarget,
		EngineCallBackInterface callBack)
	{
		// desiredName is a separate copy of desiredRootElement and is used both as the root
		// element and as the schema name; a null desiredRootElement throws NullPointerException
		// here.
		String desiredName = new String(desiredRootElement);
		Schema ischema = getEngine().loadSchema(schema, desiredRootElement, desiredName, isSourceOrTarget, callBack);
		// A schema name is recorded only when the engine returned a schema, so failed loads leave
		// knownSchemas unchanged.
		if (ischema != null)
			knownSchemas.add(desiredName);
		return ischema;
	}


	public boolean needsSaving() {
		return needsSave;
	}

	public synchronized void setDirtyFlag(boolean isDirty) {
		needsSave = isDirty;
	}

	/**
	 * Returns the text after the last slash: "a/b/c" gives "c", a path without a slash is returned
	 * whole because lastIndexOf yields -1, and a trailing slash gives "".
	 */
	private String tail(String path) {
		int index = path.lastIndexOf("/");
		return path.substring(index + 1);
	}



	public String[] getSQL92Queries() {
		Cover cover = getEngine().getCoverManager().getSelectedCover();
		if (cover != null) {
			// Each entry is a global query index, and one query is generated per entry.
			int[] indexes = cover.getIndex();
			return EngineQueryHelper.getSQL92Queries(getEngine(), indexes);
		} else {
			return new String[0];
		}
	}

	public String[] getXQueries() 
	{
		Cover cover = getEngine().getCoverManager().getSelectedCover();
		if (cover != null) 
		{
			int[] indexes = cover.getIndex();
			File inputFile = clioModel.getSchemaManager().getSourceData();
			String escapedInputPath = null;
			if (inputFile != null)
			{
				escapedInputPath = inputFile.getAbsolutePath();
				escapedInputPath = makeEscaped(escapedInputPath);
				// The file name is appended because makeEscaped drops everything after the last
				// backslash or slash.
				// escapedInputPath stays null when no source data file is set.
				escapedInputPath = escapedInputPath  + inputFile.getName();
			}
			// escapedInputPath is passed on even when it is null, meaning no source data file is
			// set.
			return EngineQueryHelper.getXQueries(getEngine(), indexes, escapedInputPath);
		} 
		else
		{
			return new String[0];
		}

	}

	public String getUnionXQueries()
	{
		Cover cover = getEngine().getCoverManager().getSelectedCover();
		if (cover != null) 
		{
			int[] indexes = cover.getIndex();
			// The helper receives the map from source root names to file paths, so the union query
			// can refer to each source document by name.
			Hashtable nameToFileMap = clioModel.getSchemaManager().getSrcRootNameToFilePathMap();
			return EngineQueryHelper.getUnionXQueries(getEngine(), indexes, nameToFileMap);
		} 
		else
		{
			return new String("");
		}
	}

	public String getUnionSQLXQueries()
	{
		Cover cover = getEngine().getCoverManager().getSelectedCover();
		if (cover != null) 
		{
			int[] indexes = cover.getIndex();
			return EngineQueryHelper.getUnionSQLXQueries(getEngine(), indexes);
		} 
		else
		{
			return new String("");
		}
	}

	public String getUnionSQLQueries()
	{
		Cover cover = getEngine().getCoverManager().getSelectedCover();
		if (cover != null) 
		{
			int[] indexes = cover.getIndex();
			// The queries may contain UNIONs, meaning they target the same table. For display:
			// a) split them into separate sub-queries, b) merge the sub-queries per target table.
			String[] allQueries = EngineQueryHelper.getSQL92Queries(getEngine(), indexes);
			Vector allSubQueries = new Vector();
			for(int q=0; q<allQueries.length; q++)
			{
				String queryExpr = allQueries[q];
				// Tokens are consumed in pairs (target table, then sub-query). StringTokenizer
				// skips empty tokens, and an odd token count makes the second nextToken throw
				// NoSuchElementException.
				StringTokenizer st = new StringTokenizer(queryExpr, ";");
				while (st.hasMoreTokens()) 
				{
					String targetTable = st.nextToken();
					String subQuery = st.nextToken();
					Pair namedQuery = new Pair(targetTable, subQuery);
					allSubQueries.add(namedQuery);
				}
			}// for each query
			StringBuffer queryBuf = new StringBuffer();
			// Groups sub-queries by table in order of first appearance: pairs (T1,a), (T2,b),
			// (T1,c) produce a T1 block of a UNION c, then a T2 block holding b.
			while(allSubQueries.size()>0)
			{
				Pair namedQuery = (Pair) allSubQueries.firstElement();
				String tableName = (String) namedQuery.getFirst();
				String subQuery = (String) namedQuery.getSecond();
				queryBuf.append("-----------------------------------------------------\n");
				queryBuf.append("-- Target Table: "+tableName+"\n");
				queryBuf.append("-----------------------------------------------------\n");
				queryBuf.append("-- CREATE VIEW "+ tableName + " AS\n");
				queryBuf.append(subQuery);
				//
				//now look for more sub-queries for this table
				//
				for(int i=1; i<allSubQueries.size(); i++)
				{
					Pair otherQuery = (Pair) allSubQueries.elementAt(i);
					String otherTable = (String) otherQuery.getFirst();
					if(otherTable.equals(tableName))
					{
						String otherSubQuery = (String) otherQuery.getSecond();
						queryBuf.append("--\nUNION\n--\n");
						queryBuf.append(otherSubQuery);
						allSubQueries.removeElementAt(i);
						// Decrementing after removal keeps the element that shifted into slot i
						// from being skipped.
						i--; //just removed one query; account for that.
					}
				}
				queryBuf.append("-----------------------------------------------------\n");
				queryBuf.append("-- End for Target Table: "+tableName+"\n");
				queryBuf.append("-----------------------------------------------------\n\n");

				// The head is removed only after the inner loop, so the inner loop's indices stay
				// valid while it runs.
				allSubQueries.removeElementAt(0);

			}

			return queryBuf.toString();
		} 
		else
			return new String("");
	}


	public String[] getUnionMUXSLTs()
	{
		// Unlike the SQL and XQuery getters, this returns null rather than an empty result when no
		// cover is selected.
		Cover cover = getEngine().getCoverManager().getSelectedCover();
		if (cover != null) 
		{
			int[] indexes = cover.getIndex();
			String[] xslts =  EngineQueryHelper.getMUXSLTQueries(getEngine(), indexes);
			return xslts;
		}
		else
			return null;
	}

	public String[] getUnionXSLTs()
	{
		Cover cover = getEngine().getCoverManager().getSelectedCover();
		if (cover != null) 
		{
			int[] indexes = cover.getIndex();
			String[] xslts =  EngineQueryHelper.getXSLTQueries(getEngine(), indexes);
			return xslts;
		}
		else
			return null;
	}

	public int[] getCoverIndexes()
	{
		// Returns the selected cover's global query indexes, or null when no cover is selected.
		Cover cover = getEngine().getCoverManager().getSelectedCover();
		if (cover != null) 
		{
			int[] indexes = cover.getIndex();
			return indexes;
		}
		else
			return null;
	}


	private static int vcID;

	public ValueCorrespondence createValueCorrespondence( Vector sourcePaths,
		String targetPath,
		String fncBody)
	{

		StringBuffer nameSB = new StringBuffer();
		for(int i=0;i<sourcePaths.size();i++)
		{
			if (i > 0) 
				nameSB.append(",");            
			String source = (String) sourcePaths.elementAt(i);
			nameSB.append(source);
		}   
		nameSB.append("=>"+targetPath);
		vcID++;
		// The engine builds the correspondence but it is not yet added; add or
		// addValueCorrespondence must be called to make it active and record it.
		ValueCorrespondence vc = getEngine().createCorrespondence(sourcePaths,targetPath,fncBody);
		return vc;
	}

	public ValueCorrespondence createValueCorrespondence(String sourcePath, String targetPath, String fncBody)
	{    
		// A single source path is wrapped in a one-element Vector so both overloads share one code
		// path.
		Vector sourcePaths = new Vector(1);
		sourcePaths.add(sourcePath);
		return createValueCorrespondence(sourcePaths, targetPath, fncBody);
	}


	public ValueCorrespondence addValueCorrespondence(Vector sourcePaths, String targetPath, String fncEditor)
	{ 
		// When the engine rejects the correspondence, the created object is discarded and null is
		// returned.
		ValueCorrespondence vc = createValueCorrespondence(sourcePaths, targetPath, fncEditor);
        
		if(!add(vc))
			return null;
		return vc;
	}


	public boolean deleteValueCorrespondence(ValueCorrespondence vc)
	{    
		// If the engine refuses the removal, enteredVCs is left untouched and false is returned.
		if(getEngine().removeValueCorrespondence(vc))
		{    
			enteredVCs.remove(vc);
			return true;
		}
		return false;
	}


	final static int CONTEXT = 0;
	final static int VCS_ADD = 1;
	final static int TABLEAU = 2;
	final static int SKELETON= 3;
	final static int GETMACONF = 4;
	final static int NUMOFSTAT = 5;
	final static int RESETSTAT = 6;
	final static int NEXTSTAT = 7;
	final static int COVER_QUERY = 8;
	final static int COVER_QUERY_GRAPH = 9;
	final static int DUMP_QUERY_GRAPHS = 10;

	/**
	 * Debug dispatch keyed by the int constants above. RESETSTAT and NEXTSTAT change the engine's
	 * query-state cursor rather than print, leaving buf empty, so only a newline is printed for
	 * them.
	 */
	public void print(int what){
		StringBuffer buf = new StringBuffer();
		switch(what){
			case CONTEXT :
				{
					getEngine().getInternalEngine().debugPrint("Context", buf);
					break;
				}
			case VCS_ADD :
				{
					getEngine().getInternalEngine().debugPrint("VCs", buf);
					break;
				}

			case TABLEAU :
				{
					getEngine().getInternalEngine().debugPrint("Tableaux", buf);
					break;
				}

			case SKELETON :
				{
					getEngine().getInternalEngine().debugPrint("Skeletons", buf);
					break;
				}
			case GETMACONF :
				{
					getEngine().getInternalEngine().debugPrint("GetMapConfState", buf);
					break;
				}
			case NUMOFSTAT :
				{
					buf.append("Number of Query States: "+getEngine().getInternalEngine().getNumOfStates());
					break;
				}
			case RESETSTAT :
				{ 		
					getEngine().getInternalEngine().resetQueryState();
					break;
				}
			case NEXTSTAT :
				{ 		
					getEngine().getInternalEngine().nextQueryState();
					break;
				}
			case COVER_QUERY :
				{
					File inputFile = clioModel.getSchemaManager().getSourceData();
					String escapedInputPath = null;
					if (inputFile != null)
					{
						escapedInputPath = inputFile.getAbsolutePath();
						escapedInputPath = makeEscaped(escapedInputPath);
						escapedInputPath = escapedInputPath  + inputFile.getName();
					}
					// This overload takes no cover indexes, and the rule queries for the current
					// cover are printed after the per-query text.
					String queries[] = EngineQueryHelper.getXQueries(getEngine(), escapedInputPath);
					for (int i=0; i<queries.length; i++) {
						System.out.println(
							"Query " + i + ":\n" + queries[i] + "\n\n");
					}
					System.out.println(
						getEngine().getInternalEngine().getRuleQueriesForCurrentCover() );
					break;
				}
			case COVER_QUERY_GRAPH :
				{
					System.out.println(
						getEngine().getInternalEngine().getRuleQueriesForCurrentCover() );
					break;
				}
			case DUMP_QUERY_GRAPHS : {
					// A null buffer is passed here, so any output goes wherever the internal
					// engine writes it rather than into buf.
					getEngine().getInternalEngine().debugPrint("DumpQueryGraphs", null );
					break;
				}
			default : 
				{
					// Any code outside 0..10 ends up here.
					buf.append("Wrong parameters in print");
					break;
				}   
		} // switch 
		System.out.println("\n"+buf.toString());

	}//print

	/** Adds the value correspondence to the engine, records it and
	* registers an undo action for it.
	*/
	public synchronized boolean add(ValueCorrespondence vc)
	{
		// Records the correspondence and registers the "Create Mapping" undo action only after the
		// engine accepts it; a rejection leaves both unchanged.
		if(!getEngine().addValueCorrespondence(vc))
		{		
			return false;
		}
		enteredVCs.add(vc);
		clioModel.registerUndoAction("Create Mapping",vc);
		return true;
	}

	public synchronized void addBatch(Vector vcs) {
		// The engine's handling of the batch is not checked, and every element is recorded without
		// an undo action; elements that are not Correspondence instances throw ClassCastException.
		getEngine().addValueCorrespondences(vcs);
		int sz = vcs.size();
		for(int v = 0; v < sz; v++) {
			Correspondence vc = (Correspondence)vcs.elementAt(v);
			enteredVCs.add(vc);
		}
	}




	public OSet getAllEnteredValueCorrespondences()
	{
		return enteredVCs;
	}


	public int numberOfQueries()
	{
		return getEngine().getCoverManager().getNumberOfQueries();
	}//numberOfQueries

	public String getLocalLabelAt(int index)
	{ 
		// The label uses the skeleton's base index, so a skeleton whose base index is 3 is shown
		// as "Q3".
		QuerySkeleton qs = getEngine().getCoverManager().getQuerySkeleton(index);
		int qIndex = qs.getBaseIndex();

		return new String("Q"+qIndex);
	}

	public Mapping getTargetElementValue(String path, int index)
	{
		return getEngine().getCoverManager().getTargetElementValue(path, index);
	}


	public boolean isInSelectedCover(int index)
	{
		// This is a linear search over the selected cover's global indexes; it needs a selected
		// cover, since getSelectedQueryIndex does not check for null.
		int[] cover = getSelectedQueryIndex();
		for(int i=0; i<cover.length; i++)
		{
			if(cover[i]==index)
			{
				return true;
			}
		}
		return false;
	}//isInSelectedCover


	public int getTotalNumberOfQueries()
	{
		return getEngine().getQueryCount();
	}




	public int[] getSelectedQueryIndex()
	{
		// Throws NullPointerException when the cover manager has no selected cover.
		return getEngine().getCoverManager().getSelectedCover().getIndex();
	}//getSelectedQueryIndex

      
	public JComponent evaluateInterpretation(	Mapping map,
		int index,
		InterpretationHandler handler)
	{
		// Follows chains of target references. Each step asks the handler whether to continue: a
		// false Boolean in the pair's first slot returns the pair's second slot as the component,
		// and a false foundTargetReference returns null.
		while(map.isTargetReference())
		{
			String xPath = map.getTargetReference();
			Pair resultPair = handler.shouldChaseReferenceAt(xPath);
			if(!((Boolean)resultPair.getFirst()).booleanValue()) // handler might stop the mapping in the middle
				return (JComponent)resultPair.getSecond();

			if(!handler.foundTargetReference(xPath))
				return null;

			// The next mapping is looked up at the referenced path within the same query index.
			map = getTargetElementValue(xPath, index);
		}
		// After the chain ends, the mapping is dispatched as a function, constant or undefined
		// value; any other kind yields null.
		if(map.isFunction())
		{
			return handler.foundFunction(map.getFunction(),map.getValueCorrespondence(),
				map.isPartOfEqClass(),map.isNullable());
		}
		else if(map.isConstant())
		{
			String constant = map.getConstantValue();
			return handler.foundConstant(constant);
		}
		else if(map.isUndefined())
		{
			return handler.foundNothing();
		}
		return null;
	}//evaluateInterpretation




	public void setCurrentQueryIndex(int index)
	{
		currentQueryIndex = index;
	}

	public int getCurrentQueryIndex()
	{
		return currentQueryIndex;
	}

	public int getCurrentQueryGlobalIndex()
	{
		Cover selectedCover = getEngine(). getCoverManager().getSelectedCover();
		if (selectedCover == null) 
		{
			return -1;
		}
		else 
		{
			int qLocalIndex = getCurrentQueryIndex();
			// -1 is returned when currentQueryIndex is not a position inside the selected cover. updateCover sets it
			// to -1 when the cover manager returns a negative index.
			int[] indexes = selectedCover.getIndex();
			if (qLocalIndex < 0 || qLocalIndex >= indexes.length)
				return -1;
			// For example, with cover indexes {4,7,9} and currentQueryIndex 1, the global index is
			// 7.
			return indexes[qLocalIndex];
		}
	}

	public boolean nextCover()
	{
		// Returns true when the cover manager moved to another cover, and false when it returned
		// null, for example at the end of the list.
		if (getEngine().getCoverManager().nextCover() == null)
			return false;
		else
			return true;
	}

	public boolean prevCover()
	{
		if (getEngine().getCoverManager().prevCover() == null)
			return false;
		else
			return true;
	}

	public boolean firstCover()
	{	
		if (getEngine().getCoverManager().selectFirstCover() != null)
			return true;
		else
			return false;
	}

	public boolean lastCover()
	{
		if (getEngine().getCoverManager().selectLastCover() != null)
			return true;
		else
			return false;
	}


	public Vector getSourceEquivalentClass(int index)
	{
		return getEngine().getCoverManager().getEquivalentSourceAttributesFor(index);
	}

	public Vector getTargetEquivalentClass(int index)
	{
		return getEngine().getCoverManager().getEquivalentTargetAttributesFor(index);
	}

	public Collection getValueCorrespondencesFor(int index)
	{
		// Looks the skeleton up by global query index, whereas getValueCorrespondences returns the
		// internal engine's full list.
		return getEngine().getQuerySkeleton(index).getValueCorrespondences();
	}

	public Vector getValueCorrespondences()
	{
		return getIntlEngine().getValueCorrespondences();
	}

	// Updates the covers for the given global query index, then sets
	// currentQueryIndex to that query's position in the selected cover.
	public void updateCover(int selectedQuery)
	{
		// For example, with a resulting cover of {4,7,9}, a returned index of 9 sets
		// currentQueryIndex to 2.
		int selectedQueryIndex = getEngine().getCoverManager().updateCovers(selectedQuery);
		if (selectedQueryIndex < 0)
		{
			currentQueryIndex = -1;
			return;
		}
		int[] cover = getSelectedQueryIndex();
		for(int i=0; i<cover.length; i++)
		{
			if(cover[i]==selectedQueryIndex)
			{
				currentQueryIndex = i;
				return;
			}
		}
		
		// Reached when the returned global index is not in the selected cover; the first query of
		// the cover becomes current.
		currentQueryIndex = 0;
	}




	public IEngine getIntlEngine()
	{
		return getEngine().getInternalEngine();
	}





	public Signature getSignature(String path) 
	{
		return (Signature) signatures.getElement(path);
	}

	public void setSignature(String path, Signature sig) {
		try
		{
			// addElement throws DuplicateException for an existing path, and the catch overwrites
			// that entry, so the call acts as insert-or-replace.
			signatures.addElement(path, sig);
		}
		catch(DuplicateException e)
		{
			signatures.setElement(path,sig);
		}
	}

	private void setQueryDirty(int index) {
	}

	private void setAllQueriesDirty() {
	}

	// Returns the directory part of the path (up to its last backslash or slash), with each
	// backslash replaced by four backslashes.
	public static String makeEscaped(String inputPath)
	{

		String outputPath = "";
		int startOccurrence;
		int stopOccurrence = 0;


		startOccurrence = inputPath.indexOf("\\");
		while(startOccurrence > -1)
		{
			outputPath = outputPath + inputPath.substring(stopOccurrence, startOccurrence);
			// Appends four backslash characters for every one found. The file name is dropped:
			// C:\data\in.xml becomes C:, four backslashes, data, four backslashes, and /data/in.xml
			// becomes /data/. Callers then append File.getName() to restore the file name.
			outputPath = outputPath + "\\\\\\\\";
			stopOccurrence = startOccurrence + 1;
			startOccurrence = inputPath.indexOf("\\",stopOccurrence);
		}

		// Math.max keeps the end from falling before the start when no slash follows the last
		// backslash. For "a\b", stopOccurrence is 2 and lastIndexOf('/')+1 is 0, so nothing
		// follows the "a" and its four backslashes.
		return outputPath + inputPath.substring(stopOccurrence, Math.max(stopOccurrence, inputPath.lastIndexOf('/') + 1));
	}

}
