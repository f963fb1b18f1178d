/*
 * Keeps a table with one entry for each skeleton that has value correspondences (VCs). Each entry
 * records which alternative plan is chosen for each VC, and holds the atomic constraint and query
 * graph built from that choice. Callers fill the table with enhance, step through every
 * combination of choices with next, and read constraints and query graphs by query index. In batch
 * mode an edit to a VC only flags the affected entry in the dirty vector, which runs parallel to
 * the table, and updateDirtySkeletons or updateDeleteDirtySkeletons rebuilds the flagged entries
 * later. Each entry's wasUpdated and prevQueryIndex let callers see which entries changed and
 * where each one sat before.
 */
package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.MapRepresentation;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.main.VCContainer;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.VC;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class ConstraintGroupGenerator {

	/**
	 * Each entry's limit[k] is the highest plan index for the skeleton's k-th VC, and selection[k]
	 * is the plan currently chosen, from 0 up to that limit.
	 */
	protected VcSkeletonTuple[] _confTable;

	/**
	 * One Boolean per table entry, in the same order, kept in step on every append and removal;
	 * True means the entry's constraint and query graph must be rebuilt before use.
	 */
	private Vector dirty;
	private int lastOperation;
	private static final int ADD = 1;
	private static final int DELETE = 2;

	/**
	 * Shared instances stored in the dirty vector.
	 */
	private static final Boolean True = new Boolean(true);
	private static final Boolean False = new Boolean(false);

	public Collection getValueCorrespondences(int qIndex) {
		VcSkeletonTuple skTuple = this._confTable[qIndex];
		return skTuple.skeleton.getValueCorrespondences();
	}

	public boolean wasQueryUpdate(int queryIndex) {
		return this._confTable[queryIndex].wasUpdated;
	}

	/**
	 * For each current position, the index it held before the latest change; entries added by
	 * enhance hold their own index, and entries appended by newVCadded hold -1.
	 */
	public int[] getPrevQueryIndexes() {
		int[] indexes = new int[_confTable.length];
		for (int i=0; i<_confTable.length; i++)
			indexes[i] = _confTable[i].prevQueryIndex;

		return indexes;
	}

	/**
	 * Only skeletons from startPos onward that have at least one VC get a new entry, so query
	 * indexes can differ from skeleton positions. For example, if skeletons 2..4 have 3, 0 and 1
	 * VCs, two entries are appended.
	 */
	public void enhance(Vector skeletons, VCContainer vcc, int startPos, Vector srcTableaux, Vector trgTableaux, Context ctx, int maxRecDepth) {
		int tableSizeExtension= 0;
		for (int i=startPos; i<skeletons.size(); i++) {
			Skeleton skel = (Skeleton) skeletons.elementAt(i);
			if (skel.getVCs() != null && skel.getVCs().size() != 0) tableSizeExtension++;
		}

		if (tableSizeExtension == 0) return;

		VcSkeletonTuple[] newTable = new VcSkeletonTuple[_confTable.length+tableSizeExtension];
		for (int i=0; i<_confTable.length; i++)
			newTable[i] = _confTable[i];

		_confTable = newTable;

		//initialise enhanced portion of the configuration table
		for (int i=_confTable.length-tableSizeExtension; i<_confTable.length; i++) {
			_confTable[i] = new VcSkeletonTuple();
			_confTable[i].prevQueryIndex = i;
			_confTable[i].wasUpdated = false;
		}

		//fill in enhanced portion of the configuration table
		int pos = _confTable.length-tableSizeExtension;
		for (int i=startPos; i<skeletons.size(); i++) {
			Skeleton skeleton = (Skeleton) skeletons.elementAt(i);
			AssociativeArray vcs = skeleton.getVCs();
			int numberOfVCs = vcs == null ? 0 : vcs.size();

			if (numberOfVCs == 0) continue;

			_confTable[pos].skeleton = (Skeleton) skeletons.elementAt(i);
			_confTable[pos].limit = new int[numberOfVCs];
			_confTable[pos].selection = new int[numberOfVCs];

			for (int k=0; k<vcs.size(); k++) {
				// A VC with 3 alternative plans gives limit 2, meaning choices 0, 1 and 2.
				_confTable[pos].limit[k] = ((Vector)vcs.elementAt(k)).size()-1;
				_confTable[pos].selection[k] = 0;
			}

			_confTable[pos].constraint = skeleton.computeAtomicConstraint(_confTable[pos].selection, srcTableaux, trgTableaux);
			_confTable[pos].queryGraph = new QueryGraph(_confTable[pos].constraint, ctx, maxRecDepth);

			_confTable[pos].wasUpdated = true;

			// Keeps dirty the same length as the table; the new entry is already built, so it is
			// not flagged.
			dirty.addElement(False);

			pos++;
		}

	}

	/**
	 * Sets every entry back to plan 0 for each VC and rebuilds its constraint and query graph;
	 * next calls this to wrap around after the last combination.
	 */
	public void reset(Vector srcTableaux, Vector trgTableaux, Context ctx, int maxRecDepth) {
		for (int i=0; i<_confTable.length; i++) {
			int[] selArr = _confTable[i].selection;
			for (int k=0; k<selArr.length; k++) {
				selArr[k] = 0;
			}
			_confTable[i].constraint = _confTable[i].skeleton.computeAtomicConstraint(selArr, srcTableaux, trgTableaux);
			_confTable[i].queryGraph = new QueryGraph(_confTable[i].constraint, ctx, maxRecDepth);

			_confTable[i].wasUpdated = true;
		}
	}

	public QueryGraph[] getQueryGraphs() {
		QueryGraph[] retTable = new QueryGraph[this._confTable.length];

		for (int i=0; i<this._confTable.length; i++)
			retTable[i] = _confTable[i].queryGraph;

		return retTable;
	}

	public QueryGraph[] getQueryGraphs(int[] indexes) {
		int l = indexes.length;
		QueryGraph[] retTable = new QueryGraph[l];
		for (int i=0; i<l; i++)
			retTable[i] = _confTable[indexes[i]].queryGraph;

		return retTable;
	}

	public QueryGraph getQueryGraphForQuery(int i) {
		int l = _confTable.length;
		if (i < 0 || i >= l) return null;

		return _confTable[i].queryGraph;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		toString(0, buf, null);
		return buf.toString();
	}

	public void toString(int indent, StringBuffer buf, Object data) {
		for (int i=0; i<this._confTable.length; i++) {
			buf.append(new StringBuffer("=====================[ ").append(i).append(" ]====================\n").toString());
			_confTable[i].constraint.toString(1, buf, data);
			buf.append("\n\n");
		}
	}

	/**
	 * Treats all selections together as one mixed-radix counter, with the first VC of the first
	 * entry changing fastest. Inside an entry, the first position below its limit is incremented
	 * and every earlier position returns to 0. Every earlier entry is then reset to 0 and rebuilt.
	 * For example, limits [1,2] and selection [1,0] step to [0,1]. When no position can be
	 * incremented, the counter wraps to all zeros through reset.
	 */
	public void next(Vector srcTableaux, Vector trgTableaux, Context ctx, int maxRecDepth) {
		for (int k=0; k<_confTable.length; k++) {
			int[] selFields = _confTable[k].selection;
			boolean incr = false;
			for (int curPos=0; curPos < selFields.length; curPos++) {
				if (selFields[curPos] < _confTable[k].limit[curPos]) {
					selFields[curPos]++;
					incr = true;
					for (int j=curPos-1; j>=0; j--) {
						selFields[j] = 0;
					}
					break;
				}
			}

			if (incr) {
				_confTable[k].constraint = _confTable[k].skeleton.computeAtomicConstraint(selFields, srcTableaux, trgTableaux);
				_confTable[k].queryGraph = new QueryGraph(_confTable[k].constraint, ctx, maxRecDepth);

				for (int j=k-1; j>=0; j--) {
					for (int l=0; l<_confTable[j].selection.length; l++)
						_confTable[j].selection[l] = 0;

					_confTable[j].constraint = _confTable[j].skeleton.computeAtomicConstraint(_confTable[j].selection, srcTableaux, trgTableaux);
					_confTable[j].queryGraph = new QueryGraph(_confTable[j].constraint, ctx, maxRecDepth);
				}

				return;
			}
		}

		reset(srcTableaux, trgTableaux, ctx, maxRecDepth);
	}

	/**
	 * Counts every combination that next visits: the product of limit+1 over all VCs. For example,
	 * limits [1,2] and [0] give 2*3*1 = 6. An empty table returns 0, and an entry with no VCs adds
	 * a factor of 1.
	 */
	public int getNumOfMapInterpretations() {
		if (_confTable.length == 0) return 0;

		int retVal=1;
		for (int i=0; i<_confTable.length; i++)
			for (int k=0; k<_confTable[i].limit.length; k++)
				retVal *= _confTable[i].limit[k]+1;

		return retVal;
	}

	public int getNumOfQueries() {
		return _confTable.length;
	}

	/**
	 * Compares by reference and returns the first match, or -1 if there is none.
	 */
	public int lookupSkeleton(Skeleton skeleton) {
		for (int i=0; i<_confTable.length; i++) {
			if (_confTable[i].skeleton == skeleton) {
				return i;
			}
		}

		return -1;
	}

	protected void resetTuples() {
		for (int i=0; i<this._confTable.length; i++) {
			_confTable[i].wasUpdated = false;
			_confTable[i].prevQueryIndex = i;
		}
	}

	/**
	 * If the skeleton already has an entry, that entry grows by one VC slot. Otherwise a new entry
	 * is appended with prevQueryIndex -1. With batch set, only the dirty flag is raised, and a
	 * newly appended entry has no constraint or query graph until updateDirtySkeletons runs.
	 */
	public void newVCadded(Skeleton skeleton, String name, Vector srcTableaux, Vector trgTableaux, Context ctx, boolean batch, int maxRecDepth) {
		int pos =-1;

		for (int i=0; i<_confTable.length; i++)
			if (_confTable[i].skeleton == skeleton) pos = i;

		if (pos == -1) {
			//make a new tuple
			VcSkeletonTuple[] newConfTable = new VcSkeletonTuple[_confTable.length+1];
			for (int i=0; i<_confTable.length; i++)
				newConfTable[i] = _confTable[i];

			newConfTable[_confTable.length] = new VcSkeletonTuple();
			newConfTable[_confTable.length].skeleton = skeleton;
			newConfTable[_confTable.length].prevQueryIndex = -1;
			newConfTable[_confTable.length].wasUpdated = true;

			AssociativeArray vcs = skeleton.getVCs();
			int s = vcs.size();
			newConfTable[_confTable.length].limit = new int[s];
			newConfTable[_confTable.length].selection = new int[s];

			for (int i=0; i<s; i++) {
				Vector vcplans = (Vector) vcs.elementAt(i);
				newConfTable[_confTable.length].limit[i] = vcplans.size()-1;
				newConfTable[_confTable.length].selection[i] = 0;
			}

			if (batch)
				dirty.addElement(True);
			else {
				newConfTable[_confTable.length].constraint = skeleton.computeAtomicConstraint(newConfTable[_confTable.length].selection, srcTableaux, trgTableaux);
				newConfTable[_confTable.length].queryGraph = new QueryGraph(newConfTable[_confTable.length].constraint, ctx, maxRecDepth);

				dirty.addElement(False);
			}

			pos = _confTable.length;
			_confTable = newConfTable;

		} else {
			//expand the tuple for the skeleton
			int[] newTable = new int[_confTable[pos].limit.length+1];
			for (int i=0; i<_confTable[pos].limit.length; i++) {
				newTable[i] = _confTable[pos].limit[i];
			}

			// The new slot goes last, so this relies on the named VC also being last in the
			// skeleton's key order, because computeAtomicConstraint receives selections by
			// position.
			newTable[_confTable[pos].limit.length] = ((Vector) skeleton.getVCs().getElement(name)).size()-1;
			_confTable[pos].limit = newTable;

			newTable = new int[_confTable[pos].selection.length+1];
			for (int i=0; i<_confTable[pos].selection.length; i++)
				newTable[i] = _confTable[pos].selection[i];

			newTable[_confTable[pos].selection.length] = 0;
			_confTable[pos].selection = newTable;

			if (batch)
				dirty.setElementAt(True, pos);
			else {
				// newTable is now the entry's enlarged selection array, with the new VC set to
				// plan 0.
				_confTable[pos].constraint = skeleton.computeAtomicConstraint(newTable, srcTableaux, trgTableaux);
				_confTable[pos].queryGraph = new QueryGraph(_confTable[pos].constraint, ctx, maxRecDepth);

				dirty.setElementAt(False, pos);
				_confTable[pos].wasUpdated = true;

			}
		}
	}

	/**
	 * Rebuilds, or flags in batch mode, each entry whose skeleton has a VC with this VC's name;
	 * current selections are kept.
	 */
	public void updateVCExpr(VC vc, Context ctx, Vector srcTableaux, Vector trgTableaux, boolean batch, int maxRecDepth) {
		int imax = _confTable.length;
		for (int i=0; i<imax; i++) {
			Skeleton skel = _confTable[i].skeleton;
			AssociativeArray vcs = skel.getVCs();
			Vector constraints = (Vector) vcs.getElement(vc.getName());
			if (constraints == null) continue;

			if (batch) {
				dirty.setElementAt(True, i);

			} else {
				_confTable[i].constraint = skel.computeAtomicConstraint(_confTable[i].selection, srcTableaux, trgTableaux);
				_confTable[i].queryGraph = new QueryGraph(_confTable[i].constraint, ctx, maxRecDepth);

				dirty.setElementAt(False, i);
				_confTable[i].wasUpdated = true;
			}
		}
	}

	public void updateDirtySkeletons(Vector srcTableaux, Vector trgTableaux, Context ctx, int maxRecDepth) {
		int sz = this.dirty.size();
		for (int i=0; i<sz; i++) {
			Boolean isDirty = (Boolean) dirty.elementAt(i);
			if (isDirty.booleanValue()) {
				Skeleton skeleton = this._confTable[i].skeleton;
				this._confTable[i].constraint = skeleton.computeAtomicConstraint(this._confTable[i].selection, srcTableaux, trgTableaux);
				this._confTable[i].queryGraph = new QueryGraph(_confTable[i].constraint, ctx, maxRecDepth);

				dirty.setElementAt(False, i);
				this._confTable[i].wasUpdated = true;
			}
		}

	}

	/**
	 * Each flagged entry is either removed or rebuilt. It is removed when the engine reports its
	 * skeleton as subsumed or when it has no VCs left. Removal shifts later entries down but
	 * leaves their prevQueryIndex alone, so after deleteVCFromSkeleton has set those indexes,
	 * getPrevQueryIndexes maps new positions back to old ones.
	 */
	public void updateDeleteDirtySkeletons(MappingEngine mapEng, Vector srcTableaux, Vector trgTableaux, Context ctx, int maxRecDepth) {
		for (int i=0; i<this.dirty.size(); i++) {
			Boolean isDirty = (Boolean) dirty.elementAt(i);
			if (isDirty.booleanValue()) {
				Skeleton skeleton = this._confTable[i].skeleton;
				if (mapEng.isSkeletonSubsumed(skeleton) || this._confTable[i].selection.length <= 0) {

					//if the skeleton is subsumed or has no VCs left, drop this whole table entry
					VcSkeletonTuple[] newConfTable = new VcSkeletonTuple[this._confTable.length -1];
					int f=0;
					for (int k=0; k< this._confTable.length; k++) {
						if (k == i) continue;

						newConfTable[f] = this._confTable[k];
						f++;
					}

					this._confTable = newConfTable;
					// Removing the flag at the same index keeps dirty aligned with the shortened
					// table.
					this.dirty.removeElementAt(i);
					// Steps back so that the entry now shifted into position i is examined too.
					i--;

				} else {
					//otherwise recompute the constraint for this configuration
					this._confTable[i].constraint = skeleton.computeAtomicConstraint(this._confTable[i].selection, srcTableaux, trgTableaux);
					this._confTable[i].queryGraph = new QueryGraph(_confTable[i].constraint, ctx, maxRecDepth);

					dirty.setElementAt(False, i);
					this._confTable[i].wasUpdated = true;
				}
			}
		}
	}

	/**
	 * First sets every entry's prevQueryIndex to its current index and clears wasUpdated, so that
	 * the next dirty update reports only the real changes.
	 */
	public void deleteVCFromSkeleton(VC vc, Skeleton skeleton, Context ctx) {
		int pos = -1;
		for (int i=0; i<_confTable.length; i++) {
			_confTable[i].prevQueryIndex = i;
			_confTable[i].wasUpdated = false;
			if (_confTable[i].skeleton == skeleton) pos = i;
		}

		if (pos < 0 || pos >= _confTable.length) return;

		// The VC's key position in the skeleton is used as the slot index in selection and limit,
		// which assumes these arrays follow the skeleton's VC key order.
		int doomedVCPos = skeleton.getVCs().getKeyPosition(vc.getName());
		if (doomedVCPos < 0) return;

		//remove the corresponding entry from selection
		int[] newSelection = new int[_confTable[pos].selection.length-1];
		int k=0;
		for (int i=0; i<_confTable[pos].selection.length; i++) {
			if (i == doomedVCPos) continue;

			newSelection[k] = _confTable[pos].selection[i];
			k++;
		}
		_confTable[pos].selection = newSelection;

		//remove the corresponding entry from limit
		int[] newLimit = new int[_confTable[pos].limit.length-1];
		k=0;
		for (int i=0; i<_confTable[pos].limit.length; i++) {
			if (i == doomedVCPos) continue;

			newLimit[k] = _confTable[pos].limit[i];
			k++;
		}
		_confTable[pos].limit = newLimit;

		// mark this index as dirty so that it is recomputed later
		dirty.setElementAt(True, pos);
	}

	/**
	 * Returns an empty vector when the table is empty; otherwise k must be a valid index, or the
	 * array access throws.
	 */
	public Vector getVCNamesForQuery(int k) {
		Vector vcNames = new Vector();
		if (_confTable.length == 0) return vcNames;

		AssociativeArray vcs = _confTable[k].skeleton.getVCs();
		int s = vcs.size();
		for (int i=0; i<s; i++) {
			String name = (String) vcs.keyAt(i);
			vcNames.add(name);
		}

		return vcNames;
	}

	/**
	 * Evaluates the entry's query graph on v and keeps the most specific result. A defined result
	 * replaces an undefined one, a non-constant replaces a constant, and a non-target-reference
	 * replaces a target reference; otherwise the earliest result stays. An out-of-range query gets
	 * a fixed MapRepresentation instead.
	 */
	public MapRepresentation getValueForElement(Vector v, String targetXPath, int query, Context ctx) {
		MapRepresentation retVal=null;
		if (_confTable.length == 0 || query < 0 || query >= _confTable.length) return new MapRepresentation(null, -1, 0, false, true);

		MapRepresentation[] o = null;
		o = _confTable[query].queryGraph.evaluate(v, ctx);
		for (int i=0; i<o.length; i++)
			if (retVal == null) retVal = o[i];
			else
				if (retVal.isUndefined() && !o[i].isUndefined()) retVal = o[i];
				else if (retVal.isConstant() && !o[i].isConstant()) retVal = o[i];
				else if (retVal.isTargetReference() && !o[i].isTargetReference()) retVal = o[i];

		// For a function result, every VC whose target path, rendered as XPath, equals targetXPath
		// is attached in turn, so the last match wins.
		if (retVal.isFunction()) {

			Collection vcs = this.getValueCorrespondences(query);
			Iterator i = vcs.iterator();

			while (i.hasNext()) {
				VC vc = (VC)i.next();
				String vcTargetPath = vc.getTargetPath().toXPath(ctx);

				if (vcTargetPath.equals(targetXPath)) {
					retVal.setVC(vc);
				}
			}

			return retVal;

		} else return retVal;


	}

	public void dumpQueryGraphs(String prefix) {
		int imax = _confTable.length;
		for (int i=0; i<imax; i++) {
			QueryGraph g = _confTable[i].queryGraph;
			// Writes one file per entry, named prefix + index + ".vgr"; String.valueOf turns a
			// null prefix into "null".
			g.toFile(new StringBuffer(String.valueOf(prefix)).append(i).append(".vgr").toString());
		}
	}

	public AtomicConstraint[] getConstraints() {
		AtomicConstraint[] retTable = new AtomicConstraint[this._confTable.length];

		for (int i=0; i<this._confTable.length; i++)
			retTable[i] = _confTable[i].constraint;

		return retTable;
	}

	/**
	 * Like getQueryGraphs(int[]): the result follows the order of indexes, and repeated indexes
	 * are allowed.
	 */
	public AtomicConstraint[] getConstraints(int[] indexes) {
		int l = indexes.length;
		AtomicConstraint[] retTable = new AtomicConstraint[l];
		for (int i=0; i<l; i++)
			retTable[i] = _confTable[indexes[i]].constraint;

		return retTable;
	}

	public ConstraintGroupGenerator() {
		_confTable = new VcSkeletonTuple[0];
		dirty = new Vector();
	}

}
