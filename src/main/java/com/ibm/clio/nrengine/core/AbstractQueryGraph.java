/*
 * Chases a constraint's source tableau joined with its first target tableau into a query graph,
 * then sorts each node into the source or target side by walking up parent and bind links to a
 * root. The constructor fixes all shared state: the node array, the per-node source flags, the
 * equivalence classes and their values, and the target root. Later queries read that state. They
 * turn equivalence classes and target-tableau equalities into source, target and source-to-target
 * condition lists or groups of XPath strings. setIdGenerator gives each set node under the target
 * root a Skolem-function id, named from the positional path that getIdForQNode builds.
 */
package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.chase.CanDB;
import com.ibm.clio.nrengine.chase.QNode;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.deBruijn.VarBind;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.AtomicValue;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.types.AnyType;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.ComplexType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Relies on inherited CanDB members (build, getQNodes, getQNode, Table, qnode2XPath,
 * doesReferSource). The whole graph is built in the constructor, so every query method can be
 * called once it returns.
 */
public abstract class AbstractQueryGraph extends CanDB {
  
  protected AtomicConstraint _constraint;
  /**
   * Count of generators in the first tableau. doesReferSource and getEqClassValue take it as the
   * boundary between those generators and the ones appended from the target tableau.
   */
  protected int sourceTargetBorder;
  
  public AtomicConstraint getConstraint() {
    return this._constraint;
  }
  
  protected static int _skolemIndex=0;
  
  /**
   * Parallel to _isSource: _isSource[i] holds the doesReferSource result for _qnodes[i], computed
   * once at construction.
   */
  protected QNode[] _qnodes;
  protected boolean[] _isSource;
  /**
   * Filled by getEqClasses and getEqClassValue after the node array exists, and never recomputed.
   */
  protected QNode[] _eqClass;
  protected Expression[] _eqClassVal;
  
  protected QNode _targetRoot;
  
  /**
   * Maps a QNode to its SkolemFunction; getGlobalIdForNode reads it.
   */
  protected AssociativeArray _setNodeIds;
  public QNode[] getQNodesAsArr() {
    return this._qnodes;
  }
  public QNode[] getEqClass() {
    return _eqClass;
  }
  public Expression[] getEqClassVal() {
    return _eqClassVal;
  } 
  public QNode getTargetRoot() {
    return this._targetRoot;
  }
  
  public AbstractQueryGraph(AtomicConstraint c,Context ctx,int maxRecDepth) {  
    _constraint=c;
    sourceTargetBorder=c.getFirstTableau().getGenerators().size();
    // Chasing one combined tableau lets source and target generators fall into shared equivalence
    // classes. Only the first target tableau (index 0) is included.
    AtomicTableau newTableau=c.getFirstTableau().append(c.getSecondTableau(0));
    // An exception from build is rethrown, so no graph is built from a partial set of nodes.
    try {
      build(newTableau,ctx,maxRecDepth);
    }
    catch(Exception e) {
      throw new RuntimeException(e);
    }
    // The vector is copied into an array so that _isSource can be indexed in step with it.
    Vector qnodesV=getQNodes();
    _qnodes=new QNode[qnodesV.size()];
    _isSource=new boolean[qnodesV.size()];
    int qnodeCount=_qnodes.length;
    for(int i=0;i<qnodeCount;i++) {
      _qnodes[i]=(QNode)qnodesV.elementAt(i);
      _isSource[i]=doesReferSource(_qnodes[i].getExp(),sourceTargetBorder,ctx);
    }
    _eqClass=getEqClasses();
    _eqClassVal=getEqClassValue(sourceTargetBorder,_eqClass,ctx);
    /* Finding the target root. In principle, the first and only generator in the 
     * target-side of the constraint is the bound variable to which all the 
     * other schema-type terms are compared against
     */
      
    this._targetRoot=null;
    AtomicTableau left=c.getFirstTableau();
    AtomicTableau right=c.getSecondTableau(0);
    left.getGenerators();
    GeneratorList rightGenList=right.getGenerators();
       
    ExpressionVariable expVar;
    SchemaVariable targetSchema;
    
    // With no target generators, the root is the first node in _qnodes order whose schema variable
    // has schema type 2, which isSourceQNode treats as the target side.
    if(rightGenList.size()<=0) {
      // The target is a schema variable, so we need to find it
      int imax=this._qnodes.length;
      for(int i=0;i<imax;i++) {
        QNode curQNode=this._qnodes[i];
        Expression curExp=curQNode.getExp();
        if(curExp instanceof SchemaVariable) {
          SchemaVariable schemaVar=(SchemaVariable)curExp;
          int stype=((VarBind)ctx.getBinding(schemaVar.getIndex())).getSchemaType();
          if(stype==2) {
            this._targetRoot=curQNode;
            break;
          }
        }
      }
    }
    else {
        // the target root is the first generator @ target-side
        expVar=(ExpressionVariable)rightGenList.getGenerator(0).getExpression().accept(new GetFirstElementVisitor(),null);
        // Only the first element of the generator's expression is inspected. It must be a schema
        // variable; if getQNode finds no node for it, the null check below throws.
        if((expVar==null)||(!(expVar instanceof SchemaVariable))) {
          throw new RuntimeException("The target generators do not start with schema variables");
        }
        targetSchema=(SchemaVariable)expVar;
        this._targetRoot=getQNode(targetSchema);
    }
    if(this._targetRoot==null)
      throw new RuntimeException("Target root node couldn't be found");
  }
  
