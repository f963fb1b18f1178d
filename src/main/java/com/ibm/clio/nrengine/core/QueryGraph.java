package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.MapRepresentation;
import com.ibm.clio.nrengine.UIFunction;
import com.ibm.clio.nrengine.chase.QNode;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicValue;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.CollectionType;
import com.ibm.clio.nrengine.syntax.types.ComplexType;
import com.ibm.clio.nrengine.syntax.types.FreshType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.syntax.types.UnionType;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Vector;

/**
 * This class represents a query graph. It is a directed graph where:
 *  - nodes are QNodes
 *  - there is a forward edge for U->V whenever U contains in its type some collection or union
 *    with V type. This applies to Collections, Choices and Nested Records. Such edges are called 
 *    "unfold".
 * There are also some optional orthogonal edges called "equality edges": if a node U equals a node V 
 * then there is an equality edge between U and V (for example as a consequence of a join predicate)
 * 
 * Each query graph is "rooted": this means there is a special node called root(or target root) such
 * that there is a forward unfold path between it and any query node
 */
public class QueryGraph extends AbstractQueryGraph {

    /**
     * For each qnode, whether it is needed.
     * Needed means:
     *  a) all source qnodes
     *  b) all qnodes of a collection type to which some qnode is bound
     *  c) all qnodes of an atomic type whose equality class has
     *     more than one member
     */
	private boolean[] _isNeeded;

	
	/**
	 * For each qnode, whether it is materialized.
	 * Materialized means:
	 *  no optional projection on the path to its ancestors is unneeded
	 * 
	 */
	private boolean[] _isMaterialized;
	
	private AssociativeArray _localIds;
    /**
     * creation of query graph from a constraint
     **/
    public QueryGraph(AtomicConstraint c, Context ctx, int maxRecDepth) {
        super(c,ctx,maxRecDepth);
        Vector qnodesV = getQNodes();
        /**
         * Copy the initial value of each eqClass 
         */
        Expression[] eqClassValTmp = new Expression[_eqClassVal.length];
        // Snapshot the starting values, because traverse() writes new skolem values into
        // _eqClassVal while it runs. Only values present before propagation are spread; skolems
        // created during propagation are never propagated themselves.
        for(int i=0,imax=_eqClassVal.length;i<imax;i++) {
            eqClassValTmp[i] = _eqClassVal[i];
        }             

        /**
         * Propagate values to equiv classes
         */
        for(int i=0,imax=_eqClass.length;i<imax;i++){            
            if(eqClassValTmp[i] != null) {
                boolean[] visited = new boolean[qnodesV.size()];
                for (int k=0,l=visited.length;k<l;k++) {
                    visited[k] = false;
                }
                traverse(_eqClass[i],eqClassValTmp[i],visited,true);
            }
        }
        
        /*
         * Assign a skolem function to all equivalence classes whose
         * value is still null
         */
        for(int i=0,imax=_eqClassVal.length;i<imax;i++){
            if(_eqClassVal[i] == null){                
                _eqClassVal[i] = 
                    new SkolemFunction(
                            new StringBuffer("Sk").append(_skolemIndex++).toString(),
                                  	_eqClass[i].getExp().getType()
                                  );
                // The counter wraps, so generated names stay within Sk0 to Sk9999.
                if(_skolemIndex == 10000) _skolemIndex = 0;
            }
        }
        // 2nd step: skolem arg dissolve for values of non-complex types
        SkolemArgDisolveVisitor skolemArgDisolveVisitor = new SkolemArgDisolveVisitor();
        // Skolem arguments are dissolved only for values of non-complex, non-collection types.
        // Type variables are exposed first, so an alias for a record or collection is not
        // dissolved.
        for (int i=0,imax=_eqClassVal.length;i<imax;i++) {
            Type type = _eqClass[i].getExp().getType();
            if (type instanceof TypeVariable)
                type = typesVisitor.completelyExposeTypeVariable((TypeVariable)type,ctx);
            if (!(type instanceof ComplexType || type instanceof CollectionType))
                _eqClassVal[i] = (Expression)_eqClassVal[i].accept(skolemArgDisolveVisitor,Boolean.FALSE);            
        }
 
        /**
         * removes duplicate skolem arguments and dissolves the skolem again
         */
        for(int i=0,imax=_eqClassVal.length;i<imax;i++){
            Expression exp = _eqClassVal[i];
            if(exp instanceof SkolemFunction) { // we can ignore the rest
            	Type type = _eqClass[i].getExp().getType();
                if (type instanceof TypeVariable) {
                    type = typesVisitor.completelyExposeTypeVariable(
                              (TypeVariable) type,ctx);
                }
                if (!(type instanceof ComplexType || type instanceof CollectionType)) {
                    SkolemFunction skf = (SkolemFunction)exp;
                    Vector args = skf.getArgs();
                    if(args != null){
                        // Walk from the end and compare each argument only with those before it,
                        // so the first occurrence is kept. Removing index i1 never shifts the
                        // indices still to be checked. For example, [a, b, a] becomes [a, b].
                        for(int i1=args.size()-1;i1>=0;i1--) {
                            Expression ithArg = (Expression) args.elementAt(i1);
                            for (int i2=i1-1;i2>=0;i2--) {
                               if (ithArg.equals(args.elementAt(i2))) {
                                 args.remove(i1);
                                 break;
                               }
                            }
                        }
                        _eqClassVal[i] = (Expression)_eqClassVal[i].accept(skolemArgDisolveVisitor,Boolean.FALSE);
                    }

                }
            }
        }
        
        // This order is required. computeIsMaterialized reads _isNeeded, so computeIsNeeded must
        // run first.
        _setNodeIds = setIdGenerator(_targetRoot,ctx,maxRecDepth);
        // store _isNeeded information in this class
        computeIsNeeded(ctx);
        // store _isMaterialized information in this class
        computeIsMaterialized(ctx);
    }
    
   

