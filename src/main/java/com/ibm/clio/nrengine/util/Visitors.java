/*
 * Holds one shared instance of each visitor class the engine uses, each built by its no-argument
 * constructor when this class is first initialized, so callers reach them through these static
 * fields rather than constructing their own. The fields are public and not final, so any code can
 * swap one out, and every later reader then gets the replacement. If any of these constructors
 * throws, initialization of the whole class fails and none of the fields can be read.
 */
package com.ibm.clio.nrengine.util;

import com.ibm.clio.nrengine.ClioUIExpressionVisitor;
import com.ibm.clio.nrengine.main.mainVisitor;
import com.ibm.clio.nrengine.syntax.exp.Expr2StringVisitor;
import com.ibm.clio.nrengine.typecheck.typesVisitor;

public class Visitors {

	/**
	 * Initializers run in the order written, top to bottom, when the class is first touched.
	 */
	public static mainVisitor MainVisitorVar=new mainVisitor();
	public static typesVisitor TypesVisitorVar=new typesVisitor();
	public static Expr2StringVisitor Expr2StringVisitorVar=
		new Expr2StringVisitor();
	public static com.ibm.clio.nrengine.collectXPathsVisitor 
		CollectXPathsVisitorVar=new com.ibm.clio.nrengine.collectXPathsVisitor();
	public static com.ibm.clio.nrengine.syntax.exp.ParamLiberatorVisitor
		ParamLiberatorVisitorVar=new com.ibm.clio.nrengine.syntax.exp.ParamLiberatorVisitor();
	/**
	 * The no-clone and cloning variants of the shift visitors are separate classes, each with its
	 * own single instance here.
	 */
	public static com.ibm.clio.nrengine.chase.shiftGlobalVisitorNoClone 
		ShiftGlobalVisitorNoCloneVar=new com.ibm.clio.nrengine.chase.shiftGlobalVisitorNoClone();
	public static com.ibm.clio.nrengine.core.VarNameSubstitutionVisitor 
		VarNameSubstitutionVisitorVar=new com.ibm.clio.nrengine.core.VarNameSubstitutionVisitor();
	public static ClioUIExpressionVisitor ClioUIExpressionVisitorVar=
		new ClioUIExpressionVisitor();
	public static com.ibm.clio.nrengine.Qnode2XPathVisitor Qnode2XPathVisitorVar=
		new com.ibm.clio.nrengine.Qnode2XPathVisitor();
	public static com.ibm.clio.nrengine.core.GeneratorListSchemaVisitor 
		GeneratorListSchemaVisitorVar=
		new com.ibm.clio.nrengine.core.GeneratorListSchemaVisitor();
	public static com.ibm.clio.nrengine.core.GetFirstElementVisitor
		GetFirstElementVisitorVar=new com.ibm.clio.nrengine.core.GetFirstElementVisitor();
	public static com.ibm.clio.nrengine.chase.dependentVisitor
		DependentVisitorVar=new com.ibm.clio.nrengine.chase.dependentVisitor();
	public static com.ibm.clio.nrengine.chase.shiftLocalVisitor
		ShiftLocalVisitorVar=new com.ibm.clio.nrengine.chase.shiftLocalVisitor();
	public static com.ibm.clio.nrengine.chase.shiftLocalVisitorNoClone
		ShiftLocalVisitorNoCloneVar=
		new com.ibm.clio.nrengine.chase.shiftLocalVisitorNoClone();
	public static com.ibm.clio.nrengine.compiled.collectVisitor
		CollectVisitorVar=new com.ibm.clio.nrengine.compiled.collectVisitor();
	public static com.ibm.clio.nrengine.core.QGraphToRulesVisitor
		QGraphToRulesVisitorVar=
		new com.ibm.clio.nrengine.core.QGraphToRulesVisitor();
	public static com.ibm.clio.nrengine.core.SetIdArgCollectorVisitor 
		SetIdArgCollectorVisitorVar=
		new com.ibm.clio.nrengine.core.SetIdArgCollectorVisitor();
	/**
	 * Unlike most fields here, these names begin in lower case, so code that refers to them must
	 * use that exact spelling.
	 */
	public static com.ibm.clio.nrengine.core.RWLocalIncrVisitor
		rwLocalIncrVisitorVar=new com.ibm.clio.nrengine.core.RWLocalIncrVisitor();
	public static com.ibm.clio.nrengine.core.RWLocalSubstVisitor
		rwLocalSubstVisitorVar=new com.ibm.clio.nrengine.core.RWLocalSubstVisitor();
	public static com.ibm.clio.nrengine.core.RWGlobalSubstVisitor
		rwGlobalSubstVisitorVar=
		new com.ibm.clio.nrengine.core.RWGlobalSubstVisitor();
	public static com.ibm.clio.nrengine.core.RWExpSearchVisitor
		rwExpSearchVisitorVar=new com.ibm.clio.nrengine.core.RWExpSearchVisitor();
	/**
	 * Because every instance is shared, any state a visitor holds between uses carries over to the
	 * next caller.
	 */
	public static com.ibm.clio.nrengine.compiled.replaceWithEqualsVisitor
		replaceWithEqualsVisitorVar=
		new com.ibm.clio.nrengine.compiled.replaceWithEqualsVisitor();

}
