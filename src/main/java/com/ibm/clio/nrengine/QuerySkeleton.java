package com.ibm.clio.nrengine;

import com.ibm.clio.covers.Cover;
import com.ibm.clio.nrengine.core.QueryGraph;

import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

/**
 * One query of the engine, chosen directly or through a cover. Its equivalence classes are
 * externalized on first use and cached per side.
 */
public class QuerySkeleton
{
	QueryGraph _qGraph;
	Engine _engine;
	Cover _cover;
	int _index;
	Vector[] _eqClasses;

	
	public QuerySkeleton(QueryGraph qGraph, Engine engine, Cover cover, int index)
	{
		_qGraph = qGraph;
		_engine = engine;
		_cover  = cover;
		_index  = index;
		// Length 3 so side numbers 1 and 2 index the array directly. Slot 0 is never filled.
		_eqClasses = new Vector[3]; //index 1 for source and 2 for target
	}

	public QueryGraph getGraph()
	{
		return _qGraph;
	}
	
	
	/**
	 * Returns the index of the query in the correspondence library.
	 */

	public int getBaseIndex()
	{
		// Without a cover, _index is already the base index. With a cover, it is a position in the
		// cover's index array.
		if (_cover == null) return _index;
		return _cover.getIndex()[_index];
	}
	
	/**
	 * Returns the value correspondences in the skeleton as a collection of
	 * ValueCorrespondence objects.
	 */
	
	public Collection getValueCorrespondences()
	{
		int qIndex = getBaseIndex();
		Vector vcs = _engine.
		             getInternalEngine().getMappingEngine().getVCNamesForQuery(qIndex);
		Vector retVCs = new Vector();
		String vcName;
		ValueCorrespondence vc;
		
		for (int i = 0; i < vcs.size(); i++)
		{
			vcName = (String)vcs.elementAt(i);
			vc = _engine._library.getVC(vcName);
			retVCs.add(vc);
		}
		return retVCs;
	}

	
	public Collection getSourceEqClasses()
	{
		// Filled on the first call only. Later calls return the cached vector.
		if(_eqClasses[1] == null)
			getEqClasses(1);
		return _eqClasses[1]; 
	}
	
	public Collection getTargetEqClasses()
	{
		if(_eqClasses[2] == null)
			getEqClasses(2);
		return _eqClasses[2]; 
	}
	
	
	public Mapping getMappingFor(String targetXPath)
	{
		String iXPath = _engine.internalize(targetXPath, 2);
		// A target path the engine cannot internalize gives null, not a mapping.
		if (iXPath == null) return null;
		MapRepresentation iMapRep = _engine.
		 getInternalEngine().getTargetElementValue(iXPath, this.getBaseIndex());
		Mapping map = new Mapping(iMapRep, _engine);
		return map;
	}
	
	
	/**
	 * side is 1 for source or 2 for target. The classes are stored in the engine's order, each
	 * holding its paths converted to external form.
	 */
	private void getEqClasses(int side)
	{
		// externalizing
		Vector internalEQC = _engine.getInternalEngine().
                                                  getEqSAndTClasses(getBaseIndex(),side);
		Vector eqClassList = new Vector(internalEQC.size());
        Vector iEQC, eEQC;
        String iXPath, eXPath;
 
        int s = internalEQC.size();
        for (int c=0; c < s; c++)
        {
            iEQC = (Vector) internalEQC.elementAt(c);
            eEQC = new Vector(iEQC.size());  
            for (int p=0; p<iEQC.size(); p++)
            {
                iXPath = (String) iEQC.elementAt(p);
                eXPath = _engine.externalize(iXPath,side);
                eEQC.add(eXPath);
            }
            eqClassList.add(eEQC);
        }
 
		_eqClasses[side] = eqClassList;
	}
	