    /**
     * finds all eq classes that are transitively related to node
     * and appends exp to their values
     **/
    private void traverse(QNode node, Expression exp,boolean[] visited,boolean firstCall){
        int qnodeIndex = -1;
        // Identity search with no break, so the last matching index wins. A node not in this graph
        // throws.
        for (int i=0,imax=_qnodes.length;i<imax;i++) {
            if (node == _qnodes[i]) qnodeIndex=i;
        }
        if (qnodeIndex == -1) 
            throw new RuntimeException("Qnode "+node+" not found");
        // Parent, child, bind and equality links can form cycles; the visited flags make each node
        // receive a given value at most once.
        if (visited[qnodeIndex]) return;
        
        // source nodes serve as links between different Queries:
        // apart from the first call we stop at them
        if (!firstCall && _isSource[qnodeIndex]) return;
        
        // The node is marked visited even when the append fails, so a conflicting value is tried
        // only once per propagation.
        boolean status = appendValue2NodeClass(node,exp);
        
        visited[qnodeIndex] = true;
        
        // The class already holds a different non-skolem value, so the new value is not carried
        // past this node.
        if (!status) return;
            
        
        // Propagate upward. A node without a parent only moves to its bind when that bind is a
        // choice.
        QNode parent = node.getParent1();
        if (parent != null) {
            traverse(parent,exp,visited,false);
        } else {
            QNode bind = node.getBind();
            // traverse selects, if also a bind of a choice
            if (bind != null) {
                Expression pexp = bind.getExp();
                if (pexp instanceof UnOpChoice) 
                    traverse(bind,exp,visited,false);
            }
        }
        
        // traverse over selects and nested nubs
        for (int i=0,imax=_qnodes.length;i<imax;i++) {
            if (_qnodes[i].getParent1() == node || _qnodes[i].getBind() == node)
            traverse(_qnodes[i],exp,visited,false);
        }
        
        // Propagate sideways to every other member of this node's equality class.
        QNode eqClass = (QNode) node.find();
        // go to all nodes equal to this one and do the same
        Vector partners = eqClass.eqclass();
        for (int i=0,imax=partners.size();i<imax;i++) {
            QNode partner = (QNode) partners.elementAt(i);
            if (partner!=node) 
                traverse(partner,exp,visited,false);
        }

    }

