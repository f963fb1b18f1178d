/*
 * Builds and queries a canonical database for an atomic tableau by chasing it. build seeds the
 * database with the tableau's schema variables and constants, or with the root element when the
 * tableau is empty, then runs chaseStep1. chaseStep1 adds a QNode for each of these expressions
 * and expands record fields through postAdd. applyVarAdd then adds one local-variable node per
 * generator, bound to its set or choice node, and applyEq merges the nodes that each equality
 * relates, with congruence closure through merge and applyRcdCong. Table indexes every QNode by
 * expression, and Var lists the local-variable nodes. The finished database can be read back as a
 * uniform tableau, a single path, XPath-like strings or per-class values, or written out as a
 * Graphviz DOT graph.
 */
package com.ibm.clio.nrengine.chase;

import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.deBruijn.VarBind;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.AtomicValue;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.Path;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.CollectionType;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.syntax.types.UnionType;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.DuplicateException;
import com.ibm.clio.nrengine.util.Visitors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//
// Canonical DatabaseImpl class
//
public class CanDB implements Cloneable {
    //
    // invariants
    // 1. Var[i] has to be a local variable
    //
    protected Vector Var = new Vector();

    // query nodes indexed by expression
    protected Hashtable Table = new Hashtable();

    // number of local variables before the current chase step
    protected int old_var_size;

    /**
     * Homomorphism for the current chase step: the input h combined with a map from generator i of
     * Ts to local variable old_var_size + i. applyVarAdd and applyEq apply it to tableau
     * expressions before looking up nodes.
     */
    protected Hom h1;

    /**
     * Source database handed to the most recent chaseStep1 call.
     */
    protected CanDB DBr;

    /**
     * Tableau of the current chase step; applyVarAdd reads its generators and applyEq its
     * conditions, so chaseStep1 must set it before calling either.
     */
    protected AtomicTableau Ts;

    // place hold for the context used for building
    protected Context _ctx;

    // maximum recursion when building
    public int _maxRecDepth;

    // debug mode
    private static final boolean debug = false;

    //
    // for support of heterogeneous EXISTS in tableau/relational dbs
    //
    protected String _rootElement = null; // can be null.

    /**
     * Schema kind that goes with _rootElement, copied from an empty tableau in build and written
     * back by toUniformSchemeTableau when the result is empty again; stays -1 otherwise.
     */
    protected int _schemaKind = -1;

    //
    // Creates a canonical database given an AtomicTableau and a context
    //
    public void build(AtomicTableau T, Context ctx, int maxDepth) {
        //
        // if T is empty we initialize Var with the root element.
        //
        Vector schemaAndConstants = new Vector();

        // With no generators and no conditions, nothing would be collected from the tableau, so
        // the root element is added as a schema variable to give the database at least one node
        // and its fields.
        if (T.getGenerators().size() == 0 && T.getConditions().size() == 0) {
            _rootElement = T.getRootElement();
            _schemaKind = T.getSchemaKind();
            // An empty tableau without a root element gives nothing to build from, so this case is
            // reported and aborted.
            if (_rootElement == null) {
                System.out.println("\nAn empty AtomicTableau must have a non-null root element\n");
                throw new RuntimeException("Internal Engine Error");
            }

            // The root name is resolved to a binding index for this schema kind; the
            // SchemaVariable refers to it by that index, and the type taken from the binding lets
            // postAdd expand the record fields of the root.
            int idx = ctx.lookupVarBind(XSDQName.createFrom(_rootElement), _schemaKind);

            SchemaVariable root = new SchemaVariable(idx);

            VarBind bind = (VarBind) ctx.getBinding(idx);

            Type t = bind.getType();

            root.setType(t);

            schemaAndConstants.addElement(root);
        }

        // Appends the tableau's own schema variables and constants after the root, if one was
        // added.
        schemaAndConstants = T.collectSchemaAndConstants(schemaAndConstants);

        // Must be set before chaseStep1, because postAdd and dfsClone pass this depth to the
        // cycle-detecting type expansion.
        _maxRecDepth = maxDepth;

        // Kept so that clone() and toUniformSchemeTableau can expand type variables later without
        // a context argument. The chaseStep1 call below gets an empty source database and a
        // zero-size Hom, so on a fresh database h1 maps generator i to local variable i.
        _ctx = ctx;
        //
        // varsize of the input database to chaseStep1 is 0
        //
        chaseStep1(new CanDB(), T, new Hom(0), schemaAndConstants, ctx);
    }

    //
    // adds a query node to the list of local variables
    //
    public void addVar(QNode var) {
        // Position matters: toPath and toUniformSchemeTableau look up LocalVariable(i) for each i
        // below varSize, so the i-th entry is expected to be the node of local variable i.
        Var.addElement(var);
    }

    //
    // returns the query node variable with index i
    //
    public QNode getVar(int i) {
        // Out-of-range indexes make the Vector throw ArrayIndexOutOfBoundsException.
        return (QNode) Var.elementAt(i);
    }

    //
    // returns the length of Var
    //
    public int varSize() {
        return Var.size();
    }

    //
    // invariants
    // 1. Table is indexed by Expressions E
    // 2. the value of Table at index E
    // is an AssociativeArray of QNodes with keys that are Expressions
    // E' such that E'.hashCode()=E.hashCode()
    //
    public void addQNode(Expression exp, QNode n) {
        // Two-level index: the Hashtable finds the bucket for the expression, and the bucket's
        // AssociativeArray holds one node per expression key. Adding an expression that is already
        // present raises DuplicateException, which is rethrown as InternalError, so callers check
        // getQNode first.
        try {
            AssociativeArray entries = (AssociativeArray) Table.get(exp);
            if (entries == null) entries = new AssociativeArray();
            entries.addElement(exp, n);
            // Re-storing the bucket is needed only when a new one was created above, but does no
            // harm otherwise.
            Table.put(exp, entries);
        } catch (DuplicateException e) {
            throw new InternalError();
        }
    }

    //
    // Extract a query node indexed by Expression exp
    //
    public QNode getQNode(Expression exp) {
        // Returns null both when no bucket matches and when the bucket lacks this exact
        // expression.
        AssociativeArray entries =

                (AssociativeArray) Table.get(exp);

        if (entries == null) return null;

        return (QNode) entries.getElement(exp);
    }

    /**
     * Collects the nodes of every bucket; their order follows the Hashtable's enumeration, not the
     * order in which they were added.
     */
    public Vector getQNodes() {
        Vector res = new Vector();

        Enumeration e = Table.elements();

        while (e.hasMoreElements()) {
            AssociativeArray entries = (AssociativeArray) e.nextElement();

            int j = entries.size();

            for (int i = 0; i < j; i++)

                res.addElement(entries.elementAt(i));
        }

        return res;
    }

