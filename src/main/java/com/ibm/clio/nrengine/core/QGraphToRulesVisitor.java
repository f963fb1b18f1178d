package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.chase.QNode;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.CollectionType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.syntax.types.UnionType;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Vector;

/**
 * Walks a type together with the nodes of a query graph and produces the
 * textual rules for it.<br>
 * The data passed to each visit is an Object[8]:<br>
 * rules, level, current node, query graph, label, at-the-root flag, context, recursions.<br>
 * Each visit returns the text generated for the node, or null if there is nothing.
 *
 */

public class QGraphToRulesVisitor extends VisitorImpl
{

  /**
   * Else case if we miss a code
   */
  public Object visit(Node n, Object data)
  {
    // Node kinds without their own overload fail here rather than being skipped.
    throw new RuntimeException("QGraphToRulesVisitor cannot visit class "+n.getClass().getName());
  }

  public Object visit(AtomicType atomicType, Object data)
  {
    Integer    myLevel = (Integer)(((Object[])data)[1]);
    QNode      curNode = (QNode)(((Object[])data)[2]);
    QueryGraph q       = (QueryGraph)(((Object[])data)[3]);
    AtomicLabel label  = (AtomicLabel)(((Object[])data)[4]);
    Boolean    atTheRoot = (Boolean)(((Object[])data)[5]);
    Context    ctx       = (Context)(((Object[])data)[6]);

    String tag = label.getName().trim();
    //if the tag == value(), tags should not be generated for that node.
    boolean tagNeeded = tag.equals("value()") ? false : true;
    boolean isAttribute = label.isAttribute();

    // At the root, an atomic field produces no text.
    if(atTheRoot == Boolean.TRUE) {
      return null;
    }
    // first find the value attached to this node
    int level = myLevel.intValue();
    QNode[]      eqClass = q.getEqClasses();
    Expression[] eqClassVal = q.getEqClassVal();

    // The value comes from curNode's equivalence-class representative. The loop does not break, so
    // the last matching class wins.
    QNode repr = (QNode)curNode.find();
    Expression value = null;
    int imax = eqClass.length;
    for (int i=0; i<imax; i++) {
      if (eqClass[i] == repr) {
        value = eqClassVal[i];
      }
    }
    if (value == null) {
      //but unmatched elements are not part of an equivalence class
      throw new RuntimeException("Node "+curNode.getExp()+ " has no value???");
    }

    // With a Skolem value, optional labels are omitted entirely and nullable ones print NULL.
    // Otherwise the Skolem term is printed as an XPath.
    if (value instanceof SkolemFunction) {
      if (label.isOptional()) {
        //return null if the field is not present
        return null;
      } 
      else
      {
        StringBuffer buf = new StringBuffer();
        buf.append("\n");
        // Two spaces per level, so level 2 indents by four spaces.
        for (int tabs=0; tabs<level;tabs++) {
          buf.append("  ");
        }
        if (tagNeeded) {
          if (!isAttribute) {
            // Elements print as "<name> v </name>". Attributes print as "name = v" with no closing
            // part. At level 1, element p with value x gives "\n  <p> x </p>".
            buf.append("<"+label.getName()+"> ");
          }
          else {
            buf.append(label.getName()+" = ");
          }
        }


        if (label.isNullable()) {
          buf.append("NULL");
        }
        else {
          Vector paths  = new Vector(); // [PATH | null]: empty path means current node
          Object[] data2 = new Object[3];
          data2[0] = paths;
          data2[1] = q;
          data2[2] = ctx;
          String uiStr = (String)value.accept(Visitors.Qnode2XPathVisitorVar, data2);        
          buf.append(uiStr);
        }

        if (tagNeeded) {
          if (!isAttribute) {
            buf.append(" </"+label.getName()+"> ");
          }
        }

        return buf.toString();
      }
    }
    String val = null;

    StringBuffer buf = new StringBuffer();
    // A local variable stands for the expression of the node its graph node is bound to.
    if (value instanceof LocalVariable) {
      QNode realNode = q.getQNode(value);
      realNode = realNode.getBind();
      value = realNode.getExp();
    }       

    // Only the last label of a projection or choice is printed, not the whole path.
    if (value instanceof UnOpProj) 
    {
      val = ((UnOpProj)value).getLabel().getName();
    }
    else if (value instanceof UnOpChoice)
    {
      val = ((UnOpChoice)value).getLabel().getName();                      
    }
    else if (value instanceof ExpressionVariable) 
    {
      val = value.toString();
    }
    else
      throw new RuntimeException("Value is of type "+value.getClass().getName());

    buf.append("\n");
    for (int tabs=0; tabs<level;tabs++) {
      buf.append("  ");
    }
    if (tagNeeded) {
      if (!isAttribute) {
        buf.append("<"+label.getName()+"> ");
      }
      else {
        buf.append(label.getName()+" = ");
      }
    }

    buf.append(val);
    if (tagNeeded) {
      if (!isAttribute) {
        buf.append(" </"+label.getName()+">");
      }
    }

    return buf.toString();
  }

