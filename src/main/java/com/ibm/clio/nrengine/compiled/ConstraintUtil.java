package com.ibm.clio.nrengine.compiled;

import com.ibm.clio.nrengine.chase.CanDB;
import com.ibm.clio.nrengine.chase.Hom;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.util.Pair;

import java.util.Vector;

/**
 * Chase of an atomic tableau with compiled EPCDs, tracking path dependencies in a ChaseGraph to
 * stop cyclic chasing.
 */
public class ConstraintUtil {
		public final static boolean debug = false;
		
	/* if size of EPCD set is zero, the input tableau is returned unchanged,
	 * otherwise the chased tableaux are returned */
	public static Pair chase(AtomicTableau atomicT, Context ctx, Vector epcds, int maxRecDepth) {
        // implementation of a basic recursive chase algorithm
		// for NRI constraints; avoids reapplication of extensions of
		// tested EPCD's
		CanDB DB = new CanDB();
		// The database is built even with no EPCDs, since it is returned alongside the tableau.
		DB.build(atomicT, ctx, maxRecDepth);
		int epcdNo = epcds.size();
		if(epcdNo == 0) {
		   // if the EPCD set is empty, the result is the input
		   // tableau together with its canonical database
		   Vector tableaux = new Vector();
		   Vector canDBs = new Vector();
		   tableaux.addElement(atomicT);
		   canDBs.addElement(DB);
		   return new Pair(tableaux, canDBs);
		}
		ChaseObject chaseObject = new ChaseObject();
		chaseObject.atomicT = atomicT;
		chaseObject.canDB = DB;
		// One exclusion list per EPCD, indexed like epcds. A recursive step adds the used hom only
		// to its own EPCD's entry.
		chaseObject.doNotTryHoms = new Vector[epcdNo];
		for(int i = 0; i < epcdNo; i++) {
			chaseObject.doNotTryHoms[i] = new Vector();
		}
		chaseObject.chaseGraph = new ChaseGraph();
		// now we call the recursive chase process
		return recursiveChaseNRINoCycles(chaseObject, ctx, epcds, maxRecDepth);
	}
	

/* process for chasing query using NRI EPCD's, when their chase
 * does not lead to cyclic chase process;
 */
	private static Pair recursiveChaseNRINoCycles(ChaseObject chaseObject,
												  Context ctx,
												  Vector epcds,
												  int maxRecDepth) {
		
        // Returns a pair of vectors, tableaux and CanDBs, of equal length with matching positions.
        // The first hom yielding a non-cyclic step ends this level; otherwise the current tableau
        // is the only result.
        AtomicTableau currentTableau = chaseObject.atomicT;
		CanDB currentDB = chaseObject.canDB;
		ChaseGraph chaseGraph = chaseObject.chaseGraph;
		
		// we precompute an empty vector of excluded homs which will be
		// used as input argument when we call later the static hom-finding method
		Vector empty = new Vector();
		Pair result = null;
	
		int n = epcds.size();
		// iterate over all given EPCDs
		for(int i = 0; i < n; i++) {
			// get the next pair (path,epcd) 
			Pair pc = (Pair)epcds.elementAt(i);
			// get the corresponding EPCD
			CompiledEPCD epcd = (CompiledEPCD)pc.getSecond();
			CanDB DBr = epcd.getDBr();
			
		
			// now we enumerate all the homs from CanDBr to CanDB:
			
			Vector homs = Hom.findHoms(new Hom(0), 0, DBr, currentDB, chaseObject.doNotTryHoms[i]);
			
			int s = homs.size();
			
			// if no homs exist, continue to the next EPCD
			if(s == 0) {
				continue;
			}
			
			// we iterate over every hom h: CanDBr -> CanDB
			for(int k = 0; k < s; k++) {
				Hom h = (Hom)homs.elementAt(k);
				
				
				// copy doNotTryHoms, adding h to the entry of the current EPCD
				Vector doNotTryHoms[] = new Vector[n];
				// Only entry i is cloned before h is added. The other entries are shared, so h is
				// never reapplied for this EPCD further down this branch.
				for(int j = 0; j < n; j++) {
					if(j == i) {
						doNotTryHoms[j] = (Vector)chaseObject.doNotTryHoms[j].clone();
						doNotTryHoms[j].addElement(h);
					} else {
						doNotTryHoms[j] = chaseObject.doNotTryHoms[j];
					}
				}
				
				
				/* Check whether h already extends to a hom from some target
				tableau; if so, applying the EPCD with h is redundant. */
				
		
				Vector targetTableaux = epcd.getTsV();
				int tabNo = targetTableaux.size();
				
				
				boolean redundancyDetected = false;
				for(int t = 0; t < tabNo; t++) {
					AtomicTableau Tt = (AtomicTableau)targetTableaux.elementAt(t);
					AtomicTableau Tr = DBr.toUniformSchemeTableau();
					// we append to Tr the tableau Tt
					AtomicTableau fullT = Tr.append(Tt);
					CanDB fullDB = new CanDB();
					fullDB.build(fullT, ctx, maxRecDepth);
					// Tries to extend h, keeping its first h.size() bindings, over the premise
					// plus target tableau Tt. If it extends, the EPCD's conclusion already holds
					// under h.
					Vector homs1 = Hom.findHoms(h, h.size(), fullDB, currentDB, empty);
					if (homs1.size() != 0) {
						redundancyDetected = true;
						break;
					}
				}//end for each tt.
				
				// if h is not redundant, chase the current tableau with it
				if (redundancyDetected == false) {
					Vector accumulatedTableaux = new Vector();
					Vector accumulatedCanDBs = new Vector();
					
					
					Pair pp = epcd.getPaths(ctx);	
					
					// get the path x from the pair pp
					String xpath1 = null;
					Vector xpathsVector = null;
					if (pp!=null) {
						xpath1= (String)pp.getFirst();
					
						// put x in the tree
						chaseGraph.addNode(xpath1);
						// get the vector of paths y1 ... yn from the pair pp
						xpathsVector =(Vector) pp.getSecond() ;
					} 
					boolean foundNonCyclicEdge = false;
					for(int t = 0; t < tabNo; t++) {
						AtomicTableau Tt = (AtomicTableau)targetTableaux.elementAt(t);
						// now we must see whether we should try to add the edge
						// from x to y1 ...yn. We check for cycles;
						ChaseObject newChaseObject = new ChaseObject();
						
						
						// Each target tableau is chased from its own copy, so all branches start
						// from the same database.
						CanDB tempCanDB = (CanDB) currentDB.clone(ctx);
						
						
						tempCanDB.chaseStep(DBr, Tt, h, ctx, maxRecDepth);
						
						newChaseObject.canDB = tempCanDB;
						newChaseObject.atomicT = tempCanDB.toUniformSchemeTableau();
						
						// The graph is cloned per branch so edges added in a rejected branch do
						// not affect its siblings.
						ChaseGraph newChaseGraph = (ChaseGraph) chaseGraph.clone();
						boolean cycle = false;
						// now for every pair (x,yj) we must check whether a cycle is
						// created
						if (pp!= null) {
							// xpathsVector is indexed in step with the target tableaux.
							Vector xpaths = (Vector) xpathsVector.elementAt(t);
							// for every ypath entry yj for which we need to check
							// a cycle
							int pmax = xpaths.size();
							for(int p = 0; p < pmax; p++) {
								String xpath2 = (String) xpaths.elementAt(p);
					
								newChaseGraph.addNode(xpath2);
								// If reachability is already reported, the new edge would close a
								// cycle and this target tableau is not chased.
								if(newChaseGraph.isReachableFrom(xpath1, xpath2)) {
									// a cycle has been created !!!!
									cycle = true;
									break;
								} else {
									// add the corresponding edge in newChaseGraph
									newChaseGraph.addEdge(xpath1, xpath2);
								}
							}
						}
						// Here we have all newChaseGraph completed !!!
						if(!cycle) {
							foundNonCyclicEdge = true;
							
							newChaseObject.chaseGraph = newChaseGraph;
							newChaseObject.doNotTryHoms = doNotTryHoms;
							Pair p = recursiveChaseNRINoCycles(newChaseObject, ctx, epcds, maxRecDepth);
							Vector resTableaux = (Vector)p.getFirst();
							Vector resCanDBs = (Vector)p.getSecond();
							int sz = resTableaux.size();
							for(int l = 0; l < sz; l++) {
								AtomicTableau tab = (AtomicTableau)resTableaux.elementAt(l);
								accumulatedTableaux.addElement(tab);
								CanDB canDB = (CanDB)resCanDBs.elementAt(l);
								accumulatedCanDBs.addElement(canDB);
							}
						}
					}
					// Results of all non-cyclic branches are returned together, and no further
					// homs or EPCDs are tried at this level. If every branch was cyclic, the next
					// hom is tried.
					if(foundNonCyclicEdge) {
						return new Pair(accumulatedTableaux, accumulatedCanDBs);
					}
				}
			}
			if (result!=null)
				break;
		}
		
		// No EPCD is applicable;
		if(result == null) {
			// No hom led to a non-cyclic step, so the current tableau and database are the result.
			Vector resultTableaux = new Vector();
			resultTableaux.addElement(currentTableau);
			Vector resultCanDBs = new Vector();
			resultCanDBs.addElement(currentDB);
			result = new Pair(resultTableaux, resultCanDBs);
		}
		return result;
	}
}
