/*
 * Collects, for each set-typed node of a query graph, the expressions that become the arguments of
 * the skolem function identifying that set. The walk is driven by types: each visit overload
 * handles one kind of type and carries an eight-slot Object array holding the query graph, the
 * current argument vector, the map from set node to argument vector, the current query node, the
 * omit flag, the visited-recursion record, the depth limit and the context. Atomic types append
 * the value of the node's equivalence class to the current vector, and records and unions descend
 * into projected child nodes. Set types register the current vector for the set node and give each
 * variable ranging over the set a fresh vector, so a nested set's arguments are values found in
 * its enclosing element. Every overload except the default one returns null, so results reach the
 * caller only through the vectors and map it put in the data array.
 */
package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.chase.QNode;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.Null;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.FreshType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.syntax.types.UnionType;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.DuplicateException;

import java.util.Vector;

/**
 * Find the arguments of the skolem functions, which represent set ids
 */
public class SetIdArgCollectorVisitor extends VisitorImpl {

    private static final boolean debug = false;
    
    /**
     * Default behavior for unimplemented classes.
     * @param node the visited node
     * @param data the visitor data
     * @return never returns; always throws
     */
    public Object visit(Node node, Object data) {
        // Any node kind without its own overload lands here, so a new Type subclass reaching this
        // visitor needs a matching visit method; the message names the offending class.
        throw new RuntimeException("SetIdArgCollectorVisitor cannot visit class "+node.getClass().getName());
    }
    
    /**
     * FreshType
     */
    public Object visit(FreshType node, Object data) {
        // A fresh type contributes no argument and has nothing to descend into.
        return null;
    }
    
    /**
     * TypeVariable
     */
    public Object visit(TypeVariable tv, Object data) {
        // Every visit method unpacks the data array into named locals in the same slot order, and
        // many of those locals go unused; the slots, not the local names, are what nested calls
        // rely on.
        Object[] dataArr = (Object[])data;
        AbstractQueryGraph q = (AbstractQueryGraph)dataArr[0];//
                                                                        // query
                                                                        // graph
                                                                        // for
                                                                        // this
                                                                        // atomic
                                                                        // constraint
        Vector currArgs = (Vector)dataArr[1];//// current
                                                                        // arguments
                                                                        // for
                                                                        // set
                                                                        // id
                                                                        // of
                                                                        // the
                                                                        // current
                                                                        // outter-scope set
        AssociativeArray idSets = (AssociativeArray)dataArr[2];//// key:setnode,
                                                                        // el:set
                                                                        // ids
                                                                        // (arguments)
        QNode currNode = (QNode)dataArr[3];// the current QNode being processed
        Boolean canBeOmitted = (Boolean)dataArr[4];//// if f is true, then
                                                                        // when
                                                                        // hitting
                                                                        // a
                                                                        // skolem
                                                                        // function,
                                                                        // just
                                                                        // omit
                                                                        // it,
                                                                        // i.e.,
                                                                        // there
                                                                        // is
                                                                        // a
                                                                        // hidden
                                                                        // union
                                                                        // type
        AssociativeArray recursions = (AssociativeArray)dataArr[5];//// record
                                                                        // the
                                                                        // set
                                                                        // of
                                                                        // visited
                                                                        // recursions.
                                                                        // to
                                                                        // avoid
                                                                        // unlimited
                                                                        // unfold
        Integer maxDepth = (Integer)dataArr[6];//// deep maximum argument
                                                                        // for
                                                                        // the
                                                                        // collector
        Context ctx = (Context)dataArr[7];//// current context
        // The visited-recursion record and the depth limit are handed to the expansion so that
        // unfolding a recursive type definition is bounded.
        Type ty = typesVisitor.completelyExposeTypeVariableWithCycleDetection(tv, ctx, recursions, maxDepth);
        // If the result is still a type variable, the walk ends here for this node and no argument
        // is added.
        if(!(ty instanceof TypeVariable)) {
            // The exposed type is visited with the unchanged data array, so it works on the same
            // node, argument vector and omit flag as the variable did.
            ty.accept(this, data);
        }
        return null;
    }
    
