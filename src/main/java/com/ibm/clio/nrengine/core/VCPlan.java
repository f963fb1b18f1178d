package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.chase.Hom;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.VC;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Pair;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Vector;

/**
 * One plan holds a single condition: the shifted image of the VC's target path under the target
 * hom equals the VC's function with its variables substituted through homList.
 */
public class VCPlan extends ConditionList {
	Vector _homList;
	
	public Vector getHomList() {
		return _homList;
	}
	
	public VCPlan(int shift, int ujVars, VC vc, Vector homList) {
		_homList = homList;
		// compute the replacement expression
		Expression targetVar = vc.getTargetPath().getExpression();
		
	    // the last hom is assumed to be the target hom
        try {
            // If this fails, the error is printed and the plan is left with no condition.
            targetVar = ((Hom)homList.elementAt(homList.size()-1)).applyHom(targetVar);
        } catch (Exception e) {
            System.out.println("Hom application failed");
            e.printStackTrace();
            return;
        }

		// shift the result by shift
		AssociativeArray par = new AssociativeArray();

		try {
			// Target variables 0..ujVars-1 are moved past the source ones: with shift 2, variable
			// 0 becomes 2.
			for (int i = 0; i < ujVars; i++)
				par.addElement(new Integer(i), new Integer(i + shift));
		} catch (Exception e) {
			e.printStackTrace();
			// Leaves the plan with no condition.
			return;
		}

		targetVar = (Expression) targetVar.accept(
				Visitors.ShiftLocalVisitorVar, par);

		Expression translFunction = vc.getCondition().getRight();

		// Creating the list of source and target paths of the VC condition
		// ('paths' is not used anywhere else other than to be passed as parameter
		// to the VarNameSubstitutionVisitor shown below)
		Vector paths = new Vector();
		Vector spaths = vc.getSourcePaths();
		for( int i=0, imax=spaths.size(); i<imax; i++ ) {
		    paths.add(spaths.elementAt(i));
		}
		paths.add(vc.getTargetPath());

		// note that homList starts with the source
	    translFunction = (Expression) translFunction.accept(
				Visitors.VarNameSubstitutionVisitorVar, new Pair(paths,homList));

		BinOpEqual eqCond = new BinOpEqual(targetVar, translFunction);
		addCondition(eqCond);
	}

	/**
	 * Builds a constraint from tableau ui to uj with uj's variables shifted past ui's generators,
	 * plus this plan's own condition.
	 */
	AtomicConstraint getConstraint(AtomicTableau ui, AtomicTableau uj) {
		// now shift uj
		AtomicTableau right = new AtomicTableau(new GeneratorList(),
				new ConditionList());
	    
		GeneratorList genList = uj.getGenerators();
		int shift = ui.getGenerators().size();
		// we shift from 0,1,2,... to shift + 0, shift + 1, ...
		AssociativeArray parArr = new AssociativeArray();
		try {
			for (int i = 0; i < genList.size(); i++)
				parArr.addElement(new Integer(i), new Integer(i + shift));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		for (int i = 0; i < genList.size(); i++) {
			Generator gen = genList.getGenerator(i);
			gen = (Generator) gen.accept(Visitors.ShiftLocalVisitorVar, parArr);
			right.getGenerators().addGenerator(gen);
		}

		// condition lists
		ConditionList conList = uj.getConditions();
		for (int i = 0; i < conList.size(); i++) {
			Expression exp = (Expression) conList.getCondition(i).clone();
			exp = (Expression) exp.accept(Visitors.ShiftLocalVisitorVar, parArr);
			right.getConditions().addCondition(exp);
		}
		
		if ((genList.size() == 0) && (conList.size() == 0)) {
		    right.setRootElement(uj.getRootElement());
		    right.setSchemaKind(uj.getSchemaKind());
		}
		
		// add the conditions of this plan
		for (int i = 0; i < size(); i++) {
			// Already shifted in the constructor, so the condition is added without a second
			// shift.
			right.getConditions().addCondition(getCondition(i));
		}

		// Right part
		Vector targtTblx = new Vector(1);
		targtTblx.add(right);
		// End of RightPart
		return new AtomicConstraint(ui, targtTblx);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Hom "+_homList.toString()+" -- Gives constr --> "+super.toString()+"\n");
		return buf.toString();
	}
}
