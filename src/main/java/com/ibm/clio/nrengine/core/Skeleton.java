/*
 * Holds the value correspondences (VCs) that can be realized between one source tableau (index
 * _ui) and one target tableau (index _uj), and turns a chosen set of them into an atomic
 * constraint. addVC matches a VC by finding homomorphisms from the VC's compiled canonical
 * databases into the tableaux' canonical databases. It caches the results for each tableau in the
 * srcMatched and trgMatched arrays, and it combines one source hom per source path with one target
 * hom into each VCPlan. _vcConstr maps each VC name to its plans and _allVCs maps it to the VC
 * itself, and the two are updated together. isSubsumedBy compares skeletons, and
 * computeAtomicConstraint renumbers the target tableau's variables past the source's and appends
 * the conditions of one selected plan per VC.
 */
package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.chase.CanDB;
import com.ibm.clio.nrengine.chase.Hom;
import com.ibm.clio.nrengine.chase.UndefinedHomException;
import com.ibm.clio.nrengine.compiled.CompiledVC;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.Path;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.exp.VC;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Pair;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Collection;
import java.util.Vector;

public class Skeleton {

	/**
	 * Index of the source tableau and its canonical database in the vectors and arrays passed to
	 * the methods, and the slot used in srcMatched.
	 */
	private int _ui;
	/**
	 * Index of the target tableau and its canonical database, and the slot used in trgMatched.
	 */
	private int _uj;

	private final static boolean debug = false;

	/*
	 * Map vc_name -> Vector of VCPlans
	 */
	AssociativeArray _vcConstr;

	/**
	 * Maps each VC name to its VC; it gains and loses an entry exactly when _vcConstr does, so
	 * both hold the same names.
	 */
	AssociativeArray _allVCs;

	// temporary variable
	Vector _constrainVector;

	public Skeleton(int ui, int uj) {
		_ui = ui;
		_uj = uj;
		_vcConstr = new AssociativeArray();
		_allVCs = new AssociativeArray();
	}

	public int getUi() {
		return _ui;
	}

	public int getUj() {
		return _uj;
	}

	/**
	 * Public entry without the willMatch expectation; the protected overload describes the
	 * returned pair.
	 */
	public Pair addVC(String name, VC vc, CompiledVC compiledVC,
			Vector sourceTableaux, Vector targetTableaux, Vector sourceCanDBs,
			Vector targetCanDBs, Vector srcMatched[], Vector trgMatched[]) {
		return addVC(name, vc, compiledVC, sourceTableaux, targetTableaux,
				sourceCanDBs, targetCanDBs, srcMatched, trgMatched, false);
	}