  /**
   * Climbs from n to its root, following getParent1 and, where that is null, getBind, until
   * neither link exists. Roots that are function calls, constants or arithmetic count as source. A
   * schema-variable root counts as target only when its schema type is 2. Any other kind of root
   * throws.
   */
  protected boolean isSourceQNode(QNode n,Context ctx) {
    QNode curr=n;
    QNode parent=null;
    
    parent=curr.getParent1();
    if(parent==null) parent=curr.getBind();
    while(parent!=null) {
      // we're in the process of getting to the root
      curr=parent;
      parent=curr.getParent1();
      if(parent==null) parent=curr.getBind();
    }
       
    Expression exp=curr.getExp();
    if((exp instanceof ExpressionFunCall)||
       (exp instanceof AtomicValue)||
       (exp instanceof BinaryOperatorArith))   {
      // roots that are function calls, constants or arithmetic expressions
      // are treated as referring to the source side
      return true;
    }
    else {
      if(!(exp instanceof SchemaVariable))
        throw new RuntimeException("The root QNode "+curr+" of the query graph is not a Schema Variable");
      else {
        // root is a schema variable
        SchemaVariable v=(SchemaVariable)exp;
        int stype=((VarBind)ctx.getBinding(v.getIndex())).getSchemaType();
        if(stype==2) return false;
        else return true;
      }  
    }
  }
  
  /**
   * Returns nodes flagged in _isSource whose equivalence class has more than one member, at least
   * one of which isSourceQNode reports as target side. A singleton class is skipped without
   * checking its member.
   */
  protected Vector getMappedQNodes(Context ctx) {
    Vector sourceQNodes=new Vector();
    int imax=this._qnodes.length;
    for(int i=0;i<imax;i++) {
      if(_isSource[i]) {
        Vector eqClass=this._qnodes[i].eqclass();
        if(eqClass.size()!=1) {
          // we need to find out if the eqClass has at least one target side qnode element
          boolean exists=false;
          int kmax=eqClass.size();
          for(int k=0;k<kmax;k++) {
            QNode q=(QNode)eqClass.elementAt(k);
            if(!isSourceQNode(q,ctx)) {
              // the equivalence class has a qnode that's a bind-node on the target side
              exists=true;
              break;
            }
          }       
          if(exists) {
            sourceQNodes.add(this._qnodes[i]);
          }
        }
      }
    }
    return sourceQNodes;
  }
  