    //
    // constructs a clone of this pattern:
    // 1. new Var and 2. new Table
    //
    public Object clone() {
        // Uses the context stored by build, which is still null if build never ran.
        return clone(this._ctx);
    }

    /**
     * Works in three passes that must run in this order: copy each node tree starting from its
     * roots, then rebind every local variable, then replay the equivalence classes with union. The
     * last two passes find the copied nodes by expression, so the copies must all exist first.
     */
    public Object clone(Context ctx) {
        try {
            // super.clone copies fields shallowly, so h1, DBr, Ts and _ctx are shared with the
            // copy, while Var and Table are replaced with new containers below.
            CanDB newDB = (CanDB) super.clone();

            //
            // building newDB.Var and newDB.Table
            //
            newDB.Var = new Vector();

            newDB.Table = new Hashtable();

            Enumeration e = Table.elements();

            while (e.hasMoreElements()) {
                AssociativeArray entries =

                        (AssociativeArray) e.nextElement();

                int j = entries.size();

                for (int i = 0; i < j; i++) {
                    QNode node = (QNode) entries.elementAt(i);

                    Expression exp = node.getExp();

                    QNode qnodeOfExp = newDB.getQNode(exp);

                    // Only nodes without a parent1 start a copy, since nodes below them are copied
                    // by dfsClone; the null check keeps a root from being added twice, which would
                    // end in InternalError.
                    if (node.getParent1() == null && qnodeOfExp == null) {
                        QNode newNode = new QNode(exp);

                        newDB.addQNode(exp, newNode);

                        // dfs clone
                        dfsClone(newDB, node, newNode, ctx, new AssociativeArray());
                    }
                }
            }

            // restoring Var in the newDB
            int j = varSize();

            // Every entry of Var is expected to have a bind node whose expression also has a copy
            // in newDB; otherwise getExp or setBind fails with a NullPointerException.
            for (int i = 0;

                 i < j;

                 i++) {
                QNode node = getVar(i);

                Expression exp = node.getExp();

                QNode S = node.getBind();

                Expression SExp = S.getExp();

                QNode newNode = newDB.getQNode(exp);

                QNode newS = newDB.getQNode(SExp);

                // The copied variable is linked to the copy of its set or choice node, found by
                // the same expression.
                newNode.setBind(newS);
            }

            // restoring equivalence class in newDB
            Enumeration e1 = Table.elements();

            while (e1.hasMoreElements()) {
                AssociativeArray entries =

                        (AssociativeArray) e1.nextElement();

                int j1 = entries.size();

                for (int i = 0;

                     i < j1;

                     i++) {
                    QNode node = (QNode) entries.elementAt(i);

                    // A node with no parent is treated as the representative of its class, and
                    // only these start the replay, so each class is rebuilt once.
                    if (node.getParent() == null) {
                        Vector eqclass = node.eqclass();

                        QNode rep = (QNode) eqclass.elementAt(0);

                        Expression repExp = rep.getExp();

                        QNode newRep = newDB.getQNode(repExp);

                        int s = eqclass.size();

                        for (int k = 1;

                             k < s;

                             k++) {
                            QNode node1 = (QNode) eqclass.elementAt(k);

                            Expression exp1 = node1.getExp();

                            QNode newNode1 = newDB.getQNode(exp1);

                            // Joining every other member's copy to the copy of element 0 gives
                            // newDB the same classes, though not necessarily the same internal
                            // links.
                            newNode1.union(newRep);
                        }
                    }
                }
            }

            return newDB;
        }

        catch (

                CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    //
    // copies the subtree below node into newDB, rooted at newNode
    //
    private void dfsClone(CanDB newDB, QNode node, QNode newNode, Context ctx, AssociativeArray recursions) {
        // Copies the node's projections to mirror the source tree. Each child gets its own copy of
        // recursions, so the expansion history of one branch does not limit its siblings.
        Expression exp = node.getExp();

        Type ty = exp.getType();

        // type variable deexposure
        if (ty instanceof TypeVariable) {
            // Type variables are expanded with cycle detection, bounded by _maxRecDepth, before
            // the type is examined.
            ty =

                    typesVisitor.completelyExposeTypeVariableWithCycleDetection((TypeVariable) ty, ctx, recursions, _maxRecDepth);
        }

        // union type: UnionType
        if (exp instanceof UnOpChoice) {
            //
            // we don't get any information
            //
            return;
        }

        // Local-variable nodes are registered in the copy's Var as the traversal reaches them;
        // pass two of clone then restores their binds.
        if (exp instanceof LocalVariable) newDB.addVar(newNode);

        //
        // record type: RecordType
        //
        if (ty instanceof RecordType) {
            RecordType rcdTy = (RecordType) ty;

            AssociativeArray fields = rcdTy.getFields();

            int j = fields.size();

            for (int i = 0; i < j; i++) {
                Label A = (Label) fields.keyAt(i);

                // Every record field is expected to have a projection node, as postAdd creates one
                // for each field; a missing one would fail on getExp.
                QNode projA = node.getProj(A);

                Expression projAExp = projA.getExp();

                QNode newProjA = new QNode(projAExp);

                newDB.addQNode(projAExp, newProjA);

                newProjA.setParent1(newNode);

                newNode.addProj(A, newProjA);

                AssociativeArray newRecursions =

                        (AssociativeArray) recursions.clone();

                dfsClone(newDB, projA, newProjA, ctx, newRecursions);
            }

            return;
        }

        //
        // union type: UnionType
        //
        if (ty instanceof UnionType) {
            UnionType uniTy = (UnionType) ty;

            AssociativeArray fields = uniTy.getFields();

            int j = fields.size();

            for (int i = 0; i < j; i++) {
                Label A = (Label) fields.keyAt(i);

                QNode projA = node.getProj(A);

                // Union alternatives exist only where applyVarAdd created a choice node, so absent
                // labels are skipped here.
                if (projA != null) {
                    Expression projAExp = projA.getExp();

                    QNode newProjA = new QNode(projAExp);

                    newDB.addQNode(projAExp, newProjA);

                    newProjA.setParent1(newNode);

                    newNode.addProj(A, newProjA);

                    AssociativeArray newRecursions =

                            (AssociativeArray) recursions.clone();

                    dfsClone(newDB, projA, newProjA, ctx, newRecursions);
                }
            }

            return;
        }
    }

    //
    // replaces each LocalVariable i with LocalVariable varMap[i]
    //
    public void shiftLocal(AssociativeArray varMap) {
        // Renames local variables in every key and node expression without creating new nodes.
        // Because the QNode objects are reused and only their expressions change, the parent,
        // projection, bind and class links between them stay intact, and so do the entries of Var.
        try {
            Hashtable newTable = new Hashtable();

            Enumeration keys = Table.keys();

            while (keys.hasMoreElements()) {
                Expression key = (Expression) keys.nextElement();

                AssociativeArray entries = (AssociativeArray) Table.get(key);

                AssociativeArray newEntries = new AssociativeArray();

                // The bucket key is renamed with the shared visitor, so lookups by the renamed
                // expression reach this bucket.
                Expression newKey =

                        (Expression) key.accept(Visitors.ShiftLocalVisitorVar, varMap);

                int j = entries.size();

                for (int i = 0; i < j; i++) {
                    Expression exp = (Expression) entries.keyAt(i);

                    QNode n = (QNode) entries.elementAt(i);

                    Expression e = n.getExp();

                    Expression newExp =

                            (Expression) exp.accept(new shiftLocalVisitor(), varMap);

                    e = (Expression) e.accept(Visitors.ShiftLocalVisitorVar, varMap);

                    // Replaces the node's expression in place, so the node's stored expression
                    // matches its new key.
                    n.setExp(e);

                    newEntries.addElement(newExp, n);
                }

                newTable.put(newKey, newEntries);
            }

            // The table is swapped only after every bucket has been renamed, so lookups during the
            // loop still see the old keys.
            Table = newTable;
        } catch (DuplicateException e) {
            throw new InternalError();
        }
    }

    /**
     * a (canonical) chase step (building DBu of atomic tableaux):
     * (canonical input database DBr, singleton tableau Ts,
     * homomorphism h, context)
     */
    public CanDB chaseStep(CanDB DBr, AtomicTableau Ts, Hom h, Context ctx, int maxDepth) {
        // Unlike build, only the schema variables and constants of Ts are collected here, and no
        // root element is added; this database is extended in place and returned.
        Vector schemaAndConstants = Ts.collectSchemaAndConstants(new Vector());

        return chaseStep1(DBr, Ts, h, schemaAndConstants, ctx);
    }

    /**
     * Extends this database with one tableau. The order of steps matters: nodes for schema
     * expressions and constants come first, variables are added by applyVarAdd next, and
     * equalities are applied last, because applyEq throws InternalError when either side of an
     * equality has no node yet.
     */
    protected CanDB chaseStep1(CanDB sourceDB, AtomicTableau tableau, Hom h, Vector schemaAndConstants, Context ctx) {
        // (h1) all expressions that begin at variables
        // in the domain of h must be swapped
        // to the corresponding QNode.
        GeneratorList gens = tableau.getGenerators();

        int i = 0;

        int n = gens.size();

        // (h2) generate QNodes for each variable
        // in the range of h, add the q nodes to DBu, and
        // swap the corresponding expression name for the QNodes

        // add the new QNodes to DBu
        old_var_size = varSize();

        // maps each generator of the tableau to its new local variable
        Hom id = new Hom(n);

        // Maps each generator to a fresh local variable after the existing ones. For example, with
        // 2 variables already in the database and 3 generators, generators 0, 1 and 2 map to local
        // variables 2, 3 and 4.
        for (i = 0;

             i < n;

             i++) {
            id.setElementAt(i, old_var_size + i);
        }

        // h1 combines the caller's mapping with these new variables, so tableau expressions can be
        // translated into database expressions.
        h1 = h.union(id);

        DBr = sourceDB;

        Ts = tableau;

        int s = schemaAndConstants.size();

        for (int k = 0;

             k < s;

             k++) {
            Expression exp = (Expression) schemaAndConstants.elementAt(k);

            QNode expNode = getQNode(exp);

            // Expressions that already have a node are reused, so repeated chase steps do not add
            // them twice; only new nodes are expanded by postAdd.
            if (expNode == null) {
                expNode = new QNode(exp);

                addQNode(exp, expNode);

                postAdd(expNode, ctx, new AssociativeArray());
            }
        }

        //
        // add the new SetGenerators to DBr and merge the conditions
        //

        applyVarAdd(ctx);

        // (h4) modify the input database according to the equalities
        // in the tableau
        applyEq(ctx);

        // The database is changed in place; the return value is this same object.
        return this;
    }

    /**
     * Adds a local-variable node for each generator whose source expression already has a node in
     * the database. Generator i gets index old_var_size + i, the same index h1 gives it. A
     * generator whose source has no node is skipped without an error.
     */
    protected void applyVarAdd(Context ctx) {
        GeneratorList gens = Ts.getGenerators();

        int i = 0;

        int n = gens.size();

        for (i = 0;

             i < n;

             i++) {
            Generator gen = gens.getGenerator(i);

            if (gen instanceof SetGenerator) {
                Expression S = gen.getExpression();

                Expression hS = null;

                try {
                    // The generator's set expression is translated into database terms; an
                    // unmapped variable would be an internal inconsistency.
                    hS = h1.applyHom(S);
                } catch (UndefinedHomException e) {
                    throw new InternalError();
                }

                QNode SNode = getQNode(hS);

                if (SNode != null) {
                    LocalVariable x = new LocalVariable(old_var_size + i);

                    Type ty = S.getType();

                    // The variable takes the element type of the set's collection type; a source
                    // type that is not a CollectionType would raise ClassCastException.
                    if (ty instanceof TypeVariable) ty = typesVisitor.completelyExposeTypeVariable((TypeVariable) ty, ctx);

                    ty = ((CollectionType) ty).getCollectionType();

                    x.setType(ty);

                    // A node already present for this variable is kept, and the generator adds
                    // nothing new.
                    if (getQNode(x) == null) {
                        QNode xNode = new QNode(x);

                        addQNode(x, xNode);

                        addVar(xNode);

                        // The bind to the set node is what toPath, toUniformSchemeTableau,
                        // qnode2XPath and merge later follow to find where the variable ranges.
                        xNode.setBind(SNode);

                        postAdd(xNode, ctx, new AssociativeArray());
                    }
                }
            }

            // add a node for the choice operation
            else if (gen instanceof ChoiceGenerator) {
                UnOpChoice choiceOp = (UnOpChoice) gen.getExpression();

                Expression e = choiceOp.getExp();

                // The label is cast to AtomicLabel and names the union alternative being chosen;
                // chosenType is the type of the whole choice expression and becomes the variable's
                // type.
                AtomicLabel L = (AtomicLabel) choiceOp.getLabel();

                Type chosenType = choiceOp.getType();

                Expression hE = null;

                try {
                    hE = h1.applyHom(e);
                } catch (UndefinedHomException excp) {
                    throw new InternalError();
                }

                QNode eNode = getQNode(hE);

                if (eNode != null) {
                    LocalVariable x = new LocalVariable(old_var_size + i);

                    x.setType(chosenType);

                    if (getQNode(x) == null) {
                        QNode xNode = new QNode(x);

                        addQNode(x, xNode);

                        addVar(xNode);

                        // The choice is rebuilt over the translated expression hE, so it names
                        // database nodes instead of tableau variables.
                        choiceOp = new UnOpChoice(hE, L);

                        choiceOp.setType(chosenType);

                        QNode choiceOpNode = getQNode(choiceOp);

                        // An existing choice node for the same expression and label is reused. A
                        // new one is attached as the label's projection of eNode, where merge's
                        // union handling and dfsClone look for it.
                        if (choiceOpNode == null) {
                            choiceOpNode = new QNode(choiceOp);

                            addQNode(choiceOp, choiceOpNode);

                            choiceOpNode.setParent1(eNode);

                            eNode.addProj(L, choiceOpNode);
                        }

                        xNode.setBind(choiceOpNode);

                        postAdd(xNode, ctx, new AssociativeArray());
                    }
                }
            }
        }
    }

    /**
     * Applies every condition of Ts as a merge of two database nodes. Any condition that is not an
     * equality aborts construction with a RuntimeException that shows the tableau.
     */
    protected void applyEq(Context ctx) {

        // (i4) modify the input database according to the equalities
        // in the tableau
        ConditionList conds = Ts.getConditions();

        int i = 0;

        int m = conds.size();

        for (i = 0;

             i < m;

             i++) {
            Expression cond = conds.getCondition(i);

            if (!(cond instanceof BinOpEqual)) throw new RuntimeException("\n   CanDB construction error: " + cond + " not an equality in tableau\n  " + Ts);

            BinOpEqual eqExp = (BinOpEqual) cond;

            Expression Q1 = eqExp.getLeft();

            Expression Q2 = eqExp.getRight();

            try {
                // Both sides are translated through h1 and must already have nodes, since
                // applyVarAdd ran before this.
                Expression hQ1 = h1.applyHom(Q1);

                Expression hQ2 = h1.applyHom(Q2);

                QNode nodeQ1 = getQNode(hQ1);

                QNode nodeQ2 = getQNode(hQ2);

                // both sides of the equality must already be in the database
                if (nodeQ1 == null || nodeQ2 == null) {
                    throw new InternalError();
                }

                merge(nodeQ1, nodeQ2, "eq", ctx);
            } catch (UndefinedHomException e) {
                throw new InternalError();
            }
        }
    }

    /**
     * Rule rcd-cong, run after each merge on the two classes that were joined. For example, if
     * r1.A is in one class and r2.A in the other, r1 and r2 have the same record type, and for
     * every field B the nodes r1.B and r2.B already share a class, then r1 and r2 are merged. The
     * cost grows with the product of the two class sizes times the number of fields.
     */
    protected void applyRcdCong(Vector eqclass1, Vector eqclass2, Context ctx) {
        // (apply) rcd-cong
        // if Q1 = R1.A and Q2 = R2.A with Q1 ~ Q2 and all fields of R1 and R2
        // are equivalent then R1 ~ R2
        int n = eqclass1.size();

        for (int k = 0;

             k < n;

             k++) {
            QNode Q1Node = (QNode) eqclass1.elementAt(k);

            Expression Q1 = Q1Node.getExp();

            if (Q1 instanceof UnOpProj) {
                // A projection node's parent1 is the record node it projects from.
                QNode rcd1Node = Q1Node.getParent1();

                Expression rcd1 = rcd1Node.getExp();

                Label A1 = ((UnOpProj) Q1).getLabel();

                Type tmpT = rcd1.getType();

                if (tmpT instanceof TypeVariable) tmpT = typesVisitor.completelyExposeTypeVariable((TypeVariable) tmpT, ctx);

                // The parent of a projection must have a record type once type variables are
                // expanded; any other type raises ClassCastException.
                RecordType ty1 = (RecordType) tmpT;

                int m = eqclass2.size();

                for (int l = 0;

                     l < m;

                     l++) {
                    QNode Q2Node = (QNode) eqclass2.elementAt(l);

                    Expression Q2 = Q2Node.getExp();

                    if (Q2 instanceof UnOpProj) {
                        QNode rcd2Node = Q2Node.getParent1();

                        Expression rcd2 = rcd2Node.getExp();

                        Label A2 = ((UnOpProj) Q2).getLabel();

                        tmpT = rcd2.getType();

                        if (tmpT instanceof TypeVariable) tmpT = typesVisitor.completelyExposeTypeVariable((TypeVariable) tmpT, ctx);

                        RecordType ty2 = (RecordType) tmpT;

                        // Only projections with the same label out of records of equal type can
                        // trigger this rule.
                        if (A1.equals(A2) && ty1.equals(ty2)) {
                            // check whether the rcd nodes rcd1Node and
                            // rcd2Node have corresponding subtrees
                            boolean successful = true;

                            AssociativeArray fields = ty1.getFields();

                            int j = fields.size();

                            for (int i = 0;

                                 i < j && successful;

                                 i++) {
                                Label Ai = (Label) fields.keyAt(i);

                                QNode rcd1AiNode = rcd1Node.getProj(Ai);

                                QNode rcd2AiNode = rcd2Node.getProj(Ai);

                                // A field without a projection node on either side means the two
                                // records cannot be shown equal.
                                if (rcd1AiNode == null || rcd2AiNode == null) successful = false;

                                else {
                                    // check whether corresponding children
                                    // belong to the same eqclass
                                    if (rcd1AiNode.find() != rcd2AiNode.find()) successful = false;
                                }
                            }

                            // This merge can itself trigger further projection and record merges.
                            if (successful) merge(rcd1Node, rcd2Node, "rcd-cong", ctx);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rule varAdd: gives a newly added node one child node for each field of its record type,
     * recursively, so every record path in the type has a node. Each child gets its own copy of
     * recursions for the cycle-detecting expansion, bounded by _maxRecDepth. Union, set and atomic
     * types add no children here; choice nodes under a union come from applyVarAdd.
     */
    protected void postAdd(QNode qNode, Context ctx, AssociativeArray recursions) {
        // (apply varAdd)
        // Q:T in tableau and Q added to database DBu
        // then Q.Ai added to database DBu
        Expression Q = qNode.getExp();

        Type ty = Q.getType();

        // type variable deexposure
        if (ty instanceof TypeVariable) ty = typesVisitor.completelyExposeTypeVariableWithCycleDetection((TypeVariable) ty, ctx, recursions, _maxRecDepth);

        // Now, add in the canonical DB if the type is a complex one
        if (ty instanceof RecordType) {
            RecordType rcdTy = (RecordType) ty;

            AssociativeArray fields = rcdTy.getFields();

            int j = fields.size();

            for (int i = 0; i < j; i++) {
                Label Ai = (Label) fields.keyAt(i);

                Type Ti = (Type) fields.elementAt(i);

                UnOpProj QAi = new UnOpProj(Q, Ai);

                QAi.setType(Ti);

                QNode QAiNode = new QNode(QAi);

                // The child expression is new because its parent was just added, so this add does
                // not meet a duplicate.
                addQNode(QAi, QAiNode);

                qNode.addProj(Ai, QAiNode);

                // parent1 links the child back to its record, which applyRcdCong and qnode2XPath
                // follow.
                QAiNode.setParent1(qNode);

                AssociativeArray newRecursions =

                        (AssociativeArray) recursions.clone();

                postAdd(QAiNode, ctx, newRecursions);
            }
        }

    }

    /**
     * Joins two nodes' classes and then propagates the consequences. Returning when both already
     * share a class is what ends the mutual recursion between the congruence rules.
     */
    protected void merge(QNode Q1Node, QNode Q2Node, String ruleName, Context ctx) {
        if (Q1Node.find() == Q2Node.find()) return;

        // merge (with congruence closure)
        Vector eqclassQ1 = Q1Node.eqclass();

        Vector eqclassQ2 = Q2Node.eqclass();

        Q1Node.union(Q2Node);

        Expression Q1 = Q1Node.getExp();

        // The type of Q1 alone decides which rules apply to the joined pair.
        Type ty = Q1.getType();

        if (ty instanceof TypeVariable) ty = typesVisitor.completelyExposeTypeVariable((TypeVariable) ty, ctx);

        Expression Q2 = Q2Node.getExp();

        // choice operation: UnOpChoice, no congruence is propagated
        if (Q1 instanceof UnOpChoice || Q2 instanceof UnOpChoice) return;

        // union type: UnionType
        if (ty instanceof UnionType) {
            UnionType unionTy = (UnionType) ty;

            AssociativeArray fields = unionTy.getFields();

            int j = fields.size();

            for (int i = 0; i < j; i++) {
                Label L = (Label) fields.keyAt(i);

                // Rule choice-prj-cong: when both nodes have a choice child for label L, each
                // variable bound to the first choice is merged with each other variable bound to
                // the second. For example, if variable 1 ranges over the L-choice of Q1 and
                // variable 4 over the L-choice of Q2, variables 1 and 4 are merged.
                if (Q1Node.getProj(L) != null && Q2Node.getProj(L) != null) {
                    // (apply) choice-prj-cong
                    // if y1 in S1 and y2 in S2 and S1 ~ S2 then y1 ~ y2
                    // careful with S1 and S2 being choice nodes

                    QNode unOpChoiceNode1 = Q1Node.getProj(L);

                    QNode unOpChoiceNode2 = Q2Node.getProj(L);

                    // The size is read once; merging adds no variables, so Var does not grow while
                    // this loop runs.
                    int

                            sz = varSize();

                    for (int l = 0;

                         l < sz;

                         l++) {
                        QNode y1Node = getVar(l);

                        QNode S1 = y1Node.getBind();

                        if (S1 == unOpChoiceNode1) {
                            for (int k = 0;

                                 k < sz;

                                 k++)

                                if (k != l) {
                                    QNode y2Node = getVar(k);

                                    QNode S2 = y2Node.getBind();

                                    if (S2 == unOpChoiceNode2) merge(y1Node, y2Node, "choice-prj-cong", ctx);
                                }
                        }
                    }
                }
            }
        }

        // record type: RecordType
        // (apply) prj-cong
        // if Q1 ~ Q2 then Q1.Ai ~ Q2.Ai
        if (ty instanceof RecordType) {
            RecordType rcdTy = (RecordType) ty;

            AssociativeArray fields = rcdTy.getFields();

            int j = fields.size();

            // Rule prj-cong: equal records have equal fields, so each pair of matching projections
            // is merged; fields missing on either side are skipped.
            for (int i = 0; i < j; i++) {
                Label Ai = (Label) fields.keyAt(i);

                QNode Q1AiNode = Q1Node.getProj(Ai);

                QNode Q2AiNode = Q2Node.getProj(Ai);

                if (Q1AiNode != null && Q2AiNode != null) merge(Q1AiNode, Q2AiNode, "prj-cong", ctx);
            }
        }

        // Runs last, after the unions and field merges, so the field classes it checks are up to
        // date.
        applyRcdCong(eqclassQ1, eqclassQ2, ctx);
    }

    //
    // all expressions in the tableau reduce to a single SetGenerator: a
    // single path
    //
    public Path toPath() {
        // Reads the variables back as a chain of generators, where each variable ranges over an
        // expression built on the variable before it. For example, x0 over R, x1 over a projection
        // of x0 and x2 over a projection of x1 form a path ending at x2. If any variable's source
        // does not depend on its predecessor, the result is null. At least one variable must
        // exist, or the lookup of LocalVariable(0) gives null and fails.
        GeneratorList gens = new GeneratorList();

        int n = varSize();

        LocalVariable xi = new LocalVariable(0);

        QNode xiNode = getQNode(xi);

        QNode Si = xiNode.getBind();

        Expression SiExp = Si.getExp();

        // A choice bind becomes a ChoiceGenerator and any other bind a SetGenerator, so the path
        // keeps the kind of each step.
        if (SiExp instanceof UnOpChoice) gens.addGenerator(new ChoiceGenerator("x0", SiExp));

        else gens.addGenerator(new SetGenerator("x0", SiExp));

        int j = 1;

        for (;

             j < n;

             j++) {
            LocalVariable xj = new LocalVariable(j);

            QNode xjNode = getQNode(xj);

            QNode Sj = xjNode.getBind();

            Expression SjExp = Sj.getExp();

            if (!(dependsOn(SjExp, xi))) return null;

            if (SjExp instanceof UnOpChoice) gens.addGenerator(new ChoiceGenerator("x" + j, SjExp));

            else gens.addGenerator(new SetGenerator("x" + j, SjExp));

            xi = xj;
        }

        // The path's result is the last variable, named x followed by n - 1, together with its
        // LocalVariable.
        String

                var = new String(new String("x").concat(Integer.toString(n - 1)));

        return new Path(gens, var, xi);
    }

    //
    // returns true if exp depends on x
    //
    private static boolean dependsOn(Expression exp, LocalVariable x) {
        // Follows projections and choices down to the base expression; the result is true only
        // when that base is the given local variable, and false for schema variables and every
        // other kind of expression.
        if (exp instanceof SchemaVariable) return false;

        if (exp instanceof LocalVariable) {
            LocalVariable y = (LocalVariable) exp;

            return y.equals(x);
        } else if (exp instanceof UnOpProj) {
            UnOpProj unOpProj = (UnOpProj) exp;

            return dependsOn(unOpProj.getExp(), x);
        } else if (exp instanceof UnOpChoice) {
            UnOpChoice unOpChoice = (UnOpChoice) exp;

            return dependsOn(unOpChoice.getExp(), x);
        } else return false;
    }

    //
    // uniform scheme for the atomic tableau: one generator per local
    // variable and one equality per non-record member of each
    // equivalence class
    //
    public AtomicTableau toUniformSchemeTableau() {
        // Turns the database back into a tableau. There is one generator per variable, taken from
        // its bind. For each class with more than one member and a non-record type, element 0 is
        // equated with each other member, so a class of three atomic nodes yields two equalities.
        // Classes with a record type produce no conditions.
        GeneratorList gens = new GeneratorList();

        ConditionList conds = new ConditionList();

        int j = varSize();

        for (int i = 0; i < j; i++) {
            LocalVariable xi = new LocalVariable(i);

            QNode xiNode = getQNode(xi);

            QNode Si = xiNode.getBind();

            Expression qnodeExp = Si.getExp();

            if (qnodeExp instanceof UnOpChoice) gens.addGenerator(new ChoiceGenerator("x" + i, qnodeExp));

            else gens.addGenerator(new SetGenerator("x" + i, qnodeExp));
        }

        //
        // conditions in the Equivalence classes
        //
        Enumeration e = Table.elements();

        while (e.hasMoreElements()) {
            AssociativeArray entries =

                    (AssociativeArray) e.nextElement();

            int j1 = entries.size();

            for (int i = 0;

                 i < j1;

                 i++) {
                QNode node = (QNode) entries.elementAt(i);

                // Only representatives start a class, so each class's equalities are emitted once.
                if (node.getParent() == null) {
                    Vector



                            eqclass = node.eqclass();

                    int s = eqclass.size();

                    if (s > 1) {
                        QNode rep = (QNode) eqclass.elementAt(0);

                        Expression exp1 = rep.getExp();

                        Type ty = exp1.getType();

                        // Uses the context stored by build, because this method takes none.
                        if (ty instanceof TypeVariable) ty = typesVisitor.completelyExposeTypeVariable((TypeVariable) ty, _ctx);

                        if (!(ty instanceof RecordType)) {
                            for (int k = 1;

                                 k < s;

                                 k++) {
                                QNode node2 = (QNode) eqclass.elementAt(k);

                                Expression exp2 = node2.getExp();

                                BinOpEqual cond = new BinOpEqual(exp1, exp2);

                                cond.setType(new AtomicType(21));

                                conds.addCondition(cond);
                            }
                        }
                    }
                }
            }
        }

        AtomicTableau newT = new AtomicTableau(gens, conds);

        // An empty result keeps the root element and schema kind, so build can rebuild the same
        // database from it.
        if (gens.size() == 0 && conds.size() == 0) {
            newT.setRootElement(_rootElement);

            newT.setSchemaKind(_schemaKind);
        }

        return newT;
    }

    //
    // pretty print of the entire canonical db
    //
    public String toString() {
        StringBuffer buf = new StringBuffer();

        // Passes a null context, so nodes and expressions are printed without one.
        toString(0, buf, null);
        return buf.toString();

    }

    //
    // pretty print the database.
    //
    public void toString(int indent, StringBuffer buf, Context ctx) {
        buf.append("\n============  Can DB  ===============================");

        buf.append("\nVar :  " + Var);

        buf.append("\nTable : \n");

        Enumeration keys = Table.keys();

        while (keys.hasMoreElements()) {
            Expression key = (Expression) keys.nextElement();

            AssociativeArray entries = (AssociativeArray) Table.get(key);

            // Buckets are labelled by the key's hash code, since a bucket groups the expressions
            // that map to that key.
            buf.append("    entry (hashCode = " + key.hashCode() + "): ");

            int j = entries.size();

            for (int i = 0; i < j; i++) {
                Expression exp = (Expression) entries.keyAt(i);

                QNode n = (QNode) entries.elementAt(i);

                n.toString(0, buf, ctx);
            }

            buf.append("\n");
        }

        buf.append("\n\nEquivalence Classes\n");

        Enumeration e = Table.elements();

        while (e.hasMoreElements()) {
            AssociativeArray entries =

                    (AssociativeArray) e.nextElement();

            int j = entries.size();

            for (int i = 0;

                 i < j;

                 i++) {
                QNode node = (QNode) entries.elementAt(i);

                // Each class is printed once, starting from its representative, listing all of its
                // members.
                if (node.getParent() == null) {
                    Vector



                            eqclass = node.eqclass();

                    buf.append(" [ ");

                    int s = eqclass.size();

                    for (int k = 0;

                         k < s;

                         k++) {
                        QNode node1 = (QNode) eqclass.elementAt(k);

                        node1.getExp().toString(0, buf, ctx);

                        buf.append("; ");
                    }

                    buf.append("]\n");
                }
            }
        }

        buf.append("===========================================\n");
    }

    //
    // dfs printing of the tree representation of the canDB
    // b/c printing thru the Table is confusing.
    //
    private Vector deepPrint(QNode node, int depth, Vector visited, StringBuffer buf, Context ctx) {
        // The node is printed before the cycle check, so a node reached again appears once more
        // but is not expanded a second time.
        node.toString(0, buf, ctx);

        //
        // check for cycles in the DB
        //
        if (visited.indexOf(node) != -1) return visited;

        else visited.addElement(node);

        Expression exp = node.getExp();

        Type ty = exp.getType();

        // type variable deexposure
        if (ty instanceof TypeVariable) ty = typesVisitor.completelyExposeTypeVariable((TypeVariable) ty, ctx);

        // printing input tableau variables
        if (exp instanceof LocalVariable) {
            for (int i = 0;

                 i <

                         depth;

                 i++) buf.append("" + " ");

            buf.append(" -in->" + "  ");

            // A local variable is followed into its bind, indented 8 spaces deeper per level.
            visited = deepPrint(node.getBind(), depth + 8, visited, buf, ctx);
        }

        // printing type variable information
        if (ty instanceof TypeVariable) buf.append(" TYPE VARIABLE " + ty);

        // record type: RecordType
        if (ty instanceof RecordType) {
            RecordType rcdTy = (RecordType) ty;

            AssociativeArray fields = rcdTy.getFields();

            int j = fields.size();

            for (int i = 0; i < j; i++) {
                Label A = (Label) fields.keyAt(i);

                if (node.getProj(A) != null) {
                    for (int l = 0; l < depth; l++) buf.append("" + " ");

                    buf.append(" --" + A + "->" + "  ");

                    visited = deepPrint(node.getProj(A), depth + 8, visited, buf, ctx);
                }
            }
        }

        // union type: UnionType
        if (ty instanceof UnionType) {
            UnionType uniTy = (UnionType) ty;

            AssociativeArray fields = uniTy.getFields();

            int j = fields.size();

            for (int i = 0; i < j; i++) {
                Label A = (Label) fields.keyAt(i);

                if (node.getProj(A) != null) {
                    for (int l = 0; l < depth; l++) buf.append("" + " ");

                    buf.append(" --" + A + "->" + "  ");

                    visited = deepPrint(node.getProj(A), depth + 8, visited, buf, ctx);
                }
            }

            // The visited list is threaded through the calls, so a node is expanded only once
            // across the whole traversal.
            return visited;
        }

        return visited;
    }

    //
    // converts a node of a canonical DB into an XPath-like string
    //
    public static String qnode2XPath(QNode n, Context ctx) {
        if (n == null) throw new RuntimeException("Null pointer cannot be accepted");

        Expression exp = n.getExp();

        // Function calls and arithmetic have no path form and are rejected.
        if (exp instanceof ExpressionFunCall) throw new RuntimeException("FunctionCalls cannot become XPaths");

        if (exp instanceof BinaryOperatorArith) throw new RuntimeException("BinOps cannot become XPaths");

        if (exp instanceof SchemaVariable) {
            StringBuffer buf = new StringBuffer();

            exp.toString(0, buf, ctx);
            return ("/" + buf.toString());
        } else if (exp instanceof LocalVariable) {
            QNode p = n.getBind();

            if (p == null) throw new RuntimeException("A Local variable must have a parent");

            Expression parExp = p.getExp();

            if (parExp instanceof UnOpChoice) {
                String

                        label = ((UnOpChoice) parExp).getLabel().getName();

                QNode parent = p.getParent1();

                // The choice node itself is skipped here and its label is written directly after
                // its parent's path.
                return qnode2XPath(parent, ctx) + "/#/" + label;
            } else return qnode2XPath(p, ctx) + "/*";
        } else if (exp instanceof UnOpProj) {
            String



                    label = ((UnOpProj) exp).getLabel().getName();

            QNode parent = n.getParent1();

            return qnode2XPath(parent, ctx) + "/" + label;
        } else if (exp instanceof UnOpChoice) {
            String



                    label = ((UnOpChoice) exp).getLabel().getName();

            QNode parent = n.getParent1();

            return qnode2XPath(parent, ctx) + "/#/" + label;
        }

        else throw new RuntimeException("qnode2XPath does not work with node of class " + exp.getClass().getName());
    }

    //
    // returns the representatives of all equivalence classes
    //
    public QNode[] getEqClasses() {
        // The result holds one representative per class, in the order of getQNodes.
        Vector allQNodes = getQNodes();

        Vector retVector = new Vector();

        int imax = allQNodes.size();

        for (int i = 0; i < imax; i++) {
            QNode q = (QNode) allQNodes.elementAt(i);

            if (q.getParent() == null) // top level -> rep of equivalence class
                retVector.add(q);
        }

        QNode[] retArr = new QNode[retVector.size()];

        int j = retVector.size();

        for (int i = 0; i < j; i++) retArr[i] = (QNode) retVector.elementAt(i);

        return retArr;
    }

    //
    // Return an array of QNodes[] containing actual values for
    // QNodes produced by getEqClass method.
    // These classes refer to source-DatabaseImpl only.
    //
    public Expression[] getEqClassValue(int n, QNode[] eqClasses, Context ctx) {
        // Picks one value expression per class, with the same index as the class in eqClasses.
        // Record, set and union nodes and choice nodes are skipped, as are nodes that do not refer
        // to the source part, as decided by doesReferSource with border n. When several members
        // qualify, the one seen last in getQNodes wins, and classes with none stay null.
        Vector qNodes = getQNodes();

        Expression[] qNodeVal = new Expression[eqClasses.length];

        for (int i = 0;

             i < eqClasses.length;

             i++) qNodeVal[i] = null;

        int j = qNodes.size();

        for (int i = 0; i < j; i++) {
            QNode qNode = (QNode) qNodes.elementAt(i);

            Expression exp = qNode.getExp();

            Type type = exp.getType();

            // type variable deexposure
            if (type instanceof TypeVariable) type = typesVisitor.completelyExposeTypeVariable((TypeVariable) type, ctx);

            if (type instanceof RecordType || type instanceof SetType || type instanceof UnionType || exp instanceof UnOpChoice) continue;

            if (!(doesReferSource(exp, n, ctx))) continue;

            QNode representative = (QNode) qNode.find();

            int k;

            for (k = 0; k < eqClasses.length && eqClasses[k] != representative; k++) {}

            // eqClasses must contain the representative of every qualifying node, as getEqClasses
            // returns.
            if (k == eqClasses.length) throw new RuntimeException("eqClass for " + representative + "not found in CanDB");

            qNodeVal[k] = qNode.getExp();
        }

        return qNodeVal;
    }

    //
    // Does Expression refer to any part of source DatabaseImpl, checking
    // whether this Expression is based on a LocalVariable with an index
    // below border or on a schema variable of schema type 1.
    //
    public static boolean doesReferSource(Expression exp, int border, Context ctx) {
        // Constants, arithmetic and function calls always count as source values. A schema
        // variable counts only when its binding has schema type 1, and a local variable only when
        // its index is below border. Projections and choices inherit the answer of their base, so
        // with border 2 a projection of variable 1 counts but a projection of variable 2 does not.
        if (exp instanceof BinaryOperatorArith) return true;

        if (exp instanceof AtomicValue) return true;

        if (exp instanceof ExpressionFunCall) return true;

        if (exp instanceof SchemaVariable) {
            SchemaVariable sv = (SchemaVariable) exp;

            VarBind vb = (VarBind) ctx.getBinding(sv.getIndex());

            boolean isPdocSchema = (vb.getSchemaType() == 1);

            return isPdocSchema;
        }

        LocalVariable lv = null;

        if (exp instanceof LocalVariable) {
            lv = (LocalVariable) exp;

            if (lv.getIndex() >= border) return false;

            return true;
        } else if (exp instanceof UnOpProj) {
            UnOpProj unOpProjOper = (UnOpProj) exp;

            return doesReferSource(unOpProjOper.getExp(), border, ctx);
        } else if (exp instanceof UnOpChoice) {
            UnOpChoice unOpChoiceOper = (UnOpChoice) exp;

            return doesReferSource(unOpChoiceOper.getExp(), border, ctx);
        }

        else return false;
    }

    //
    // get the vector of QNodes references LocalVariables with index < param n
    //
    public Vector getQnodesReferingVarsBefore(int n) {
        // Nodes whose base is a schema variable or anything other than a local variable are left
        // out, since getLocalVar returns null for them.
        Vector tmp = getQNodes();

        Vector retVector = new Vector();

        for (int i = 0; i < tmp.size(); i++) {
            QNode qnode = (QNode) tmp.elementAt(i);

            Expression exp = qnode.getExp();

            LocalVariable lv = getLocalVar(exp);

            if (lv != null && lv.getIndex() < n)
                retVector.add(qnode);
        }

        return retVector;
    }

    /**
     * Strips projections and choices to reach the base; any base other than a local variable
     * yields null.
     */
    protected LocalVariable getLocalVar(Object exp) {
        if (exp instanceof UnOpProj) {
            UnOpProj unOpProjOper = (UnOpProj) exp;

            return getLocalVar(unOpProjOper.getExp());
        } else if (exp instanceof UnOpChoice) {
            UnOpChoice unOpChoiceOper = (UnOpChoice) exp;

            return getLocalVar(unOpChoiceOper.getExp());
        } else if (exp instanceof LocalVariable) return (LocalVariable) exp;

        else if (exp instanceof SchemaVariable) return null;

        return null;
    }

    //
    // returns how many nodes does each eqClass (representative) contain.
    //
    public int getEqClassMembersSize(QNode eqClass) {
        // Counts every node whose representative is the given node, so the result is 0 when the
        // argument is not a representative; it scans all nodes on each call.
        int counter = 0;

        Vector nodes = getQNodes();

        for (int i = 0; i < nodes.size(); i++) {
            QNode node = (QNode) ((QNode) nodes.elementAt(i)).find();

            if (node == eqClass) counter++;
        }

        return counter;
    }

    //
    // returns the String with a backslash put before each double quote
    //
    private String checkForQuotes(String val) {
        // First counts the quotes to size the output exactly, then copies with a backslash before
        // each one. For example, a"b (3 chars, 1 quote) becomes a\"b (4 chars); a string without
        // quotes is returned unchanged.
        int imax = val.length();

        int quotes = 0;

        for (int i = 0; i < imax; i++)

            if (((val.charAt(i))) == '\"') quotes++;

        if (quotes == 0) return val;

        char[] ret = new char[val.length() + quotes];

        int pos = 0;

        for (int i = 0; i < imax; i++) {
            char c = val.charAt(i);

            if (c == '\"') ret[pos++] = 92; // backslash

            ret[pos++] = c;
        }

        return new String(ret);
    }

    /**
     * Writes the database as a Graphviz DOT digraph: one declaration per node, edges from parent1
     * or bind to each node, edge labels taken from the node's class value, and dotted edges to the
     * node's union parent. If the file cannot be opened, the stack trace is printed and nothing is
     * written.
     */
    public void printCanDB(String filename, QNode[] eqClass, Expression[] eqClassVal, AssociativeArray setNodeIds) {
        PrintWriter pw = null;

        try {
            pw = new PrintWriter(new FileOutputStream(new File(filename)));
        } catch (Exception e) {
            e.printStackTrace();

            return;
        }

        pw.println("digraph CanDB {\n\tsize=\"10,7.5\";");

        pw.println("\tratio=fill; node [color=lightblue2, style=filled];");

        pw.println("\torientation=landscape;");

        Vector nodes = getQNodes();

        int j = nodes.size();

        for (int i = 0; i < j; i++) {
            QNode node = (QNode) nodes.elementAt(i);

            if (node.getParent1() == null) // root node
                pw.println("	\"" + checkForQuotes(node.toString()) + "\" ");

            else
                pw.println("	\"" + checkForQuotes(node.toString()) + "\" ");
        }

        // Each node in setNodeIds gets an edge to itself, labelled with its SkolemFunction.
        if (setNodeIds != null) {

            int imax = setNodeIds.size();

            for (int i = 0; i < imax; i++) {
                QNode n = (QNode) setNodeIds.keyAt(i);

                pw.print("	\"" + checkForQuotes(n.toString()) + "\" -> \"" + checkForQuotes(n.toString()) + "\" [weight=8");

                SkolemFunction sk = (SkolemFunction) setNodeIds.elementAt(i);

                pw.println(", label=\"" + checkForQuotes(sk.toString()) + "\"]");
            }
        }

        int j1 = nodes.size();

        for (int i = 0; i < j1; i++) {
            QNode node = (QNode) nodes.elementAt(i);

            QNode parent = node.getParent1();

            QNode parBind = node.getBind();

            // The edge starts from parent1 when one exists, otherwise from bind; a node with
            // neither gets an edge to itself. Each else belongs to the nearest if.
            if (parent == null) if (parBind == null) pw.print("	\"" + checkForQuotes(node.toString()) + "\" -> \"" + checkForQuotes(node.toString()) + "\" [weight=8");

            else pw.print("	\"" + checkForQuotes(parBind.toString()) + "\" -> \"" + checkForQuotes(node.toString()) + "\" [weight=8");

            else pw.print("	\"" + checkForQuotes(parent.toString()) + "\" -> \"" + checkForQuotes(node.toString()) + "\" [weight=8");

            // The label comes from the value of the class this node belongs to, shown as --- when
            // that class has no value.
            if (eqClass != null) {
                QNode prEqClass = (QNode) node.find();

                for (int k = 0;

                     k < eqClass.length;

                     k++)

                    if (eqClass[k] == prEqClass) if (eqClassVal[k] == null) pw.print(", label=\"---\"");

                    else if (eqClassVal[k] instanceof SkolemFunction) pw.print(", label=\"" + checkForQuotes(eqClassVal[k].toString()) + "\"") ;

                    else pw.print(", label=\"" + checkForQuotes(eqClassVal[k].toString()) + "\"");
            }

            pw.println("];");

            QNode nextNode = (QNode) node.getParent();

            // A dotted edge points to the node's union parent, so class links show up apart from
            // the tree edges.
            if (nextNode != null) pw.println("	\"" + checkForQuotes(node.toString()) + "\" -> \"" + checkForQuotes(nextNode.toString()) + "\" [weight=2,style=dotted];");
        }

        pw.println("}");

        // Closing the writer flushes the output to the file.
        pw.close();
    }
}
