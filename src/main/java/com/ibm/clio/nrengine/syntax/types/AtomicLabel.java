package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.syntax.Visitor;

import java.util.Objects;

/**
 * Field label. Equality and hashing use the name only, so labels that differ only in flags,
 * namespace or occurrence bounds are equal.
 */
public class AtomicLabel extends Label implements Cloneable {

    private String _label;
    private String _namespaceURL;
    private boolean _isNullable;
    private boolean _isOptional;
    private boolean _isAttribute;

    // TODO: Should minOccurs and maxOccurs be hardcoded strings or
    // regexen, so we can have maxOccurs="unbounded" and values like "10"?
    private String _minOccurs;
    private String _maxOccurs;

    public void setName(String name) {

        _label = name;
    }

    public AtomicLabel(String label, String namespace, boolean isAttribute, boolean isNullable, boolean isOptional) {

        // Derives minOccurs from optionality: optional gives "0", otherwise "1". maxOccurs is
        // always "1".
        this(label, namespace, isAttribute, isNullable, isOptional, isOptional ? "0" : "1", "1");
    }

    public AtomicLabel(String label, String namespace, boolean isAttribute, boolean isNullable, boolean isOptional, String minOccurs, String maxOccurs) {

        _label = label;
        _namespaceURL = namespace;
        _isNullable = isNullable;
        _isOptional = isOptional;
        _isAttribute = isAttribute;

        // Is possible to have isOptional = false and minOccurs = 0
        _minOccurs = minOccurs;
        // A minOccurs of exactly "0" forces optional even when isOptional was passed as false. The
        // reverse is not applied.
        if (_minOccurs != null && _minOccurs.equals("0")) {
            _isOptional = true;
        }
        _maxOccurs = maxOccurs;
    }

    public boolean isNullable() {

        return _isNullable;
    }

    public boolean isAttribute() {

        return _isAttribute;
    }

    // TODO: Get rid of this. Optionality can be determined by minOccurs
    // and maxOccurs. Have to make sure whatever calls this is ok w/
    // changing it.
    public boolean isOptional() {

        return _isOptional;
    }

    public String getMinOccurs() {

        return _minOccurs;
    }

    public String getMaxOccurs() {

        return _maxOccurs;
    }

    public String getNamespace() {

        return _namespaceURL;
    }

    /**
     * Only the name and two flags are set. Namespace and occurrence bounds stay null, and optional
     * stays false.
     */
    public AtomicLabel(String label) {

        _label = label;
        _isNullable = false;
        _isAttribute = false;
    }

    @Override
    public Label merge(Label l) {

        // equals compares names only and rejects non-AtomicLabel arguments, which keeps the cast
        // below from failing.
        if (!equals(l))
            return null;

        AtomicLabel label = (AtomicLabel) l;

        if (isAttribute() != label.isAttribute())
            return null;

        AtomicLabel ret = null;
        // The result keeps the name, namespace, attribute flag, and the nullable and optional
        // flags. Occurrence bounds are carried over only when both inputs have the same bounds.
        ret = new AtomicLabel(_label);
        ret._isAttribute = _isAttribute;
        ret._namespaceURL = _namespaceURL;
        if (Objects.equals(_minOccurs, label._minOccurs) && Objects.equals(_maxOccurs, label._maxOccurs)) {
            ret._minOccurs = _minOccurs;
            ret._maxOccurs = _maxOccurs;
        }

        // TODO: Figure out how to get rid of these negative logic
        // booleans.
        boolean notNullable = !isNullable() || !label.isNullable();
        // A flag survives only when both inputs have it. For example, optional merged with
        // required yields required.
        boolean notOptional = !isOptional() || !label.isOptional();

        ret._isNullable = !notNullable;
        ret._isOptional = !notOptional;

        return ret;
    }

    @Override
    public String toString() {

        String ret = _label;

        // Debug form: "?" marks optional and "#" marks nullable, e.g. "name?#".
        if (_isOptional)
            ret = ret.concat("?");

        if (_isNullable)
            ret = ret.concat("#");

        return ret;
    }

    public void toString(int indent, StringBuffer sb, Object data) {

        sb.append(_label);
    }

    @Override
    public String getName() {

        return _label;
    }

    @Override
    public Object accept(Visitor visitor, Object param) {

        return visitor.visit(this, param);
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof AtomicLabel))
            return false;
        AtomicLabel other = (AtomicLabel) o;
        return getName().equals(other.getName());
    }

    @Override
    public int hashCode() {

        return getName().hashCode();
    }

    @Override
    public Object clone() {

        AtomicLabel node = (AtomicLabel) super.clone();
        node._label = _label;

        node._isNullable = _isNullable;
        node._isOptional = _isOptional;
        node._isAttribute = _isAttribute;

        return node;
    }
}