    /**
     * AtomicType
     */
    public Object visit(AtomicType at, Object data) {
        Object[] dataArr = (Object[])data;
        AbstractQueryGraph q = (AbstractQueryGraph)dataArr[0];//
                                                                        // query
                                                                        // graph
                                                                        // for
                                                                        // this
                                                                        // atomic
                                                                        // constraint
        Vector currArgs = (Vector)dataArr[1];//// current arguments
                                                                        // for
                                                                        // set
                                                                        // id
                                                                        // of
                                                                        // the
                                                                        // current
                                                                        // outter-scope set
        AssociativeArray idSets = (AssociativeArray)dataArr[2];//// key:setnode,
                                                                        // el:set
                                                                        // ids
                                                                        // (arguments)
        QNode currNode = (QNode)dataArr[3];// the current QNode being processed
        Boolean canBeOmitted = (Boolean)dataArr[4];//// if f is true, then
                                                                        // when
                                                                        // hitting
                                                                        // a
                                                                        // skolem
                                                                        // function,
                                                                        // just
                                                                        // omit
                                                                        // it,
                                                                        // i.e.,
                                                                        // there
                                                                        // is
                                                                        // a
                                                                        // hidden
                                                                        // union
                                                                        // type
        AssociativeArray visitedTypes = (AssociativeArray)dataArr[5];//// record
                                                                        // the
                                                                        // set
                                                                        // of
                                                                        // visited
                                                                        // recursions.
                                                                        // to
                                                                        // avoid
                                                                        // unlimited
                                                                        // unfold
        Integer maxRecDepth = (Integer)dataArr[6];//// deep maximum argument
                                                                        // for
                                                                        // the
                                                                        // collector
        Context ctx = (Context)dataArr[7];//// current context
        QNode representative;
        // Values are stored per equivalence class, keyed by the class representative that find()
        // returns, so looking up currNode itself could miss when it is not the representative.
        representative = (QNode)currNode.find();
        // eqClass and eqClassVal are parallel arrays: the value of the class at eqClass[i] is
        // eqClassVal[i].
        QNode[] eqClass = q.getEqClasses();
        Expression[] eqClassVal = q.getEqClassVal();
        Expression val = null;
    
        int imax = eqClass.length;
        // Linear scan comparing by identity; it stops at the first matching class.
        for (int i = 0; i < imax; i++) {
            if (eqClass[i] == representative) {
                val = eqClassVal[i];
                break;
            }
        }
        // It is an error if representative cannot be found.
        if (val == null) {
            // Reached both when the representative is absent and when its class has no value yet,
            // so every atomic node this walk reaches must already carry a value; an RWQueryGraph,
            // for instance, fills target-side atomic classes with Null or a skolem function before
            // it calls setIdGenerator.
            throw new RuntimeException("No value was found for qnode "
                    + representative);
        }
        // if we find a top level skolem function
        if (val instanceof SkolemFunction && canBeOmitted == Boolean.TRUE) {
            // A skolem value in an optional or nullable field is left out of the arguments. The
            // identity test works because the flags set in this file are the Boolean.TRUE and
            // Boolean.FALSE constants themselves.
            return null;
        }
    
        // if we find a Null
        if (val instanceof Null) {
            // A Null value is never an argument, whatever the flag says.
            return null;
        }
    
        // Any other value, such as a source expression or a skolem in a required field, is
        // appended in visit order. Example: a record <a: x.name, b?: SK2, c: SK5> visited with an
        // empty vector yields [x.name, SK5], since b is optional and holds a skolem.
        currArgs.add(val);
        return null;
    }
    
