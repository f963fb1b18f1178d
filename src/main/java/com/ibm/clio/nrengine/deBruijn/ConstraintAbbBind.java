package com.ibm.clio.nrengine.deBruijn;

import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;

/**
* Represents a named constraint of a source/target dependency,
* bound to a constraint name in a context.
*
* @see Context
*/
public class ConstraintAbbBind extends Binding {
    private AtomicConstraint _atc;

    public ConstraintAbbBind(AtomicConstraint atc, int schemaType) {
        super(schemaType);
        _atc = atc;
    }

    public AtomicConstraint getAtomicConstraint() {
        return _atc;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        toString(0, buf, null);
        return buf.toString();
    }

    /**
     * Prints a "Source " or "Target " prefix for sides 1 and 2. Any other side prints the
     * constraint alone. indent and data are passed to the constraint's printer.
     */
    public void toString(int indent, StringBuffer buf, Object data) {
        int schemaType = getSchemaType();
        // 2 = target, 1 = source
        if (schemaType==2) {
            buf.append("Target ");
        }
        if (schemaType==1) {
            buf.append("Source ");
        }
        _atc.toString(indent, buf, data);
    }
}