  /*
   * Union Type
   */
  public Object visit(UnionType cmplx, Object data) 
  {
    Vector     rules = (Vector)(((Object[])data)[0]);
    Integer    myLevel = (Integer)(((Object[])data)[1]);
    QNode      curNode = (QNode)(((Object[])data)[2]);
    QueryGraph q       = (QueryGraph)(((Object[])data)[3]);
    AtomicLabel label  = (AtomicLabel)(((Object[])data)[4]);
    Boolean    atTheRoot = (Boolean)(((Object[])data)[5]);
    Context    ctx       = (Context)(((Object[])data)[6]);
    AssociativeArray recursions = (AssociativeArray)(((Object[])data)[7]);

    int    level = myLevel.intValue();
    boolean hasSomething = false;
    StringBuffer buf = new StringBuffer();
    AssociativeArray fields = cmplx.getFields();
    int            imax = fields.size();
    if (imax==0) return null; // EMPTY


    //Print current tag: UnionTypes don't have a name in immediate label
    Integer recLevel = myLevel;
    // No opening tag is printed at the root, without a label, or for a dummy label. Children then
    // stay at this level instead of one deeper.
    if (atTheRoot == Boolean.TRUE
        || label == null
        || label.getName().startsWith("dummy")
       )
    {
      //dummy do nothing 
    }
    else
    {
      buf.append("\n");
      for (int tabs=0; tabs<level;tabs++) {
        buf.append("  ");
      }
      buf.append("<"+label.getName()+">");
      recLevel = new Integer(level+1);
    }

    // One array is reused for every child. Slots 2, 4 and 7 are overwritten per iteration, and the
    // rest keep the parent's values.
    Object[] dataArr = new Object[8];
    dataArr[0] = rules;
    dataArr[1] = recLevel;
    dataArr[3] = q;
    dataArr[5] = atTheRoot;
    dataArr[6] = ctx;

    for (int i=0; i<imax; i++) 
    {
      AtomicLabel fieldLabel = (AtomicLabel)fields.keyAt(i);
      Type        fieldType  = (Type)fields.elementAt(i);


      /*              Chase converts Union types
              union [tt1: τ1, . . . , ttn: τn] into 
                  choice [tt1: τ1, . . . , ttn: τn | nit]
              (that's how we induce a choice in CBB).
      So ultimately the right expression is the right child of the choice.
      But I simply do a brute-force check for child */
      QNode unOpChoiceQNode = curNode.getProj(fieldLabel);
      // Alternatives that have no choice node in the graph produce nothing.
      if (unOpChoiceQNode==null) continue;

      //find the node bound to the choice node
      Vector allQNs = q.getQNodes();
      QNode childQNode = null;
      int jmax = allQNs.size();
      // The child is the first node whose binding is the choice node.
      for (int j=0; j<jmax; j++)
      {
        QNode qn = (QNode)allQNs.elementAt(j);
        QNode binding = qn.getBind(); 
        if (binding!=null && binding==unOpChoiceQNode) 
        {
          childQNode = qn;
          break;
        }
      }
      if (childQNode==null) continue;


      dataArr[2] = childQNode;
      dataArr[4] = fieldLabel;
      // Unlike the record case, all alternatives share one recursions map.
      dataArr[7] = recursions;
      String childCtx = (String)fieldType.accept(this, dataArr); 
      if (childCtx!=null) {
        hasSomething=true;
        // At the root, children are still visited, so nested sets add their rules, but their text
        // is dropped. hasSomething is still set.
        if (atTheRoot==Boolean.FALSE) buf.append(childCtx);
      }
    }

    // Returning null makes the parent omit this element entirely, tags included.
    if (!hasSomething) 
    {
      return null;
    }

    // The closing tag uses the same condition as the opening tag, so the two are always paired.
    if (atTheRoot==Boolean.FALSE
        && label != null
        && !label.getName().startsWith("dummy"))
    {
      buf.append("\n");
      for (int tabs=0; tabs<level;tabs++) {
        buf.append("  ");
      }
      buf.append("</"+label.getName()+">");
    }      
    return buf.toString();
  }

  /*
   *                   RECORD TYPE 
   */

