/*
 * Provides an unnamed field label told apart only by an integer id, which defaults to -1. It never
 * merges and prints as NoLabel.
 */
package com.ibm.clio.nrengine.syntax.types;

public class NoLabel extends Label {

    private int _id;

    public NoLabel() {

        super();
        _id = -1;
    }

    public NoLabel(int id) {

        super();
        _id = id;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    /**
     * Only the id is compared, so two NoLabel() instances are equal. Adding a second one with an
     * equal type to a ComplexType is therefore reported and ignored, because merge returns null.
     */
    @Override
    public boolean equals(Object l) {

        if (l instanceof NoLabel)
            if (((NoLabel) l)._id == _id)
                return true;

        return false;
    }

    @Override
    public Object clone() {

        NoLabel node = (NoLabel) super.clone();
        node._id = _id;
        return node;
    }

    @Override
    public Label merge(Label l) {

        return null;
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        toString(0, sb, null);
        return sb.toString();
    }

    /**
     * The indent is five spaces per level, so indent 2 puts ten spaces before NoLabel.
     */
    @Override
    public void toString(int indent, StringBuffer sb, Object data) {

        for (int k = 0; k < indent; k++)
            sb.append("     ");
        sb.append("NoLabel");
    }

    @Override
    public String getName() {

        return "NoLabel";
    }
}
