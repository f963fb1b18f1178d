package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.StringTokenizer;

/**
 * <pre>
 * |__Expression
 *    |_____ Path
 * </pre>
 *
 */
public class Path extends AtomicTableau
{
	private String _var;
	private Expression _exp;

	public Path(GeneratorList gens, String var, Expression exp)
	{
	    // This constructor always starts with an empty condition list.
	    super(gens, new ConditionList());
	    _var = var;
	    _exp = exp;
	}

	public void setVar(String var)
	{
		_var = var;
	}

	public AtomicTableau toAtomicTableau()
	{
		// The path variable and expression are dropped; only generators and conditions are kept.
		AtomicTableau T = new AtomicTableau(this.getGenerators(), this.getConditions());
		return T;
	}

	// Produces a Path object representing the specified xpath string.
	// The first parameter of the constructor must be an xpath, i.e. a / separated
	// sequence of labels. If label x_i requires restriction to a specific value
	// of an enum, it can be specified by x_i/#/e_i. If an expression must be included in
	// the Path, a "*" can be used instead of the label. Variables in the Path have
	// the form $vn where n is a number. No two Paths should have variables with the
	// same name, therefore the second parameter is used to specify an Integer that
	// will index the first $v variable of this Path. No Conditions are included
	// in the Tableau of this Path.
	// If a # is used to restrict to a specific enum value, a ChoiceGenerator
	// is instantiated and used in the GeneratorList of the Path. Usage of a #
	// increments the $v counter.
	public Path(String xpath, int counterOrigin)
	{
            super(null, null);
	    GeneratorList gens = new GeneratorList();
	    boolean firstTime = true;
	    int counter = 0;
	    Expression exp = null;
	    StringTokenizer stringTokenizer = new StringTokenizer(xpath, "/");
	    try
		{
		    while(stringTokenizer.hasMoreTokens())
			{
			    String token = stringTokenizer.nextToken();
			    if(token.equals("*"))
				{
				    gens.addGenerator(new SetGenerator(new String("$v").concat(Integer.toString(counter + counterOrigin)), exp));
				    exp = new ExpressionVariable(new String("$v").concat(Integer.toString(counter + counterOrigin)));
				    counter++;
				}
			    else if(firstTime)
				{
				    exp = new ExpressionVariable(token);
				    firstTime = false;
				}
			    else if(token.equals("#"))
				{
				    // Takes the enum label that follows the #.
				    token = stringTokenizer.nextToken();
				    exp = new UnOpChoice(exp, new AtomicLabel(token));
				    gens.addGenerator(new ChoiceGenerator(new String("$v").concat(Integer.toString(counter + counterOrigin)), exp));
				    exp = new ExpressionVariable(new String("$v").concat(Integer.toString(counter + counterOrigin)));
				    counter++;
				}
			    else
				{
				    exp = new UnOpProj(exp, new AtomicLabel(token));
				}
			}
		}
	    catch(Exception e)
		{
		    // On a tokenizing failure the constructor does not throw; the path built so far is
		    // kept.
		    System.out.println("Tokenization failed :(");
		    e.printStackTrace();
		}
	    _gens = gens;
	    _conds = new ConditionList();
	    // _var names the next unused variable, one past the last generator's number.
	    _var = new String(new String("$v").concat(Integer.toString(counter + counterOrigin)));
	    _exp = exp;
	}

	public String getVar()
	{
		return _var;
	}

	public Expression getExpression()
	{
		return _exp;
	}

	public Object accept(Visitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		toString(0, buf, null);
		return buf.toString();
	}

	public void toString(int indent, StringBuffer buf, Object data)
	{
		for (int i = 0; i < indent; i++)
		{
			buf.append("    ");
		}
		
		buf.append("{");
		getGenerators().toString(0, buf, 0, data);
		buf.append(" ; _ = ");
		_exp.toString(0, buf, data);
		buf.append(" }");
	}
	
    public String toXPath(Context ctx)
	{
		String xpath = new String();
		GeneratorList genList = this.getGenerators();
		Object[] arg = new Object[2];
		Boolean shouldAvoidStar = Boolean.FALSE;
		arg[0] = shouldAvoidStar;
		arg[1] = ctx;
		for(int i = 0; i < genList.size(); i++)
		    {
			Generator gen = genList.getGenerator(i);
			arg[0] = shouldAvoidStar;
			xpath = xpath.concat((String)(gen.getExpression().accept(Visitors.Expr2StringVisitorVar, arg)));
			if(gen instanceof ChoiceGenerator)
			    shouldAvoidStar = Boolean.TRUE;
			else
			    shouldAvoidStar = Boolean.FALSE;
		    }
		// The final expression is rendered with the flag set by the last generator. The flag is
		// TRUE only if that generator was a ChoiceGenerator.
		arg[0] = shouldAvoidStar;
		arg[1] = ctx;
		xpath = xpath.concat((String)(_exp.accept(Visitors.Expr2StringVisitorVar, arg)));
		return xpath;
	}

	public boolean equals(Object arg)
	{
		if(!(arg instanceof Path)) return false;
		Path p = (Path)arg;
		// Paths are compared by their rendered xpath without a context. Different generator lists
		// that render alike are equal.
		String xpath1 = this.toXPath(null);
		String xpath2 = p.toXPath(null);
		if (xpath1.equals(xpath2))
			return true;
		return false;
	}

	
}