  public Object visit(RecordType cmplx, Object data) 
  {
    Vector     rules = (Vector)(((Object[])data)[0]);
    Integer    myLevel = (Integer)(((Object[])data)[1]);
    QNode      curNode = (QNode)(((Object[])data)[2]);
    QueryGraph q       = (QueryGraph)(((Object[])data)[3]);
    AtomicLabel label  = (AtomicLabel)(((Object[])data)[4]);
    Boolean    atTheRoot = (Boolean)(((Object[])data)[5]);
    Context    ctx       = (Context)(((Object[])data)[6]);
    AssociativeArray recursions = (AssociativeArray)(((Object[])data)[7]);

    int    level = myLevel.intValue();
    boolean hasSomething = false;
    StringBuffer buf = new StringBuffer();
    AssociativeArray fields = cmplx.getFields();
    int            imax = fields.size();
    if (imax==0) return null; // EMPTY


    //Print current tag: RecordTypes don't have a name in immediate label
    Integer recLevel = myLevel;
    if (atTheRoot == Boolean.TRUE
        || label == null
        || label.getName().startsWith("dummy")
       )
    {
      //dummy or bool do nothing 
    }
    else
    {
      buf.append("\n");
      for (int tabs=0; tabs<level;tabs++) {
        buf.append("  ");
      }
      buf.append("<"+label.getName()+">");
      recLevel = new Integer(level+1);
    }

    Object[] dataArr = new Object[8];
    dataArr[0] = rules;
    dataArr[1] = recLevel;
    dataArr[3] = q;
    dataArr[5] = atTheRoot;
    dataArr[6] = ctx;

    for (int i=0; i<imax; i++) 
    {
      AtomicLabel fieldLabel = (AtomicLabel)fields.keyAt(i);
      Type        fieldType  = (Type)fields.elementAt(i);

      QNode childQNode = curNode.getProj(fieldLabel);


      dataArr[2] = childQNode;
      dataArr[4] = fieldLabel;
      //each field gets its own copy of the recursion counts
      AssociativeArray newRecursions = (AssociativeArray)recursions.clone();
      dataArr[7] = newRecursions;
      String childCtx = (String)fieldType.accept(this, dataArr); 


      if (childCtx!=null) {
        hasSomething=true;
        if (atTheRoot==Boolean.FALSE) buf.append(childCtx);
      }
    }

    if (!hasSomething) 
    {
      return null;
    }

    if (atTheRoot==Boolean.FALSE
        && label != null
        && !label.getName().startsWith("dummy"))
    {
      buf.append("\n");
      for (int tabs=0; tabs<level;tabs++) {
        buf.append("  ");
      }
      buf.append("</"+label.getName()+">");
    }      
    return buf.toString();
  }

  /*                 TYPE VARIABLE 
   * 
   */

  public Object visit(TypeVariable typeVariable, Object data) 
  {
    QueryGraph g = (QueryGraph)(((Object[])data)[3]);
    Context    ctx       = (Context)(((Object[])data)[6]);
    AssociativeArray recursions = (AssociativeArray)(((Object[])data)[7]);

    //a type variable that stays unexposed (recursion limit reached) produces nothing
    Type t = typesVisitor.completelyExposeTypeVariableWithCycleDetection( typeVariable, ctx, recursions, g._maxRecDepth );
    if (t instanceof TypeVariable)
      return null;
    return t.accept(this, data);
  }

  /*
   *                 SET TYPE 
   */  

