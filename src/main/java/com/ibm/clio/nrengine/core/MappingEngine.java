/*
 * Keeps the source and target tableaux of a schema mapping, their chased canonical databases and
 * the skeletons that pair every source tableau with every target tableau, and passes these to a
 * ConstraintGroupGenerator that builds the query graphs. Tableaux enter through compileSchema,
 * from the schema context, or through compileMappings, from logical mappings; each is chased with
 * its side's constraints, and the subsumption lists used to spot redundant skeletons are then
 * rebuilt. Value correspondences are matched against skeletons by addVCCluster or myAddVC. When no
 * skeleton accepts one, new tableaux are built from its paths, earlier correspondences are
 * replayed on the new skeletons, and the add is retried. Redundancy is decided by testing each
 * accepting skeleton against its candidates in _potentialRedundant, so a compile step must build
 * that table before any correspondence is added; query access, updates and dumps are delegated to
 * the generator.
 */
package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.MapRepresentation;
import com.ibm.clio.nrengine.chase.CanDB;
import com.ibm.clio.nrengine.chase.Hom;
import com.ibm.clio.nrengine.compiled.CompiledVC;
import com.ibm.clio.nrengine.compiled.ConstraintUtil;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.main.FunContainer;
import com.ibm.clio.nrengine.main.VCContainer;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.InternalLogicalMapping;
import com.ibm.clio.nrengine.syntax.exp.Path;
import com.ibm.clio.nrengine.syntax.exp.VC;
import com.ibm.clio.nrengine.syntax.meta.VCDeclaration;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Pair;
import com.ibm.clio.nrengine.util.Visitors;
import com.ibm.clio.nrengine.util.WallClock;

import java.util.BitSet;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The pairs _srcTableaux/_srcCanDBs and _trgTableaux/_trgCanDBs stay parallel, so position k in
 * both vectors of a pair describes the same tableau, and each skeleton's ui and uj are positions
 * in them; nothing in this class removes or reorders entries.
 */
public class MappingEngine {

    private static final boolean debug = false;

    private static final boolean debugHybrid = false;

    private static final boolean debugHybridLevel1 = false;

    private static final boolean test = true;

    // Contains the source tableaux instances. A tableau index is an INDEX
    // in this vector.
    Vector _srcTableaux;

    // Contains the target tableaux instances.
    Vector _trgTableaux;

    // Contains the source canDBs: they have same order as _srcTableaux
    // vector and are used in order to compute the skeleton subsumption.
    Vector _srcCanDBs;

    // Contains the canDBs for the target tableaux.
    Vector _trgCanDBs;

    // A vector of structured representations of equality correlations
    // between source and target tableaux. A skeleton is any couple of tableaux.
    // Vector contains elements of type Skeleton.
    Vector _skeletons = new Vector();

    // Generates the query graphs from the skeletons
    protected ConstraintGroupGenerator _constrGrGen = new ConstraintGroupGenerator();

    // This hashtable maps each skeleton to a list of other skeletons,
    // which must be checked for subsumption in the query generation procedure.
    Hashtable _potentialRedundant;

    // Auxiliary structures that give for a tableau index the list of
    // subsumed tableaux.
    Vector _srcSubTableau;

    /**
     * For both sub-tableau lists, entry x holds x itself plus every other index y whose canonical
     * database receives an injective homomorphism from the database at x;
     * precomputeRedundantSkeletons builds them and addNewSkeletons extends them.
     */
    Vector _trgSubTableau;

    // Each bit indicates which of the skeletons were affected by the
    // new value correspondence
    BitSet addStatus;

    boolean inChocolateMode;

    /**
     * Construct a MappingEngine.
     */
    public MappingEngine() {
        // Only the tableau vectors are created here; _potentialRedundant, the sub-tableau lists
        // and addStatus stay null until precomputeRedundantSkeletons or addVCCluster runs, so
        // correspondences need an earlier compile step that created skeletons.
        _srcTableaux = new Vector();
        _trgTableaux = new Vector();
        _srcCanDBs = new Vector();
        _trgCanDBs = new Vector();

        // Only the presence of the clio.chocolate system property matters; its value is not read.
        inChocolateMode = System.getProperty("clio.chocolate") != null;
    }

    /**
     * Move to the next consistent configuration of query graphs.
     */
    public void nextQueryState(Context ctx, int maxRecDepth) {
        _constrGrGen.next(_srcTableaux, _trgTableaux, ctx, maxRecDepth);
    }

    /**
     * Reset to the initial consistent configuration of query graphs.
     */
    public void resetQueryState(Context ctx, int maxRecDepth) {
        _constrGrGen.reset(_srcTableaux, _trgTableaux, ctx, maxRecDepth);
    }

    public int getNumOfStates() {
        return _constrGrGen.getNumOfMapInterpretations();
    }

    /**
     * Return the number of queries currently in the interpretation of the mapping.
     */
    public int getNumOfQueries() {
        return _constrGrGen.getNumOfQueries();
    }

    public int getSourceTableauxCount() {
        return _srcTableaux.size();
    }

    public int getTargetTableauxCount() {
        return _trgTableaux.size();
    }

    /**
     * Compile the given logical mapping.
     * 
     * @param imaps
     *            logical mapping elements of type InternalLogicalMapping.
     */
    public Pair compileMappings(Vector imaps, Context ctx, int maxRecDepth) {
        System.out.println("Compiling logical mappings ...");
        WallClock.createAndStartClock("Compiling logical mappings");

        Vector newVCs = new Vector();
        Vector newSkelIndexes = new Vector();

        // first, collect source and target constraints
        Vector srcEpcds = ctx.collectConstraints(1, maxRecDepth);
        Vector trgEpcds = ctx.collectConstraints(2, maxRecDepth);

        // Skeletons from position oldSkelSize onward are the ones this call creates, which decides
        // below whether the redundancy lists must be rebuilt.
        int oldSkelSize = _skeletons.size();

        int sz = imaps.size();
        for (int i = 0; i < sz; i++) {
            InternalLogicalMapping imap = (InternalLogicalMapping) imaps.elementAt(i);

            // chase the source part of the logical mapping
            AtomicTableau Ts = imap.getSourceTableau();
            // A chase can yield several tableaux: getFirst holds them and getSecond their
            // canonical databases at the same positions, and each result is treated as a separate
            // alternative.
            Pair p1 = ConstraintUtil.chase(Ts, ctx, srcEpcds, maxRecDepth); // disjunctive
            Vector v1 = (Vector) p1.getFirst();
            Vector vDB1 = (Vector) p1.getSecond();

            // chase the target part of the logical mapping
            AtomicTableau Tt = imap.getTargetTableau();
            Pair p2 = ConstraintUtil.chase(Tt, ctx, trgEpcds, maxRecDepth); // disjunctive
            Vector v2 = (Vector) p2.getFirst();
            Vector vDB2 = (Vector) p2.getSecond();

            // Every chased source alternative is paired with every chased target alternative, each
            // pair adding one skeleton index; 2 source and 3 target results append 6 indexes to
            // newSkelIndexes.
            int lmax1 = v1.size();
            for (int l1 = 0; l1 < lmax1; l1++) {
                int lmax2 = v2.size();
                for (int l2 = 0; l2 < lmax2; l2++) {
                    AtomicTableau Ts1 = (AtomicTableau) v1.elementAt(l1);
                    CanDB db1 = (CanDB) vDB1.elementAt(l1);

                    AtomicTableau Tt2 = (AtomicTableau) v2.elementAt(l2);
                    CanDB db2 = (CanDB) vDB2.elementAt(l2);

                    // check if the source tableau matches some source
                    // tableau
                    int matchIndexSrc = -1;
                    // A non-empty result from findFirstInjectiveHom means a homomorphism was
                    // found; two canonical databases count as one tableau only when it exists in
                    // both directions, and the first such stored source tableau is reused instead
                    // of adding a duplicate.
                    for (int s = 0; s < _srcCanDBs.size(); s++) {
                        CanDB srcCanDB = (CanDB) _srcCanDBs.elementAt(s);
                        Vector homs1 = Hom.findFirstInjectiveHom(new Hom(0), 0, db1, srcCanDB);
                        Vector homs2 = Hom.findFirstInjectiveHom(new Hom(0), 0, srcCanDB, db1);
                        if (homs1.size() > 0 && homs2.size() > 0) {
                            matchIndexSrc = s;
                            break;
                        }
                    }

                    // check if the target tableau matches some target
                    // tableau
                    int matchIndexTrg = -1;
                    for (int t = 0; t < _trgCanDBs.size(); t++) {
                        CanDB trgCanDB = (CanDB) _trgCanDBs.elementAt(t);
                        Vector homs1 = Hom.findFirstInjectiveHom(new Hom(0), 0, db2, trgCanDB);
                        Vector homs2 = Hom.findFirstInjectiveHom(new Hom(0), 0, trgCanDB, db2);
                        if (homs1.size() > 0 && homs2.size() > 0) {
                            matchIndexTrg = t;
                            break;
                        }
                    }

                    // Both sides already exist, so their skeleton was made when the later of the
                    // two was added; only its index is recorded, and the same index may be
                    // recorded more than once.
                    if ((matchIndexSrc != -1) && (matchIndexTrg != -1)) {
                        // we have already added this skeleton!
                        int skelIndex = lookupSkeletonIndex(matchIndexSrc, matchIndexTrg);
                        newSkelIndexes.addElement(new Integer(skelIndex));
                    } else {
                        // add new source and/or target tableaux and
                        // create
                        // new skeletons
                        int ui = -1;
                        int uj = -1;

                        // New skeletons pair the new source index with every existing target
                        // before the source is appended, and the target branch then pairs a new
                        // target with all sources including this one, so the pair (ui, uj) is made
                        // exactly once. Example: with 2 sources, 3 targets and both sides new,
                        // this loop adds (2,0), (2,1), (2,2), then the target loop adds (0,3),
                        // (1,3), (2,3).
                        if (matchIndexSrc == -1) {
                            ui = _srcTableaux.size();

                            // create new skeletons
                            for (int t = 0; t < _trgTableaux.size(); t++) {
                                Skeleton skel = new Skeleton(ui, t);
                                _skeletons.addElement(skel);
                            }

                            // Appending after the loop keeps ui equal to the old size, which is
                            // the index the skeletons just created already use.
                            _srcTableaux.addElement(Ts1);
                            _srcCanDBs.addElement(db1);
                        } else {
                            ui = matchIndexSrc;
                        }

                        if (matchIndexTrg == -1) {
                            uj = _trgTableaux.size();

                            // create new skeletons
                            for (int s = 0; s < _srcTableaux.size(); s++) {
                                Skeleton skel = new Skeleton(s, uj);
                                _skeletons.addElement(skel);
                            }

                            _trgTableaux.addElement(Tt2);
                            _trgCanDBs.addElement(db2);
                        } else {
                            uj = matchIndexTrg;
                        }

                        int skelIndex = lookupSkeletonIndex(ui, uj);
                        newSkelIndexes.addElement(new Integer(skelIndex));
                    }
                }
            }

        } // end main loop

        // Redundancy lists are rebuilt only when skeletons were added; the indexes from these
        // mappings are passed so their skeletons never become keys of _potentialRedundant and thus
        // are never reported as subsumed.
        if (_skeletons.size() > oldSkelSize) {
            System.out.println("Precomputing redundant skeletons ...");
            WallClock.createAndStartClock("Precomputing redundant skeletons");
            precomputeRedundantSkeletons(_skeletons.size() - oldSkelSize, newSkelIndexes);
            WallClock.dumpClock("Precomputing redundant skeletons");
        }

        WallClock.dumpClock("Compiling logical mappings");
        return new Pair(newVCs, newSkelIndexes);
    }

