/*
 * Holds one mapped value, tagged by an id code that decides how the untyped representation is
 * read: a String for constants and target paths, a UIFunction for functions. Flags for nullability
 * and equivalence-class membership, and an optional VC, are carried alongside for callers.
 */
package com.ibm.clio.nrengine;

import com.ibm.clio.nrengine.syntax.exp.VC;

public class MapRepresentation {
    public static final int UNDEFINED = -1;
    public static final int CONSTANT = 1;
    public static final int TARGETPATH = 2;
    public static final int FUNCTION = 3;
    
    Object representation;
    int id;
    VC vc;
	boolean isNullable;
	boolean isPartOfEqClass;
    
    public MapRepresentation( Object rep, int identifier, int extra, 
                              boolean isPartOfEqClass, boolean isNullable ) {
        representation = rep;
        id = identifier;
        // vc stays null until setVC is called.
        vc = null;
        this.isNullable = isNullable;
        this.isPartOfEqClass = isPartOfEqClass;
    }
    
    public boolean isTargetReference() {
        if ( id == TARGETPATH )
            return true;
        else
            return false;
    }
    
    public boolean isFunction() {
        if ( id == FUNCTION )
            return true;
        else
            return false;
    }
    
    public boolean isConstant() {
        if ( id == CONSTANT )
            return true;
        else
            return false;
    }
    
    public boolean isUndefined() {
        if ( id == UNDEFINED )
            return true;
        else
            return false;
    }

    public UIFunction getFunction() {
        // The cast does not check id, so call this only when isFunction holds, or a
        // ClassCastException follows; getValue and getTargetReference need a String in the same
        // way.
        return (UIFunction)representation;
    }

    public String getValue() {
        return (String)representation;
    }
 
    public String getTargetReference() {
        return (String)representation;
    }
    
    public boolean isSkolemFunction() {
        if ( isFunction() ) {
            UIFunction function = getFunction();
            // A function counts as Skolem only when its expression text starts with "Sk";
            // non-functions return false without any cast.
            if ( function.get_uiExp().startsWith("Sk") ) {
                return true;
            }
        }
        return false;
    }
    
    public void setVC( VC vc ) {
        this.vc = vc;
    }
    
    public VC getVC() {
        return vc;
    }
    
    public boolean isPartOfEqClass() {
        return isPartOfEqClass;
    }
	
	public boolean isNullable() {
		return isNullable;
	}
    
    public String toString() {
        // Chooses the text by id; an id outside the four constants falls through to the last
        // branch.
        if ( id == UNDEFINED )
            return "UNDEFINED";
        else if ( id == CONSTANT )
            return "CONSTANT NULL";
        else if ( id == TARGETPATH )
            return (String)representation;
        else if ( id == FUNCTION )
            return ((UIFunction)representation).toString(); 
        else
            return "Something is wrong in MapRepresentation";
    }
}
