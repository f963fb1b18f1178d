package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.syntax.types.Type;

/**
 * Base of all expressions; carries an optional type that is null until set.
 */
public abstract class Expression extends Node implements Cloneable {

	private Type __type = null;     // Null by default

	public Type getType() {
		return __type;
	}
	public void setType(Type t) {
		__type = t;
	}

	public String toString()
    {
        // Subclasses must override toString and accept, or printing and visiting throw.
        throw new RuntimeException(new StringBuffer("Expression::toString: Undefined toString method for node ").append(this.getClass().getName()).toString());
	}

	public Object accept(Visitor visitor, Object data) { 
        throw new RuntimeException(new StringBuffer("Expression::accept: Undefined accept method for node ").append(this.getClass().getName()).toString());
	}

    /**
     * Default implementation for an equality method for Expressions. It checks
     * that:
     *   - the two expressions are of the same class
     *   - that all children of this expression are equal to the
     *     corresponding children of the other one
     *
     * This can be overrided for certain expression such as variables
     *
     * @param obj The object to compare with
     * @return True if equal, false otherwise.
     */
    public boolean equals(Object obj)
    {
        // Classes are compared by name; obj must not be null.
        if (!this.getClass().getName().equals(obj.getClass().getName()))
        {
            // We are comparing nodes of two different types
            return false;
        }
           
        Expression arg = (Expression) obj;
            
        int n = this.getNumChildren();
        if (n != arg.getNumChildren()) return false;
        // Both must have the same number of children, compared in order.
        for (int i=0;i<n;i++)
        {
            if(!(this.getChild(i).equals(arg.getChild(i)))) return false;
        }
        return true;
    }

    /**
     * Default implementation for hashcode. Subclasses should override this
     * to be compatible with 'equals' so that hashtables/hashmaps work properly.
     *
     * @return The hashcode for this object.
     */
    public int hashCode(){
        // One constant for every expression keeps equal expressions hashing alike, at the cost of
        // every expression sharing one bucket.
        return 63;
    }

	// Subclasses should override this to copy their own fields
	public Object clone()	
	{
		Expression node = (Expression)super.clone();
		// Clones share the same Type object as the original.
		node.__type = __type;		// The type is shared, not copied
		return node;
	}
}
