/*
 * Gathers statistics per schema from a Context. Each variable binding gets one SchemaStats, filled
 * by walking its type with this visitor. Each constraint binding is counted against the schema it
 * refers to. analyzeContext makes two passes, both from the last context entry to the first, and
 * the first pass must finish first, because the constraint tallies go onto the SchemaStats objects
 * it creates. The visit methods share one SchemaStats passed as the data argument and change its
 * counters and current depth.
 */
package com.ibm.clio.statistics;

import com.ibm.clio.nrengine.deBruijn.Binding;
import com.ibm.clio.nrengine.deBruijn.ConstraintAbbBind;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.deBruijn.VarBind;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.ComplexType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.util.Vector;

public class SchemaCounterVisitor extends VisitorImpl {

	/**
	 * Returns SchemaStats in the order the variable bindings are met, which puts the last context
	 * entry first.
	 */
	public Vector analyzeContext(Context ctx) {
		Vector schemaStats = new Vector();	
		// check Schema tree structure
		int entries = ctx.size();
		for (int i=0; i < entries; i++)	{
		 	XSDQName varName = ctx.getName(entries - i - 1);
			Binding bind = ctx.getBinding(entries - i -1);	
			if (bind instanceof VarBind) {
				VarBind vb = (VarBind) bind;
				vb.getSchemaType();
				SchemaStats schemaStat = new SchemaStats(varName.getName(),vb.getType());
				// Walks the whole type tree, adding node, atomic-node and depth counts to
				// schemaStat.
				vb.getType().accept(this,schemaStat);
				schemaStats.add(schemaStat);
			}
		}	
		
		// count number of NRI's 
		entries = ctx.size();
		for (int i=0; i < entries; i++)	{		
		 	ctx.getName(entries - i - 1);
			Binding bind = ctx.getBinding(entries - i -1);		 
			if (bind instanceof ConstraintAbbBind) {
				ConstraintAbbBind cb = (ConstraintAbbBind) bind; 
				AtomicConstraint atc = cb.getAtomicConstraint();
				AtomicTableau Tr = atc.getFirstTableau();
				GeneratorList gens = Tr.getGenerators();
				// Only the first generator of the first tableau decides which schema a constraint
				// belongs to.
				Generator gen = gens.getGenerator(0);
				SchemaVariable svar = getSchemaVar(gen);
				int kmax = schemaStats.size();
				for (int k=0; k < kmax; k++)
				{
					SchemaStats s = (SchemaStats) schemaStats.elementAt(k);
					// Matching is by name string, so every entry with that name is incremented,
					// and a constraint that matches no entry is not counted.
					if (s.name.equals(svar.toString()))
					{
						s.constraints++;
					}
				}				
					    				
			}
			
		}
				
		return schemaStats;

	}	

	/**
	 * Strips any chain of projections and choices to reach the schema variable beneath; if the
	 * innermost expression is not a SchemaVariable, the cast throws ClassCastException.
	 */
	private SchemaVariable getSchemaVar(Generator gen) {
		Expression exp = gen.getExpression();
		while (exp instanceof UnOpProj || exp instanceof UnOpChoice ) {
			if (exp instanceof UnOpChoice) {
				UnOpChoice choice = (UnOpChoice) exp;
				exp = choice.getExp();
			} else {
				UnOpProj proj = (UnOpProj) exp;
				exp = proj.getExp();
			}
		}
		return (SchemaVariable) exp;
	}
	
	/**
	 * A leaf counts once as a node and once as an atomic node.
	 */
	public Object visit(AtomicType atomicType, Object data) {
		SchemaStats stats = (SchemaStats)  data;
		stats.atomicNodes++;
		stats.nodes++;
		return null;
	}

	/**
	 * Counts the record and visits each field; records do not add to the nesting depth.
	 */
	public Object visit(RecordType recType, Object data) {
		SchemaStats stats = (SchemaStats)  data;
		stats.nodes++;
		AssociativeArray fields = recType.getFields();	
		int maxi = fields.size();
		for (int i=0; i < maxi; i++) {
			Type childType = (Type) fields.elementAt(i);
			childType.accept(this,data);
		}
		return null;
	}


	/**
	 * Counts the set as a node, then visits its element type's fields directly, so the element
	 * record is not counted itself. Example: a set of records with atomic field a and field b,
	 * where b is a set of records with atomic field c, ends with nodes 4, atomicNodes 2 and depth
	 * 2.
	 */
	public Object visit(SetType setType,Object data) {
		SchemaStats stats = (SchemaStats)  data;
		stats.nodes++;
		int level = stats.currDepth;
		ComplexType recType = (ComplexType) setType.getCollectionType(); 
		stats.currDepth++;
		stats.setDepth();
		AssociativeArray fields = recType.getFields();	
		int maxi = fields.size();
		for (int i=0; i < maxi; i++) {
			// Each field starts one level below this set, whatever the previous field's visit left
			// in currDepth.
			stats.currDepth = level + 1;
			Type childType = (Type) fields.elementAt(i);
			childType.accept(this,data);
		}
		
		// Restores the caller's level so sibling fields are measured from the right depth.
		stats.currDepth = level;
		return null;
	}

}