    /**
     * Returns the position of the first skeleton pairing source i with target j by a linear scan
     * of _skeletons, or -1 when no skeleton has that pair.
     */
    private int lookupSkeletonIndex(int i, int j) {
        int k;
        Skeleton skel;

        int sz = _skeletons.size();
        for (k = 0; k < sz; k++) {
            skel = (Skeleton) _skeletons.elementAt(k);
            if ((skel.getUi() == i) && (skel.getUj() == j))
                return k;
        } // end for

        return -1;
    }

    /**
     * Translate the given vector of skeleton indexes to an integer array of query graph indexes.
     * 
     * @param skelIndexes
     *            A vector containing skeleton index elements.
     */
    public int[] getQueryGraphIndexesFromSkeletonIndexes(Vector skelIndexes) {
        int i, idx;
        Integer newIdx;
        int translatedIndex;
        Vector idxs = new Vector();

        // Each skeleton index is first followed up its chain of subsuming skeletons and then
        // mapped to a query; -1 results are dropped and duplicates kept once in first-seen order.
        // Example: skeleton indexes [3, 5, 3] translating to 7, -1 and 7 give [7].
        int s = skelIndexes.size();
        for (i = 0; i < s; i++) {
            idx = ((Integer) skelIndexes.elementAt(i)).intValue();

            // lookup the query corresponding to the skeleton index
            translatedIndex = translateIndex(idx);
            if (translatedIndex != -1) {
                newIdx = new Integer(translatedIndex);
                // insert the index in the list of resulting indexes
                if (! idxs.contains(newIdx))
                    idxs.addElement(newIdx);
            }
        }

        int[] idxArray = new int[idxs.size()];

        int s1 = idxs.size();
        for (i = 0; i < s1; i++)
            idxArray[i] = ((Integer) idxs.elementAt(i)).intValue();

        return idxArray;
    }

    private int translateIndex(int i) {
        // Follows findSubsumingSkeleton until reaching a skeleton with no subsuming candidate and
        // asks the generator for that skeleton's query; the caller treats -1 as no query.
        Skeleton sk1 = (Skeleton) _skeletons.elementAt(i);

        Skeleton sk2;
        while (true) {
            sk2 = findSubsumingSkeleton(sk1);
            if (sk2 == null)
                break;

            sk1 = sk2;
        }

        return _constrGrGen.lookupSkeleton(sk1);
    }

    private Skeleton findSubsumingSkeleton(Skeleton sk1) {
        // Keys of _potentialRedundant are skeletons that may be subsumed, and each value lists
        // candidates whose source and target canonical databases map injectively into the key's;
        // the first candidate passing isSubsumedBy is returned, so the result follows list order.
        Vector otherSks = (Vector) _potentialRedundant.get(sk1);

        if (otherSks == null)
            return null;

        // In the list sk2, there may be some skeletons that are no
        // longer in _skeletons (they were deleted) but this is not
        // very important, because we just search if there mere exists
        // one skeleton in the list containing sk1.
        for (int j = 0; j < otherSks.size(); j++) {
            Skeleton sk2 = (Skeleton) otherSks.elementAt(j);
            if (sk1.isSubsumedBy(sk2))
                return sk2;
        }

        return null;
    }