    /*
     * returns false if the eqclass of node already holds a non-skolem
     * value other than exp, true otherwise
     */
    private boolean appendValue2NodeClass(QNode node,Expression exp){
        QNode eqClass = (QNode) node.find(); 
        int i=0;
        for (int j=_eqClass.length;i<j;i++) {
            if (eqClass == _eqClass[i]) 
                break;            
        }
        
        // The representative must be one of _eqClass; any other node is rejected.
        if (i == _eqClass.length) {
            throw new RuntimeException(
                "EqClass not found for the qnode "+node.getExp()+
                " with eqClass "+ eqClass);
        }
        // A class with no value, or only a skolem value, absorbs exp as another skolem argument
        // and keeps the propagation going. A class holding any other value only accepts the
        // identical object (==, not equals). Any other object returns false and stops the spread
        // at this node.
        if (_eqClassVal[i] == null || _eqClassVal[i] instanceof SkolemFunction){   
            Object value = _eqClassVal[i];
            SkolemFunction sk = (SkolemFunction)value;
            if(sk == null){
                // The first value reaching an empty class creates a skolem typed after this node's
                // expression, with exp as its first argument.
                sk = new SkolemFunction(
                         new StringBuffer("Sk").append(_skolemIndex++).toString(),
                         node.getExp().getType()
                    );
                if(_skolemIndex == 10000) _skolemIndex = 0;
                _eqClassVal[i] = (Expression)sk;
                sk.addArg(exp);
                return true;
            } else {
                // Argument duplicates are found by identity here. Structurally equal but distinct
                // arguments can still pile up, and the constructor removes them later with
                // equals().
                for (int k=0,l=sk.argSize();k<l;k++){
                    if (sk.getArg(k) == exp) return true;
                }
                sk.addArg(exp);
                return true;
            }
        }
        // check that i-th eqclass value is the same as exp
        Expression exp2 = _eqClassVal[i];
        if (exp2 != exp) {
            return false;
        }
        else return true;
            
    }  

    /**
     * writes the query graph to the given file
     * @param filename
     */
    public void toFile(String filename) {
        super.printCanDB(filename,_eqClass,_eqClassVal,_setNodeIds);
    }

     
    /**
     * Matches path elements from position onward, starting at node n, and returns every qnode
     * where the path ends. A choice consumes a "#" element, and the local variable bound to it
     * then matches the following label. For a path [r, "#", a], the choice for a matches "#" and
     * its bound variable matches "a". A "*" matches a local variable bound to a collection-typed
     * expression.
     */
    private Vector pathEvaluation(Vector v, int position, QNode n, Context ctx) {
      Vector retV = new Vector();
      String pathElement = (String)v.elementAt(position);
      Expression exp = n.getExp();
      String label = null;
      // need this for * and #
      if (!(exp instanceof LocalVariable)) {
        if (exp instanceof SchemaVariable) {
            label = ((SchemaVariable)exp).getRealName(ctx).getName();
        } else if (exp instanceof UnOpProj) {
            label = ((UnOpProj)exp).getLabel().getName();
        } else if (exp instanceof UnOpChoice) {
            label = ((UnOpChoice)exp).getLabel().getName();
            if (!pathElement.equals("#"))
                return retV;
            else {
                pathElement = (String)v.elementAt(position+1);
            }
        }
        else throw new RuntimeException("Cannot handle class "+exp.getClass().getName());
        if (!label.equals(pathElement)) return retV;
        // if last position
        int vsize = v.size();
        // A choice counts as the end of the path when only its label element remains after the
        // "#".
        if (position == vsize -1 || (exp instanceof UnOpChoice && position == vsize-2)) 
        {
             retV.add(n);
          return retV;
        }
      }
      else {
        // Local variables are assumed to have a bind; a null bind throws here.
        QNode parent = n.getBind();      
        Expression pExp = parent.getExp();
        
        if (pathElement.equals("*"))
        {
                Type pType = pExp.getType();
                if (pType instanceof TypeVariable)
                    pType = typesVisitor.completelyExposeTypeVariable(
                                (TypeVariable)pType, ctx);
                if (!(pType instanceof CollectionType)) { 
                    return new Vector();
                }
        }
        else {          
            if (!(pExp instanceof UnOpChoice)) return new Vector();
            label = ((UnOpChoice)pExp).getLabel().getName();
            if (!label.equals(pathElement)) return new Vector();
            // if last position
            if ( position == v.size()-1) {
                retV.add(n);
                return retV;
            }
            
        }
      }
      
      // Recurse into children (by parent or by bind) with the next path element and collect all of
      // their matches.
      int iMax = _qnodes.length;
      for (int i=0;i<iMax;i++) {
         QNode node = _qnodes[i];
         if (node.getParent1() == n || node.getBind() == n) {
            Vector res = pathEvaluation(v, position+1, node, ctx);
            for (int k=0;k<res.size();k++)
              retV.add(res.elementAt(k));                 
         }
      }
      return retV;
    
    }

