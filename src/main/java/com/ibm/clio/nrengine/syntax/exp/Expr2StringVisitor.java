package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;

/**
 * Renders projection and choice chains as path strings, e.g. a schema variable S then labels a and
 * b gives "/S/a/b".
 */
public class Expr2StringVisitor extends VisitorImpl
{
	public Object visit(Node node, Object o) {
		// Any node type without its own visit here fails at once.
		throw new RuntimeException("No visit method defined for node "+node.getClass().getName()+" In Expr2StringVisitor ");
	}

	// data is an object array, 1st elem is a Boolean noStar
	public Object visit( UnOpProj projOp , Object data ) {
		String childVal = (String)projOp.getExp().accept(this,data);
		return childVal.concat("/").concat(projOp.getLabel().getName());
	}
	
	public Object visit( UnOpChoice choiceOp , Object data ) {
		String childVal = (String)choiceOp.getExp().accept(this,data);
		// A choice step is marked with "#", so label b renders as "/#/b".
		return childVal.concat("/#/").concat(choiceOp.getLabel().getName());
	}
	
	// data is an object array, 2nd elem is a deBruijn context
	public Object visit( SchemaVariable expVar , Object data )
    {
        // data must be an Object[] with the deBruijn Context at index 1.
        Context ctx = (Context)((Object[])data)[1];
		return new String("/").concat(expVar.getRealName(ctx).getName());
	}
	
	// data is an object array, 1st elem a Boolean noStar
	public Object visit( LocalVariable expVar , Object data ) {
		Boolean shouldAvoidStar = (Boolean)(((Object[])data)[0]);
		if(shouldAvoidStar.booleanValue()) return new String("");
		else return new String("/*");
	}	
}