    /**
     * Compile a schema fully or part of a schema (used for incremental schema changes).
     * 
     * @param oldCtxSize
     *            The old context size (i.e. before the change).
     */
    public void compileSchema(String filename, Context ctx, VCContainer vcc, FunContainer funcs, int oldCtxSize,
            int schemaKind, int maxRecDepth, boolean alwaysOptional) throws Exception {
        int i, j;

        // get the list of new source and target tableaux
        GeneratorListSchemaVisitor tblGenerator = new GeneratorListSchemaVisitor(maxRecDepth, alwaysOptional);
        // Target tableaux are gathered before source ones, each with a fresh visitor, using kind 2
        // for the target and 1 for the source; the results are treated below as new tableaux
        // appended after the existing ones.
        Vector deltaTrgTableaux = tblGenerator.findTableaux(ctx, 2, oldCtxSize);
        tblGenerator = new GeneratorListSchemaVisitor(maxRecDepth, alwaysOptional);
        Vector deltaSrcTableaux = tblGenerator.findTableaux(ctx, 1, oldCtxSize);

        Vector srcTableauxDB = new Vector();
        Vector trgTableauxDB = new Vector();

        int tabNo = deltaSrcTableaux.size() + deltaTrgTableaux.size();

        System.out.println("Creating tableaux ...");
        WallClock.createAndStartClock("Creating tableaux");

        Vector tmpTableaux = new Vector();

        // argArr is reused for every tableau: slots 0 and 1 are refreshed with a context clone and
        // the current context size, slot 2 keeps one Vector shared by all visits, and slot 3
        // carries schemaKind.
        Object[] argArr = new Object[4];
        argArr[2] = new Vector();
        argArr[3] = new Integer(schemaKind);

        int gmax = deltaSrcTableaux.size();
        for (int g = 0; g < gmax; g++) {
            AtomicTableau tableau = (AtomicTableau) deltaSrcTableaux.elementAt(g);
            argArr[0] = ctx.clone();
            argArr[1] = new Integer(ctx.size());
            // The tableau returned by the visitor replaces the original in tmpTableaux, so later
            // steps work only on the visited tableaux.
            tableau = (AtomicTableau) tableau.accept(Visitors.TypesVisitorVar, argArr);
            tmpTableaux.addElement(tableau);
        }

        deltaSrcTableaux = tmpTableaux;

        tmpTableaux = new Vector();
        int gmax1 = deltaTrgTableaux.size();
        for (int g = 0; g < gmax1; g++) {
            AtomicTableau tableau = (AtomicTableau) deltaTrgTableaux.elementAt(g);
            argArr[0] = ctx.clone();
            argArr[1] = new Integer(ctx.size());
            tableau = (AtomicTableau) tableau.accept(Visitors.TypesVisitorVar, argArr);
            tmpTableaux.addElement(tableau);
        }

        deltaTrgTableaux = tmpTableaux;

        WallClock.dumpClock("Creating tableaux");
        System.out.println("Chasing schema tableaux ...");
        WallClock.createAndStartClock("Chasing schema tableaux");

        // Source tableaux are chased with side-1 constraints and target tableaux later with side-2
        // constraints; every chase result is flattened into one list, with its canonical database
        // at the same position in the parallel list.
        Vector epcds = ctx.collectConstraints(1, maxRecDepth);

        Vector tmpTblx = new Vector();
        Vector tmpTblxDB = new Vector();

        AtomicTableau at;
        Vector v, vDB;
        Pair p;
        int imax;

        imax = deltaSrcTableaux.size();
        for (i = 0; i < imax; i++) {
            at = (AtomicTableau) deltaSrcTableaux.elementAt(i);

            p = ConstraintUtil.chase(at, ctx, epcds, maxRecDepth);
            v = (Vector) p.getFirst();
            vDB = (Vector) p.getSecond();

            int l, lmax = v.size();
            for (l = 0; l < lmax; l++) {
                at = (AtomicTableau) v.elementAt(l);
                CanDB db = (CanDB) vDB.elementAt(l);
                tmpTblx.add(at);
                tmpTblxDB.add(db);
            }
        }

        deltaSrcTableaux = tmpTblx;
        srcTableauxDB = tmpTblxDB;

        tmpTblx = new Vector();
        tmpTblxDB = new Vector();

        epcds = ctx.collectConstraints(2, maxRecDepth);

        int imax1 = deltaTrgTableaux.size();
        for (i = 0; i < imax1; i++) {
            at = (AtomicTableau) deltaTrgTableaux.elementAt(i);

            p = ConstraintUtil.chase(at, ctx, epcds, maxRecDepth);
            v = (Vector) p.getFirst();
            vDB = (Vector) p.getSecond();

            int l, lmax = v.size();
            for (l = 0; l < lmax; l++) {
                at = (AtomicTableau) v.elementAt(l);
                CanDB db = (CanDB) vDB.elementAt(l);
                tmpTblx.add(at);
                tmpTblxDB.add(db);
            }
        }

        deltaTrgTableaux = tmpTblx;
        trgTableauxDB = tmpTblxDB;

        WallClock.dumpClock("Chasing schema tableaux");

        Skeleton skeleton;

        int prevSkeletons = _skeletons.size();

        // Add all new possible skeletons that can be created
        // by the Cartesian product of source and target
        // tableaux.
        int skelSizeIncrease = deltaSrcTableaux.size() * _trgTableaux.size() + _srcTableaux.size()
                * deltaTrgTableaux.size() + deltaSrcTableaux.size() * deltaTrgTableaux.size();
        // setSize pads with nulls that the three loops overwrite in order, with extraCounter as
        // the write position starting at the old skeleton count.
        _skeletons.setSize(_skeletons.size() + skelSizeIncrease);
        int extraCounter = prevSkeletons;

        // New indexes are offset by the current, not yet grown, sizes, which is why appending the
        // tableaux must wait: with 2 old sources the first new source becomes index 2.
        for (i = 0; i < deltaSrcTableaux.size(); i++)
            for (j = 0; j < _trgTableaux.size(); j++)
                _skeletons.setElementAt(new Skeleton(i + _srcTableaux.size(), j), extraCounter++);

        for (i = 0; i < _srcTableaux.size(); i++)
            for (j = 0; j < deltaTrgTableaux.size(); j++)
                _skeletons.setElementAt(new Skeleton(i, j + _trgTableaux.size()), extraCounter++);

        for (i = 0; i < deltaSrcTableaux.size(); i++)
            for (j = 0; j < deltaTrgTableaux.size(); j++)
                _skeletons.setElementAt(new Skeleton(i + _srcTableaux.size(), j + _trgTableaux.size()), extraCounter++);

        // add the new source and target tableaux to _srcTableaux and
        // _trgTableaux
        // This must be done after the Cartesian product!
        int oldSize = _srcTableaux.size();
        // Tableaux and canonical databases grow by the same amount so the two vectors stay aligned
        // by index.
        _srcTableaux.setSize(oldSize + deltaSrcTableaux.size());
        _srcCanDBs.setSize(oldSize + deltaSrcTableaux.size());

        imax = deltaSrcTableaux.size();
        for (i = 0; i < imax; i++) {
            _srcTableaux.setElementAt(deltaSrcTableaux.elementAt(i), i + oldSize);
            _srcCanDBs.setElementAt(srcTableauxDB.elementAt(i), i + oldSize);
        }

        oldSize = _trgTableaux.size();
        _trgTableaux.setSize(oldSize + deltaTrgTableaux.size());
        _trgCanDBs.setSize(oldSize + deltaTrgTableaux.size());

        imax = deltaTrgTableaux.size();
        for (i = 0; i < imax; i++) {
            _trgTableaux.setElementAt(deltaTrgTableaux.elementAt(i), i + oldSize);
            _trgCanDBs.setElementAt(trgTableauxDB.elementAt(i), i + oldSize);
        }

        String name;
        VC vc;
        CompiledVC compiledVC;

        // associate to each skeleton the list of VCs which match it
        int k, m, n;
        // Each correspondence already in vcc is compiled once and attached to the new skeletons
        // only; skeletons before prevSkeletons are not revisited.
        for (k = 0; k < vcc.size(); k++) {
            VCDeclaration vcDecl = vcc.elementAt(k);
            vc = vcDecl.getVC();
            name = vcDecl.getName();

            // compile the connected vc into a compiled vc, which
            // will be stored inside each skeleton.
            compiledVC = new CompiledVC();
            compiledVC.build(vc, ctx, maxRecDepth);

            // find all occurrences of this VC on all skeletons
            m = _srcTableaux.size();
            n = _trgTableaux.size();

            // The match arrays are fresh for each correspondence, sized to the grown tableau
            // counts, and shared by all skeletons in the loop below.
            Vector[] srcMatched = new Vector[m];
            Vector[] trgMatched = new Vector[n];

            // Only skeletons created in this call, from prevSkeletons to the end, are visited.
            for (i = prevSkeletons; i < _skeletons.size(); i++) {
                skeleton = (Skeleton) _skeletons.elementAt(i);
                skeleton.addVC(name, vc, compiledVC, _srcTableaux, _trgTableaux, _srcCanDBs, _trgCanDBs, srcMatched,
                        trgMatched);
            }
        }

        // The generator is extended with the new skeletons and tableaux before the redundancy
        // lists are rebuilt.
        _constrGrGen.enhance(_skeletons, vcc, prevSkeletons, deltaSrcTableaux, deltaTrgTableaux, ctx, maxRecDepth);

        if (_skeletons.size() > prevSkeletons) {
            System.out.println("Precomputing redundant skeletons ...");
            WallClock.createAndStartClock("Precomputing redundant skeletons");
            // An empty vector is passed here, so any skeleton may become a key of
            // _potentialRedundant, unlike after compileMappings.
            precomputeRedundantSkeletons(_skeletons.size() - prevSkeletons, new Vector());
            WallClock.dumpClock("Precomputing redundant skeletons");
        }
    }

