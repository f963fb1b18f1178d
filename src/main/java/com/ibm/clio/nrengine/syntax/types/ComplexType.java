/*
 * Holds the fields of a structured type as an ordered table mapping Label keys to Type values, and
 * record subclasses build on it. addField refuses a second entry whose label equals an existing
 * one, merging the two labels only when their types are also equal. Printing walks the table in
 * insertion order. equals(o, order) lets subclasses choose between comparing fields by position
 * and comparing them by label. _modelType is stored alongside the table but plays no part in
 * equality.
 */
package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.util.AssociativeArray;

abstract public class ComplexType extends Type implements Cloneable {

    protected AssociativeArray _fields;
    protected String _modelType;

    public ComplexType(String parentName, Type parentType, int method) {

        super(null, parentName, parentType, method);
        _fields = new AssociativeArray();
    }

    /**
     * Scans for a key equal to label. On a hit with an equal type, the stored key is replaced in
     * place by the merged label; otherwise a message is printed and nothing changes. It returns
     * this in every case, so calls can be chained. Example: an optional AtomicLabel a with type T
     * plus a non-optional a with an equal T leaves one non-optional a at the same position.
     */
    public ComplexType addField(Label label, Type type) {

        int n = _fields.size();
        for (int i = 0; i < n; i++) {

            Label label2 = (Label) _fields.keyAt(i);
            Type type2 = (Type) _fields.elementAt(i);
            if (label2.equals(label)) {
                if (type2.equals(type)) {
                    Label newLab = label2.merge(label);
                    // merge returns null when the labels cannot be combined, for example
                    // AtomicLabels that differ in the attribute flag, or two equal NoLabels.
                    if (newLab != null)
                        _fields.forceSetKeyAt(i, newLab);
                    else {
                        System.out.println("\n   Tried to overwrite " + label2 + ":" + type2 + " with " + label + ":" + type + " in \n   " + this + "\n");
                        System.out.println("\n Action: ignored\n");
                    }
                    return this;
                } else {
                    System.out.println("\n   Tried to overwrite " + label2 + ":" + type2 + " with " + label + ":" + type + " in \n   " + this + "\n");
                    System.out.println("\n Action: ignored\n");
                    return this;
                }
            }
        }
        // This line is only reached when no existing key equals label, so keys stay unique under
        // equals.
        _fields.forceAddElement(label, type);
        return this;
    }

    public Type getFieldType(Label label) {

        return (Type) _fields.getElement(label);
    }

    public int getFieldNum(Label label) {

        return _fields.getKeyPosition(label);
    }

    public AssociativeArray getFields() {

        return _fields;
    }

    /**
     * Replaces the table wholesale, skipping the duplicate-label checks that addField applies.
     */
    public void setFields(AssociativeArray fields) {

        _fields = fields;
    }

    @Override
    public Object clone() {

        ComplexType cloneType = (ComplexType) super.clone();
        cloneType._fields = (AssociativeArray) _fields.clone();
        return cloneType;
    }

    public void removeField(int i) {

        _fields.removeElement(i);
    }

    public int getFieldSize() {

        return _fields.size();
    }

    public Object getElement(int i) {

        return _fields.elementAt(i);
    }

    public Object getKey(int i) {

        return _fields.keyAt(i);
    }

    /**
     * Each field goes on its own line, prefixed by four spaces per indent level, with ",\n"
     * between fields and nothing after the last. At indent 1, two fields give "    a: T1,\n    b:
     * T2".
     */
    public void printFields(int indent, StringBuffer sb, Object data) {

        if (_fields == null)
            return; // TODO : Maybe throw a runtime exception ?

        int imax = _fields.size();
        for (int i = 0; i < imax; i++) {
            Label l = (Label) _fields.keyAt(i);
            Type t = (Type) _fields.elementAt(i);

            for (int k = 0; k < indent; k++)
                sb.append("    ");
            sb.append(l + ": ");
            t.toString(indent + 1, sb, data);
            if (i != imax - 1)
                sb.append(",\n");
        }
    }

    /**
     * With order false, each label here is looked up by equality in the other table and its type
     * compared, so field order is ignored. With order true, keys and types must match position by
     * position. The size check comes first, so both sides must hold the same number of fields.
     */
    protected boolean equals(Object o, boolean order) {

        if (!super.equals(o))
            return false;

        if (!(o instanceof ComplexType))
            return false;

        ComplexType other = (ComplexType) o;

        int n = _fields.size();
        int m = other._fields.size();

        if (n != m)
            return false;

        for (int i = 0; i < n; i++) {
            Label tmpL = (Label) _fields.keyAt(i);
            Type tmpT = (Type) _fields.elementAt(i);

            if (!order) {
                Type oType = other.getFieldType(tmpL);
                if (oType == null)
                    return false;
                if (!oType.equals(tmpT))
                    return false;
            } else {
                AtomicLabel oLabel = (AtomicLabel) other._fields.keyAt(i);
                if (!oLabel.equals(tmpL))
                    return false;
                Type oType = (Type) other._fields.elementAt(i);
                if (!oType.equals(tmpT))
                    return false;
            }
        }

        return true;
    }

    @Override
    public Object accept(Visitor visitor, Object param) {

        throw new RuntimeException("ComplexType::accept: Undefined accept method for node " + getClass().getName());
    }

    public String getModelType() {

        return _modelType;
    }

    public void setModelType(String modelType) {

        _modelType = modelType;
    }
}