  public Object visit(SetType setType, Object data) //string
  {
    Vector     rules = (Vector)(((Object[])data)[0]);
    Integer    myLevel = (Integer)(((Object[])data)[1]);
    QNode      curNode = (QNode)(((Object[])data)[2]);
    QueryGraph q       = (QueryGraph)(((Object[])data)[3]);
    AtomicLabel label  = (AtomicLabel)(((Object[])data)[4]);
    Boolean    atTheRoot = (Boolean)(((Object[])data)[5]);
    Context    ctx       = (Context)(((Object[])data)[6]);
    AssociativeArray recursions = (AssociativeArray)(((Object[])data)[7]);

    int    level = myLevel.intValue();
    boolean isdummy = false;

    //first find the global id of the set
    SkolemFunction idFunc = q.getGlobalIdForNode(curNode);
    if (idFunc == null) {
      throw new RuntimeException("Set "+curNode.getExp() + " has no global id");
    }
    Expression setIdExp = idFunc;

    //For a collection of unions, find the node bound to the choice node
    QNode unionRealNode = null;
    // For a collection of unions the set node is a choice node. Rules are then built for the node
    // bound to it, which replaces curNode.
    if (curNode.getParent1() != null) {
      if (curNode.getExp() instanceof UnOpChoice) {
        Vector nodes = q.getQNodes();
        int imax = nodes.size();
        for (int i=0; i<imax; i++) {
          QNode cand = (QNode)nodes.elementAt(i);
          QNode par = cand.getBind();
          if (par != null && par == curNode) {
            unionRealNode = cand;
            break;
          }
        }
      }
    }

    StringBuffer buf = new StringBuffer();
    String setId = null;
    // At the root, setId is a dotted path built upward, skipping dummy labels. For a set labelled
    // c under projections a then b of a schema variable shown as S, the result is "S.a.b.c".
    if (atTheRoot == Boolean.TRUE) {
      //search up
      // paren can go at most to a LocalVariable
      if (!label.getName().startsWith("dummy")) {
        setId = label.getName(); //will be dropped if not top-level
      }
      QNode par = curNode.getParent1();
      while (par != null) {
        Expression exp = par.getExp();
        if (exp instanceof SchemaVariable) {
          // buf serves as scratch space for rendering the variable and is replaced before the
          // return.
          buf.setLength(0);
          exp.toString(0, buf, ctx);
          String displayedExp = buf.toString();
          setId = (setId == null) ? displayedExp : 
            displayedExp.concat(".").concat(setId);
          break;
        }
        else if (exp instanceof LocalVariable) {
          //check that parent is not a set - will go on
          QNode bind = par.getBind();
          Type t = (bind.getExp()).getType();
          // A local variable is followed to its binding only when that binding is not a
          // collection. Stopping leaves setId without a schema-variable prefix.
          if (!(t instanceof CollectionType)) {
            par = bind;
          }
          else {
            break;
          }
        }
        else if (exp instanceof UnOpProj) {
          String labName = ((UnOpProj)exp).getLabel().getName();
          if (!labName.startsWith("dummy")) {
            setId = (setId == null) ? labName : labName.concat(".").concat(setId);
          }
          par = par.getParent1();
        }
        else if (exp instanceof UnOpChoice) { //if chase does union conversion
          String labName = ((UnOpChoice)exp).getLabel().getName();
          if (!labName.startsWith("dummy")) {
            setId = (setId == null) ? labName : labName.concat(".").concat(setId);
          }
          par = par.getParent1();
        }
        else {
          throw new RuntimeException("problem for "+exp);
        }
      }
    }
    else {
      // Below the root, the set is named by the XPath rendering of its global Skolem id.
      Vector paths  = new Vector(); 
      Object[] exprData = new Object[3];
      exprData[0] = paths;
      exprData[1] = q;
      exprData[2] = ctx;      
      setId = (String)setIdExp.accept(Visitors.Qnode2XPathVisitorVar, exprData);
    }
    if (setId == null)
      throw new RuntimeException("SetId Cannot be null");

    // now add the rule
    String globalCtx = new String();
    if (unionRealNode != null)
      curNode = unionRealNode;
    Vector qnodes = q.getQNodes();
    int imax = qnodes.size();
    // Every node bound to the set node is rendered at level 1 with no label and atTheRoot false.
    // Record and union types therefore print no outer tag. The pieces are joined with leading
    // spaces.
    for (int i = 0; i < imax; i++ ) {
      //search the nodes in the query that have curNode as a binding
      QNode varNode = (QNode) qnodes.elementAt(i);
      QNode bind = varNode.getBind();
      if (bind != null && bind == curNode) {
        Object[] dataArr = new Object[8];
        dataArr[0] = rules;
        dataArr[1] = Integer.valueOf(1);
        dataArr[2] = varNode;
        dataArr[3] = q;
        dataArr[4] = null;
        dataArr[5] = Boolean.FALSE;
        dataArr[6] = ctx;
        dataArr[7] = recursions;
        String context = (String)((varNode.getExp()).getType()).accept(Visitors.QGraphToRulesVisitorVar, dataArr);
        if (context != null) {
          globalCtx = globalCtx.concat(" ").concat(context);
        }
      }
    }
    // If no bound node produced text, no rule is added and the set contributes nothing to its
    // parent.
    if (globalCtx.equals("")) {
      return null;
    }
    String newRule = new String(globalCtx + " IN " + setId);


    // Set types reached during the loop above prepend their rules first. Prepending this rule
    // afterwards puts an outer set's rule before the rules of the sets nested in it.
    rules.add(0, newRule);//prepend

    //as buf, for now return the setId
    buf = new StringBuffer();
    buf.append("\n");
    for (int tabs=0; tabs<level;tabs++) {
      buf.append("  ");
    }
    // Only the set id is returned as inline text; the rule body itself lives in rules.
    buf.append(setId);
    return buf.toString();
  }

}