    /**
     * Rebuilds _srcSubTableau, _trgSubTableau and _potentialRedundant from scratch over all
     * skeletons; newSkelSize is not read. This costs two homomorphism searches per pair of
     * tableaux on each side, plus a candidate pass per skeleton.
     */
    private void precomputeRedundantSkeletons(int newSkelSize, Vector notRedundantSkels) {
        int i, j, k, c1, c2, sz1, sz2, i1, j1;
        Skeleton sk1, sk2;
        int m = _srcTableaux.size();
        int n = _trgTableaux.size();
        Skeleton[][] SkIndex; // index table for skeletons

        // detect redundancy -- use the subsumption check between skeletons
        Vector list;

        int numOfSkeletons = _skeletons.size();
        _potentialRedundant = new Hashtable(100);

        // SkIndex[i][j] gives the skeleton for each source/target pair; every path that adds
        // tableaux here also creates a skeleton for every pair, so each cell is filled.
        SkIndex = new Skeleton[m][n];

        for (k = 0; k < numOfSkeletons; k++) {
            Skeleton sk = (Skeleton) _skeletons.elementAt(k);
            i = sk.getUi();
            j = sk.getUj();
            SkIndex[i][j] = sk;
        }

        // compute the subtableaux lists
        _srcSubTableau = new Vector(m);
        _trgSubTableau = new Vector(n);

        for (i = 0; i < m; i++)
            _srcSubTableau.addElement(new Vector());

        for (j = 0; j < n; j++)
            _trgSubTableau.addElement(new Vector());

        Vector lst;
        // Each unordered pair of source tableaux is tested once in each direction: a homomorphism
        // from DB i into DB i1 puts i1 in list i, and one from i1 into i puts i in list i1, so two
        // equivalent tableaux list each other. Every list starts with its own index.
        for (i = 0; i < m; i++) {
            lst = (Vector) _srcSubTableau.elementAt(i);
            lst.addElement(new Integer(i));

            for (i1 = i + 1; i1 < m; i1++) {
                CanDB DBi = (CanDB) _srcCanDBs.elementAt(i);
                CanDB DBi1 = (CanDB) _srcCanDBs.elementAt(i1);
                Vector homs = Hom.findFirstInjectiveHom(new Hom(0), 0, DBi, DBi1);
                if (homs.size() != 0)
                    lst.addElement(new Integer(i1));

                homs = Hom.findFirstInjectiveHom(new Hom(0), 0, DBi1, DBi);
                if (homs.size() != 0)
                    ((Vector) _srcSubTableau.elementAt(i1)).addElement(new Integer(i));
            }

        }

        // Target lists are built the same way over the target canonical databases.
        for (j = 0; j < n; j++) {
            lst = (Vector) _trgSubTableau.elementAt(j);
            lst.addElement(new Integer(j));

            for (j1 = j + 1; j1 < n; j1++) {
                CanDB DBj = (CanDB) _trgCanDBs.elementAt(j);
                CanDB DBj1 = (CanDB) _trgCanDBs.elementAt(j1);
                Vector homs = Hom.findFirstInjectiveHom(new Hom(0), 0, DBj, DBj1);
                if (homs.size() != 0)
                    lst.addElement(new Integer(j1));

                homs = Hom.findFirstInjectiveHom(new Hom(0), 0, DBj1, DBj);
                if (homs.size() != 0)
                    ((Vector) _trgSubTableau.elementAt(j1)).addElement(new Integer(j));
            }

        }

        // For skeleton (i, j), each combination of an entry of list i and an entry of list j names
        // a skeleton (i1, j1) into whose databases sk1's map, and sk1 is recorded under that key;
        // its own pair is skipped. Example: source list 0 = [0, 2] and target list 1 = [1] make
        // (0,1) a candidate under (2,1).
        for (k = 0; k < numOfSkeletons; k++) {
            sk1 = (Skeleton) _skeletons.elementAt(k);
            i = sk1.getUi();
            j = sk1.getUj();

            sz1 = ((Vector) _srcSubTableau.elementAt(i)).size();
            sz2 = ((Vector) _trgSubTableau.elementAt(j)).size();

            for (c1 = 0; c1 < sz1; c1++)
                for (c2 = 0; c2 < sz2; c2++) {
                    i1 = ((Integer) ((Vector) _srcSubTableau.elementAt(i)).elementAt(c1)).intValue();
                    j1 = ((Integer) ((Vector) _trgSubTableau.elementAt(j)).elementAt(c2)).intValue();
                    sk2 = SkIndex[i1][j1];

                    if ((i != i1) || (j != j1)) {
                        // lookupSkeletonIndex scans _skeletons once per combination, which
                        // dominates the cost of this loop.
                        Integer idx = new Integer(lookupSkeletonIndex(i1, j1));

                        if (! notRedundantSkels.contains(idx)) {
                            list = (Vector) _potentialRedundant.get(sk2);
                            if (list == null) {
                                list = new Vector();
                                _potentialRedundant.put(sk2, list);
                            }
                            list.add(sk1);
                        }
                    }
                } // end for c2

        } // end for k

    }

    /**
     * Return the query graph corresponding to the given query rule.
     */
    public QueryGraph getQueryGraph(int index) {
        return _constrGrGen.getQueryGraphForQuery(index);
    }

    /**
     * Get the set of query graphs consisting of all possible queries that our current mapping has.
     */
    public QueryGraph[] getQueryGraphs() {
        return _constrGrGen.getQueryGraphs();
    }

    /**
     * Get the list of query graphs that correspond to the given set of query indexes.
     * 
     * @param indexes
     *            An integer array containing query indexes.
     */
    public QueryGraph[] getQueryGraphs(int[] indexes) {
        return _constrGrGen.getQueryGraphs(indexes);
    }

    public AtomicConstraint[] getConstraints(int[] indexes) {
        return _constrGrGen.getConstraints(indexes);
    }

    /**
     * Add a cluster of value correspondences: the first one is matched against all
     * skeletons, the rest only against the skeletons the first one was added to.
     */
    public boolean addVCCluster(Vector vcs, Context ctx, int maxRecDepth, VCContainer previousVCs) {
        // Only the first element drives skeleton matching and tableau creation; the other elements
        // are added at the end, restricted to the skeletons marked in addStatus for this first
        // one.
        VC vc = (VC) vcs.firstElement();

        int i, j;
        boolean somethingAdded;
        boolean recDepthExceeded;
        boolean wasSourceMatched, wasTargetMatched;

        int numOfSkeletons = _skeletons.size();
        // The field addStatus is replaced on every call and keeps the first correspondence's hits,
        // which updateVCExpr reads in batch mode; redundant stays local.
        addStatus = new BitSet(numOfSkeletons);

        BitSet redundant = new BitSet(numOfSkeletons);

        somethingAdded = false;

        // find all occurrences of this VC on all skeletons
        int m = _srcTableaux.size();
        int n = _trgTableaux.size();

        // Per-tableau match results, indexed by tableau position; entries stay null for tableaux
        // addVC did not fill, and their lengths record the tableau counts before any dynamic
        // growth.
        Vector[] srcMatched = new Vector[m];
        Vector[] trgMatched = new Vector[n];

        // compile the connected vc into a compiled vc, which
        // will be stored inside each skeleton.
        CompiledVC compiledVC = new CompiledVC();
        compiledVC.build(vc, ctx, maxRecDepth);

        recDepthExceeded = false;

        for (i = 0; i < numOfSkeletons; i++) {

            Skeleton skeleton = (Skeleton) _skeletons.elementAt(i);
            // Every skeleton is tried; the returned pair holds whether the correspondence was
            // attached and whether the recursion depth limit was hit.
            Pair p = skeleton.addVC(vc.getName(), vc, compiledVC, _srcTableaux, _trgTableaux, _srcCanDBs, _trgCanDBs,
                    srcMatched, trgMatched);

            boolean added = ((Boolean) p.getFirst()).booleanValue();
            boolean retFlag = ((Boolean) p.getSecond()).booleanValue();

            if (retFlag)
                recDepthExceeded = true;

            if (added) {
                addStatus.set(i);
                somethingAdded = true;
                // insert is called once for each skeleton that accepts the correspondence, not
                // once per call.
                previousVCs.insert(new VCDeclaration(vc.getName(), vc));
            }

        } // end for

        // Tableaux are created only when no skeleton accepted the correspondence and the depth
        // limit was not the cause; a non-empty srcMatched entry means the source paths matched
        // some source tableau, so enhanceTableaux then builds target tableaux instead.
        if ((! somethingAdded) && (! recDepthExceeded)) {
            System.out.println("\nAdding of VC:\n  " + vc.getName() + "\nfailed\n"
                    + "Dynamic creation of tableaux started ...\n");

            // Now check if this is because of a dynamic match
            // of the VC in the source tableaux. If yes, then we
            // must create a new source tableau.
            // search the source tableaux for all possible matches
            wasSourceMatched = false;
            wasTargetMatched = false;
            for (i = 0; i < m; i++) {
                if (srcMatched[i] != null) {
                    Vector resHoms = srcMatched[i];
                    if (resHoms.size() != 0) {
                        wasSourceMatched = true;
                    }
                }
            }

            for (j = 0; j < n; j++) {
                if (trgMatched[j] != null) {
                    Vector resHoms = trgMatched[j];
                    if (resHoms.size() != 0) {
                        wasTargetMatched = true;
                    }
                }
            }

            // Skeletons from prevSkeletons onward are the ones addNewSkeletons appends, and only
            // those receive the replayed correspondences.
            int prevSkeletons = _skeletons.size();

            boolean newTableauxAdded = enhanceTableaux(vc, compiledVC, ctx, maxRecDepth, wasSourceMatched,
                    wasTargetMatched);

            if (newTableauxAdded) {
                reinsertCorrespondences(previousVCs, prevSkeletons, vc, ctx, maxRecDepth);

                int newM = _srcTableaux.size();
                int newN = _trgTableaux.size();

                System.out.println("Trying again to add the VC ...\n");

                Vector[] newSrcMatched = new Vector[newM];
                Vector[] newTrgMatched = new Vector[newN];

                for (i = 0; i < m; i++)
                    newSrcMatched[i] = srcMatched[i];

                for (j = 0; j < n; j++)
                    newTrgMatched[j] = trgMatched[j];

                // The whole cluster is retried from the start with fresh bitsets over the grown
                // skeleton list; recursion ends once an attempt adds something, hits the depth
                // limit, or enhanceTableaux builds nothing.
                return addVCCluster(vcs, ctx, maxRecDepth, previousVCs);
            }
        }

        // Reached when the first correspondence still matched no skeleton; an EngineException
        // raised while logging the warning is ignored so the method goes on.
        if (! somethingAdded) {
            try {
                Engine.LOG(EngineException.warning("Could not insert correspondence '" + vc.getName() + "'",
                        "Make sure the value correpondence paths are valid in the source and target schema."));
            } catch (EngineException e) {

            }
        }

        // The result is true only when at least one accepting skeleton is not redundant; a
        // correspondence accepted solely by redundant skeletons yields false.
        somethingAdded = false;

        // now we can determine all redundant constraints
        Skeleton sk1, sk2;
        int countRedundant = 0;

        // An accepting skeleton is redundant when any candidate listed for it in
        // _potentialRedundant subsumes it; the first subsuming candidate ends the search.
        for (i = 0; i < numOfSkeletons; i++) {
            if (addStatus.get(i)) {
                sk1 = (Skeleton) _skeletons.elementAt(i);

                Vector otherSks = (Vector) _potentialRedundant.get(sk1);
                if (otherSks != null) {
                    for (j = 0; j < otherSks.size(); j++) {
                        sk2 = (Skeleton) otherSks.elementAt(j);
                        if (sk1.isSubsumedBy(sk2)) {
                            redundant.set(i);
                            countRedundant++;
                            break;
                        }
                    } // end for j
                } // end if

            }
        }

        // Tuples are reset before the hits go to the generator, one newVCadded call per accepting,
        // non-redundant skeleton, always with batch set to true.
        _constrGrGen.resetTuples();

        for (i = 0; i < numOfSkeletons; i++) {
            // this will create the corresponding query
            // configurations
            if (addStatus.get(i) && (! redundant.get(i))) {
                Skeleton skeleton = (Skeleton) _skeletons.elementAt(i);

                String name = vc.getName();

                _constrGrGen.newVCadded(skeleton, name, _srcTableaux, _trgTableaux, ctx, true, maxRecDepth);
                somethingAdded = true;
            }
        }

        int s = vcs.size();
        // Elements from index 1 are compiled one by one and get the shared bitsets and match
        // arrays, so they are tried only on the first element's skeletons and reuse its redundancy
        // result; their return values are not read.
        for (int v = 1; v < s; v++) {
            vc = (VC) vcs.elementAt(v);
            compiledVC = new CompiledVC();
            compiledVC.build(vc, ctx, maxRecDepth);

            myAddVC(vc.getName(), vc, compiledVC, ctx, true, addStatus, redundant, srcMatched, trgMatched, maxRecDepth,
                    previousVCs);
        }

        return somethingAdded;
    }

