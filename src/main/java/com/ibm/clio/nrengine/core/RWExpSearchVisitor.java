/*
 * Collects the projection and choice nodes of an expression tree whose projection chain ends at a
 * local variable with index at most the given end. Composite nodes (plain expressions, record
 * values, atomic queries) visit their children with the same data and concatenate the child
 * vectors in visit order, so matches come out in tree order. Projection and choice visits return a
 * vector with one element or none. Descriptor nodes and any node type without its own visit method
 * stop the search with a RuntimeException.
 */
package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicQuery;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpDesc;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.util.Vector;

/*
 * This visitor takes a starting variable index and an ending index and returns
 * every unop whose root local variable index is at most the ending index (the
 * starting index is passed along but not checked). Every visit returns a vector,
 * so that the results of the children can be aggregated; a matching unop is
 * added to that vector.
 *
 * The param passed into visit should be a two element array containing two Integer indexes.
 */
public class RWExpSearchVisitor extends VisitorImpl {
    
    /**
     * Walks down nested projections to the root. Example: for x2.a.b with end 3, the call on .b
     * recurses into .a, whose root is LocalVariable 2, and 2 <= 3 gives true; with end 1 it gives
     * false. A root of any other kind, such as a record value or Skolem function, gives false.
     */
    private boolean isWithinRange(UnOpProj node, int start, int end){
        Expression exp = node.getExp();
        if(exp instanceof LocalVariable){
            if(((LocalVariable)exp).getIndex() <= end)
                return true;
            else
                return false;
        }
        
        else if(exp instanceof UnOpProj){
            return isWithinRange((UnOpProj)exp, start, end);
        }
        
        else if(exp instanceof UnOpDesc || exp instanceof UnOpChoice){
            // A choice or descriptor inside a projection chain aborts the whole search rather than
            // counting as out of range.
            throw new RuntimeException("UnOpDesc and UnOpChoice are not yet supported in rewriting");
        }
        
        return false;
        
    }
    
    public Object visit(Node node, Object data){
        throw new RuntimeException("RWExpSearchVisitor::visit(Node, ...): Undefined visit/accept method for node "+node.getClass().getName());
    }
    
    /**
     * Fallback for expressions without a dedicated visit. A node with no children yields an empty
     * vector. Each child must be an Expression whose visit returns a Vector.
     */
    public Object visit(Expression node, Object data){
        Vector result = new Vector();
        Vector res;
        for(int i=0, imax=node.getNumChildren(); i<imax; i++){
            res = (Vector)((Expression)node.getChild(i)).accept(this, data);
            for(int j=0, jmax=res.size(); j<jmax; j++){
                result.addElement(res.elementAt(j));
            }
        }
        return result;
    }
    
    public Object visit(UnOpProj node, Object data) {
        Vector result = new Vector();
        // The data must be an Object[] whose first two slots are Integers; any other shape throws
        // ClassCastException.
        int start   = ((Integer)((Object[])data)[0]).intValue();
        int end     = ((Integer)((Object[])data)[1]).intValue();
        
        // The projection itself is reported and its inner projections are not visited. A matching
        // chain x1.a.b therefore contributes only its outermost node.
        if(isWithinRange(node, start, end))
            result.addElement(node);
        
        return result;
    }
    
    public Object visit(UnOpChoice node, Object data) {
        Vector result = new Vector();
        int start   = ((Integer)((Object[])data)[0]).intValue();
        int end     = ((Integer)((Object[])data)[1]).intValue();
        
        // The operand of a choice is assumed to be a projection; anything else throws
        // ClassCastException. The choice node, not the inner projection, is the one reported.
        UnOpProj proj = (UnOpProj)node.getExp();
        
        if(isWithinRange(proj, start, end))
            result.addElement(node);
        
        return result;
    }
    
    public Object visit(UnOpDesc node, Object data) {
        throw new RuntimeException("UnOpDesc should not occur during rewriting");
    }
    
    /**
     * Record fields are searched by position, and their results are appended in field order.
     */
    public Object visit(RecordValue node, Object data) {
        Vector result = new Vector();
        Vector res;
        AssociativeArray fields = node.getFields();
        
        for(int i=0, imax=fields.size(); i<imax; i++){
            res = (Vector)((Expression)fields.elementAt(i)).accept(this, data);
            for(int j=0, jmax=res.size(); j<jmax; j++){
                result.addElement(res.elementAt(j));
            }
        }
        
        return result;
    }
    
    /**
     * Results are appended in this order: generator expressions, then conditions, then the record
     * value.
     */
    public Object visit(AtomicQuery node, Object data) {
        Vector result = new Vector();
        Vector res;
        GeneratorList gens = node.getAtomicTableau().getGenerators();
        ConditionList conds =  node.getAtomicTableau().getConditions();
        RecordValue rcdv = node.getRecordValue();
        
        for(int i=0, imax=gens.size(); i<imax; i++){
            res = (Vector)(gens.getGenerator(i).getExpression().accept(this, data));
            for(int j=0, jmax=res.size(); j<jmax; j++){
                result.addElement(res.elementAt(j));
            }
        }
        
        for(int i=0, imax=conds.size(); i<imax; i++){
            res = (Vector)(conds.getCondition(i).accept(this, data));
            for(int j=0, jmax=res.size(); j<jmax; j++){
                result.addElement(res.elementAt(j));
            }
        }
        
        res = (Vector)rcdv.accept(this, data);
        for(int j=0, jmax=res.size(); j<jmax; j++){
            result.addElement(res.elementAt(j));
        }
        
        
        return result;
    }
}
