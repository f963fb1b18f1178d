package com.ibm.clio.nrengine.main;

import com.ibm.clio.nrengine.syntax.exp.VC;
import com.ibm.clio.nrengine.syntax.meta.VCDeclaration;
import com.ibm.clio.nrengine.util.AssociativeArray;

/** This is a name indexed container of VC declarations. */
public class VCContainer implements Cloneable {
    public Object clone () {
        VCContainer newVCC;
        try {
            newVCC = (VCContainer) super.clone();
        } catch (Exception e) {
            throw new RuntimeException ("VVContainer cloning failed");
        }
        // The copy gets its own map, but the VCDeclaration objects in it are shared with the
        // original.
        newVCC._container = (AssociativeArray) _container.clone();
        return newVCC;
    }


	/** The internal container */
    private AssociativeArray _container = new AssociativeArray();

	/** Insert a new virtual constraint.
     * @param vcDecl a VC declaration.
	 */
	public VCContainer insert (VCDeclaration  vcDecl)
	{
		String name = vcDecl.getName();
		// No duplicate check is made here; mainVisitor checks the name before calling. Returning
		// this allows chained inserts.
		_container.insertElement(name, vcDecl);
		return this;
	}

    /** Remove a VC declaration. */
    public void remove (VCDeclaration vcDecl) {
        String name = vcDecl.getName();
        // Removal is by name only, so it drops whatever declaration is bound to that name, even a
        // different object.
        _container.removeElement(name);
    }

    /** Return the VC bound to this name */
    public VC getVC (String name)
    {
        VCDeclaration value = (VCDeclaration) _container.getElement(name);
        // An unknown name gives null rather than an exception.
        if (value == null)
            return null;
        return value.getVC();
    }

    /** Return the VC declaration bound to this name */
    public VCDeclaration getVCDeclaration (String ename)
    {
        return (VCDeclaration) _container.getElement(ename);
    }


    /** Return the number of vcs in this container. */
    public int size () { return _container.size (); }

	/** Return the ith vc.
     * @param i position of the vc in the container.
	 */
	public VCDeclaration elementAt (int i)
	{
        return (VCDeclaration) _container.elementAt (i);
	}

	/** String representation (for debugging only) */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		toString (0, buf, null);
		return buf.toString();
	}

	/** String representation. */
	public void toString (int indent, StringBuffer buf, Object data)
	{
        int n = _container.size ();
        for (int i = 0; i < n; i++)
        {
            String name = (String) _container.keyAt (i);
            VCDeclaration vcdecl = (VCDeclaration) _container.elementAt(i);
            // Each declaration prints itself at indent 0, and data is passed through unchanged.
            vcdecl.toString (0, buf, data);
            buf.append ("\n");
        }
	}
}
