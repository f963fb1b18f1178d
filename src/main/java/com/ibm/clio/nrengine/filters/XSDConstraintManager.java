package com.ibm.clio.nrengine.filters;

import com.ibm.clio.nrengine.util.HashList;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class is responsible to collect keys, keyrefs and unique constraint
 * information and store them for easy access. It also support finding a constraint 
 * for a field, and other similar methods.
 * 
 * Constraints are indexed by name and by the xpath of each of their fields.
 */
public class XSDConstraintManager {
	
	/**
	 * Holds one constraint per name. Registering a second constraint with the same name replaces
	 * the first here, while knownConstraints keeps both.
	 */
	private	HashMap	reverseNameIndex;
	private HashList	reversePathIndex;
	Vector	knownConstraints; 
	
	public	XSDConstraintManager() {
		knownConstraints = new Vector();
		reverseNameIndex = new HashMap();
		reversePathIndex = new HashList();
	}
	
	protected void registerConstraint(XSDConstraintInfo constraint) {
		knownConstraints.add(constraint);
		reverseNameIndex.put(constraint.getName(), constraint);
		
		// Now also update data about paths
		Collection fields = constraint.getFieldsXPath();
		Iterator f = fields.iterator();
		while (f.hasNext()) {
			String xpath = (String)f.next();
			
			reversePathIndex.put(xpath, constraint);
		}
	}
	
	public	Collection getConstraints() {
		return knownConstraints;
	}
	
	protected	void	setConstraints(Vector constraints) {
		// Only the list is replaced. The name and path indexes still hold the earlier
		// registrations.
		knownConstraints = constraints;
	}
	
	public	XSDConstraintInfo	getConstraintByName(String	name) {
		return	(XSDConstraintInfo)reverseNameIndex.get(name);
	}
	
	static	public	XSDConstraintInfo	findConstraintByName(String	name,
			Collection	list) {
			
			// Linear search over any collection. Returns the first match by name, or null.
			for(Iterator f=list.iterator();f.hasNext();) {
				XSDConstraintInfo	constraint = (XSDConstraintInfo)f.next();
				if	(name.equals(constraint.getName()))
					return	constraint;
			}
			
			return	null;
		}

	
	/**
	 * Returns key-s that contain the given full xpath as one of the fields. 
	 * @param	xPath Field xpath
	 * @return	Collection of XSDKeyInfo, or null if there is none.
	 */
	public	Collection	isPartOfKey(String	xPath) {		
		// First find all constraints 
		
		Vector pathList = reversePathIndex.getList(xPath);
		
		// and return all those that are keys
		
		Vector returnList = null;
		for(Iterator f=pathList.iterator();f.hasNext();) {
			XSDConstraintInfo	constraint = (XSDConstraintInfo)f.next();
			// Keyrefs also pass this test, because XSDForeignKeyInfo extends XSDKeyInfo.
			if	(isKeyInfo(constraint)) {
				// The vector is created only on the first match, so no match returns null rather
				// than an empty collection.
				if	(returnList==null)
					returnList = new Vector(pathList.size());
				
				returnList.add(constraint);
			}
		}

		return	returnList;
	}

	/**
	 * Returns all key references that have the given xpath as one of their field xpaths.
	 * @param	xPath Field xpath
	 * @return	Collection of XSDForeignKeyInfo, or null if there is none.
	 */
	public	Collection	isPartOfFK(String	xPath) {
		// First find all constraints 
		
		Vector pathList = reversePathIndex.getList(xPath);
		
		// and return all those that are foreign keys
		
		Vector returnList = null;
		for(Iterator f=pathList.iterator();f.hasNext();) {
			XSDConstraintInfo	constraint = (XSDConstraintInfo)f.next();
			if	(isForeignKeyInfo(constraint)) {
				if	(returnList==null)
					returnList = new Vector(pathList.size());
				
				returnList.add(constraint);
			}
		}
		
		return	returnList;
	}	

	/**
	 * Returns the key constraint that the given foreign key refers to.
	 */
	public	XSDConstraintInfo	getReferredKey(XSDConstraintInfo	fkInfo) {
		XSDForeignKeyInfo	fk;
		String	keyName;
		
		// The argument must be an XSDForeignKeyInfo, or the cast throws ClassCastException. The
		// result is null if no constraint with the referred name was registered.
		fk = (XSDForeignKeyInfo)fkInfo;
		keyName =	fk.getRefersTo();
		
		return	getConstraintByName(keyName);
	}

	
	/* ################
	 * Utility methods
	 * ############## */
	
	/**
	 * Returns true if constraint is an XSDKeyInfo (foreign keys included)
	 */
	public boolean	isKeyInfo(XSDConstraintInfo constraint) {
		return	constraint instanceof XSDKeyInfo;
	}

	/**
	 * Returns true if constraint represents a foreign key constraint (keyref)
	 */
	public boolean	isForeignKeyInfo(XSDConstraintInfo constraint) {
		return	constraint instanceof XSDForeignKeyInfo;
	}

}