    public MapRepresentation[] evaluate(Vector path, Context ctx) {   
        Vector v =  pathEvaluation(path,0,_targetRoot,ctx);
        // When no qnode matches the path, a single placeholder representation is returned instead
        // of an empty array.
        if (v.size() == 0) {
            MapRepresentation[] retVal = new MapRepresentation[1];
            retVal[0] = new MapRepresentation(null,-1,0,false,true);
            return retVal;
        }
        MapRepresentation[] retVals = new MapRepresentation[v.size()];
        // for each q-node
        for (int i=0,imax=v.size();i<imax;i++) {
            QNode q = (QNode) v.elementAt(i);
            // for a choice, use the local variable bound to it
            if (q.getExp() instanceof UnOpChoice) {
              QNode node = null;
              QNode bindVar = null;
              // search _qnodes for qnode with Exp local-var whose bind is exp
              for (int k=0,kmax=_qnodes.length;k<kmax;k++) {
                bindVar=_qnodes[k].getBind();
                if (bindVar!=null && bindVar == q) {
                  node = _qnodes[k];
                  break;
                }
              }
              if (node==null) throw new InternalError();       
              q = node;
            }
            // find rep of the qnode 
            QNode rep = (QNode) q.find();
            boolean valueInEqClass = false;

            // find the root of the given class
            int k=0;
            for (k=0;k<_eqClass.length;k++) {
                  if (_eqClass[k] == rep)
                   break;
            }
            if (k==_eqClass.length) 
                  throw new RuntimeException("EqClass "+rep+" not found");
            // look in _eqClassVal for its value
            Expression expVal = _eqClassVal[k];
            
            // Skolem values get a placeholder when the type is fresh or the label is optional. A
            // node that is not materialized gets a placeholder regardless. Otherwise the code
            // falls through and builds a UIFunction with an empty path list.
            if (expVal instanceof SkolemFunction) {
                  retVals[i] = null;
                  Expression qExp = q.getExp();
                  AtomicLabel label=null;
                  // find the corresponding label for q.getExp
                  if (qExp instanceof UnOpProj) {
                    label = (AtomicLabel)((UnOpProj) qExp).getLabel();
                  }
                     // get the corresponding variable
                  else if (qExp instanceof LocalVariable) {
                    QNode parent = q.getBind();
                    Expression parentExp = parent.getExp();
                    if (parentExp instanceof UnOpChoice) {
                      label = (AtomicLabel)((UnOpChoice )parentExp).getLabel();                                  
                    }
                  }
                  if (label == null) 
                    throw new RuntimeException(
                        q.getExp()+" is neither UnOpProj nor LocalVariable "+
                        "bound to UnOpChoice"
                      );
                  Type qExpT = qExp.getType();
                  if (qExpT instanceof TypeVariable) {
                    qExpT = typesVisitor.completelyExposeTypeVariable(
                                (TypeVariable)qExpT,ctx
                            );
                  }
                  if (qExpT instanceof FreshType) {
                       retVals[i] = new MapRepresentation(null,-1,0,false,label.isNullable());
                  } else {
                    if (label.isOptional())
                            retVals[i] = new MapRepresentation(null,-1, 0, false,
                          label.isNullable());
                  }
                  // Non-materialization overrides the placeholder chosen just above.
                  if (!isMaterialized(q)) {
                      retVals[i] = new MapRepresentation(null,-1,0,false,label.isNullable());
                      continue;
                  }
                  if (retVals[i]!=null) continue;
              }
              else 
              if (expVal instanceof AtomicValue) {
                retVals[i] = new MapRepresentation(expVal.toString(),1,0,
                                                   (q.eqclass().size()>1),
                                                   true);
                continue;
              }
              
              Vector paths = new Vector();
              // The visitor reads this layout: slot 0 collects paths, slot 1 is this graph, slot 2
              // is the context.
              Object[] data = new Object[3];
              data[0]=paths;
              data[1]=this;
              data[2]=ctx;
              String uiStr = (String) expVal.accept(Visitors.Qnode2XPathVisitorVar,data);
              // now create the string corresponding to the atomic function
              UIFunction uif = null;
              if (expVal instanceof SkolemFunction)
                uif = new UIFunction(uiStr,new Vector(),0);
              else
                uif = new UIFunction(uiStr,(Vector) data[0],0);
              Expression qExp = q.getExp();
              AtomicLabel label=null;
              // find the corresponding label for q.getExp
              if (qExp instanceof UnOpProj) {
                label = (AtomicLabel)((UnOpProj) qExp).getLabel();
              }
              // get the corresponding variable
              else if (qExp instanceof LocalVariable) {
                QNode parent = q.getBind();
                Expression parentExp = parent.getExp();
                if (parentExp instanceof UnOpChoice) {
                  label = label = (AtomicLabel)((UnOpChoice )parentExp).getLabel();                                  
                }
              }
              if (label == null) 
                  throw new RuntimeException(
                      qExp+" is neither UnOpProj nor LocalVariable "+
                      "bound to UnOpChoice"
                    );
              // The flag is true when q's own equality class has more than one member.
              boolean partOfEqClass = (q.eqclass().size()>1);
              retVals[i] = new MapRepresentation(uif,3,0,partOfEqClass,label.isNullable());
        }
      return retVals;
    } 
    
