/*
 * Extends a simple atomic type with a table of named properties and a vector of values, fixing the
 * subtyping method to RESTRICTION. Null inputs are replaced by empty containers at construction,
 * so printing, cloning and comparison can iterate them directly. Equality treats both containers
 * as unordered: properties match by key and value, and values match as sets in both directions.
 */
package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.util.Vector;

/**
 * Simple type derived by restriction from its parent type, with named properties and a list of
 * allowed values.
 */
public class RestrictionSimpleAtomicType extends SimpleAtomicType {

    AssociativeArray _properties;

    Vector _values;

    public RestrictionSimpleAtomicType(String name, String parentType, AssociativeArray properties, Vector values) {

        super(name, parentType, SubTypingMethodConstants.RESTRICTION);

        if (values == null)
            _values = new Vector();
        else
            _values = values;

        if (properties == null)
            _properties = new AssociativeArray();
        else
            _properties = properties;
    }

    public Object getProperty(String name) {

        return _properties.getElement(name);
    }

    public Vector getValues() {

        return _values;
    }

    /**
     * The values vector is cloned, which copies element references, so the copy can gain or lose
     * values without touching the original while sharing the value objects. The property table
     * gets its own clone too.
     */
    public Object clone() {

        RestrictionSimpleAtomicType at = (RestrictionSimpleAtomicType) super.clone();
        at._properties = (AssociativeArray) _properties.clone();
        at._values = (Vector) _values.clone();
        return at;
    }

    public AssociativeArray getProperties() {

        return _properties;
    }

    @Override
    public String toString() {

        // With one property maxLength=5 and values a and b, the output is RestrictionOf   <super
        // text> {\n\t\tmaxLength=5} \n\t\t(a, b). Each extra property adds a comma before its own
        // newline and tabs.
        StringBuffer sb = new StringBuffer("RestrictionOf   ");

        sb.append(super.toString() + " {");
        int imax = _properties.size();
        for (int i = 0; i < imax; i++) {
            if (i != 0)
                sb.append(", ");
            sb.append("\n\t\t" + _properties.keyAt(i) + "=" + _properties.elementAt(i).toString());
        }
        sb.append("} \n\t\t(");
        imax = _values.size();
        for (int i = 0; i < imax; i++) {
            if (i != 0)
                sb.append(", ");
            sb.append(_values.elementAt(i).toString());
        }
        sb.append(")");

        return sb.toString();
    }

    @Override
    public Object accept(Visitor visitor, Object param) {

        return visitor.visit(this, param);
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof RestrictionSimpleAtomicType))
            return false;

        if (!super.equals(o))
            return false;

        RestrictionSimpleAtomicType oth = (RestrictionSimpleAtomicType) o;
        AssociativeArray oProperties = oth.getProperties();
        Vector oValues = oth.getValues();

        // Both sides must have the same number of properties.
        if (oProperties.size() != _properties.size())
            return false;

        // Every key of the other side must be found here, wherever it sits, and its value must be
        // equal to the value stored under it.
        int imax = oProperties.size();
        for (int i = 0; i < imax; i++) {
            Object oKey = oProperties.keyAt(i);
            /* O(n^2) linear search. */

            int k, kmax;
            for (k = 0, kmax = _properties.size(); k < kmax; k++) {
                Object locKey = _properties.keyAt(k);
                if (locKey.equals(oKey))
                    break;
            }
            // The inner loop ran to kmax without a break, so the key is absent here.
            if (k == kmax)
                return false;
            Object oVal = oProperties.elementAt(i);
            Object locVal = _properties.elementAt(k);

            if (!locVal.equals(oVal))
                return false;
        }

        // Checks that every value of the other side occurs here. Together with the containsAll
        // check below, duplicates and order are ignored, so values [a, b, b] and [b, a] compare
        // equal.
        imax = oValues.size();
        for (int i = 0; i < imax; i++) {
            Object oVal = oValues.elementAt(i);

            /* O(n^2) linear search. */
            int k, kmax;
            for (k = 0, kmax = _values.size(); k < kmax; k++) {
                Object locVal = _values.elementAt(k);
                if (locVal.equals(oVal))
                    break;
            }
            if (k == kmax)
                return false;
        }
        // Each value here must also be present on the other side.
        if (!oValues.containsAll(_values))
            return false;

        return true;
    }
}
