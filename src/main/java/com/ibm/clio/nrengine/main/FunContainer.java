package com.ibm.clio.nrengine.main;

import com.ibm.clio.nrengine.syntax.meta.FunctionDeclaration;
import com.ibm.clio.nrengine.util.AssociativeArray;

/** This is a function container. Functions are stored in a map from function name to function body.
 * Overloading is not considered. */
public class FunContainer implements Cloneable {
	private AssociativeArray _container; 

	/** Constructor. */
    public FunContainer ()
	{
		_container = new AssociativeArray ();
	}

    /** Return a copy of this container with its own internal map. */
    public Object clone () {
        FunContainer newFcc;
        try {
            newFcc = (FunContainer) super.clone();
        } catch (Exception e) {
            // The checked clone failure is rethrown unchecked, so callers need no try block.
            throw new RuntimeException ("Cloning of FunContainer failed");
        }
        // super.clone() copies only the field reference, so the copy gets its own map here;
        // otherwise inserts and removes on either container would show up in both.
        newFcc._container = (AssociativeArray) _container.clone();
        return newFcc;
    }

	/** Insert a new function and its body.
     * If the function is already declared, throw an exception.
     * Return true.
     * @param name function name
     * @param body function body
     */
	public boolean insert (String name, String body)
	{
		// A name counts as taken when the lookup returns non-null, so a duplicate throws before
		// the map changes.
		if (_container.getElement (name) != null)
            throw new RuntimeException ("Function "+name+" is already defined");
		_container.insertElement (name,body);
		return true;
	}

    /** Remove the binding. If it is not present, it is silently ignored */
    public void remove (String name) {
        _container.removeElement(name);
    }

	/** Return the function body.
     * If no such function is found, return null.
     * @param name function name
     */
	public String getFun (String name)
	{
		return (String) _container.getElement(name);
	}

    /** Return the internal object. */
    public AssociativeArray getFunctions () { return _container; }


    /** Return the number of functions in this container. */
    public int size () { return _container.size (); }

	/** Return the ith function.
     * @param i position of the function in the container.
	 */
	public FunctionDeclaration elementAt (int i)
	{
        // Key and body are read at the same position i, valid from 0 to size()-1; each call builds
        // a new declaration.
        return new FunctionDeclaration ((String) _container.keyAt (i), (String) _container.elementAt(i));
	}

	/** String representation (for debugging only) */
	public String toString ()
	{
		StringBuffer buf = new StringBuffer();
		toString (0, buf);
		return buf.toString();
	}

  /** String representation. */
  public void toString (int indent, StringBuffer buf)
  {
    int n = _container.size ();
    for (int i = 0; i < n; i++)
    {
      String name = (String) _container.keyAt (i);
      String body = (String) _container.elementAt(i);
      // For name f and body x this appends "Function f =\nx;\n".
      buf.append ("Function "+name+" =\n"+body+";\n");
    }
  }

}