    public String toRule(Context ctx) {
        StringBuffer buf = new StringBuffer();
        Vector mappedQNodes = getMappedQNodes(ctx);
        Object[] data = new Object[3];
        data[0] = new Vector();
        data[1] = this;
        data[2] = ctx;
        // Output has the shape "Q(e1,e2) -> " followed by the rules, each on its own indented
        // line. The rules are separated by " ," and the last one ends with a newline.
        buf.append("Q(");        
        for (int i=0, imax = mappedQNodes.size(); i<imax;i++) {
            if (i!=0) buf.append(","); 
            QNode qn = (QNode) mappedQNodes.elementAt(i);
            Expression exp = qn.getExp();
            String s = (String) exp.accept(Visitors.Qnode2XPathVisitorVar,data); 
            buf.append(s);
        }
        buf.append(") -> ");
        Vector rules = new Vector();
        QNode root = getTargetRoot();
        // The rules visitor reads these eight slots in this order. Slot 0 is filled with the
        // generated rules, and slot 7 collects record fields.
        Object[] dataArr = new Object[8];
        dataArr[0] = rules; // rules stem
        dataArr[1] = new Integer(1); // key of record
        dataArr[2] = root;
        dataArr[3] = this;
        dataArr[4] = new AtomicLabel(root.getExp().toString(),null,false,false,false);
        dataArr[5] = Boolean.FALSE; // traversed inside sink
        dataArr[6] = ctx;
        // fields of record
        dataArr[7] = new AssociativeArray();

        // now call rules visitor
        Type rootExpT = root.getExp().getType();
        // The root type is exposed first so that the visitor is dispatched on the concrete type,
        // not on the type variable.
        if (rootExpT instanceof TypeVariable)
            rootExpT = typesVisitor.completelyExposeTypeVariable((TypeVariable)rootExpT,ctx);
        rootExpT.accept(Visitors.QGraphToRulesVisitorVar,dataArr);            

        // now extract them
        for (int i=0,imax=rules.size(); i<imax; i++) {
          buf.append("\n  "+(String)rules.elementAt(i));
          if (i<imax-1)
             buf.append(" ,");
          else 
            buf.append("\n");
        } 
        return buf.toString();
    }
    
    
    /**
     * given a complexExp, it collects the qnodes which are part of this expression.
     * This method is used by findNeededQNodes then
     * @param exp
     * @param retV
     */
    private void 
    collectNeededNodesFromComplexExp(Expression exp, Vector retV) {
        if (exp instanceof ExpressionFunCall) {
            ExpressionFunCall f = (ExpressionFunCall)exp;
            for (int i=0,imax=f.getArgs().size(); i<imax; i++) {
                collectNeededNodesFromComplexExp(f.getArgValue(i),retV);
            }
        }
        else if (exp instanceof BinaryOperatorArith) {
            BinaryOperatorArith bin = (BinaryOperatorArith)exp;
            collectNeededNodesFromComplexExp(bin.getLeft(),retV);
            collectNeededNodesFromComplexExp(bin.getRight(),retV);
        }
        else if (exp instanceof AtomicValue) {
            // constants contain no qnodes
        }
        else {
            // Leaves that have no qnode, such as constant arguments, are skipped. The same qnode
            // can be added more than once.
            QNode n = getQNode(exp);
            // it is possible that a method is called with a constant argument
            if (n==null) return;
            retV.add(n);
        }
    }
    
