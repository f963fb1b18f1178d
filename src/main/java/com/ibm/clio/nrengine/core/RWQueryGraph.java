package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.chase.CanDB;
import com.ibm.clio.nrengine.chase.QNode;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicQuery;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.Lambda;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.Null;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.exp.UnionQuery;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.DuplicateException;

import java.util.Vector;

public class RWQueryGraph extends AbstractQueryGraph {
    
    private static final boolean debug = false;
    
    // cached expressions from mappedSourceQNodes, used when generating
    // skolem functions
    private Vector mappedSourceQNodeExps;
    
    // true until getRules has generated the rule for the target root
    private boolean isFirstCall = true;
    
    public RWQueryGraph(AtomicConstraint c, Context ctx, int maxRecDepth) {
        super(c, ctx, maxRecDepth);
        // all mapped source queryNodes
        Vector mappedSourceQNodes = getMappedQNodes(ctx);
        // all mapped source exps
        mappedSourceQNodeExps = bulkQNode2Exp(mappedSourceQNodes);
        // assign values to atomic-typed target nodes that have no value yet
        for (int i=0;i<_eqClassVal.length;i++) {
            // Classes that already have a value are left as they are; of the rest, only
            // atomic-typed nodes on the target side get one. Each Skolem name takes the next
            // _skolemIndex, giving distinct names such as SK0, SK1. Non-first-class Skolem values
            // take all mapped source expressions as arguments; first-class ones take none.
            if (_eqClassVal[i]==null) {
                // if this node is on target side and has a atomic type
                if ((_eqClass[i].getExp().getType() instanceof AtomicType)&&
                        !CanDB.doesReferSource(_eqClass[i].getExp(), sourceTargetBorder, ctx)) {
                    // If this node is not 1st class
                    if (!isFirstClassNode(_eqClass[i])) {
                        // A target node that is not first class is assumed to be a projection; any
                        // other expression kind fails this cast with a ClassCastException.
                        AtomicLabel label = (AtomicLabel)((UnOpProj)_eqClass[i].getExp()).getLabel();
                        // if this atomic type is nullable or optional
                        if(label.isNullable() || label.isOptional()) {
                            // map it to NULL
                            _eqClassVal[i] = new Null();
                        } else {
                            // skolemize it
                            _eqClassVal[i] = new SkolemFunction("SK"+(_skolemIndex++),
                                    _eqClass[i].getExp().getType(), 
                                    mappedSourceQNodeExps);
                        }
                    } else {
                        // if this node is 1st class, skolemize it without any argument
                        _eqClassVal[i] = new SkolemFunction("SK"+(_skolemIndex++),
                                _eqClass[i].getExp().getType());
                    }
                }
            }
        }
        
        // This runs only after the loop above, so every atomic-typed target class the loop covers
        // already holds a Null or Skolem value when set ids are generated.
        _setNodeIds = setIdGenerator(_targetRoot, ctx, maxRecDepth);
    }
    
