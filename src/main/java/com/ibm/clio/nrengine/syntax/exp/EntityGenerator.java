/*
 * Generator that binds a named variable to an expression and prints as "$var in exp". The
 * no-argument and three-argument toString delegate to the four-argument form, which ignores indent
 * and startVar. Equality requires an EntityGenerator and then compares var and expression through
 * Generator.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

public class EntityGenerator extends Generator 
{
	public EntityGenerator(String var, Expression exp) {
		super(var, exp);
	}

	public void toString(int indent, StringBuffer buf, int startVar, Object data) 
	{
		// With var "x" and an expression printing as p, the output is "$x in p".
		buf.append(new StringBuffer().append("$").append(getVar()).append(" in ").toString());
		getExpression().toString(0, buf, data);
	}

	public void toString(int indent, StringBuffer buf, Object data) {
		toString(indent, buf, 0, data);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		toString(0, buf, 0, null);
		return buf.toString();
	}

	public Object accept(Visitor visitor, Object data) {
		return visitor.visit(this, data);
	}

    public boolean equals(Object o)
    {
        if(!(o instanceof EntityGenerator)) return false;
        return super.equals(o);
    }
}