    /**
     * This method finds the qnodes which appear in a complex way in the QueryGraph
     * @param ctx
     * @return
     */
    public Vector findNeededQNodes(Context ctx) {
	      // Operands of arithmetic and function-call expressions are collected first. findIfNeeded
	      // treats an atomic node already in retV as needed, so this pass must run before the root
	      // traversal.
	      Vector retV = new Vector();
	      
	      // need extra analysis in QnodeS which are complex expressions
	      // built with the aid of arithmetic operations or even methods
	      for(int i=0,imax=_qnodes.length; i<imax; i++) {
	    	  Expression exp = _qnodes[i].getExp();
	    	  if (exp instanceof BinaryOperatorArith||exp instanceof ExpressionFunCall) {
                collectNeededNodesFromComplexExp(exp,retV);
	    	  }
	      }	      

	      // traverse qnodes of each root
	      Vector sroots = getRoots(ctx);
	      for (int i=0,imax=sroots.size(); i<imax; i++) {
            findIfNeeded((QNode)sroots.elementAt(i),retV,ctx,new AssociativeArray(),
                    _maxRecDepth);
	      }
	      return retV;
    }
    
	private boolean findIfNeeded(QNode n, Vector retV, Context ctx,
            AssociativeArray recursions,int maxRecDepth) {
        Expression exp = n.getExp();
        Type t = exp.getType();
	      if (t instanceof TypeVariable) {
            t = typesVisitor.completelyExposeTypeVariableWithCycleDetection(
                    (TypeVariable)t,ctx,recursions,maxRecDepth);
	      }
	      // An atomic node is needed when a complex expression already uses it, or when its
	      // equality class has other members.
	      if (t instanceof AtomicType) {
//if needed by a complex expression then return: atomic is surely needed !
	    	    QNode tmpNode=null;
	    	  	for (int i=0,imax=retV.size(); i<imax; i++) {
	    	  		if (retV.elementAt(i)==n) {
	    	  			tmpNode=n;
	    	  			break;
	    	  		}
	    	  	}
	    	  	if (tmpNode != null) return true;

	    	  	// an atomic qnode is needed if its equality class
                // has more than one member
                int members = getEqClassMembersSize((QNode)n.find());
                if (members!=1) {
	    	      retV.add(n);
	    	      return true;
	    	  	}
	    	  	else 
	    	  	  return false;
	      }
	      else if (t instanceof RecordType) {
              boolean isNeeded=false;
          	  RecordType rcdT = (RecordType)t;
          	  AssociativeArray fields = rcdT.getFields();
	    	  for (int i=0,imax=fields.size(); i<imax;i++) {
	    		AtomicLabel l = (AtomicLabel)fields.keyAt(i);
	    		QNode childNode = n.getProj(l);
	    		// a record may have no qnode for a projection
	    		if (childNode == null) continue;
	    		// making copy of recursions
	    		AssociativeArray newRecursions = (AssociativeArray) recursions.clone();
	    		// to avoid the || quick-pattern !!
	    		isNeeded = findIfNeeded(childNode,retV,ctx,newRecursions,maxRecDepth) 
	    		            || isNeeded;
	    	  }
              if (isNeeded) retV.add(n);
              return isNeeded;
	      }
	      else if (t instanceof CollectionType) {
	          QNode bindNode=null;
	    	  // Every qnode bound to this collection is visited, and n is added once per bound
	    	  // node, so retV can hold duplicates.
	    	  for (int i=0,imax=this._qnodes.length; i<imax; i++) {
		        QNode bind = _qnodes[i].getBind();
		        if (bind != null && bind==n) {
		        	bindNode = _qnodes[i];
		        	findIfNeeded(bindNode,retV,ctx,recursions,maxRecDepth);
		            retV.add(n);
		        }
	    	  }
	    	  if (bindNode != null) return true;
	    	  else return false;
	      }
	      else if (t instanceof UnionType) {
	    	  boolean isNeeded=false;
	          	  UnionType rcdT = (UnionType)t;
	          	  AssociativeArray fields = rcdT.getFields();
		    	  for (int i=0,imax=fields.size(); i<imax;i++) {
		    		AtomicLabel l = (AtomicLabel)fields.keyAt(i);
		    		// A union branch is needed when some qnode is bound to its projection. Only
		    		// the first bound qnode is descended into.
		    		QNode childNode = n.getProj(l); // bounded qnode
		    	    QNode bindNode=null;
		    	    	// search through qnodes for one which is bound to childNode
		    	    for (int k=0,kmax=this._qnodes.length; k<kmax; k++) {
		    	    	QNode bind = _qnodes[k].getBind();
		    	    	if (bind != null && bind==childNode) {
		    	    		findIfNeeded(_qnodes[k],retV,ctx,recursions,maxRecDepth);
		    	    		bindNode = childNode;
		    	    		break;
		    	    	}
		    	    }
		    	    if (bindNode != null) {
		    	    	isNeeded=true;
		    	    	retV.add(childNode);
		    	    } 
		    	  }
		    	  if (isNeeded) retV.add(n);
		    	  return isNeeded;
	      }
	      else if (t instanceof FreshType) {
	    	  return false;
	      }
	      else if (t instanceof TypeVariable) { // recursive definition
    	      return false;
          }
	      else throw new RuntimeException("Type "+t+" of "+t.getClass().getName()+" not supported");
	}
    