    /**
     * Get the rules implied by the constraints. For each set node of the
     * target that is bound by a local variable, a rule keyed by the name of
     * the set's skolem function is generated; rules for the same skolem
     * function are merged. On the first call, a rule for the target root is
     * generated as well.
     * 
     * @return a list of rules
     */
    public AssociativeArray getRules() {
        AssociativeArray rules = new AssociativeArray();
        AtomicTableau at = _constraint.getFirstTableau();
        for (int i = 0; i < _setNodeIds.size(); i++) {
            // get the mapped skolem function
            QNode set = (QNode) _setNodeIds.keyAt(i);
            // Get the rcdv
            QNode lvar = getLocalVariableBindToNode(set);
            // non-empty only when the value of the node defined by rcdv
            // has been used in the query
            if (lvar != null) {
                RecordValue rv = getRcdvFromNode(lvar);
                SkolemFunction skf = (SkolemFunction) getEqExpFromQNode(set);
                Lambda lmd = new Lambda(skf.argSize());
                AtomicQuery atomQry = new AtomicQuery(at, rv);
                // turn a likely SkolemFunction with a inner Lambda into a pure
                // Lambda
                lmd.addAtomicQuery(atomQry, skf.getArgs());
                // check if this key is valid
                String skolemStr = skf.getFunName();
                // Several set nodes can map to the same Skolem function name. The later Lambda is
                // then merged into the one already stored, so the stored rule is changed in place.
                try {
                    rules.addElement(skolemStr, lmd);
                } catch (DuplicateException e) {
                    Lambda oldRule = (Lambda) rules.getElement(skolemStr);
                    oldRule.mergeQuery(lmd);
                }
            }
        }
    
        // generate the root rule only for the first call of this method
        if (isFirstCall == true) {
            // The flag is cleared before the root rule is built, so every later call returns only
            // the set-node rules.
            isFirstCall = false;
            String rootName = _targetRoot.getExp().toString();
            // get the rcd value for the root of the target
            RecordValue rv = getRcdvFromNode(_targetRoot); 
            // the empty tableau
            AtomicTableau emptyAT =  new AtomicTableau(null, null); 
            // create the atomic qry
            AtomicQuery atomqry = new AtomicQuery(emptyAT, rv); 
            // create the union qry
            UnionQuery unionqry = new UnionQuery();
            unionqry.addQuery(atomqry);
            try { 
                rules.addElement(rootName, unionqry);
            } catch (DuplicateException e) {
                System.out.println("Oops, duplicate rules for schema root found in one Atomic Constraint!");
                e.printStackTrace();
            }
        }
		return rules;
    }
    
    
    /**
     * Build the record value of a node: leaves take their mapped expression,
     * inner nodes are built recursively.
     * 
     * @param node the snippet
     * @return the record value for the node
     */
    private RecordValue getRcdvFromNode(QNode node) {
        RecordValue rv = new RecordValue();
        rv.setType(node.getExp().getType());
        AssociativeArray projs = node.getAllProj();
        // The loop bound is projPtrsSize() while the index goes into getAllProj(), so both are
        // expected to have the same length and order. Leaves become label/value pairs; inner nodes
        // become nested record values.
        for (int i = 0; i < node.projPtrsSize(); i++) {
            QNode child = (QNode) projs.elementAt(i);
            if (child.projPtrsSize() == 0) {
                AtomicLabel label = (AtomicLabel) projs.keyAt(i);
                Expression exp;
                // a choice is represented by the local variable bound to it
                if (child.getExp() instanceof UnOpChoice) {
                    // A choice leaf is valued through the local variable bound to it; the lookup
                    // assumes such a variable exists.
                    QNode n = getLocalVariableBindToNode(child);
                    exp = getEqExpFromQNode(n);
                } else {
                    exp = getEqExpFromQNode(child);
                }
                // This sets the type on the very object held in _setNodeIds or _eqClassVal, so the
                // shared value itself is retyped.
                exp.setType(child.getExp().getType());
                rv.addExp(label, exp);
            } else {
                AtomicLabel label = (AtomicLabel) projs.keyAt(i);
                Expression exp = getRcdvFromNode(child);
                rv.addExp(label, exp);
            }
        }
        return rv;
    }
    
    
    /**
     * Get the expression a node is mapped to. Set nodes are looked up in
     * _setNodeIds; otherwise the value of the equivalence class of the
     * node's topmost ancestor is returned.
     * 
     * @param node the snippet
     * @return its mapped expression
     */
    private Expression getEqExpFromQNode(QNode node) {
        // A non-set node is valued through the class of its topmost ancestor along getParent, not
        // getParent1. A set node is looked up by the node itself first. The result is null when
        // neither holds.
        QNode n = node;
        while (n.getParent() != null) {
            n = (QNode) n.getParent();
        }
        // For a set node it is in the hash table _setNodeIds
        if (_setNodeIds.containsKey(node)) {
            return (Expression) _setNodeIds.getElement(node);
        }
        // or it should be in _eqClassVal
        for (int i = 0; i < _eqClass.length; i++) {
            if (_eqClass[i] == n)
                return _eqClassVal[i];
        }
        // return null if no value was found
        return null;
    }
    
    
    /**
     * @return the fields hold by a node
     */
    private AssociativeArray getFieldsFromNode(QNode node) {
        AssociativeArray fields = new AssociativeArray();
        if (node.projPtrsSize() == 0) { 
            return fields; // if the node is a leaf, return
        } 
        // the projections of this node
        AssociativeArray projs = node.getAllProj();
        for (int i = 0; i < node.projPtrsSize(); i++) {
            // if the i-th child is not a leaf
            if (((QNode) projs.elementAt(i)).projPtrsSize() != 0) {
                AssociativeArray subFields = getFieldsFromNode((QNode) projs
                        .elementAt(i));
                // for all dot labels in the sub fields:
                for (int j = 0; j < subFields.size(); j++) {
                    // the keys of subFields are assumed to be AtomicLabels
                    AtomicLabel al = (AtomicLabel) ((AtomicLabel) subFields
                            .keyAt(j)).clone();
                    // Child labels are cloned before renaming, so the labels in the node's
                    // projections keep their names. A leaf b under child a becomes "a.b", and
                    // deeper nesting gives "a.b.c".
                    al.setName(((AtomicLabel) projs.keyAt(i)).getName() + "."
                            + al.getName());
                    fields.forceAddElement(al, subFields
                            .elementAt(j));
                }
            } else {
                fields.forceAddElement(projs.keyAt(i), projs
                        .elementAt(i));
            }
        }
        return fields;
    }
    
    
    /**
     * @param node
     *            the snippet representing the set-typed rcdv node
     * @return the local variable that binds node
     */
    private QNode getLocalVariableBindToNode(QNode node) {
        // This returns the first variable in Var bound to the node, or null if there is none.
        for (int i = 0; i < Var.size(); i++) {
            if (((QNode) Var.elementAt(i)).getBind() == node)
                return (QNode) Var.elementAt(i);
        }
        return null;
    }
    
    
    /**
     * @param node the expression of the query node
     * @return the full path of the node, from the root (excluding it), with
     *         labels concatenated with a dot.
     */
    private String getFullPath(QNode node) {
        QNode n = node;
        if (n.getExp() instanceof UnOpProj) {
            while (n.getParent1() != null) {
                n = n.getParent1();
            }
            // When the topmost ancestor is a schema variable, its path is empty and the node's
            // full text is used unchanged.
            String retstr = getFullPath(n);
            String str = null;
            if (! retstr.equals("")) {
                retstr = retstr.concat(".");
                str = node.getExp().toString();
                // This drops everything up to the first dot of the node's own text. With ancestor
                // path "dept.emps" and node text "e.name", the result is "dept.emps.name". With no
                // dot, indexOf gives -1 and the whole text is kept.
                int pos = str.indexOf(".");
                str = str.substring(pos + 1);
            } else {
                str = node.getExp().toString();
            }
            retstr = retstr.concat(str);
            return retstr;
        } else if (n.getExp() instanceof LocalVariable) {
            if (n.getBind() != null) {
               return getFullPath(n.getBind()); 
            } else {
                throw new RuntimeException("Unbinded LocalVariable "+n+" in target");
            }
        } else if (n.getExp() instanceof SchemaVariable) {
            return "";
        }
        return "";
    }
    
    
    /**
     * 
     * @param node
     *            the snippet for which to check sth.
     * @return true if the node is 1st class
     */
    private boolean isFirstClassNode(QNode node) {
        // This walks up through parent1 while the expression is a projection. It is true only if
        // the chain ends at a schema variable, so a projection off a local variable is not first
        // class. getParent1 must be non-null at each step.
        Expression exp = node.getParent1().getExp();
        if (exp instanceof SchemaVariable)
            return true;
        else if (exp instanceof UnOpProj)
            return isFirstClassNode(node.getParent1());
        else
            return false;
    }

    /**
     * @param n: the atomic tableau index
     * @return a vector of all QNodes that refer to a variable with an index >= n.
     */
    private Vector getQNodesReferingVarsAfter(int n) {
        Vector tmp = getQNodes();
        Vector retVector = new Vector();
        
        for(int i=0;i<tmp.size();i++) {
            QNode qnode = (QNode)tmp.elementAt(i);
            Expression exp = qnode.getExp();
            LocalVariable lv = getLocalVar(exp);
            if(lv!=null) {
                // The bound is inclusive; nodes whose expression yields no local variable are
                // skipped.
                if(lv.getIndex() >= n) {
                    retVector.add(qnode);
                }
            }
        }
        return retVector;
    }
    
    /**
     * The output keeps the input order, one expression per node.
     */
    private Vector bulkQNode2Exp(Vector qnodes) {
        Vector retvec = new Vector();
        
        for(int i=0;i<qnodes.size();i++) {
            retvec.addElement(((QNode)qnodes.elementAt(i)).getExp());
        }
        return retvec;
    }

}