	/**
	 * Constructs the tables and join conditions that are part of this skeleton.
	 * Source parents and source join conditions are grouped and target parents and joins
	 * are grouped.
	 * @return an array of 4 elements. First is a vector of string that represent source parents
	 * second is a vector of vectors that represent source eq classes.
	 * Third is a vector of string that represent target parents.
	 * The last is a vector of vectors that represent target eq classes.
	 */
		
	public Object[] getSummary()
	{
		// Parents are kept in first-seen order, with no duplicates.
		Vector vcs = (Vector)getValueCorrespondences();
		Vector sourceParents = new Vector(vcs.size());
		Vector targetParents = new Vector(vcs.size());
		for(int i=0; i<vcs.size(); i++)
		{
			ValueCorrespondence vc = (ValueCorrespondence)vcs.elementAt(i);
			String targetPathParent = extractParentPath(vc.getTargetPath());
			if(!targetParents.contains(targetPathParent))
				targetParents.add(targetPathParent);
			Vector sourcePaths = vc.getSourcePaths();
			for(int j=0; j<sourcePaths.size(); j++)
			{
				String sourcePathParent = extractParentPath((String)sourcePaths.elementAt(j));
				if(!sourceParents.contains(sourcePathParent))
					sourceParents.add(sourcePathParent);
			}
		}
		
		// getting joins ---------
		
		Vector sourceEQ = new Vector(getSourceEqClasses());
		Vector targetEQ = new Vector(getTargetEqClasses());
		Vector sourceJoins = new Vector(sourceEQ.size());
		Vector targetJoins = new Vector(targetEQ.size());
		
		boolean discardClass;
		
		//check joins for missed tables
		
		for(int i=0; i<sourceEQ.size(); i++)
		{
			discardClass = false;
			Vector oneClass = (Vector)sourceEQ.elementAt(i);
			for(int j=0; !discardClass && j<oneClass.size(); j++)
			{
				String path = (String)oneClass.elementAt(j);
				String parentPath = extractParentPath(path);
				if(!sourceParents.contains(parentPath))
					sourceParents.add(parentPath);
			}
			if(!discardClass)
				sourceJoins.add(oneClass);
		}
		for(int i=0; i<targetEQ.size(); i++)
		{
			discardClass = false;
			Vector oneClass = (Vector)targetEQ.elementAt(i);
			for(int j=0; !discardClass && j<oneClass.size(); j++)
			{
				String path = (String)oneClass.elementAt(j);
				String parentPath = extractParentPath(path);
				if(!targetParents.contains(parentPath))
					targetParents.add(parentPath);
			}
			if(!discardClass)
				targetJoins.add(oneClass);
		}
		
		Object[] retInfo = new Object[4];
		retInfo[0] = sourceParents;
		retInfo[1] = sourceJoins;
		retInfo[2] = targetParents;
		retInfo[3] = targetJoins;
		return retInfo;
	}

	
	/**
	 * Converts this skeleton to a pretty string.
	 * Note that the parent vectors in data are sorted in place.
	 */
	
	public String toString(Object[] data)
	{
		// data must be the array returned by getSummary.
		Vector sourceParents = (Vector)data[0];
		Vector sourceJoins   = (Vector)data[1];
		Vector targetParents = (Vector)data[2];
		Vector targetJoins   = (Vector)data[3];
		
		// Sorting puts a path before any path it prefixes, e.g. "A/B" before "A/B/C". summarize
		// relies on this to keep only the deepest path.
		Collections.sort(targetParents);
		Collections.sort(sourceParents);
		summarize(targetParents);
		summarize(sourceParents);
		
		// printing -----------------
		
		StringBuffer sb = new StringBuffer();
		sb.append("TARGET: ");
		if(targetJoins.size() > 0)
			sb.append(getJoinConditions(targetJoins));
		sb.append("\n\t" + summarize(targetParents));
		sb.append("\nSOURCE: ");
		if(sourceJoins.size() > 0)
			sb.append(getJoinConditions(sourceJoins));
		sb.append("\n\t" + summarize(sourceParents));
		sb.append("\n");
		
		return sb.toString();
	}
	
	
	/**
	 * Extracts the parent path of a path, or an empty string if the path
	 * contains no '/'.
	 */