    /**
     * RecordType
     */
    public Object visit(RecordType rt, Object data) {
        Object[] dataArr = (Object[])data;
        AbstractQueryGraph q = (AbstractQueryGraph)dataArr[0];//
                                                                        // query
                                                                        // graph
                                                                        // for
                                                                        // this
                                                                        // atomic
                                                                        // constraint
        Vector currArgs = (Vector)dataArr[1];//// current arguments
                                                                        // for
                                                                        // set
                                                                        // id
                                                                        // of
                                                                        // the
                                                                        // current
                                                                        // outter-scope set
        AssociativeArray idSets = (AssociativeArray)dataArr[2];//// key:setnode,
                                                                        // el:set
                                                                        // ids
                                                                        // (arguments)
        QNode currNode = (QNode)dataArr[3];// the current QNode being processed
        Boolean canBeOmitted = (Boolean)dataArr[4];//// if f is true, then
                                                                        // when
                                                                        // hitting
                                                                        // a
                                                                        // skolem
                                                                        // function,
                                                                        // just
                                                                        // omit
                                                                        // it,
                                                                        // i.e.,
                                                                        // there
                                                                        // is
                                                                        // a
                                                                        // hidden
                                                                        // union
                                                                        // type
        AssociativeArray visitedTypes = (AssociativeArray)dataArr[5];//// record
                                                                        // the
                                                                        // set
                                                                        // of
                                                                        // visited
                                                                        // recursions.
                                                                        // to
                                                                        // avoid
                                                                        // unlimited
                                                                        // unfold
        Integer maxRecDepth = (Integer)dataArr[6];//// deep maximum argument
                                                                        // for
                                                                        // the
                                                                        // collector
        Context ctx = (Context)dataArr[7];//// current context
    
        // Fields are walked in the record type's own order, which fixes the order of the collected
        // arguments.
        AssociativeArray fields = rt.getFields();
        // a temporary structure to hold the data
        Object[] tmpArr = new Object[dataArr.length];
        // Slots 0, 1, 2, 6 and 7 pass through unchanged. Slot 1 is the caller's own vector, so the
        // fields of the record all append to one argument list.
        tmpArr[0] = dataArr[0];
        tmpArr[1] = dataArr[1];
        tmpArr[2] = dataArr[2];
        tmpArr[6] = dataArr[6];
        tmpArr[7] = dataArr[7];
    
        // tmpArr is reused across iterations; slots 3, 4 and 5 are overwritten for each field
        // before its visit.
        int imax = fields.size();
        for (int i = 0; i < imax; i++) {
            AtomicLabel l = (AtomicLabel)fields.keyAt(i);
            // The child is the projection of the current node along the field label, and its
            // expression is read below, so every field of the type is expected to have a
            // projection node here.
            QNode childNode = currNode.getProj(l);
            tmpArr[3] = childNode;
            // The flag comes from this field's label alone and is not inherited, so a required
            // field inside an optional record keeps its skolem value.
            tmpArr[4] = (l.isOptional() || l.isNullable() ? Boolean.TRUE
                    : Boolean.FALSE);
            // fresh visitedType for each branch
            AssociativeArray newRecursions = (AssociativeArray)visitedTypes
                    .clone();
            // Each field gets its own copy of the recursion record, so unfolding done inside one
            // field does not limit its sibling fields; each starts from the state at this record.
            tmpArr[5] = newRecursions;
            Expression childExp = childNode.getExp();
            // The child's expression type is what gets visited, so dispatch follows the type of
            // the query node rather than the record's field type.
            childExp.getType().accept(this, tmpArr);
        }
        return null;
    }
    
