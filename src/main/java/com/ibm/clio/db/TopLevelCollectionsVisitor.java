/*
 * Walks a schema type tree and gathers the names of its top-level collections as "prefix.label"
 * strings in one shared Vector. Record and union fields whose label starts with "dummy" are walked
 * into; every other field name is added as it stands. Type variables are resolved through the
 * engine Context carried in the data array, whose first slot gives the prefix. The list is never
 * cleared, so reusing one instance keeps earlier results.
 */
package com.ibm.clio.db;

import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.CollectionType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.syntax.types.UnionType;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.util.Vector;

public class TopLevelCollectionsVisitor extends VisitorImpl {

    /**
     * Every visit method that returns a value returns this same Vector, so nested results need no
     * merging.
     */
    private Vector topLevelCollections = new Vector();

    public Object visit(Node node, Object data) {
        throw new RuntimeException(
            " Undefined for Node " + node.getClass().toString());
    }

    public Object visit(CollectionType node, Object data) {
        throw new RuntimeException(
            " Undefined for CollectionType " + node.getClass().toString());
    }

    /**
     * An atomic type adds no name; returning the list keeps the result type the same for every
     * path.
     */
    public Object visit(AtomicType node, Object data) {
        return topLevelCollections;
    }

    public Object visit(SetType node, Object data) {
        Type colType = node.getCollectionType();
        return colType.accept(this, data);
    }

    public Object visit(TypeVariable node, Object data) {
    	// data holds the schema name and the engine context
    	Object[] dataArr = (Object[])data;
    	// Here data must be an Object[] with the Context at index 1, or the cast or index throws.
    	Context ctx = (Context)dataArr[1];
    	Type realType = typesVisitor.completelyExposeTypeVariable(node, ctx);
        return realType.accept(this, data);
    }

    public Object visit(UnionType node, Object data) {
        AssociativeArray fields = node.getFields();
        for (int i=0; i<fields.size(); i++) { 
        	AtomicLabel l = (AtomicLabel)fields.keyAt(i);
        	String colName = l.getName();
        	// With data {"S", ctx}, a field "orders" adds "S.orders", while a field "dummy1" is
        	// walked instead and adds the names it holds.
        	if (colName.startsWith("dummy")) {
                Type type = (Type)fields.elementAt(i);
                type.accept(this, data);
            } else {
            	topLevelCollections.add(prefixOf(data) + "." + l.getName());
            } 
        } 
        return topLevelCollections;
    }

    public Object visit(RecordType node, Object data) {
    	AssociativeArray fields = node.getFields();
        for (int i=0; i<fields.size(); i++) { 
        	AtomicLabel l = (AtomicLabel)fields.keyAt(i);
        	String colName = l.getName();
        	if (colName.startsWith("dummy")) {
                Type type = (Type)fields.elementAt(i);
                type.accept(this, data);
            } else {
            	topLevelCollections.add(prefixOf(data) + "." + l.getName());
            } 
        }
        return topLevelCollections;
    }

    // schema name held in the first slot of the data array
    private static String prefixOf(Object data) {
        // Other data falls back to its toString; null data throws NullPointerException.
        if (data instanceof Object[] && ((Object[]) data).length > 0) {
            return String.valueOf(((Object[]) data)[0]);
        }
        return data.toString();
    }
}
