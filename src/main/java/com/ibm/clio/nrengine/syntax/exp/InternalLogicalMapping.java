/*
 * Holds a logical mapping as a source tableau, a target tableau and VC mappings that are
 * equalities linking the two. The XMLLogicalMapping constructor translates through XMLQuery2NR on
 * one cloned context: source generators, then source conditions under the source substitution,
 * then target generators offset by the source generator count, then target conditions. Each VC
 * mapping is then translated with its left side under the source substitution and its right side
 * under the target one. toAtomicConstraint adds the VC mappings to a copy of the target tableau to
 * form one constraint, which toString prints.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.IEngine;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.externalize.XMLQuery2NR;
import com.ibm.clio.nrengine.externalize.XMLQuery2NRSubstitution;
import com.ibm.clio.nrengine.filters.mapping.XMLLogicalMapping;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.util.Pair;

import java.util.Vector;

public class InternalLogicalMapping extends Node 
{

	/**
	 * Set either by translation or as given by the second constructor.
	 */
	private AtomicTableau SrcT, TgtT;
	private ConditionList VCMappings;
	private IEngine _eng;

	/**
	 * Always false and not read by any code here.
	 */
	private static final boolean debug = false;

	/**
	 * Order matters: the target translation needs newSrcGens.size(), so the source generators must
	 * be translated first.
	 */
	public InternalLogicalMapping(XMLLogicalMapping map, IEngine eng, Context ctx)
	{
		_eng = eng;
		AtomicTableau Ts = map.getSourceTableau();
		AtomicTableau Tt = map.getTargetTableau();
		ConditionList conds = map.getVCMappings();
		GeneratorList srcGens = Ts.getGenerators();
		ConditionList srcConds = Ts.getConditions();
		Pair p; GeneratorList newSrcGens; XMLQuery2NRSubstitution srcSubst;
		// Work on a copy of the ctx param so the caller's context is left unchanged
		Context newCtx = (Context)ctx.clone();
		// 
		// Translate the source tableau
		p = XMLQuery2NR.translateToNR(srcGens,eng,newCtx,1,0,null); // 1=source
		// translateToNR returns a Pair of the translated generators and the substitution used to
		// rewrite expressions over them.
		newSrcGens = (GeneratorList)p.getFirst();
		srcSubst = (XMLQuery2NRSubstitution)p.getSecond();
		// Translate the source conditions
		ConditionList newSrcConds = new ConditionList();
		for(int i=0 ; i<srcConds.size() ; i++)
		{
			// Each condition is cast to BinOpEqual, so any other condition type throws
			// ClassCastException.
			BinOpEqual cond = (BinOpEqual) srcConds.getCondition(i);
			Expression leftExp = XMLQuery2NR.toNR(cond.getLeft(),srcSubst,eng,newCtx,1);
		    Expression rightExp = XMLQuery2NR.toNR(cond.getRight(),srcSubst,eng,newCtx,1);
			newSrcConds.addCondition(new BinOpEqual(leftExp,rightExp));
		}
		SrcT = new AtomicTableau(newSrcGens,newSrcConds);
		// Add the roots if the new tableau has no generator
		if (newSrcGens.size() == 0)
		{
			// inferSourceRootElement returns null, so an empty source tableau gets a null root
			// element and schema kind 1.
			String rootElement = inferSourceRootElement(conds);
			SrcT.setRootElement(rootElement);
			SrcT.setSchemaKind(1);
		}
		//
		// Translate the target tableau
		GeneratorList trgGens = Tt.getGenerators();
		ConditionList trgConds = Tt.getConditions();
		GeneratorList newTrgGens;
		XMLQuery2NRSubstitution trgSubst;
		// The source generator count is the starting offset here, e.g. 3 after three source
		// generators, and 2 selects the target side.
		p = XMLQuery2NR.translateToNR(trgGens,eng,newCtx,2,newSrcGens.size(),null); // 2=target
		newTrgGens = (GeneratorList)p.getFirst();
		trgSubst = (XMLQuery2NRSubstitution)p.getSecond();
		// Translate the target conditions
		ConditionList newTrgConds = new ConditionList();
		for(int i=0 ; i<trgConds.size() ; i++)
		{
			BinOpEqual cond = (BinOpEqual) trgConds.getCondition(i);
		    Expression leftExp = XMLQuery2NR.toNR(cond.getLeft(),trgSubst,eng,newCtx,2);
		    Expression rightExp = XMLQuery2NR.toNR(cond.getRight(),trgSubst,eng,newCtx,2);
			newTrgConds.addCondition(new BinOpEqual(leftExp,rightExp));
		}
		TgtT = new AtomicTableau(newTrgGens,newTrgConds);
		// Add the roots if the new tableau has no generator
		if (newTrgGens.size() == 0)
		{
			// As with the source, the root element set here is null, with schema kind 2.
			String rootElement = inferTargetRootElement(conds);
			TgtT.setRootElement(rootElement);
			TgtT.setSchemaKind(2);
		}
		// Translate the VCs 
		VCMappings = new ConditionList();
		for(int i=0 ; i<conds.size() ; i++)
		{
			// VC mappings are cast to BinOpEqual like the tableau conditions, and fail the same
			// way on other types.
			BinOpEqual cond = (BinOpEqual) conds.getCondition(i);
			Expression leftExp = XMLQuery2NR.toNR(cond.getLeft(),srcSubst,eng,newCtx,1);	// The left is a source expression
			Expression rightExp = XMLQuery2NR.toNR(cond.getRight(),trgSubst,eng,newCtx,2);	// The right is a target expression
			VCMappings.addCondition( new BinOpEqual(leftExp,rightExp) );
		}
	}

	/**
	 * Stores the given parts as they are, with no translation.
	 */
	public InternalLogicalMapping(	AtomicTableau SrcTableau,
									AtomicTableau TgtTableau,
									ConditionList conds,
									IEngine eng)
	{
		_eng = eng;
		SrcT = SrcTableau;
		TgtT = TgtTableau;
		VCMappings = conds;
	}

	public AtomicTableau getSourceTableau() { return SrcT; }
	public AtomicTableau getTargetTableau() { return TgtT; }
	public ConditionList getVCMappings() { return VCMappings; }
	public IEngine getIEngine() { return _eng; }

	private String inferSourceRootElement(ConditionList conds) {
        return null;
	}
	private String inferTargetRootElement(ConditionList conds) {
        return null;
	}

	public AtomicConstraint toAtomicConstraint()
	{
		// Appends to a clone rather than TgtT itself and keeps the tableau that append returns.
		AtomicTableau T2 = (AtomicTableau)TgtT.clone();
		// Wrapping the VC mappings in a tableau with no generators lets append add them to the
		// target as extra conditions.
		AtomicTableau T3 = new AtomicTableau( new GeneratorList(), VCMappings );
		T2 = T2.append(T3);
		Vector tgtTableaux = new Vector();
		tgtTableaux.addElement(T2);
		// The result pairs the source tableau with a one-element vector: the target extended by
		// the VC mappings.
		AtomicConstraint atc = new AtomicConstraint(SrcT,tgtTableaux);
		return atc;
	}

	public Object accept(Visitor visitor, Object data){
		return visitor.visit(this,data);
	}

	public String toString(){
		// The constraint is rebuilt on each call, so the output follows the current fields.
		return toAtomicConstraint().toString();
	}
	public void toString(int indent, StringBuffer buf, Object data){
		// indent is ignored; the constraint always prints from 0.
		toAtomicConstraint().toString(0,buf,data);
	}
}