    /**
     * UnionType
     */
    public Object visit(UnionType ut, Object data) {
        Object[] dataArr = (Object[])data;
        AbstractQueryGraph q = (AbstractQueryGraph)dataArr[0];//
                                                                        // query
                                                                        // graph
                                                                        // for
                                                                        // this
                                                                        // atomic
                                                                        // constraint
        Vector currArgs = (Vector)dataArr[1];//// current arguments
                                                                        // for
                                                                        // set
                                                                        // id
                                                                        // of
                                                                        // the
                                                                        // current
                                                                        // outter-scope set
        AssociativeArray idSets = (AssociativeArray)dataArr[2];//// key:setnode,
                                                                        // el:set
                                                                        // ids
                                                                        // (arguments)
        QNode currNode = (QNode)dataArr[3];// the current QNode being processed
        Boolean canBeOmitted = (Boolean)dataArr[4];//// if f is true, then
                                                                        // when
                                                                        // hitting
                                                                        // a
                                                                        // skolem
                                                                        // function,
                                                                        // just
                                                                        // omit
                                                                        // it,
                                                                        // i.e.,
                                                                        // there
                                                                        // is
                                                                        // a
                                                                        // hidden
                                                                        // union
                                                                        // type
        AssociativeArray visitedTypes = (AssociativeArray)dataArr[5];//// record
                                                                        // the
                                                                        // set
                                                                        // of
                                                                        // visited
                                                                        // recursions.
                                                                        // to
                                                                        // avoid
                                                                        // unlimited
                                                                        // unfold
        Integer maxRecDepth = (Integer)dataArr[6];//// deep maximum argument
                                                                        // for
                                                                        // the
                                                                        // collector
        Context ctx = (Context)dataArr[7];//// current context
        // All query nodes are scanned below to find the variables bound to the chosen branch.
        QNode[] qnodes = q.getQNodesAsArr();
        AssociativeArray fields = ut.getFields();
        // a temporary structure to hold the data
        Object[] tmpArr = new Object[dataArr.length];
        // Unlike the record case, slot 5 is shared here without cloning, since only one branch is
        // walked.
        tmpArr[0] = dataArr[0];
        tmpArr[1] = dataArr[1];
        tmpArr[2] = dataArr[2];
        tmpArr[5] = dataArr[5];
        tmpArr[6] = dataArr[6];
        tmpArr[7] = dataArr[7];
    
        int imax = fields.size();
        // pick out one branch whose union label actually appears in the query
        for (int i = 0; i < imax; i++) {
            AtomicLabel l = (AtomicLabel)fields.keyAt(i);
            // get the query node
            QNode childNode = currNode.getProj(l);
            // The first label, in field order, that has a projection node is the branch taken.
            // After its variables are visited the method returns, so later labels are ignored even
            // when they also have projections.
            if (childNode != null) {
                // find the local variable which binds this childNode
                // for each local var on LHS
                int jmax = qnodes.length;
                for (int j = 0; j < jmax; j++) {
                    // Binding is compared by identity with the branch's child node; more than one
                    // variable may be bound to it and each one is visited.
                    if (qnodes[j].getBind() == childNode) {
                        tmpArr[3] = qnodes[j];
                        // The flag follows the union label, so a skolem reached directly under an
                        // optional or nullable branch is left out.
                        tmpArr[4] = (l.isOptional() || l.isNullable() ? Boolean.TRUE
                                : Boolean.FALSE);
                        // The visit goes through the bound variable's type with the shared current
                        // vector, so the branch's values count toward the enclosing set's
                        // arguments.
                        qnodes[j].getExp().getType().accept(this,
                                tmpArr);
                    } // ends if qnodes[j].getBind == childNode
                }// ends for j
                // An absent branch falls through to the next label; if no label has a projection,
                // nothing is appended.
                return null;
            }//ends if (childNode!=null)
        }// ends for i
        // no branch of the union appears in the query
        return null;
    }
    
