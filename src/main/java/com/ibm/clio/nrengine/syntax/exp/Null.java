package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitable;
import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.syntax.types.AnyType;
import com.ibm.clio.nrengine.syntax.types.Type;

/**
 * <pre>
 * The value representing "Null".
 *
 * This is normally used in combination of a particular type node 
 * (for instance, NumberType or EnumType). 
 *
 * This should facilitate the "SchemaCleaner" code, but might also
 * be useful for generic "type tests" that do not depend on the 
 * actual content of the map. 
 *
 * For instance, for finding out if a given map is valid for a 
 * given schema
 *
 * for numbers: [BinOpIn [BinOpEqual  x y] [BinOpEqual x (Null)]] 
 * for strings: [BinOpIn [BinOpEqual x y] [BinOpEqual x ""]]
 * </pre>
 * 
 * @see ExpressionVariable
 * @see BinOpEqual
 * @see BinOpIn
 */
public class Null extends Expression implements Visitable
{
	/**
	 * A constructor that uses the <em>AnyType</em> by default
	 */
	public Null()
	{
            super();
            // With no type given, the node carries AnyType. Use the other constructor to tie it
            // to, e.g., a number type.
            setType(new AnyType());
	}

	/**
	 * A simple constructor that accepts just as parameter the type of the node.
	 * 
	 * @param	t	the node type
	 **/
	public Null(Type t)
	{
            super();
            // The type is the only state a Null carries.
            setType(t);
	}

	public String toString()
	{
            StringBuffer buf = new StringBuffer();
            toString(0, buf, null);
            return buf.toString();
	}
	
	public void toString(int indent, StringBuffer buf, Object data)
	{
		// Only "Null" is printed, so Null values of different types print alike.
		buf.append("Null");
	}

    /**
     * The visitor related method accept. It simply calls visitor.visit(this) and returns the result.
     * In this function, the appropriate visit method based on <em>this</em>'s type is called.
     * This is handled through Java's compiler thanks to function overloading.
     *
     * @param 	visitor		the visitor that is going to visit the node.
     * @return	Object 		the object returned from the visitor.
     */

    public Object accept(Visitor visitor, Object data)
    {
		return visitor.visit(this, data);
    }
}
