package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.chase.Hom;

import java.util.Vector;

/**
 * An ordered list of homomorphisms.
 */
public class HomomorphismList extends Vector implements Cloneable {

    /** Adds a homomorphism in the list.*/
    public void add(Hom homomorphism) {
        super.add(homomorphism);
    }

    /** Gets the homomorphism at given position in the list.*/
    public Hom homAt(int i) {
        return (Hom) super.elementAt(i);
    }

    /**
     * Clones this homomorphism list.
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // The copy is shallow: the new list holds the same Hom objects.
        HomomorphismList newHomList = new HomomorphismList();
        for(int i=0; i<this.size(); i++) {
            newHomList.add(this.homAt(i));
        }
        return newHomList;
    }

    /**
     * Pretty print this homomorphism list.
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        if (this.size() == 0)
            return " <EMPTY PLAN> ";

        // The last entry is labelled g and the others h0, h1, and so on. For example, three
        // entries print "{ h0: a, h1: b, g: c }", and a single entry is printed as both h0 and g.
        buf.append("{ h0: " + this.homAt(0));
        for(int i=1; i<this.size()-1; i++) {
            buf.append(", h" + i + ": " + this.homAt(i));
        }
        buf.append(", g: " + this.homAt(this.size()-1) + " }");

        return buf.toString();

    }

}