	/**
	 * Returns a pair (added, depthFlag). added is TRUE only when matchVC produced at least one
	 * plan and the VC was stored. depthFlag is matchVC's flag, which is TRUE when homs existed but
	 * none mapped a VC path onto a node of the canonical database. willMatch only turns on a
	 * warning when nothing was added.
	 */
	protected Pair addVC(String name, VC vc, CompiledVC compiledVC,
			Vector sourceTableaux, Vector targetTableaux, Vector sourceCanDBs,
			Vector targetCanDBs, Vector srcMatched[], Vector trgMatched[],
			boolean willMatch) {
		// A name already present is never replaced; both flags come back FALSE and the earlier
		// plans stay.
		if (_vcConstr.getElement(name) != null) {
			System.out
					.println("Skeleton.addVC: VC " + name
							+ " not entered since it already exists\n");
			return new Pair(Boolean.FALSE, Boolean.FALSE);
		}
		Pair p = matchVC(vc, compiledVC, sourceTableaux, targetTableaux,
				sourceCanDBs, targetCanDBs, srcMatched, trgMatched);
		// The field is reassigned on every call, so the vector stored below is the one built in
		// this call.
		_constrainVector = (Vector) p.getFirst();
		Boolean retFlag = (Boolean) p.getSecond();
		// An empty plan vector means no match, and nothing is stored, so _vcConstr and _allVCs
		// stay in step.
		if (_constrainVector.size() != 0) {
			try {
				_vcConstr.addElement(name, _constrainVector);
				_allVCs.addElement(name, vc);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new Pair(Boolean.TRUE, retFlag);
		} else {
			if (willMatch) {
				System.out
						.println("WARNING: willMatch == true but skeleton.addVC() is returning false");
			}
		}
		return new Pair(Boolean.FALSE, retFlag);
	}

	// removes the vc from this Skeleton (if it is in fact in this Skeleton)
	public void remove(VC vc) {
		_vcConstr.removeElement(vc.getName());
		_allVCs.removeElement(vc.getName());
	}

	/**
	 * Rebuilds every plan of an already stored VC from the same hom combinations. It uses the
	 * current _ui and _uj with the given tableaux to recompute the shift and the target generator
	 * count, then replaces both the plans and the VC under name. No new matching is done, so the
	 * number of plans stays the same, and a missing name throws.
	 */
	public void recomputeVCPlans(String name, VC vc, Vector srcTableaux,
			Vector trgTableaux) {
		Vector oldVCPlans = (Vector) _vcConstr.getElement(name);
		if (oldVCPlans == null) {
			throw new RuntimeException("VC " + name + " NOT FOUND");
		}

		Vector plans = new Vector();
		for (int i = 0, imax = oldVCPlans.size(); i < imax; i++) {
			plans.add(((VCPlan) oldVCPlans.elementAt(i)).getHomList());
		}

		Vector vcPlans = new Vector();
		for (int i = 0, imax = plans.size(); i < imax; i++) {
			Vector plan = (Vector) plans.elementAt(i);
			VCPlan vcplan = new VCPlan((((AtomicTableau) srcTableaux
					.elementAt(_ui)).getGenerators().size()), ((AtomicTableau) trgTableaux
					.elementAt(_uj)).getGenerators().size(), vc, plan);
			vcPlans.add(vcplan);
		}
		if (vcPlans.size() == 0) {
			System.out.println("FAILED");
		}

		_vcConstr.setElement(name, vcPlans);
		_allVCs.setElement(name, vc);
	}

	public Collection getValueCorrespondences() {
		return _allVCs.getValues();
	}

	/**
	 * Tests whether sk covers this skeleton. An injective hom must exist from sk's source
	 * canonical database into this one's, and likewise on the target side, and every VC name held
	 * here must also be held by sk. The plans themselves are not compared.
	 */
	public boolean isSubsumedBy(Skeleton sk, CanDB[] sourceCanDBs,
			CanDB[] targetCanDBs, Vector[][] srcInjectiveHoms,
			Vector[][] trgInjectiveHoms) {
		CanDB thisDBi = sourceCanDBs[_ui];
		CanDB thisDBj = targetCanDBs[_uj];
		//
		// Look for source-source matching
		//
		/*
		 * Injective homomorphisms found for each (i,j) pair of nodes are
		 * cached in srcInjectiveHoms and trgInjectiveHoms and reused.
		 */
		CanDB skDBi = sourceCanDBs[sk._ui];
		CanDB skDBj = targetCanDBs[sk._uj];
		Vector homs;
		// The cache is indexed [sk's index][this index]. An empty cached vector records a failed
		// search and also returns false below, so each pair is searched at most once.
		if (srcInjectiveHoms[sk._ui][_ui] != null) {
			homs = srcInjectiveHoms[sk._ui][_ui];
		} else {
			homs = Hom.findFirstInjectiveHom(new Hom(0), 0, skDBi, thisDBi);
			srcInjectiveHoms[sk._ui][_ui] = homs;
		}
		if (homs.size() == 0)
			return false;
		//
		// Look for target-target matching
		//
		if (trgInjectiveHoms[sk._uj][_uj] != null) {
			homs = trgInjectiveHoms[sk._uj][_uj];
		} else {
			homs = Hom.findFirstInjectiveHom(new Hom(0), 0, skDBj, thisDBj);
			trgInjectiveHoms[sk._uj][_uj] = homs;
		}
		if (homs.size() == 0)
			return false;
		//
		// Look for VC-VC matching
		//
		AssociativeArray skVCs = sk.getVCs();
		// An empty _vcConstr passes this check, so a skeleton with no VCs is subsumed by any sk
		// whose tableaux embed.
		int s = _vcConstr.size();
		for (int i = 0; i < s; i++) {
			String vcname = (String) _vcConstr.keyAt(i);
			Vector vcPlans = (Vector) _vcConstr.elementAt(i);
			Vector skVCplans = (Vector) skVCs.getElement(vcname);
			if (skVCplans == null)
				return false;
		}
		return true;
	}

	/**
	 * Same name-containment test without the homomorphism checks; for example, this with VCs {a}
	 * and sk with {a, b} gives true, and the reverse gives false.
	 */
	public boolean isSubsumedBy(Skeleton sk) {
		//
		// Look for VC-VC matching
		//
		AssociativeArray skVCs = sk.getVCs();
		int s = _vcConstr.size();
		for (int i = 0; i < s; i++) {
			String vcname = (String) _vcConstr.keyAt(i);
			Vector vcPlans = (Vector) _vcConstr.elementAt(i);
			Vector skVCplans = (Vector) skVCs.getElement(vcname);
			if (skVCplans == null)
				return false;
		}
		return true;
	}

	public AssociativeArray getVCs() {
		return _vcConstr;
	}

	/**
	 * Returns (plans, depthFlag). srcMatched[_ui] and trgMatched[_uj] cache results across calls:
	 * null means untested, an empty vector means failure, and otherwise the slot holds the
	 * filtered homs. The source slot holds one hom vector per source canonical database of the VC,
	 * in the order of vc.getSourcePaths(); the target slot holds a single hom vector.
	 */
	private Pair matchVC(VC vc, CompiledVC compiledVC, Vector sourceTableaux,
			Vector targetTableaux, Vector sourceCanDBs, Vector targetCanDBs,
			Vector srcMatched[], Vector trgMatched[]) {
		Vector vcPlans = new Vector();
		Vector srcCanDBs = compiledVC._srcCanDBs;
		CanDB trgCanDB = compiledVC._trgCanDB;
		Vector srcLocalHoms, trgLocalHoms;

		// Testing how this source tree matches the vc
		if (srcMatched[_ui] == null) { // not tested yet for Ui -> VC_i
			srcLocalHoms = new Vector();
			for (int i = 0; i < srcCanDBs.size(); i++) {
				CanDB canDBtmp = (CanDB) srcCanDBs.elementAt(i);
				Hom iHom = new Hom(canDBtmp.varSize());
				Vector retHoms = Hom.findLinearHoms(canDBtmp,
						(CanDB) sourceCanDBs.elementAt(_ui));
				// If one source path has no hom at all, the whole VC fails. The still empty
				// vcPlans is cached, so later calls for this tableau fail at once.
				if (retHoms.size() == 0) {
					srcMatched[_ui] = vcPlans; // recording
					return new Pair(vcPlans, Boolean.FALSE);
				}
				Expression exp = ((Path) vc.getSourcePaths().elementAt(i))
						.getExpression();
				Vector newRetHoms = new Vector();
				for (int k = 0; k < retHoms.size(); k++) {
					Hom hom = (Hom) retHoms.elementAt(k);
					Expression hExp = null;
					try {
						hExp = hom.applyHom(exp);
					} catch (UndefinedHomException e) {
						// A hom found for this canonical database is expected to be defined on the
						// path expression's variables, so an undefined variable is treated as an
						// internal error.
						throw new InternalError();
					}
					// Only homs whose image of the path expression names an existing node of the
					// tableau's canonical database are kept.
					if (((CanDB) sourceCanDBs.elementAt(_ui)).getQNode(hExp) != null)
						newRetHoms.addElement(hom);
				}
				// Homs existed but none reached a node; this case and its target-side counterpart
				// are the only ones that return a TRUE flag.
				if (newRetHoms.size() == 0) {
					System.out
							.println("\nWARNING: over the max recursion depth in the source, did not match the vc");
					srcMatched[_ui] = vcPlans;
					return new Pair(vcPlans, Boolean.TRUE);
				}
				retHoms = newRetHoms;
				srcLocalHoms.add(retHoms);
			}
			srcMatched[_ui] = srcLocalHoms;
		} else { // already tested
			srcLocalHoms = srcMatched[_ui];
			// a failure is recorded as an empty vector; a VC without sources (a constant) has none
			if (srcLocalHoms.size() < srcCanDBs.size())
				return new Pair(vcPlans, Boolean.FALSE);
		}

		if (trgMatched[_uj] == null) {
			Hom jHom = new Hom(trgCanDB.varSize());
			Vector homRes = Hom.findLinearHoms(trgCanDB,
					(CanDB) targetCanDBs.elementAt(_uj));
			if (homRes.size() == 0) {
				trgMatched[_uj] = vcPlans; // recording
				return new Pair(vcPlans, Boolean.FALSE);
			}

			Expression exp = vc.getTargetPath().getExpression();
			Vector newHomRes = new Vector();
			for (int k = 0; k < homRes.size(); k++) {
				Hom hom = (Hom) homRes.elementAt(k);
				Expression hExp = null;
				try {
					hExp = hom.applyHom(exp);
				} catch (UndefinedHomException e) {
					throw new InternalError();
				}
				if (((CanDB) targetCanDBs.elementAt(_uj)).getQNode(hExp) != null)
					newHomRes.addElement(hom);
			}
			if (newHomRes.size() == 0) {
				System.out
						.println("\nWARNING: over the max recursion depth in the source, did not match the vc");
				trgMatched[_uj] = vcPlans;
				return new Pair(vcPlans, Boolean.TRUE);
			}
			homRes = newHomRes;

			trgLocalHoms = homRes;
			// record
			trgMatched[_uj] = homRes;
		} else {
			if (trgMatched[_uj].size() == 0)
				return new Pair(vcPlans, Boolean.FALSE);
			trgLocalHoms = trgMatched[_uj];
		}
		// The clone keeps the cached source vector from gaining the target entry. The target homs
		// go last because VCPlan takes the last hom as the target hom.
		Vector localHoms = (Vector) srcLocalHoms.clone();
		localHoms.addElement(trgLocalHoms);
		// For example, two source paths with 2 and 1 homs and 3 target homs give 2*1*3 = 6 plans.
		Vector plans = createGlobalHomomorphisms(localHoms, 0, new Vector());
		for (int i = 0, imax = plans.size(); i < imax; i++) {
			Vector plan = (Vector) plans.elementAt(i);
			// The shift is the source tableau's generator count, the same value
			// computeAtomicConstraint uses, so plan conditions name the target variables as they
			// are renumbered there.
			VCPlan vcplan = new VCPlan((((AtomicTableau) sourceTableaux
					.elementAt(_ui)).getGenerators().size()), ((AtomicTableau) targetTableaux
					.elementAt(_uj)).getGenerators().size(), vc, plan);
			vcPlans.add(vcplan);
		}
		if (vcPlans.size() == 0) {
			System.out.println("FAILED");
		}

		return new Pair(vcPlans, Boolean.FALSE);
	}

	/**
	 * The input is a list of local homomorphism lists that correspond to
	 * different path expressions. The result holds one HomomorphismList for
	 * every combination that picks one homomorphism from each local list.
	 */
	private Vector createGlobalHomomorphisms(Vector locHoms, int start,
			Vector inProgress) {
		// Each level extends every partial list with every hom of list start, with the current hom
		// as the outer loop. So [[a,b],[c],[d,e]] gives [a,c,d], [b,c,d], [a,c,e], [b,c,e]. An
		// empty inProgress marks the first level, so the inner lists must be nonempty, as matchVC
		// ensures.
		Vector currentHomList = (Vector) locHoms.elementAt(start);
		Vector newInProgress = new Vector();
		for (int i = 0; i < currentHomList.size(); i++) {
			if (inProgress.size() != 0) {
				for (int k = 0; k < inProgress.size(); k++) {
					HomomorphismList newInProgressHomomorphismList = (HomomorphismList) ((HomomorphismList) inProgress.elementAt(k))
							.clone();
					newInProgressHomomorphismList.add(((Hom) currentHomList
							.elementAt(i)));
					newInProgress.add(newInProgressHomomorphismList);
				}
			} else {
				HomomorphismList newInProgressHomomorphismList = new HomomorphismList();
				newInProgressHomomorphismList.add((Hom) currentHomList
						.elementAt(i));
				newInProgress.add(newInProgressHomomorphismList);
			}
		}
		// Recursion ends after the last list, so locHoms must hold at least one list.
		if (start == locHoms.size() - 1) {
			return newInProgress;
		} else {
			return (createGlobalHomomorphisms(locHoms, start + 1, newInProgress));
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		toString(0, buf);
		return buf.toString();
	}

	public void toString(int indent, StringBuffer buf) {
		buf.append("Skeleton: source U" + _ui + " target U" + _uj
				+ " with the VCs: \n");
		for (int i = 0; i < _vcConstr.size(); i++) {
			buf.append(" VC: " + _vcConstr.keyAt(i) + " with VCPlans:\n");
			Vector vcplans = (Vector) _vcConstr.elementAt(i);
			for (int j = 0; j < vcplans.size(); j++)
				buf.append((VCPlan) vcplans.elementAt(j));
		}
	}

	/**
	 * selection[i] picks which plan of the i-th VC, in _vcConstr order, is used. Its length must
	 * not exceed the number of VCs, and each entry must be a valid plan index. The left side is
	 * the source tableau itself, and the right side is a new tableau built from the target
	 * tableau.
	 */
	public AtomicConstraint computeAtomicConstraint(int[] selection,
			Vector sourceTableaux, Vector targetTableaux) {
		AtomicTableau right = new AtomicTableau(new GeneratorList(),
				new ConditionList());
		AtomicTableau targetTableau = (AtomicTableau) targetTableaux
				.elementAt(_uj);
		GeneratorList genList = targetTableau.getGenerators();

		// For example, with 3 source generators, target variables 0, 1 and 2 become 3, 4 and 5, so
		// they cannot clash with source variables.
		int shift = ((AtomicTableau) sourceTableaux.elementAt(_ui))
				.getGenerators().size();
		// we shift from 0,1,2,... to shift + 0, shift + 1, ...
		AssociativeArray varMap = new AssociativeArray();
		try {
			// build varMap 
			for (int k = 0; k < genList.size(); k++) {
				varMap.addElement(new Integer(k), new Integer(shift + k));
			}
		} catch (Exception e) {
			throw new InternalError();
		}

		GeneratorList rgens = right.getGenerators();
		for (int i = 0; i < genList.size(); i++) {
			Generator gen = genList.getGenerator(i);
			Expression exp = gen.getExpression();
			exp = (Expression) exp.accept(Visitors.ShiftLocalVisitorVar, varMap);
			// Each generator keeps its kind and variable; only its expression is shifted.
			if (gen instanceof ChoiceGenerator) {
				rgens.addGenerator(new ChoiceGenerator(gen.getVar(), exp));
			} else {
				rgens.addGenerator(new SetGenerator(gen.getVar(), exp));
			}
		}

		// condition lists
		ConditionList conList = targetTableau.getConditions();
		for (int i = 0; i < conList.size(); i++) {
			Expression exp = conList.getCondition(i);
			exp = (Expression) exp.accept(Visitors.ShiftLocalVisitorVar, varMap);
			right.getConditions().addCondition(exp);
		}

		// A target tableau with no generators and no conditions passes on its root element and
		// schema kind, which would otherwise be lost.
		if ((genList.size() == 0) && (conList.size() == 0)) {
			right.setRootElement(targetTableau.getRootElement());
			right.setSchemaKind(targetTableau.getSchemaKind());
		}

		// add the conditions of the selected VC plans
		for (int i = 0; i < selection.length; i++) {
			// Plan conditions were already shifted by the VCPlan constructor, so they are added as
			// they are.
			Vector vcplans = (Vector) _vcConstr.elementAt(i);
			VCPlan vcplan = (VCPlan) vcplans.elementAt(selection[i]);
			for (int k = 0; k < vcplan.size(); k++) {
				right.getConditions().addCondition(vcplan.getCondition(k));
			}
		}

		// Right part
		Vector targetTblx = new Vector(1);
		targetTblx.add(right);
		// End of RightPart

		return new AtomicConstraint(
				(AtomicTableau) sourceTableaux.elementAt(_ui), targetTblx);
	}

	/**
	 * Changing the index does not rebuild stored plans; recomputeVCPlans does that for one VC.
	 */
	public void setUi(int ui) {
		_ui = ui;
	}

	public void setUj(int uj) {
		_uj = uj;
	}

}
