package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;

/**
 *     Visitor that computes the first element of a chain.
 *
 */
public class GetFirstElementVisitor extends VisitorImpl
{

    /**
     * Unknown class
     */
    public Object visit(Node n,Object data)
    {
	// Only projections, choices and the two variable kinds form a chain; any other node ends the
	// walk with this exception.
	throw new RuntimeException("GetFirstElementVisitor cannot visit class "+n.getClass().getName());
    }

    /**
     * Gets the first element of a projection
     * @param projOp . The projection operation to be evaluated
     * @param data . Not used in the current context of GetFirstElementVisitor
     * @return An expression object - the first element corresponding to the chain
     */
    public Object visit(UnOpProj projOp, Object data)
    {
        // Walks inward through the projected expression, so a projection of a projection of x
        // returns x.
        return  projOp.getExp().accept(this,data);
    }

    /**
     * Gets the first element of a choice
     * @param choiceOp . The choice operation to be evaluated
     * @param data . Not used in the current context
     * @return An expression object - the first element corresponding to the chain
     */
    public Object visit(UnOpChoice choiceOp, Object data)
    {
        // A choice is unwrapped the same way as a projection.
        return choiceOp.getExp().accept(this,data);
    }

    /**
     * This occurs when the chain starts at this variable
     */
    public Object visit(LocalVariable local, Object data)
    {
        return local;

    }

    /**
     * This occurs when the chain starts at this variable
     */    
    public Object visit(SchemaVariable schemaVar, Object data)
    {
        return schemaVar;
    }

}