    /**
     * computes for each qnode whether it is needed: 
     * a) source qnodes
     * b) qnodes of a collection type to which some qnode is bound
     * c) qnodes of an atomic type whose equality class has more than one member
     * @param ctx
     */
    private void computeIsNeeded(Context ctx) {
    	_isNeeded = new boolean[_qnodes.length];
    	for(int i = 0; i < _qnodes.length; i++) {
    		QNode n = _qnodes[i];
	      // Source qnodes are always needed, whatever their type.
	      if (isSourceQNode(n,ctx)) 
	        _isNeeded[i]=true;
	      else 
	      if (isNeeded(n,ctx))
	        _isNeeded[i]=true;
	      else 
	        _isNeeded[i]=false;
    	}
    }
    
    private boolean isNeeded(QNode n, Context ctx) {
	      Expression exp = n.getExp();
	      // A choice is needed exactly when the local variable bound to it is; a choice without
	      // one raises InternalError.
	      if (exp instanceof UnOpChoice) {
	        QNode node = null;
	        QNode bindVar = null;
	        // search _qnodes for qnode with Exp local-var whose bind is exp
	        for (int k=0,kmax=_qnodes.length;k<kmax;k++) {
	          bindVar=_qnodes[k].getBind();
	          if (bindVar!=null && bindVar == n) {
	            node = _qnodes[k];
	            break;
	          }
	        }
	        if (node==null) throw new InternalError();
	        return isNeeded(node,ctx);
	      }
	      Type t = exp.getType();
	      if (t instanceof TypeVariable) {
	          t = typesVisitor.completelyExposeTypeVariable((TypeVariable)t,ctx);
		      }
	      if (t instanceof FreshType) {
	    	  return false;
	      }
	      else if (t instanceof TypeVariable) { // recursive definition
    	      return false;
          }
	      else if (t instanceof AtomicType) {
	    	  int members = getEqClassMembersSize((QNode)n.find());
	    	  if (members!=1) {
	    	    return true;
	    	  }
	    	  else return false;
	      }
	      else if (t instanceof RecordType) {
	    	  boolean tmpNeeded=false;
	          	  RecordType rcdT = (RecordType)t;
	          	  AssociativeArray fields = rcdT.getFields();
		    	  for (int i=0,imax=fields.size(); i<imax;i++) {
		    		AtomicLabel l = (AtomicLabel)fields.keyAt(i);
		    		QNode childNode = n.getProj(l); 
		    		// a record may have no qnode for a projection
		    		if (childNode!=null)
                        tmpNeeded = isNeeded(childNode,ctx) || tmpNeeded;
		    		}
		           // A record is needed when any of its projected children is needed.
		           return tmpNeeded;
	      }
	      else if (t instanceof CollectionType) {
	          QNode bindNode=null;
	    	  for (int i=0,imax=_qnodes.length;i<imax;i++) {
	    		QNode bind = _qnodes[i].getBind();
		    	if (bind != null && bind==n) {
			    	  bindNode = _qnodes[i];
			    }
	    	  }
	    	  // A collection is needed when at least one qnode is bound to it.
	    	  if (bindNode != null) return true;
	    	  else return false;
	      }
	      else if (t instanceof UnionType) {
	          	  UnionType rcdT = (UnionType)t;
	          	  AssociativeArray fields = rcdT.getFields();
		    	  for (int i=0,imax=fields.size(); i<imax;i++) {
		    		AtomicLabel l = (AtomicLabel)fields.keyAt(i);
		    		QNode childNode = n.getProj(l); // bounded qnode
		    	    QNode bindNode=null;
		    	    	// search through qnodes for one which is bound to childNode
		    	    for (int k=0,kmax=this._qnodes.length; k<kmax; k++) {
		    	    	QNode bind = _qnodes[k].getBind();
		    	    	if (bind != null && bind==childNode) {
		    	    		bindNode = childNode;
		    	    		break;
		    	    	}
		    	    }
		    	    // Returns on the first union branch that has a bound qnode.
		    	    if (bindNode != null) return true;
		    	  }
		    	  return false;
	      }
	      else throw new RuntimeException("Type "+t+" of "+t.getClass().getName()+" not supported");
    }
    