	private String extractParentPath(String xpath)
	{
		// "/A/B" gives "/A". "/A" gives "" because index is 0, and a path without '/' also gives
		// "".
		int index = xpath.lastIndexOf("/");
		if(index < 0) return "";
		return xpath.substring(0, index);
	}

	/**
	 * Elements in paths is a vector of absolute paths. This method rewrites them as relative
	 * paths (by dropping the root element), drops each path that is a prefix of a later
	 * path, replaces '/' by '>' and joins the rest with " X ".
	 * @param paths is a vector of elements in the format like /AGAMI/ACCOUNTS/ACCOUNT/ID.
	 */

	public String summarize(Vector paths)
	{
		Vector leafOnly = new Vector(paths);
		
		for(int i=0; i<leafOnly.size(); i++)
		{
			String path = (String)leafOnly.elementAt(i);
			// Searching from 1 skips the leading slash, so "/AGAMI/ACCOUNTS/ACCOUNT" becomes
			// "ACCOUNTS/ACCOUNT". A path with one step is kept as it is.
			int index = path.indexOf("/", 1);		// +1 for the first / in /AGAMI/ACCOUNTS/...
			if(index >= 0)
			{
				path = path.substring(index + 1);
				leafOnly.setElementAt(path, i);
			}
		}
		
		for(int i=0; i<leafOnly.size(); i++)
		{
			String path = (String)leafOnly.elementAt(i);
			
			for(int j=i+1; j<leafOnly.size(); j++)
			{
				String childPath = (String)leafOnly.elementAt(j);
				// The prefix test is on whole path steps, not on characters.
				if(path.length() == 0 || childPath.equals(path) || childPath.startsWith(path + "/"))
				{
					leafOnly.removeElementAt(i);
					// Stepping back after the removal makes the element that moved into slot i get
					// checked next.
					i--;
					break; // discard it => don't let it anywhere else
				}
			}
		}
		
		// printing -----------------------------------//
		
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<leafOnly.size(); i++)
		{
			if(i > 0) sb.append(" X ");
			String path = (String)leafOnly.elementAt(i);
			String ppath = path.replace('/', '>');
			sb.append(ppath);
		}
		return sb.toString();
	}
	
	
	/**
	 * Returns the simplified join conditions of the given eq classes. Given an eqClass,
	 * it prints for example:
	 * TABLE1/B = TABLE2/B AND TABLE1/D = TABLE2/D
	 * @param eqClass is a vector of vectors, each of which contains elements that are equal.
	 */
	
	public String getJoinConditions(Vector eqClass)
	{
		if(eqClass == null) return "";
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<eqClass.size(); i++)
		{
			Vector binaryTerm = (Vector)eqClass.elementAt(i);
			if(i > 0) sb.append(" AND ");
			for(int j=0; j<binaryTerm.size(); j++)
			{
				String operand = (String)binaryTerm.elementAt(j);
				if(j > 0) sb.append(" = ");
				// When the operand has no second '/', index is -1 and the whole operand is kept.
				int index = operand.indexOf("/", 1);		// +1 for the first / in /AGAMI/ACCOUNTS/...
				operand = operand.substring(index + 1);
				sb.append(operand);
			}
		}
		return sb.toString();
	}
	
	
	
	
	public boolean wasLastUpdated()
	{
		return _engine.getInternalEngine().getMappingEngine().wasQueryUpdated(getBaseIndex());
	}
	
	
	
	public int getPrevQueryIndex()
	{
		return _engine.getInternalEngine()
		                       .getMappingEngine().getPrevQueryIndex(getBaseIndex());
	}
}
