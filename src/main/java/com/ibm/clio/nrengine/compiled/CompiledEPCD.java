/*
 * Holds a constraint as a CanDB built from its source tableau plus a Vector of target tableaux,
 * and tracks a Vector of Hom objects not to be tried again. Printing renders the CanDB back into a
 * tableau under FOREACH and each target tableau under EXISTS, joined by OR. getPaths pairs the
 * source xpath taken from the CanDB with, for each target tableau, the xpaths of its generator
 * prefixes. Those prefixes are rooted by following local variables back through the CanDB's QNode
 * bindings until a schema variable is reached.
 */
package com.ibm.clio.nrengine.compiled;

import com.ibm.clio.nrengine.chase.CanDB;
import com.ibm.clio.nrengine.chase.Hom;
import com.ibm.clio.nrengine.chase.QNode;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.Path;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.meta.Constraint;
import com.ibm.clio.nrengine.util.Pair;

import java.util.Vector;

public class CompiledEPCD extends Constraint
{
	public CompiledEPCD(CanDB DBr, Vector TsV)
	{
		_DBr = DBr;
		_TsV = TsV;
		_doNotTryHoms = new Vector();
	}

	public CompiledEPCD(AtomicConstraint ac,Context ctx,int maxDepth)
	{
		AtomicTableau uniformSchemeTr=ac.getFirstTableau();
		Vector uniformSchemeTsV=ac.getSecondTableaux();
		
		this._DBr=new CanDB();
		// The CanDB is built only from the first tableau, with ctx and maxDepth passed through;
		// the second tableaux become the target vector.
		_DBr.build(uniformSchemeTr,ctx,maxDepth);
		this._TsV=uniformSchemeTsV;
		_doNotTryHoms = new Vector();
	}

	public CanDB getDBr()
	{
		return _DBr;
	}

	public AtomicTableau getTs(int i)
	{
		return (AtomicTableau) _TsV.elementAt(i);
	}

	public Vector getTsV() { return _TsV; }

	public Vector getDoNotTryHoms() { return _doNotTryHoms; }

	public void setDoNotTryHoms(Vector v) { _doNotTryHoms = v; }
	
	/**
	 * A fresh Vector replaces the list rather than clearing it, so a Vector obtained earlier from
	 * getDoNotTryHoms keeps its entries.
	 */
	public void resetDoNotTryHoms() {_doNotTryHoms = new Vector();}

	public void addDoNotTryHom(Hom h)
	{
		_doNotTryHoms.addElement(h);
	}


  public String toString()
  {
	  StringBuffer buf = new StringBuffer();
	  this.toString(0,buf,null);
	  return buf.toString();
  }
  
	public void toString(int indent, StringBuffer buf, Object data)
	{
		CanDB DBr = this.getDBr();
		AtomicTableau Tr = DBr.toUniformSchemeTableau();
		buf.append("  FOREACH \n");
		Tr.toString(0,buf,0,data);
		// The source tableau's generator count is passed to each target tableau's rendering as its
		// starting variable number.
		int startVar = Tr.getGenerators().size();
		buf.append("\n  EXISTS \n ");
		int imax = _TsV.size();
		for (int i = 0; i < imax; i++)
		{
			if (i != 0) buf.append("\n    OR\n    ");
			AtomicTableau at = (AtomicTableau) _TsV.elementAt(i);
			at.toString(1,buf,startVar,data);
		}               
		buf.append("\n");	  
	}
  
  public Pair getPaths(Context ctx)
  {
	  // source aka foreach
	  Path path1 = _DBr.toPath();
	  // When the CanDB yields no path, no pair is returned at all, not even for the targets.
	  if (path1 == null) return null;
	  String xpath1 = path1.toXPath(ctx);
	  // target aka exists
	  Vector xpathsVector = getTargetXPathsForTargetTableaux(ctx);
	  return new Pair(xpath1, xpathsVector);
  }