    private BitSet matchVCToSkeletons(String name, VC vc) {
        return null;
    }

    /**
     * Add the given value correspondence expression to the engine and create the appropriate query cluster. This is used for the initial construction of the engine from a single "add-value correspondence"
     * step.
     * 
     * @param vc
     *            The value correspondence expression.
     */
    public boolean myAddVC(String name, VC vc, Context ctx, boolean batch, int maxRecDepth, VCContainer vcc) {
        // compile the conected vc into a compiled vc, which
        // will be stored inside each skeleton.
        CompiledVC compiledVC = new CompiledVC();
        // The protected overload receives null bitsets and match arrays, so every skeleton is
        // tried and redundancy is computed fresh.
        compiledVC.build(vc, ctx, maxRecDepth);

        return myAddVC(name, vc, compiledVC, ctx, batch, null, null, null, null, maxRecDepth, vcc);
    }

    /**
     * add a new vc expression to the engine
     */
    protected boolean myAddVC(String name, VC vc, CompiledVC compiledVC, Context ctx, boolean batch, BitSet addStatus,
            BitSet redundant, Vector[] srcMatched, Vector[] trgMatched, int maxRecDepth, VCContainer vcc) {
        // With batch false the call is timed under the Add VC clock, which is dumped before a
        // retry and on the final normal return.
        if (! batch)
            WallClock.createAndStartClock("Add VC");

        int i, j;
        boolean somethingAdded;
        boolean recDepthExceeded;

        int numOfSkeletons = _skeletons.size();

        boolean addStatusGiven = true;
        // The parameter shadows the field of the same name, so a bitset made here stays local and
        // this overload never changes the field read by updateVCExpr.
        if (addStatus == null) {
            addStatus = new BitSet(numOfSkeletons);
            addStatusGiven = false;
        }

        boolean redundantGiven = true;
        if (redundant == null) {
            redundant = new BitSet(numOfSkeletons);
            redundantGiven = false;
        }

        somethingAdded = false;

        // find all occurrences of this VC on all skeletons
        int m = _srcTableaux.size();
        int n = _trgTableaux.size();

        // Supplied match arrays are used as given; on a retry they are the grown copies whose new
        // slots are null.
        if (srcMatched == null)
            srcMatched = new Vector[m];

        if (trgMatched == null)
            trgMatched = new Vector[n];

        recDepthExceeded = false;

        for (i = 0; i < numOfSkeletons; i++) {
            // With a supplied bitset only skeletons already marked are tried, and the same bitset
            // collects this call's hits.
            if (! addStatusGiven || addStatus.get(i)) {

                Skeleton skeleton = (Skeleton) _skeletons.elementAt(i);
                // The extra flag is true only for skeletons marked in a supplied bitset, since
                // bits of a bitset made here are set only after the call for that skeleton.
                Pair p = skeleton.addVC(name, vc, compiledVC, _srcTableaux, _trgTableaux, _srcCanDBs, _trgCanDBs,
                        srcMatched, trgMatched, addStatus.get(i));
                boolean added = ((Boolean) p.getFirst()).booleanValue();
                boolean retFlag = ((Boolean) p.getSecond()).booleanValue();
                if (retFlag)
                    recDepthExceeded = true;

                if (added) {
                    addStatus.set(i);
                }
            } // end if

        } // end for

        // now we can determine all redundant constraints
        Skeleton sk1, sk2;
        int countRedundant = 0;

        // Redundancy is computed only when no bitset was supplied; addVCCluster supplies the one
        // computed for its first correspondence.
        if (! redundantGiven) {
            for (i = 0; i < numOfSkeletons; i++) {
                if (addStatus.get(i)) {
                    sk1 = (Skeleton) _skeletons.elementAt(i);

                    Vector otherSks = (Vector) _potentialRedundant.get(sk1);
                    if (otherSks != null) {
                        for (j = 0; j < otherSks.size(); j++) {
                            sk2 = (Skeleton) otherSks.elementAt(j);
                            if (sk1.isSubsumedBy(sk2)) {
                                redundant.set(i);
                                countRedundant++;
                                break;
                            }
                        } // end for j
                    } // end if

                }
            }
        }

        _constrGrGen.resetTuples();

        // Every marked, non-redundant skeleton is passed on, so with a supplied addStatus this
        // reports success whenever the first correspondence had such a skeleton, even if this
        // correspondence matched none of them.
        for (i = 0; i < numOfSkeletons; i++) {
            // this will create the corresponding query
            // configurations
            if (addStatus.get(i) && (! redundant.get(i))) {
                Skeleton skeleton = (Skeleton) _skeletons.elementAt(i);

                _constrGrGen.newVCadded(skeleton, name, _srcTableaux, _trgTableaux, ctx, batch, maxRecDepth);
                somethingAdded = true;
            }
        }

        // A depth-limit failure returns false at once, without building tableaux.
        if ((! somethingAdded) && recDepthExceeded) {
            System.out.println("\nRecursion limit exceeded: cannot add vc\n");
            return somethingAdded;
        }

        // Same dynamic path as in addVCCluster, except that when enhanceTableaux builds nothing
        // the method returns false instead of going on.
        if ((! somethingAdded) && (! recDepthExceeded)) {
            System.out.println("\nAdding of VC:\n  " + vc.getName() + "\nfailed\n"
                    + "Dynamic creation of tableaux started ...\n");

            // Now check if this is because of a dynamic match
            // of the VC in the source tableaux. If yes, then we
            // must create a new source tableau.
            // search the source tableaux for all possible matches
            boolean wasSourceMatched = false;
            boolean wasTargetMatched = false;
            for (i = 0; i < m; i++) {
                if (srcMatched[i] != null) {
                    Vector resHoms = srcMatched[i];
                    if (resHoms.size() != 0) {
                        wasSourceMatched = true;
                    }
                }
            }

            for (j = 0; j < n; j++) {
                if (trgMatched[j] != null) {
                    Vector resHoms = trgMatched[j];
                    if (resHoms.size() != 0) {
                        wasTargetMatched = true;
                    }
                }
            }

            int prevSkeletons = _skeletons.size();

            boolean newTableauxAdded = enhanceTableaux(vc, compiledVC, ctx, maxRecDepth, wasSourceMatched,
                    wasTargetMatched);

            if (newTableauxAdded) {
                // reinsertCorrespondences skips the correspondence named like vc, so it is
                // attached to the new skeletons only by the retry below.
                reinsertCorrespondences(vcc, prevSkeletons, vc, ctx, maxRecDepth);

                int newM = _srcTableaux.size();
                int newN = _trgTableaux.size();

                if (! batch)
                    WallClock.dumpClock("Add VC");

                System.out.println("Trying again to add the VC ...\n");

                // The match arrays are grown to the new tableau counts and keep the old results in
                // their first m and n slots; with m = 2 and one new source, newSrcMatched is [r0,
                // r1, null].
                Vector[] newSrcMatched = new Vector[newM];
                Vector[] newTrgMatched = new Vector[newN];

                for (i = 0; i < m; i++)
                    newSrcMatched[i] = srcMatched[i];

                for (j = 0; j < n; j++)
                    newTrgMatched[j] = trgMatched[j];

                // The retry passes null bitsets, so old and new skeletons are all tried again and
                // redundancy is recomputed.
                return myAddVC(name, vc, compiledVC, ctx, batch, null, null, newSrcMatched, newTrgMatched,
                        maxRecDepth, vcc);
            } else {
                System.out.println("\nDynamic addition of tableaux "
                        + "did not produce anything: cannot match vc\n");
                return false;
            }

        }

        if (! batch)
            WallClock.dumpClock("Add VC");

        return somethingAdded;
    }