    /**
     * SetType
     */
    public Object visit(SetType st, Object data) {
        Object[] dataArr = (Object[])data;
        AbstractQueryGraph q = (AbstractQueryGraph)dataArr[0];//
                                                                        // query
                                                                        // graph
                                                                        // for
                                                                        // this
                                                                        // atomic
                                                                        // constraint
        Vector currArgs = (Vector)dataArr[1];//// current arguments
                                                                        // for
                                                                        // set
                                                                        // id
                                                                        // of
                                                                        // the
                                                                        // current
                                                                        // outter-scope set
        AssociativeArray idSets = (AssociativeArray)dataArr[2];//// key:setnode,
                                                                        // el:set
                                                                        // ids
                                                                        // (arguments)
        QNode currNode = (QNode)dataArr[3];// the current QNode being processed
        // <the flag for types like <a:T1 | a:T2,...>>
        Boolean canBeOmitted = (Boolean)dataArr[4];//// if f is true, then
                                                                        // when
                                                                        // hitting
                                                                        // a
                                                                        // skolem
                                                                        // function,
                                                                        // just
                                                                        // omit
                                                                        // it,
                                                                        // i.e.,
                                                                        // there
                                                                        // is
                                                                        // a
                                                                        // hidden
                                                                        // union
                                                                        // type
        AssociativeArray visitedTypes = (AssociativeArray)dataArr[5];//// record
                                                                        // the
                                                                        // set
                                                                        // of
                                                                        // visited
                                                                        // recursions.
                                                                        // to
                                                                        // avoid
                                                                        // unlimited
                                                                        // unfold
        Integer maxRecDepth = (Integer)dataArr[6];//// deep maximum argument
                                                                        // for
                                                                        // the
                                                                        // collector
        Context ctx = (Context)dataArr[7];//// current context
        // the query nodes of query
        QNode[] qnodes = q.getQNodesAsArr();
        // setCurrArgs and ndataArr are rebuilt for each bound variable in the second loop below.
        Vector setCurrArgs;
        Object[] ndataArr;
        Vector boundVarNodes = new Vector();
        try {
            // The set node is registered with the vector its own id arguments are collected in,
            // which is the vector the caller passed down.
            idSets.addElement(currNode, currArgs);
        } catch (DuplicateException e) {
            // A second registration of the same set node aborts the walk, so each set node may be
            // reached at most once per idSets map.
            throw new InternalError();
        }
        // boundVarNodes ends up holding, in query-node order, the variables whose binding is this
        // set node, that is, the variables ranging over it.
        int imax = qnodes.length;
        // find the boundVarNodes
        for (int i = 0; i < imax; i++) // for each query node qn
            // if qn has been bind to currNode
            if (qnodes[i].getBind() == currNode)
                boundVarNodes.add(qnodes[i]);
        // if currNode.exp represents a choice operation a!x.F
        if (currNode.getExp() instanceof UnOpChoice) {
            // For a choice node, the choice's label decides the omit flag for what is found
            // through it.
            UnOpChoice opChoice = (UnOpChoice)currNode.getExp();
            AtomicLabel l = (AtomicLabel)opChoice.getLabel();
            int imax1 = boundVarNodes.size();
            for (int i = 0; i < imax1; i++) {
                // The choice case shares currArgs rather than starting a new vector: values of the
                // chosen element become arguments of the enclosing set, just as a union branch's
                // do.
                Object[] newDataArr = new Object[dataArr.length];
                newDataArr[0] = dataArr[0];
                newDataArr[1] = currArgs;
                newDataArr[2] = dataArr[2];
                newDataArr[3] = boundVarNodes.elementAt(i);
                newDataArr[4] = (l.isOptional() || l.isNullable() ? Boolean.TRUE
                        : Boolean.FALSE);
                // Slot 5 is passed on as is, so unfolding is tracked across the whole choice.
                newDataArr[5] = dataArr[5];
                newDataArr[6] = dataArr[6];
                newDataArr[7] = dataArr[7];
                ((QNode)newDataArr[3]).getExp().getType().accept(this,
                        newDataArr);
            }
            // The early return keeps the bound variables of a choice from being visited a second
            // time by the loop below.
            return null;
        }
        // if currNode.exp does not represent a choice operation a!x.F
        int imax1 = boundVarNodes.size();
        // Each variable ranging over a plain set gets a fresh vector. Its element's values become
        // the arguments of sets nested inside that element, not of this set. Example: x ranges
        // over S with type <id: x.id, kids: {...}>; visiting x appends x.id to the new vector, and
        // kids is registered with that same vector object.
        for (int i = 0; i < imax1; i++) {
            setCurrArgs = new Vector();
            ndataArr = new Object[dataArr.length];
            ndataArr[0] = dataArr[0];
            ndataArr[1] = setCurrArgs;
            // The same map has to be passed so that registrations from every nesting level
            // accumulate where the caller can read them.
            ndataArr[2] = dataArr[2];// must be passed on
            ndataArr[3] = boundVarNodes.elementAt(i);
            // The flag starts false for each element, so a skolem reached directly from an atomic
            // element is kept; record fields below reset it from their own labels.
            ndataArr[4] = Boolean.FALSE;
            // The recursion record is shared across the elements, not cloned as it is for record
            // fields.
            ndataArr[5] = dataArr[5];
            ndataArr[6] = dataArr[6];
            ndataArr[7] = dataArr[7];
            ((QNode)ndataArr[3]).getExp().getType().accept(this, ndataArr);
        }
        // Everything collected lives in idSets and in the argument vectors; nothing is returned.
        return null;
    }
}
