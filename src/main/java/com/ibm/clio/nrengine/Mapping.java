package com.ibm.clio.nrengine;

import com.ibm.clio.nrengine.syntax.exp.VC;

/**
 * <code>Mapping</code> is an external representation of the mapping
 * between a target path and a representation of a source query.
 * It represents the kind of object to which a target field
 * can be mapped. A target field can be mapped to either:<ul>
 * <li><b><code>TARGETPATH</code></b>: Indicating some equality in the
 * target;
 * <li><b><code>FUNCTION</code></b>: Indicating that the target has some
 * function, if it is a Skolem function
 * (<code>Mapping.SKOLEM_FUNCTION</code>), or if it has some
 * predefined value correspondence (<code>isValueCorrespondence()</code>);
 * <li><b><code>CONSTANT</code></b>: Indicating that the mapping is to
 * some constant; or
 * <li><b><code>UNDEFINED</code></b>: Indicating that the mapping is not
 * defined.
 * </ul>
 *
 */
public class Mapping {

    // Type of mapping

    static final int VALUE_CORRESPONDENCE = 0;
    static final int SKOLEM_FUNCTION = 1;
    static final int CONSTANT = 2;
    Engine _engine;    
    MapRepresentation _mr;
    ValueCorrespondence _valCorr;
    
    
    
    /**
     * externalize runs here, so _valCorr is resolved once, using the VC attached to internalRep at
     * this point.
     */
    protected Mapping(MapRepresentation internalRep, Engine engine) {
        _engine = engine;
        _mr = internalRep;
        _valCorr = null;
        externalize();
    }
    
    /**
     * Only value-correspondence mappings look up _valCorr, by VC name in the engine library.
     * Otherwise it stays null, and it also stays null when no VC is attached.
     */
    protected void externalize() {
        if ( isValueCorrespondence() ) {
            // Find VC from _mr
            
            VC vc = _mr.getVC();
            if ( vc == null )
                return;
            _valCorr = _engine._library.getVC( vc.getName() );
        }
    }
    
    /**
     * Returns <code>true</code> if the target object is mapped to a value
     * correspondence.
     *
     * @return <code>true</code> if the target object is mapped to a value
     *         correspondence, <code>false</code> otherwise.
     */
    public boolean isValueCorrespondence() {
        // A function counts as a value correspondence exactly when it is not a Skolem function.
        if ( ! isSkolemFunction() && isFunction() )
            return true;
        else
            return false;
    }    
    
    /**
     * Returns <code>true</code> if the target object is mapped to a function.
     *
     * @return <code>true</code> if the target object is mapped to a function,
     *         false otherwise.
     */
    public boolean isFunction() {
        return _mr.isFunction();
    }
    
    /**
     * Returns <code>true</code> if the target object is mapped to a constant.
     *
     * @return <code>true</code> if the target object is mapped to a constant,
     *         false otherwise.
     */
    public boolean isConstant() {
        return _mr.isConstant();
    }
    
    /**
     * Returns <code>true</code> if the target object is mapped to undefined.
     *
     * @return <code>true</code> if the target object is mapped to undefined,
     *         false otherwise.
     */
    public boolean isUndefined() {
        return _mr.isUndefined();
    }
    
    /**
     * Returns <code>true</code> if the target object is mapped to a Skolem
     * function.
     *
     * @return <code>true</code> if the target object is mapped to a Skolem
     *         function, false otherwise.
     */
    public boolean isSkolemFunction() {
        return _mr.isSkolemFunction();
    }
    
    /**
     * Returns <code>true</code> if the target object is mapped to another
     * target object.
     *
     * @return <code>true</code> if the target object is mapped to a target
     *         field, false otherwise.
     */
    public boolean isTargetReference() {
        return _mr.isTargetReference();
    }

    /**
     * Returns <code>true</code> if the assignment can produce null values.
     *
     * @return <code>true</code> if the assignment can produce null values,
     *         false otherwise.
     */
    public boolean isNullable() {
        return _mr.isNullable();
    }
	
	
	/**
	 * Indicates if this mapping is part of an equivalence class, that is,
	 * if the associated assignment map belongs to a group of assignment maps
	 * where each assignment map represents an alternative correspondence
	 * from the source to the target.
	 *
	 * @return <code>true</code> if the assignment map participates in an
	 *         equivalence class, <code>false</code> otherwise.
	 */
	public boolean isPartOfEqClass() {
	    return _mr.isPartOfEqClass();
	}
    
    /**
     * Retrieves the constant that this object is mapped to.
     *
     * @return a string with the constant value.
     */
    public String getConstantValue() {
         // Meaningful only for constants, because the representation is cast to String.
         return _mr.getValue();
    }
    
    /**
     * Returns the XPath of the target field that this object maps to.
     *
     * @return a string with the XPath.
     */
    public String getTargetReference() {
        String iXPath = _mr.getTargetReference();
        // Converts the internal path to the external XPath through the engine.
        return _engine.externalize( iXPath, 2 );
    }
    
    public ValueCorrespondence getValueCorrespondence() {
        // Null unless this is a value-correspondence mapping with a VC attached at construction.
        return _valCorr;
    }
    
    /**
     * Returns the function that this object is mapped to.
     *
     * @return a String representing the function
     */
    public String getFunction() {
        // Call only for function mappings, because the representation is cast to UIFunction.
        return _mr.getFunction().toString();
    }
    
    public String toString() {
        // Value correspondences exclude Skolem functions, so the Skolem branch below is reached
        // only for Skolem functions.
        if ( isTargetReference() ) {
            return new StringBuffer()
                .append( "Target Reference to " )
                .append( getTargetReference() )
                .toString();
        } else if ( isValueCorrespondence() ) {
            return new StringBuffer()
                .append( "Value Correspondence " )
                .append( getValueCorrespondence() )
                .toString();
        } else if ( isUndefined() ) {
            return "Undefined";
        
        } else if ( isConstant() ) {
            return new StringBuffer()
                .append( "Constant " )
                .append( getConstantValue() )
				.toString();
		}  else if ( isSkolemFunction() ){
		            return new StringBuffer()
                .append( "Skolem Function " )
                .append( getFunction() )
				.toString();
		}
        // Reached only when the kind is none of target reference, function, undefined or constant.
        return _mr.getValue();
    }
}
