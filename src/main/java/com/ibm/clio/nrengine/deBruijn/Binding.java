package com.ibm.clio.nrengine.deBruijn;

/**
* Specifies the abstract kind which represents kinds of bindings that can
* be stored in the context.
*
* @see Context
*/
public abstract class Binding {
    /**
     * Side of the binding: 1 is printed as source and 2 as target by the subclasses.
     */
    private int _schemaType;

    public Binding(int schemaType) {
        _schemaType = schemaType;
    }

    public abstract void toString(int indent, StringBuffer buf, Object data);

    public int getSchemaType() {
        return _schemaType;
    }

    public void setSchemaType(int schemaType) {
        this._schemaType=schemaType;
    }

}