    /**
     * Valid only after computeIsMaterialized has run. A node not in this graph gives index -1 and
     * throws ArrayIndexOutOfBoundsException.
     */
    public boolean isMaterialized(QNode n) {
    	int indexOfN = -1;
    	for (int i=0;i<_qnodes.length;i++) {
    	  if (_qnodes[i] == n) {
    		  indexOfN = i;
    		  break;
    	  }
    	}
      return _isMaterialized[indexOfN];
    }
    
    private void computeIsMaterialized(Context ctx) {
    	_isMaterialized=new boolean[_qnodes.length];
    	for(int i = 0; i < _qnodes.length; i++) {
    		QNode n = _qnodes[i];
	      // Source qnodes are always materialized.
	      if (isSourceQNode(n,ctx)) 
	        _isMaterialized[i]=true;
	      else 
	      if (isMaterialized(n,ctx))
	        _isMaterialized[i]=true;
	      else 
	        _isMaterialized[i]=false;
    	}
    }
    
    /**
     * Walks up parent links while the expressions are projections. The first non-projection
     * ancestor ends the walk as materialized. It reads only _isNeeded, so the order in which nodes
     * are processed does not matter.
     */
    private boolean isMaterialized(QNode n, Context ctx) {
   		// a node is not materialized if one of its ancestors reached through
   		// projections is an optional projection that is not needed
    	      QNode p=n;
              // go to ancestors
              while (p != null) {
                Expression exp = p.getExp();
                if (!(exp instanceof UnOpProj)) {
            	  return true;
            	}
                UnOpProj unOpProj = (UnOpProj) exp;
            	AtomicLabel label = (AtomicLabel)unOpProj.getLabel();
            	int indexOfN=-1;
            	for (int i=0; i<_qnodes.length; i++) {
            		if (_qnodes[i]==p) {
            			indexOfN = i;
            			break;
            		}
            	}
            	// An optional projection that is not needed anywhere on the way up makes the node
            	// unmaterialized.
            	if (!_isNeeded[indexOfN] && label.isOptional())            	  
            		return false;
              	p = p.getParent1();  // the parent
              }
          return true;
    } 

}
