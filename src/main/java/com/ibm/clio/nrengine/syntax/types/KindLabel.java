/*
 * Provides a field label identified only by its name string. Equality, hashing and merging all go
 * through the name, and the label prints with a KindLabel: prefix.
 */
package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.syntax.Visitor;

public class KindLabel extends Label implements Cloneable {

    private String _label;

    public KindLabel(String label) {

        _label = label;
    }

    public void setName(String name) {
        _label = name;
    }

    @Override
    public String getName() {

        return _label;
    }

    /**
     * Equal labels merge into a new KindLabel with the same name. A non-equal argument, including
     * an AtomicLabel with the same name, yields null, which ComplexType.addField reports and
     * ignores.
     */
    public Label merge(Label l) {

        if (!equals(l))
            return null;

        KindLabel label = (KindLabel) l;
        KindLabel ret = null;
        ret = new KindLabel(_label);

        return ret;
    }

    public String toString() {

        return new StringBuffer("KindLabel:").append(_label).toString();
    }

    /**
     * The indent and data arguments are ignored; a label named x appends KindLabel:x.
     */
    public void toString(int indent, StringBuffer sb, Object data) {

        sb.append(new StringBuffer("KindLabel:").append(_label).toString());

    }

    @Override
    public Object accept(Visitor visitor, Object param) {

        return visitor.visit(this, param);
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof KindLabel))
            return false;
        KindLabel other = (KindLabel) o;
        return getName().equals(other.getName());
    }

    @Override
    public int hashCode() {

        return getName().hashCode();
    }

    @Override
    public Object clone() {

        KindLabel node = (KindLabel) super.clone();
        node._label = _label;
        return node;

    }
}