    /**
     * Replays every correspondence in vcc except the one named like vc on the skeletons from
     * prevSkeletons to the end, repeating for each the add, redundancy and newVCadded steps of
     * myAddVC, then has the generator update dirty skeletons once. It must follow addNewSkeletons,
     * whose incremental pass has already entered the new skeletons in _potentialRedundant.
     */
    private void reinsertCorrespondences(VCContainer vcc, int prevSkeletons, VC vc, Context ctx, int maxRecDepth) {
        // After new tableaux were added dynamically, all previous
        // VCs must be added to the new skeletons.

        System.out.println("\nAdding the previous VCs on the new skeletons ...\n");

        // add the old correspondences
        String namek;
        VC vck;
        int numOfSkeletons = _skeletons.size();

        for (int k = 0; k < vcc.size(); k++) {

            // Bits are relative to prevSkeletons: with prevSkeletons 12 and 18 skeletons, skeleton
            // 15 uses bit 3.
            BitSet addStatus = new BitSet(numOfSkeletons - prevSkeletons);

            VCDeclaration vcDecl = vcc.elementAt(k);
            vck = vcDecl.getVC();
            namek = vcDecl.getName();

            if (! namek.equals(vc.getName())) {
                CompiledVC compiledVCk = new CompiledVC();
                compiledVCk.build(vck, ctx, maxRecDepth);

                // find all occurrences of this VC on all skeletons
                int m = _srcTableaux.size();
                int n = _trgTableaux.size();

                // Match arrays are fresh for each correspondence and sized to the grown tableau
                // counts.
                Vector[] srcMatched = new Vector[m];
                Vector[] trgMatched = new Vector[n];

                for (int i = prevSkeletons; i < _skeletons.size(); i++) {
                    Skeleton skel = (Skeleton) _skeletons.elementAt(i);
                    // Only the accepted flag is read here; the depth-limit flag is not.
                    Pair p = skel.addVC(namek, vck, compiledVCk, _srcTableaux, _trgTableaux, _srcCanDBs, _trgCanDBs,
                            srcMatched, trgMatched);

                    boolean added = ((Boolean) p.getFirst()).booleanValue();

                    if (added)
                        addStatus.set(i - prevSkeletons);
                }

                BitSet redundant = new BitSet(numOfSkeletons - prevSkeletons);

                // now we can determine all redundant constraints
                Skeleton sk1, sk2;

                // Redundancy is judged as in myAddVC, through candidates in _potentialRedundant,
                // but only over the new skeletons.
                for (int i = prevSkeletons; i < numOfSkeletons; i++)
                    if (addStatus.get(i - prevSkeletons)) {
                        sk1 = (Skeleton) _skeletons.elementAt(i);

                        Vector otherSks = (Vector) _potentialRedundant.get(sk1);
                        if (otherSks != null) {
                            for (int j = 0; j < otherSks.size(); j++) {
                                sk2 = (Skeleton) otherSks.elementAt(j);
                                if (sk1.isSubsumedBy(sk2)) {
                                    redundant.set(i - prevSkeletons);
                                    break;
                                }
                            } // end for j
                        }

                    }

                // Tuples are reset per correspondence, before that correspondence's non-redundant
                // hits reach the generator with batch set to true.
                _constrGrGen.resetTuples();

                for (int i = prevSkeletons; i < numOfSkeletons; i++)
                    if (addStatus.get(i - prevSkeletons) && (! redundant.get(i - prevSkeletons))) {
                        Skeleton skeleton = (Skeleton) _skeletons.elementAt(i);

                        _constrGrGen.newVCadded(skeleton, namek, _srcTableaux, _trgTableaux, ctx, true, maxRecDepth);
                    }
            }
        }

        // Runs once after all correspondences were replayed, not once per correspondence.
        _constrGrGen.updateDirtySkeletons(_srcTableaux, _trgTableaux, ctx, maxRecDepth);

    }

    /**
     * Builds new tableaux on one side only: source tableaux from the source paths when no source
     * tableau matched, otherwise target tableaux from the target path when no target tableau
     * matched; when both matched nothing is built. Returns true only when addNewSkeletons ran with
     * at least one new tableau.
     */
    private boolean enhanceTableaux(VC vc, CompiledVC compiledVC, Context ctx, int maxRecDepth,
            boolean wasSourceMatched, boolean wasTargetMatched) {
        Path trgPath;
        int i, j;
        // Both constraint lists are collected, though each call chases only one side.
        Vector srcEpcds = ctx.collectConstraints(1, maxRecDepth);
        Vector trgEpcds = ctx.collectConstraints(2, maxRecDepth);

        int numOfSkeletons = _skeletons.size();

        Vector srcPaths = vc.getSourcePaths();
        trgPath = vc.getTargetPath();

        Vector newSrcTableaux = new Vector();
        Vector newSrcCanDBs = new Vector();
        Vector newTrgTableaux = new Vector();
        Vector newTrgCanDBs = new Vector();

        if (! wasSourceMatched) {
            System.out.println("Adding new source tableaux ...\n");

            // now chase each source path and find the appropriate
            // source tableau
            int k, tno;
            AtomicTableau S;
            Pair p;
            Vector resTabs;
            Vector resDBs;
            CanDB db;
            int sz = srcPaths.size();

            // Each source path is turned into a tableau and chased with source constraints, and
            // every chase result becomes a candidate source tableau.
            for (i = 0; i < sz; i++) {
                AtomicTableau pathi = ((Path) vc.getSourcePaths().elementAt(i)).toAtomicTableau();

                p = ConstraintUtil.chase(pathi, ctx, srcEpcds, maxRecDepth);
                resTabs = (Vector) p.getFirst();
                resDBs = (Vector) p.getSecond();

                tno = resTabs.size();
                for (j = 0; j < tno; j++) {
                    S = (AtomicTableau) resTabs.elementAt(j);
                    db = (CanDB) resDBs.elementAt(j);

                    // With several source paths, a result is dropped when it is equivalent, by
                    // injective homomorphisms both ways, to a result kept earlier in this call or
                    // to a stored source tableau; with a single path every result is kept without
                    // this check.
                    if (sz != 1) {
                        int matchIndexSrc = -1;

                        for (int s = 0; s < newSrcCanDBs.size(); s++) {
                            CanDB srcCanDB = (CanDB) newSrcCanDBs.elementAt(s);
                            Vector homs1 = Hom.findFirstInjectiveHom(new Hom(0), 0, db, srcCanDB);
                            Vector homs2 = Hom.findFirstInjectiveHom(new Hom(0), 0, srcCanDB, db);
                            if (homs1.size() > 0 && homs2.size() > 0) {
                                matchIndexSrc = s;
                                break;
                            }
                        }

                        if (matchIndexSrc == -1) {
                            for (int s = 0; s < _srcCanDBs.size(); s++) {
                                CanDB srcCanDB = (CanDB) _srcCanDBs.elementAt(s);
                                Vector homs1 = Hom.findFirstInjectiveHom(new Hom(0), 0, db, srcCanDB);
                                Vector homs2 = Hom.findFirstInjectiveHom(new Hom(0), 0, srcCanDB, db);
                                if (homs1.size() > 0 && homs2.size() > 0) {
                                    matchIndexSrc = s;
                                    break;
                                }
                            }

                            if (matchIndexSrc == -1) {
                                newSrcTableaux.addElement(S);
                                newSrcCanDBs.addElement(db);
                            }
                        }
                    } else {
                        newSrcTableaux.addElement(S);
                        newSrcCanDBs.addElement(db);
                    }
                }

            } // end for

            // The kept source tableaux are printed to standard output for tracing.
            k = newSrcTableaux.size();
            for (i = 0; i < k; i++) {
                AtomicTableau Ti = (AtomicTableau) newSrcTableaux.elementAt(i);
                StringBuffer buf = new StringBuffer();
                Ti.toString(0, buf, 0, ctx);
                System.out.println(buf.toString() + "\n");
            }

        } else if (! wasTargetMatched) {
            System.out.println("Adding new target tableaux ...\n");

            // The single target path is chased with target constraints and every result is kept,
            // with no equivalence test against stored target tableaux.
            Pair p = ConstraintUtil.chase(trgPath.toAtomicTableau(), ctx, trgEpcds, maxRecDepth);
            newTrgTableaux = (Vector) p.getFirst();
            newTrgCanDBs = (Vector) p.getSecond();

            int k = newTrgTableaux.size();
            for (i = 0; i < k; i++) {
                AtomicTableau Ti = (AtomicTableau) newTrgTableaux.elementAt(i);
                StringBuffer buf = new StringBuffer();
                Ti.toString(0, buf, 0, ctx);
                System.out.println(buf.toString() + "\n");
            }

        }

        int sNo = newSrcTableaux.size();
        int tNo = newTrgTableaux.size();

        // Any new tableau on either side grows the skeleton list and the redundancy data before
        // true is returned.
        if ((sNo > 0) || (tNo > 0)) {
            addNewSkeletons(newSrcTableaux, newTrgTableaux, newSrcCanDBs, newTrgCanDBs);
            return true;
        }

        return false;
    }