  /**
   * A root has neither a getParent1 nor a getBind link. Only roots whose expression is a schema
   * variable are returned, so function-call, constant and arithmetic roots are left out.
   */
  public Vector getRoots(Context ctx) {
    Vector v=new Vector();
    int imax=this._qnodes.length;
    for(int i=0;i<imax;i++) {
      if((this._qnodes[i].getParent1()==null)&&(this._qnodes[i].getBind()==null)) {
        Expression exp=this._qnodes[i].getExp();
        if(exp instanceof SchemaVariable) {
          v.add(this._qnodes[i]);
        }
      }
    }
    return v;
  }
  
  /**
   * Uses the same root test as getRoots, keeping only variables of schema type 1.
   */
  public Vector getSourceRoots(Context ctx) {
    Vector v=new Vector();
    int imax=this._qnodes.length;
    for(int i=0;i<imax;i++) {
      if((this._qnodes[i].getParent1()==null)&&(this._qnodes[i].getBind()==null)) {
        Expression exp=this._qnodes[i].getExp();
        if(exp instanceof SchemaVariable) {
          int stype=((VarBind)ctx.getBinding(((SchemaVariable)exp).getIndex())).getSchemaType();
          if(stype==1)
            v.add(this._qnodes[i]);
        }
      }
    }
    return v;
  }
  
  /**
   * Selects the same roots as getSourceRoots, but returns each schema variable's binding index
   * boxed as an Integer instead of the node.
   */
  public Vector getSourceRootsAsIndexes(Context ctx) {
    Vector v=new Vector();
    int imax=this._qnodes.length;
    for(int i=0;i<imax;i++) {
      if((this._qnodes[i].getParent1()==null)&&(this._qnodes[i].getBind()==null)) {
        Expression exp=this._qnodes[i].getExp();
        if(exp instanceof SchemaVariable) {
          int index=((SchemaVariable)exp).getIndex();
          int stype=((VarBind)ctx.getBinding(index)).getSchemaType();
          if(stype==1) {
            Integer idx=new Integer(index);
            v.add(idx);
          }
        }
      }
    }
    return v;    
  }
  