  /**
 * For each target tableau, returns a Vector with the xpath of every
 * generator prefix of that tableau, rooted at its schema variable.
 */
public Vector getTargetXPathsForTargetTableaux(Context ctx) 
{
	Vector res = new Vector();
	// For each existential tableau do this
	
	int tsz = _TsV.size();
	for (int t = 0; t < tsz; t++)
	{
		Vector xpaths = new Vector();

		GeneratorList gens2 = ((AtomicTableau) _TsV.elementAt(t)).getGenerators();
		if (gens2.size() != 0)
		{
			// Determine root element
			Expression exp = gens2.getGenerator(0).getExpression();
			Vector gens1=new Vector();			
			boolean foundRoot = false;
			while (!foundRoot)
			{
				// Each pass follows one local variable to the QNode bound to it in the CanDB and
				// prepends a generator over that node's expression, so gens1 ends up ordered from
				// the schema root down.
				ExpressionVariable var = findVariable(exp);
				if (var instanceof SchemaVariable)
				{
					foundRoot = true;
					continue;
				}
				LocalVariable x = (LocalVariable) var;
				QNode xNode = _DBr.getQNode(x);	
				QNode SNode = xNode.getBind();
				exp = SNode.getExp();
				gens1.insertElementAt(new SetGenerator("x" + x.getIndex(),exp),0);
			}
			int sz2 = gens2.size();
			// One xpath per prefix: with 2 generators in gens1 and a target of 3 generators, k
			// runs 1 to 3, giving paths of 3, 4 and 5 generators whose last variables are x2, x3
			// and x4.
			for (int k = 1; k <= sz2; k++)
			{
				GeneratorList newGens = new GeneratorList();
				int sz1 = gens1.size();
				for (int i = 0; i < sz1; i++)
				{
					Generator gen = (Generator) gens1.elementAt(i);
					newGens.addGenerator(new SetGenerator(gen.getVar(), gen.getExpression()));	
				}
				for (int i = 0; i < k; i++)
				{
					Generator gen = gens2.getGenerator(i);
					Expression genExp = gen.getExpression();
					// A target generator whose expression is a choice becomes a ChoiceGenerator;
					// all others become SetGenerators.
					if (genExp instanceof UnOpChoice)
						newGens.addGenerator(new ChoiceGenerator(gen.getVar(), genExp));
					else
						newGens.addGenerator(new SetGenerator(gen.getVar(), genExp));
				}
				int n = newGens.size();
				LocalVariable y = new LocalVariable(n - 1);

				String yName = new String(new String("x").concat(Integer.toString(n - 1)));
				Path p2 = new Path(newGens,yName,y);
				String xpath2 = p2.toXPath(ctx);
				xpaths.addElement(xpath2);
			}
			res.addElement(xpaths);
		} else {
			// A target tableau with no generators still contributes an empty Vector, so positions
			// in the result match positions in the target vector.
			res.addElement(xpaths);
		}
	}
	return res;
}

  /**
   * Find the variable by digging through the EXPs, e.g. choose(projX(y1[lab1]))
   * @return null if EXP has no variables
   */
  private static ExpressionVariable findVariable(Expression exp)
  {
      // Projections and choices are unwrapped until a variable is found; e.g. a choice over a
      // projection of local variable 3 returns that variable.
      if (exp instanceof SchemaVariable) return (SchemaVariable) exp;
      if (exp instanceof LocalVariable) return (LocalVariable) exp;
      if (exp instanceof UnOpProj)
      {
          UnOpProj unOpProj = (UnOpProj) exp;
          return findVariable(unOpProj.getExp());
      }
      if (exp instanceof UnOpChoice)
      {
          UnOpChoice unOpChoice = (UnOpChoice) exp;
          return findVariable(unOpChoice.getExp());
      }
      return null;
  }
  
	private CanDB _DBr;

	private Vector _TsV; //Ts1, ..., Tsn (one for each target CQTGD)

	// Homs that should not be tried again
	private Vector _doNotTryHoms;

}