    /**
     * Appends the new tableaux, extends the sub-tableau lists with homomorphism tests between old
     * and new and among new tableaux, creates a skeleton for each new pair, then adds redundancy
     * candidates incrementally instead of rebuilding. It needs the lists made by
     * precomputeRedundantSkeletons, since it appends to _srcSubTableau and _trgSubTableau.
     */
    private void addNewSkeletons(Vector newSrcTableaux, Vector newTrgTableaux, Vector newSrcCanDBs, Vector newTrgCanDBs) {
        int i;

        // m and n are the sizes before appending, so new source c1 gets index m + c1 and new
        // target c1 gets n + c1.
        int m = _srcTableaux.size();
        int n = _trgTableaux.size();

        int sNo = newSrcTableaux.size();
        int tNo = newTrgTableaux.size();

        if (sNo > 0) {

            for (int c1 = 0; c1 < sNo; c1++) {
                AtomicTableau newT = (AtomicTableau) newSrcTableaux.elementAt(c1);
                CanDB newCanDB = (CanDB) newSrcCanDBs.elementAt(c1);

                _srcTableaux.addElement(newT);
                _srcCanDBs.addElement(newCanDB);

                // One empty list is added per new tableau first, so the cross tests below can
                // write into the list of any new tableau.
                _srcSubTableau.addElement(new Vector());
            }

            for (int c1 = 0; c1 < sNo; c1++) {
                CanDB newCanDB = (CanDB) newSrcCanDBs.elementAt(c1);

                // Each new database is tested against the m old ones in both directions: a
                // homomorphism from old DB i into the new one adds m + c1 to list i, and one from
                // the new into DB i adds i to list m + c1.
                for (i = 0; i < m; i++) {
                    CanDB DBi = (CanDB) _srcCanDBs.elementAt(i);
                    Vector homs = Hom.findFirstInjectiveHom(new Hom(0), 0, DBi, newCanDB);
                    if (homs.size() != 0)
                        ((Vector) _srcSubTableau.elementAt(i)).addElement(new Integer(m + c1));

                    homs = Hom.findFirstInjectiveHom(new Hom(0), 0, newCanDB, DBi);
                    if (homs.size() != 0)
                        ((Vector) _srcSubTableau.elementAt(m + c1)).addElement(new Integer(i));
                }
                ((Vector) _srcSubTableau.elementAt(m + c1)).addElement(new Integer(m + c1));

                // only for the new tableaux
                for (int c2 = 0; c2 < sNo; c2++)
                    if (c2 != c1) {
                        // Each ordered pair of distinct new tableaux runs both tests, so each test
                        // among new tableaux runs twice; with a homomorphism from new database 0
                        // into new database 1, index m + 1 is appended to list m both when c1 is 0
                        // and when c1 is 1.
                        CanDB newCanDB2 = (CanDB) newSrcCanDBs.elementAt(c2);
                        Vector homs = Hom.findFirstInjectiveHom(new Hom(0), 0, newCanDB2, newCanDB);
                        if (homs.size() != 0)
                            ((Vector) _srcSubTableau.elementAt(m + c2)).addElement(new Integer(m + c1));

                        homs = Hom.findFirstInjectiveHom(new Hom(0), 0, newCanDB, newCanDB2);
                        if (homs.size() != 0)
                            ((Vector) _srcSubTableau.elementAt(m + c1)).addElement(new Integer(m + c2));
                    }
            }

        }

        if (tNo > 0) {

            for (int c1 = 0; c1 < tNo; c1++) {
                AtomicTableau newT = (AtomicTableau) newTrgTableaux.elementAt(c1);
                CanDB newCanDB = (CanDB) newTrgCanDBs.elementAt(c1);

                _trgTableaux.addElement(newT);
                _trgCanDBs.addElement(newCanDB);
                _trgSubTableau.addElement(new Vector());
            }

            for (int c1 = 0; c1 < tNo; c1++) {
                CanDB newCanDB = (CanDB) newTrgCanDBs.elementAt(c1);

                // Target lists are extended in the same way, with offset n over the n old target
                // databases.
                for (i = 0; i < n; i++) {
                    CanDB DBi = (CanDB) _trgCanDBs.elementAt(i);
                    Vector homs = Hom.findFirstInjectiveHom(new Hom(0), 0, DBi, newCanDB);
                    if (homs.size() != 0)
                        ((Vector) _trgSubTableau.elementAt(i)).addElement(new Integer(n + c1));

                    homs = Hom.findFirstInjectiveHom(new Hom(0), 0, newCanDB, DBi);
                    if (homs.size() != 0)
                        ((Vector) _trgSubTableau.elementAt(n + c1)).addElement(new Integer(i));
                }
                ((Vector) _trgSubTableau.elementAt(n + c1)).addElement(new Integer(n + c1));

                // only for the new tableaux
                for (int c2 = 0; c2 < tNo; c2++)
                    if (c2 != c1) {
                        CanDB newCanDB2 = (CanDB) newTrgCanDBs.elementAt(c2);
                        Vector homs = Hom.findFirstInjectiveHom(new Hom(0), 0, newCanDB2, newCanDB);
                        if (homs.size() != 0)
                            ((Vector) _trgSubTableau.elementAt(n + c2)).addElement(new Integer(n + c1));

                        homs = Hom.findFirstInjectiveHom(new Hom(0), 0, newCanDB, newCanDB2);
                        if (homs.size() != 0)
                            ((Vector) _trgSubTableau.elementAt(n + c1)).addElement(new Integer(n + c2));
                    }
            }

        }

        Skeleton skel;

        // New skeletons come in the same three groups as in compileSchema; with m = 2, n = 3, one
        // new source and no new target they are (2,0), (2,1) and (2,2).
        int oldSkelSize = _skeletons.size();

        for (int c1 = 0; c1 < sNo; c1++)
            for (int t = 0; t < n; t++) {
                skel = new Skeleton(m + c1, t);
                _skeletons.addElement(skel);
            }

        for (int c2 = 0; c2 < tNo; c2++)
            for (int s = 0; s < m; s++) {
                skel = new Skeleton(s, n + c2);
                _skeletons.addElement(skel);
            }

        for (int c1 = 0; c1 < sNo; c1++)
            for (int c2 = 0; c2 < tNo; c2++) {
                skel = new Skeleton(m + c1, n + c2);
                _skeletons.addElement(skel);
            }

        // ============ end of computing the new auxiliary data structures ================

        incrementallyPrecomputeRedundantSkeletons(_skeletons.size() - oldSkelSize, m, n, new Vector());
    }

    /**
     * Extends _potentialRedundant without clearing it: old skeletons gain candidates only toward
     * pairs involving a new tableau, while new skeletons get all their candidates. Keys and values
     * follow precomputeRedundantSkeletons, and newSkelSize is the number of skeletons at the end
     * of _skeletons that are new.
     */
    private void incrementallyPrecomputeRedundantSkeletons(int newSkelSize, int oldSrcTableauxSize,
            int oldTrgTableauxSize, Vector notRedundantSkels) {
        int k;
        int i, j, c1, c2, sz1, sz2, i1, j1;
        Skeleton sk1, sk2;

        int m = _srcTableaux.size();
        int n = _trgTableaux.size();

        // detect redundancy -- use the subsumption check between skeletons

        int numOfSkeletons = _skeletons.size();
        // Skeletons before this position existed before the call; their sub-tableau lists may have
        // gained new indexes in addNewSkeletons, which is what phase 1 picks up.
        int oldNumOfSkeletons = numOfSkeletons - newSkelSize;

        Skeleton[][] SkIndex = new Skeleton[m][n];

        for (k = 0; k < numOfSkeletons; k++) {
            Skeleton sk = (Skeleton) _skeletons.elementAt(k);
            i = sk.getUi();
            j = sk.getUj();
            SkIndex[i][j] = sk;
        }

        // PHASE 1
        // first, check all old skeletons against the skeletons
        // built on new tableaux
        for (k = 0; k < oldNumOfSkeletons; k++) {
            sk1 = (Skeleton) _skeletons.elementAt(k);
            i = sk1.getUi();
            j = sk1.getUj();

            sz1 = ((Vector) _srcSubTableau.elementAt(i)).size();
            sz2 = ((Vector) _trgSubTableau.elementAt(j)).size();

            for (c1 = 0; c1 < sz1; c1++)
                for (c2 = 0; c2 < sz2; c2++) {
                    i1 = ((Integer) ((Vector) _srcSubTableau.elementAt(i)).elementAt(c1)).intValue();
                    j1 = ((Integer) ((Vector) _trgSubTableau.elementAt(j)).elementAt(c2)).intValue();

                    // Pairs made only of old indexes were recorded by an earlier pass and are
                    // skipped; the skeleton's own pair is such a pair, so no self check is needed
                    // in this phase.
                    if ((i1 < oldSrcTableauxSize) && (j1 < oldTrgTableauxSize))
                        continue;

                    sk2 = SkIndex[i1][j1];

                    Integer idx = new Integer(lookupSkeletonIndex(i1, j1));

                    if (! notRedundantSkels.contains(idx)) {
                        Vector list = (Vector) _potentialRedundant.get(sk2);
                        if (list == null) {
                            list = new Vector();
                            _potentialRedundant.put(sk2, list);
                        }
                        list.add(sk1);
                    }
                }
        } // end for

        // PHASE 2
        // next, check all new skeletons
        for (k = oldNumOfSkeletons; k < numOfSkeletons; k++) {
            sk1 = (Skeleton) _skeletons.elementAt(k);
            i = sk1.getUi();
            j = sk1.getUj();

            sz1 = ((Vector) _srcSubTableau.elementAt(i)).size();
            sz2 = ((Vector) _trgSubTableau.elementAt(j)).size();

            for (c1 = 0; c1 < sz1; c1++)
                for (c2 = 0; c2 < sz2; c2++) {
                    i1 = ((Integer) ((Vector) _srcSubTableau.elementAt(i)).elementAt(c1)).intValue();
                    j1 = ((Integer) ((Vector) _trgSubTableau.elementAt(j)).elementAt(c2)).intValue();

                    sk2 = SkIndex[i1][j1];

                    // New skeletons take every combination except their own pair, as in the full
                    // rebuild.
                    if ((i != i1) || (j != j1)) {
                        Integer idx = new Integer(lookupSkeletonIndex(i1, j1));

                        if (! notRedundantSkels.contains(idx)) {
                            Vector list = (Vector) _potentialRedundant.get(sk2);
                            if (list == null) {
                                list = new Vector();
                                _potentialRedundant.put(sk2, list);
                            }
                            list.add(sk1);
                        }
                    }
                }
        }
    }