  /**
   * Scans each node in Table whose getParent() is null. For each such equivalence class with at
   * least two members, it chains the source-side members into equalities between neighbours, in
   * class order. Example: [s1, t, s2, s3], with t on the target side, gives s1=s2 and s2=s3.
   * Target members are skipped without breaking the chain.
   */
  public ConditionList getSourceConditions(Context ctx) {
    ConditionList result=new ConditionList();
    Enumeration e=Table.elements();
    while(e.hasMoreElements()) {
      AssociativeArray entries=(AssociativeArray)e.nextElement();
      int j=entries.size();
      for(int i=0;i<j;i++) {
        QNode node=(QNode)entries.elementAt(i);
        if(node.getParent()==null) {
          Vector eqclass=node.eqclass();
          int s=eqclass.size();
          if(s>1) {
            Expression prevExp=null;
            for(int k=0;k<s;k++) {
              QNode node1=(QNode)eqclass.elementAt(k);
              if(isSourceQNode(node1,ctx)) {
                Expression exp1=node1.getExp();
                if(prevExp!=null) {
                  result.addCondition(new BinOpEqual(prevExp,exp1));
                }
                prevExp=exp1;
              }
            }
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Each condition of the first target tableau is cast to BinOpEqual, so any other condition kind
   * throws ClassCastException. A condition is kept as it is only when the nodes of both its sides
   * are on the target side.
   */
  public ConditionList getTargetConditions(Context ctx) {
    ConditionList result=new ConditionList();
    ConditionList conds=this._constraint.getSecondTableau(0).getConditions();
    int s=conds.size();
      for(int i=0;i<s;i++) {
        BinOpEqual cond=(BinOpEqual)conds.getCondition(i);
        Expression exp1=cond.getLeft();
        Expression exp2=cond.getRight();
        QNode node1=getQNode(exp1);
        QNode node2=getQNode(exp2);
        if(!isSourceQNode(node1,ctx)&&!isSourceQNode(node2,ctx)) {
          result.addCondition(cond);
        }
      }
    return result;
  }
  
  public ConditionList getSourceToTargetConditions(Context ctx) {
    ConditionList result=new ConditionList();
    ConditionList conds=this._constraint.getSecondTableau(0).getConditions();
    int s=conds.size();
      for(int i=0;i<s;i++) {
        BinOpEqual cond=(BinOpEqual)conds.getCondition(i);
        Expression exp1=cond.getLeft();
        Expression exp2=cond.getRight();
        QNode node1=getQNode(exp1);
        QNode node2=getQNode(exp2);
        BinOpEqual newCond;
        // The result always has the source side on the left: t.a = s.b is rebuilt as s.b = t.a.
        // Conditions whose two sides lie on the same side are dropped.
        if(isSourceQNode(node1,ctx)&&!isSourceQNode(node2,ctx)) {
          newCond=new BinOpEqual(exp1,exp2);
          result.addCondition(newCond);
        }
        else if(isSourceQNode(node2,ctx)&&!isSourceQNode(node1,ctx)) {
          newCond=new BinOpEqual(exp2,exp1);
          result.addCondition(newCond);
        }
      }
    return result;
  }    
  
  /**
   * side selects which members are collected: 1 for source, 2 for target. Any other value collects
   * nothing, so the result is empty. The result is a Vector of Vectors of XPath strings.
   */
  public Vector getEqSAndTClasses(int side,Context ctx) {
    Vector result=new Vector();
    Enumeration e=Table.elements();
    while(e.hasMoreElements()) {
      AssociativeArray entries=(AssociativeArray)e.nextElement();
      int j=entries.size();
      for(int i=0;i<j;i++) {
        QNode node=(QNode)entries.elementAt(i);
        if(node.getParent()==null) {
          Vector eqclass=node.eqclass();
          int s=eqclass.size();
          if(s>1) {
            Vector ret=new Vector();
            for(int k=0;k<s;k++) {
              QNode node1=(QNode)eqclass.elementAt(k);
              Expression nodeExp=node1.getExp();
              // Members whose expression is a function call, arithmetic or a constant are skipped
              // before the side test.
              if((nodeExp instanceof ExpressionFunCall)||
                 (nodeExp instanceof BinaryOperatorArith)||
                 (nodeExp instanceof AtomicValue)) {
                // we don't take into consideration equalities that involve
                // function calls, complex expressions, or atomic values 
                continue;
              }
              // The XPath is computed for every remaining member, even those on the side that is
              // not collected.
              String xpath=qnode2XPath(node1,ctx);
              if(isSourceQNode(node1,ctx)) {
                if(side==1)
                  ret.addElement(xpath);
              }
              else
              {
                if(side==2)
                  ret.addElement(xpath);
              }
            }  
            // A group is kept only if at least two strings remain, since a single member states no
            // equality.
            if(ret.size()>1) {
              // we don't take constants into account (and complex expressions)
              result.addElement(ret);
            }
          }
        }
      }
    }  
    return result;              
  }
  
  /**
   * Works like getEqSAndTClasses with side 2, but members are not filtered by expression kind.
   * Each group kept holds at least two target-side XPath strings.
   */
  public Vector getTargetEqClasses(Context ctx) {
    Vector result=new Vector();
    Enumeration e=Table.elements();
    while(e.hasMoreElements()) {
      AssociativeArray entries=(AssociativeArray)e.nextElement();
      int j=entries.size();
      for(int i=0;i<j;i++) {
        QNode node=(QNode)entries.elementAt(i);
        if(node.getParent()==null) {
          Vector eqclass=node.eqclass();
          int s=eqclass.size();
          if(s>1) {
            Vector ret=new Vector();
            for(int k=0;k<s;k++) {
              QNode node1=(QNode)eqclass.elementAt(k);
              if(!isSourceQNode(node1,ctx)) {
                String xpath=qnode2XPath(node1,ctx);
                ret.addElement(xpath);
              }
            }  
            if(ret.size()>1) {
              result.addElement(ret);
            }
          }
        }
      }
    }  
    return result;              
  }  
  
  /**
   * n must be in its own equivalence class: the first loop moves i just past n's position, and if
   * n were absent, elementAt would throw. The scan then returns the first later member that is on
   * the target side and has no direct bind link to or from n, or null if there is none. Example:
   * in [a, n, b, c], with b bound to n and c on the target side, c is returned.
   */
  protected QNode getNextTargetQNode(QNode n,Context ctx) {
    Vector eqclass=n.eqclass();
    QNode n1=null;
    int i=0;
    int s=eqclass.size();
    while(n1!=n) {
      n1=(QNode)eqclass.elementAt(i);
      i++;
    }
    for(;i<s;i++) {
      n1=(QNode)eqclass.elementAt(i); 
      QNode bind=n1.getBind();
      QNode nBind=n.getBind();  
      if((!isSourceQNode(n1,ctx))&&
         ((bind==null)||(bind!=n))&&
         ((nBind==null)||(nBind!=n1))){
           return n1;
       }
    }
    return null;
  } 
    
  // Expects a schema variable
  protected AssociativeArray setIdGenerator(QNode targetSchemaRoot,Context ctx,int maxRecDepth) {
    AssociativeArray idSets=new AssociativeArray();
    Vector currList=new Vector(); // TODO: is this necessary?
    Object[] data=new Object[8];
    data[0]=this;
    data[1]=currList;
    data[2]=idSets;
    data[3]=targetSchemaRoot;
    data[4]=Boolean.TRUE;
    data[5]=new AssociativeArray();
    data[6]=new Integer(maxRecDepth);
    data[7]=ctx; 
    Type t=targetSchemaRoot.getExp().getType();
    if(t instanceof TypeVariable) {
      t=typesVisitor.completelyExposeTypeVariable((TypeVariable)t,ctx);
    }
    t.accept(Visitors.SetIdArgCollectorVisitorVar,data);
    //now set ids that are closer to the root
    boolean[] visited=new boolean[idSets.size()];
    int imax=visited.length;
    for(int i=0;i<imax;i++)
      visited[i]=false;
    SkolemFunction[] setIds=new SkolemFunction[idSets.size()];
    int setIdCount=idSets.size();
    // visited and setIds are indexed like idSets and memoize nodes already reached through another
    // node's recursion, so each id is built once.
    for(int i=0;i<setIdCount;i++) {
      generateSetIdForNode((QNode)idSets.keyAt(i),idSets,setIds,visited,ctx);
    }
    // make setIds an associative array indexed by the node
    AssociativeArray retVal=new AssociativeArray();
    int retCount=idSets.size();
    for(int i=0;i<retCount;i++) {
      // A failed insertion is printed and that node is left out of the result; the remaining nodes
      // are still added.
      try {
        retVal.addElement(idSets.keyAt(i),setIds[i]);
      }
      catch(Exception e) {
        e.printStackTrace();
      } 
    }
    return retVal;
  }   
  
  /**
   * Climbs from n through getParent1 to the top. If that top is bound to a choice node, the climb
   * continues from the choice, stopping at the first top not bound to a choice. If the stopping
   * node is a schema variable, there is no parent id. Otherwise the parent id is generated
   * recursively for its bind node, which must itself be a key of localArg.
   */
  private SkolemFunction generateSetIdForNode(QNode n,AssociativeArray localArg,SkolemFunction[] setIds,boolean[] visited,Context ctx) {
    int nodePos=localArg.getKeyPosition(n);
    if(visited[nodePos]) return setIds[nodePos];
    QNode parent=n;
    while(true) {
      while(parent.getParent1()!=null) {
        parent=parent.getParent1();
      }
      QNode bind=parent.getBind();
      if((bind==null)||!(bind.getExp() instanceof UnOpChoice)) {
        break;
      }
      // we're at the root-element of a repeating structure
      parent=bind;
    }
    SkolemFunction parentId;
    if(parent.getExp() instanceof SchemaVariable) {
      parentId=null;
    }
    else {
      parentId=generateSetIdForNode(parent.getBind(),localArg,setIds,visited,ctx);
    }
    String skolemName="Sk_"+getIdForQNode(n,ctx);
    
    Vector args=(Vector)localArg.elementAt(nodePos);
    if(parentId!=null) {
      // The vector is cloned before the parent id is appended, so the argument vector stored in
      // localArg stays unchanged.
      args=(Vector)args.clone();
      args.add(parentId);
    } 
    SkolemFunction retId;
    // Arguments are used only when a parent id exists. A node whose climb ends at a schema
    // variable gets a no-argument Skolem function even if it collected arguments.
    if((args!=null)&&(parentId!=null)) {
      retId=new SkolemFunction(skolemName,new AnyType(),args);
    }
    else {
      // the else is when you have a skolem function with no parameters
      retId=new SkolemFunction(skolemName,new AnyType());
    }
    visited[nodePos]=true;
    setIds[nodePos]=retId;
    
    return retId;
  }
  
  public SkolemFunction getGlobalIdForNode(QNode n) {
    return (SkolemFunction)_setNodeIds.getElement(n);
  }
    
  /**
   * Builds a positional path id from the node's expression. A projection or choice node takes its
   * parent's id, then _, then the label's field position in the parent's complex type. A schema
   * variable uses its printed form, and a local variable takes the id of its bind node. Example:
   * if a schema variable prints as R, a projection to field 2 of R followed by a choice of field 0
   * beneath it gives R_2_0, which setIdGenerator names Sk_R_2_0.
   */
  public String getIdForQNode(QNode n,Context ctx) {
    Expression exp=n.getExp();
    if((exp instanceof UnOpProj)||
       (exp instanceof UnOpChoice)) {      
      AtomicLabel label;
      if(exp instanceof UnOpProj) {
        label=(AtomicLabel)((UnOpProj)exp).getLabel();
      }
      else {
        // exp must be an instanceof UnOpChoice
        label=(AtomicLabel)((UnOpChoice)exp).getLabel();
      }
      // After any type variable is exposed, the getParent1 node's type must be a ComplexType
      // containing the label; otherwise a RuntimeException is thrown.
      QNode parent=n.getParent1();
      Expression parExp=parent.getExp();
      Type t=parExp.getType();
      if(t instanceof TypeVariable) {
        t=typesVisitor.completelyExposeTypeVariable((TypeVariable)t,ctx);
      }
      if(!(t instanceof ComplexType))
        throw new RuntimeException(n.getExp()+" has a parent but the parent "+parExp+" is of type "+
                                   t.getClass().getName());
      ComplexType ct=(ComplexType)t;
      int position=ct.getFieldNum(label);
      if(position==-1)
        throw new RuntimeException(parExp+" seems not to have a child labeled "+label);
      String parId=getIdForQNode(parent,ctx);
      return parId+"_"+position;
    }
    else if (exp instanceof SchemaVariable) {
      StringBuffer buf=new StringBuffer();
      exp.toString(0, buf ,ctx);
      return buf.toString();
    }
    else if (exp instanceof LocalVariable) {
        // TODO make sure that a LocalVariable is always bound to an actual expression
        // that's a complexType
      QNode par = n.getBind();
      if(par != null) {
        return getIdForQNode(par, ctx);
      } else {
        throw new RuntimeException("Bin of " + n + " should not be null");
      }
    }  
    // Any other expression kind, such as a function call or a constant, has no id and throws.
    throw new RuntimeException("Type "+exp.getClass().getName()+" of exp "+exp+" is not supported");
  }  
  
  
}