    /**
     * Recompute the plans of the given value correspondence in all skeletons that contain it.
     * 
     * @param vc
     *            The updated value correspondence expression.
     * @param ctx
     *            The global context of the mapping.
     */
    public void updateVCExpr(VC vc, Context ctx, boolean batch, int maxRecDepth) {
        // In batch mode only skeletons marked in the field addStatus, as left by the last
        // addVCCluster call, are revisited, so that call must have run first; skeletons with no
        // constraints under this name keep their plans.
        String name = vc.getName();

        int i;
        int imax = _skeletons.size();

        // alter the expressions in all skeletons
        Skeleton skel;
        AssociativeArray vcs;
        Vector constraints;
        for (i = 0; i < imax; i++) {
            if (batch && (! addStatus.get(i)))
                continue;

            skel = (Skeleton) _skeletons.elementAt(i);
            vcs = skel.getVCs();
            constraints = (Vector) vcs.getElement(name);
            if (constraints != null) {
                skel.recomputeVCPlans(name, vc, _srcTableaux, _trgTableaux);
            }
        }

        // The generator updates its queries only after every affected skeleton has recomputed its
        // plans.
        _constrGrGen.updateVCExpr(vc, ctx, _srcTableaux, _trgTableaux, batch, maxRecDepth);
    }

    /**
     * Update all queries that came from dirty skeletons.
     */
    public void updateDirtySkeletons(Context ctx, int maxDepth) {
        _constrGrGen.updateDirtySkeletons(_srcTableaux, _trgTableaux, ctx, maxDepth);
    }

    /**
     * Remove the given value correspondence from all skeletons.
     * 
     * @param vc
     *            The deleted value correspondence expression.
     * @param ctx
     */
    public void removeValueCorrespondence(VC vc, Context ctx, int maxDepth) {
        int i, s;

        s = _skeletons.size();
        // For each skeleton the generator is told before the skeleton drops the correspondence;
        // this engine is then passed to the generator together with the tableaux.
        for (i = 0; i < s; i++) {
            Skeleton skeleton = (Skeleton) _skeletons.elementAt(i);
            _constrGrGen.deleteVCFromSkeleton(vc, skeleton, ctx);
            skeleton.remove(vc);
        }

        _constrGrGen.updateDeleteDirtySkeletons(this, _srcTableaux, _trgTableaux, ctx, maxDepth);
    }

    /**
     * Check if skeleton is subsumed by one of its potentially subsuming skeletons.
     * 
     * @return true, if skeleton is subsumed.
     */
    protected boolean isSkeletonSubsumed(Skeleton skeleton) {
        int j;
        Skeleton otherSk;
        // Same test as findSubsumingSkeleton but reports only whether a subsuming candidate
        // exists; a skeleton with no entry in _potentialRedundant is never subsumed.
        Vector otherSks = (Vector) _potentialRedundant.get(skeleton);

        if (otherSks == null)
            return false;

        for (j = 0; j < otherSks.size(); j++) {
            otherSk = (Skeleton) otherSks.elementAt(j);
            if (skeleton.isSubsumedBy(otherSk)) {
                return true;
            }
        }

        return false;
    }

    /**
     * For testing purposes only.
     * <p>
     * It appends the debugging information provided by the "info" parameter  into the buffer.
     * It may be:
     * <pre>
     *    1. "Skeletons" for the skeleton dump
     *    8. "Tableaux" for the tableaux dump
     *    9. "GetMapConfState" for getting the current state of the mapping
     *   10. "DumpQueryGraphs" for getting a debug copy of the query graphs
     * </pre>
     */
    public void debugPrint(String info, StringBuffer buf, Context ctx) {
        int i;

        // The info value must match one of the names exactly and case-sensitively; any other value
        // reaches the RuntimeException at the end.
        if (info.equals("Skeletons")) {
            buf.append("Skeletons\n");

            // Each skeleton is prefixed with its position in _skeletons, the same index
            // compileMappings returns.
            for (i = 0; i < _skeletons.size(); i++) {
                buf.append("" + i + ". ");
                ((Skeleton) _skeletons.elementAt(i)).toString(0, buf);
            }
            return;
        }

        if (info.equals("Tableaux")) {
            buf.append("Tableaux\n");
            for (i = 0; i < _srcTableaux.size(); i++) {
                buf.append("\n\nSource Tableau " + i + "\n");
                ((AtomicTableau) _srcTableaux.elementAt(i)).toString(0, buf, 0, ctx);
            }

            for (i = 0; i < _trgTableaux.size(); i++) {
                buf.append("\n\nTarget Tableau " + i + "\n");
                ((AtomicTableau) _trgTableaux.elementAt(i)).toString(0, buf, 0, ctx);
            }

            return;
        }

        if (info.equals("GetMapConfState")) {
            _constrGrGen.toString(0, buf, ctx);
            return;
        }

        if (info.equals("DumpQueryGraphs")) {
            _constrGrGen.dumpQueryGraphs("zMapQuery"); // does not need
            // buffer
            return;
        }

        throw new RuntimeException("I do not know what to do with " + info);

    }

    /**
     * Returns null when the generator has no query graph for q; otherwise side and ctx go to the
     * graph unchanged.
     */
    public Vector getEqSAndTClasses(int q, int side, Context ctx) {
        QueryGraph g = _constrGrGen.getQueryGraphForQuery(q);

        if (g == null) {
            return null;
        }

        return g.getEqSAndTClasses(side, ctx);
    }

    public MapRepresentation getValueForElement(Vector v, String targetXPath, int q, Context ctx) {
        return _constrGrGen.getValueForElement(v, targetXPath, q, ctx);
    }

    /**
     * Get the list of value correspondence names attached to a specific query.
     */
    public Collection getValueCorrespondences(int qIndex) {
        return _constrGrGen.getValueCorrespondences(qIndex);
    }

    public Vector getVCNamesForQuery(int k) {
        return _constrGrGen.getVCNamesForQuery(k);
    }

    public String getQueryRules(int[] indexes, Context ctx) {
        QueryGraph[] qgraphs = getQueryGraphs(indexes);
        StringBuffer buf = new StringBuffer();
        buf.append("\n");
        // Each rule is headed by its position in the requested array, not by its query index, so
        // indexes {4, 7} print headers 0 and 1.
        for (int i = 0; i < qgraphs.length; i++) {
            QueryGraph graph = qgraphs[i];
            buf.append("=====================[ " + i + " ]====================\n");
            buf.append(graph.toRule(ctx) + "\n");
        }

        return buf.toString();
    }

    /**
     * Check if the query that corresponds to this index was recently changed.
     */
    public boolean wasQueryUpdated(int queryIndex) {

        return _constrGrGen.wasQueryUpdate(queryIndex);
    }

    /**
     * Get the mapping between the previous and the current query indexes.
     */
    public int getPrevQueryIndex(int queryIndex) {
        // The whole index mapping is fetched on every call; an empty mapping or an index at or
        // past its length gives -1.
        int[] indexes = getPrevQueryIndexes();

        if (indexes.length != 0 && indexes.length > queryIndex) {
            return indexes[queryIndex];
        }
        return -1;
    }

    /**
     * Get a vector which maps the new query graph indexes into the old ones.
     */
    protected int[] getPrevQueryIndexes() {
        return _constrGrGen.getPrevQueryIndexes();
    }
}
