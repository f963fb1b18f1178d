package com.ibm.clio.nrengine.chase;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.exp.AtomicValue;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;

import java.util.Vector;

/**
 * Maps variable indices of one canonical database (DB1) to variable indices of another (DB2). An
 * entry of -1 means the variable has no image yet.
 */
public class Hom implements Cloneable {
	
	// Hom[i] == x --> i is the index of variable in Domain Database. x is the index of a variable in Range Database defined as Var[i]
	private int[] map;

    public Hom(int size){
    	// Every entry starts at -1, so applyHom throws on any variable that has not been set.
    	map = new int[size];
        for (int i = 0; i < size; i++){ 
        	map[i] = -1;
        }
    }

    public int elementAt(int i){ return map[i]; }

    public void setElementAt(int i, int j){ map[i] = j; }

    public int size(){
        return map.length;
    }
       
    // like vector + vector
    public Hom union(Hom h){
        // Concatenates the two maps, and the entries of h move up by size(). Example: a Hom of
        // size 2 united with one of size 3 gives size 5, with h[0..2] stored at positions 2..4.
        Hom newHom = new Hom(size() + h.size());
        int i = 0;
        int j = size();
        for (; i < j; i++) newHom.setElementAt(i, elementAt(i));
        int s = j + h.size();
        for (; i < s; i++) newHom.setElementAt(i, h.elementAt(i - j));
        return newHom;
    }

    /**
     * Compares entry by entry. Vector.contains in mapVar relies on this to skip maps listed in
     * doNotTryHoms.
     */
    public boolean equals(Object hom){
    	Hom h = (Hom) hom;
    	int s = h.size();
        if (s != size()) return false;
        for (int i = 0; i < s; i++){
            if (map[i] != h.elementAt(i)) return false;
        }
        return true;
    }
    
    /** Applies this hom to an expression. If some variable is undefined (i.e, not in Dom(Hom)), then throws an exception.
     */
    public Expression applyHom(Expression e) throws UndefinedHomException {
    	if (e instanceof LocalVariable){
    		int i = ((LocalVariable) e).getIndex();
    		if (i < 0 || i > size()-1) { System.out.println("\nHom#applyHom : Exp = " + e + " Hom = " + this.toString()); } 
    		int j = elementAt(i);
    		if (j == -1){
    			throw new UndefinedHomException("");
    		}
    		else{
    			// Works on a clone so the input expression is not modified; only the index is
    			// replaced.
    			LocalVariable y = (LocalVariable) e.clone();
   			    y.setIndex(j);
    			return y;
    		}
    	}
    	else{
    	   if (e instanceof ExpressionFunCall){
    		   int n = e.getNumChildren();
    		   Expression newNode = (Expression) e.clone();
    		   // Child 0 of a function call is kept as is and never mapped; only children 1..n-1
    		   // pass through the hom.
    		   newNode.setChild(0, e.getChild(0));
    		   for (int i = 1; i < n; i++){
    			   Node ci = (Node) e.getChild(i);
    			   if (ci instanceof Expression) newNode.setChild(i, applyHom((Expression) ci));
    		   }
    		   return newNode;
    	   }
    	   else{
    		   if (e instanceof SkolemFunction){
    			   SkolemFunction fun = (SkolemFunction) e;
    			   // Built fresh from name and type, with each argument mapped. An undefined
    			   // argument aborts the whole expression.
    			   SkolemFunction newFun = new SkolemFunction(fun.getFunName(), fun.getType());
    			   int n = fun.argSize();
    			   for (int i = 0; i < n; i++){
    				   newFun.addArg(applyHom(fun.getArg(i)));
    			   }
    			   return newFun;
    		   }
    		   else{
        	      if (e instanceof AtomicValue) return (Expression) e.clone();
        	      else{
                     // For any other expression, every Expression child is mapped and other
                     // children stay as cloned.
                     int n = e.getNumChildren();
                     Expression newNode = (Expression) e.clone();
                     for (int i = 0; i < n; i++){
                        Node ci = (Node) e.getChild(i);
                        if (ci instanceof Expression)
                           newNode.setChild(i, applyHom((Expression) ci));
                     }
                     return newNode;  
        	      }
    		   }
    	   }
    	}
    }
    
    public String toString(){
    	StringBuffer buf = new StringBuffer();
    	if (size() == 0) return "{ }";
    	buf.append("{ 0 : " + map[0]);
    	int j = size();
    	for (int i = 1; i < j; i++){
    		buf.append(", " + i + " : " + map[i]);
    	}
    	buf.append(" }");
    	return buf.toString();
    }
    
    public Object clone(){
    	try {
    		Hom hom = (Hom) super.clone();
    	    // The map array is copied so that later resets to -1 during backtracking do not change
    	    // a stored solution.
    	    hom.map = new int[map.length];
    	    for (int i = 0; i < map.length; i++){
    	    	hom.map[i] = map[i];
    	    }
            return hom;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
    
    /** Checks if hom defines a homomorphism from DB1 to DB2, i.e., for each equivalence class [X] of nodes in DB1, hom([X]) 
     * is inside an equivalence class of nodes in DB2.
     */
    public static boolean isHomomorphism(Hom h, CanDB DB1, CanDB DB2) {
    	try {
    	   // Only root nodes are checked. Each equivalence class is visited once through its root,
    	   // and single-node classes impose no constraint.
    	   Vector nodes = DB1.getQNodes();
    	   int s = nodes.size();
    	   for (int i = 0; i < s; i++){
    		   QNode node = (QNode) nodes.elementAt(i);
    		   // consider nodes that are roots
    		   if (node.getParent() == null){
    			   Vector eqclass = node.eqclass();
    			   int j = eqclass.size();
    			   if (j == 1) {
    				   // node is a single-node equivalence class i.e. there is no other class Y equivalent to X.
    				   continue;
    			   }
    			   // Get representative of equivalence class in Database 1
    			   QNode rep = (QNode) eqclass.elementAt(0);
    			   Expression Q1 = rep.getExp();
    			   // Get node in DB2 corresponding to image of Q1 through hom
                   QNode hQ1 = DB2.getQNode(h.applyHom(Q1));
        		   for (int k = 1; k < j; k++){
        			   QNode Q2Node = (QNode) eqclass.elementAt(k);
        			   Expression Q2 = Q2Node.getExp();
        			   // hQ2 is the node in DB2 corresponding to image of Q2 through h
                       QNode hQ2 = DB2.getQNode(h.applyHom(Q2));
        			   // If nodes are not there, so the Hom's images are not related in DB2, so return false
        			   if (hQ1 == null || hQ2 == null) return false;
        			   // Check if hQ1 and hQ2 are in the same equivalence class in DB2, if are in a different one return false;
        			   if (hQ1.find() != hQ2.find()) return false;
        		   }
    		   }
    	   }
    	   // If we get here, h is a homomorphism.
    	   return true;
   	   } catch (UndefinedHomException e) {
   		    // Callers pass a fully bound h, so an undefined variable here breaks that
   		    // precondition.
   		    throw new InternalError(); // h cannot be undefined in DB1.
   	   }
    }
    
    /** Calculates all possibles extended homomorphisms from database DB1 to database DB2 
     */	
    public static Vector findHoms(Hom initSegment, int i, CanDB DB1, CanDB DB2, Vector doNotTryHoms){
    	Vector result = new Vector();
	    int n = DB1.varSize();
	    int m = DB2.varSize();
	    // Search cutoff. More than 15 unbound variables with more than one target, or more than 15
	    // targets with more than one unbound variable, returns an empty list. An empty result
	    // therefore means either no hom exists or the search was skipped. Example: n=20, i=3, m=2
	    // gives 17 free variables, so nothing is searched.
	    if ((n - i > 15) && (m > 1) || ((m > 15) & (n - i > 1))) {
	    	// Too many possibilities --> better return empty list
	    	return result;
	    }
	    Hom h = new Hom(DB1.varSize());
	    // Positions 0..i-1 come from initSegment; positions i..n-1 stay -1 for mapVar to fill.
	    for (int k = 0; k < i; k++) h.setElementAt(k, initSegment.elementAt(k));
   	    result = mapVar(i, DB1, DB2, result, h, doNotTryHoms);
	    return result;
    }
    
    // Extends h to bind all variables indexed from i..n-1
    private static Vector mapVar(int i, CanDB DB1, CanDB DB2, Vector homs, Hom h, Vector doNotTryHoms){
    	int n = DB1.varSize();
	    if (i == n) {
	    	// Hom is completely defined.
		    if (doNotTryHoms.contains(h)) return homs;
		    if (isHomomorphism(h, DB1, DB2)) {
		    	// h is a clone here because this h is reset and reused by the other branches.
		    	Hom sol = (Hom) h.clone();
		    	homs.addElement(sol);
		    }
		    return homs;
	    }
	    int m = DB2.varSize();
	    QNode xNode = DB1.getQNode(new LocalVariable(i));
	    LocalVariable x = (LocalVariable) xNode.getExp();
	    // S = B(x)
	    QNode S = xNode.getBind();
	    for (int j = 0; j < m; j++){
	    	LocalVariable y = (LocalVariable) DB2.getVar(j).getExp();
	    	h.setElementAt(i, y.getIndex());
	    	// consistentHom prunes a branch as soon as the bind of x cannot map onto the bind of
	    	// y.
	    	if (consistentHom(xNode, S, DB2, y, h)){
    			homs = mapVar(i+1, DB1, DB2, homs, h, doNotTryHoms);
    		}
	    }
    	// This is for current branch extending hom in i, set it back to undefined.
	    h.setElementAt(i, -1);
	    return homs;
    }
    
    /** Calculates all linear homs from Var(DB1) to Var(DB2), 
     * i.e, the images of x_0, x_1, ... have strictly increasing indexes.
     * In other words, sorting on variables is preserved
     */	
    public static Vector findLinearHoms(CanDB DB1, CanDB DB2){
    	// Unlike findHoms there is no size cutoff here, and every variable starts unbound.
    	Vector result = new Vector();
	    Hom h = new Hom(DB1.varSize());
	    int n = DB1.varSize();
	    int m = DB2.varSize();
   	    result = mapLinearVar(0, DB1, DB2, result, h);
	    return result;
    }
    
    // Extends h to bind all variables indexed from i..n-1
    private static Vector mapLinearVar(int i, CanDB DB1, CanDB DB2, Vector homs, Hom h){
    	int n = DB1.varSize();
	    if (i == n) {
	    	// Hom is completely defined.
		    Hom sol = new Hom(0);
		    // The entries are copied because h keeps being changed after this point.
		    sol.map = new int[n];
		    for (int k = 0; k < n; k++){
		    	sol.map[k] = h.map[k];
		    }
	    	if (isHomomorphism(h, DB1, DB2)) homs.addElement(sol);
		    return homs;
	    }
	    int m = DB2.varSize();
	    QNode xNode = DB1.getQNode(new LocalVariable(i));
	    LocalVariable x = (LocalVariable) xNode.getExp();
	    // find lower bound
	    int lowerIdx = 0;
	    // The next image must exceed the previous one, which makes the images strictly increasing.
	    // Example: h[i-1]=4 allows only DB2 variables with index 5 or more. The bound uses the
	    // variable index, not the loop position j.
	    if (i > 0) lowerIdx = h.map[i-1] + 1;
	    // S = B(x)
	    QNode S = xNode.getBind();
	    for (int j = 0; j < m; j++){
	    	LocalVariable y = (LocalVariable) DB2.getVar(j).getExp();
	    	int idx = y.getIndex();
	    	if (idx >= lowerIdx){
		    	h.map[i] = idx;
		    	if (consistentHom(xNode, S, DB2, y, h)){
	    			homs = mapLinearVar(i+1, DB1, DB2, homs, h);
	    		}
	    	}
	    }
    	// This is for current branch extending hom in i, set it back to undefined.
	    h.map[i] = -1;
	    return homs;
    }
    
    /**
     * Extend initSegment to first possible hom.
     */
    public static Vector findFirstHom(Hom initSegment, int i, CanDB DB1, CanDB DB2){
    	Vector result = new Vector();
	    int n = DB1.varSize();
	    int m = DB2.varSize();
	    if ((n - i > 15) && (m > 1) || ((m > 15) & (n - i > 1))) {
	    	// Too many possibilities --> better return empty list
	    	return result;
	    }
	    Hom h = new Hom(DB1.varSize());
	    for (int k = 0; k < i; k++) h.setElementAt(k, initSegment.elementAt(k));
   	    result = mapVarFirst(i, DB1, DB2, result, h);
	    return result;
    }
    
    /**
     * Extends hom starting from variable i and returns the fist one found.
     */
    private static Vector mapVarFirst(int i, CanDB DB1, CanDB DB2, Vector homs, Hom h){
    	int n = DB1.varSize();
	    if (i == n) {
	    	// Hom is completely defined.
		    if (isHomomorphism(h, DB1, DB2)) {
		    	// h itself is stored, not a clone. The search stops right after, so h is never
		    	// reset and the caller's Hom holds the solution.
		    	homs.addElement(h);
		    }
		    return homs;
	    }
	    int m = DB2.varSize();
	    QNode xNode = DB1.getQNode(new LocalVariable(i));
	    LocalVariable x = (LocalVariable) xNode.getExp();
	    // S = B(x)
	    QNode S = xNode.getBind();
	    for (int j = 0; j < m; j++){
	    	LocalVariable y = (LocalVariable) DB2.getVar(j).getExp();
	    	h.setElementAt(i, y.getIndex());
	    	if (consistentHom(xNode, S, DB2, y, h)){
	    		homs = mapVarFirst(i+1, DB1, DB2, homs, h);
	    		if (homs.size() > 0) return homs;
    		}
	    }
    	// This is for current branch extending hom in i, set it back to undefined.
	    h.setElementAt(i, -1);
	    return homs;
    }
    
    /**
     * Extend initSegment to first possible injective hom.
     */
    public static Vector findFirstInjectiveHom(Hom initSegment, int i, CanDB DB1, CanDB DB2){
    	Vector result = new Vector();
	    int n = DB1.varSize();
	    int m = DB2.varSize();
	    if ((n - i > 15) && (m > 1) || ((m > 15) & (n - i > 1))) {
	    	// Too many possibilities --> better return empty list
	    	return result;
	    }
	    Hom h = new Hom(DB1.varSize());
	    for (int k = 0; k < i; k++) h.setElementAt(k, initSegment.elementAt(k));
   	    result = mapVarInjectiveFirst(i, DB1, DB2, result, h);
	    return result;
    }
    
    /**
     * Extends injective hom starting from variable i and returns the fist one found.
     */
    private static Vector mapVarInjectiveFirst(int i, CanDB DB1, CanDB DB2, Vector homs, Hom h){
    	int n = DB1.varSize();
	    if (i == n) {
	    	// Hom is completely defined.
		    if (isHomomorphism(h, DB1, DB2)) {
		    	homs.addElement(h);
		    }
		    return homs;
	    }
	    int m = DB2.varSize();
	    QNode xNode = DB1.getQNode(new LocalVariable(i));
	    LocalVariable x = (LocalVariable) xNode.getExp();
	    // S = B(x)
	    QNode S = xNode.getBind();
	    for (int j = 0; j < m; j++){
	    	LocalVariable y = (LocalVariable) DB2.getVar(j).getExp();
	    	int idx = y.getIndex();
	    	boolean conflict = false;
	    	// Injectivity check. idx must not already be the image of positions 0..i-1, including
	    	// those copied from initSegment.
	    	for (int p = 0; p < i; p++){
	    		if (h.elementAt(p) == idx){
	    			conflict = true;
	    			break;
	    		}
	    	}
	    	if (!conflict){
	    		h.setElementAt(i, idx);
	    		if (consistentHom(xNode, S, DB2, y, h)){
	    			homs = mapVarInjectiveFirst(i+1, DB1, DB2, homs, h);
	    			if (homs.size() > 0) return homs;
	    		}
    		}
	    }
    	// This is for current branch extending hom in i, set it back to undefined.
	    h.setElementAt(i, -1);
	    return homs;
    }
    
    /**
     * Accepts binding x to y unless the bind of x, mapped by h, is missing from DB2 or lies in a
     * different class from the bind of y. If the mapping cannot be computed yet because a variable
     * is unbound, it is accepted for now and isHomomorphism settles it at the end.
     */
    private static boolean consistentHom (QNode xNode, QNode S, CanDB DB2, LocalVariable y, Hom h){
	    QNode yNode = DB2.getQNode(y);
	    QNode R = yNode.getBind();
	    try {
	       // Variables that have no image yet under the current hom cannot be checked
          Expression SExp = S.getExp();
          Expression hS = h.applyHom(SExp);
          QNode hSNode = DB2.getQNode(hS);
          if (hSNode == null) return false;
          if (hSNode.find() != R.find()) return false; 
          return true;
	   } catch (UndefinedHomException e) {
		   return true;
	   }
    }

	/**
	 * Returns the internal array, so writes to it change this Hom.
	 */
	public int[] getMap() {
		return map;
	}
	
	/**
	 * No size cutoff; the search starts at variable 0 with every entry unbound.
	 */
	public static Vector findFirstContainment(CanDB DB1, ConditionList nonCQConds1, Vector V1, CanDB DB2, ConditionList nonCQConds2, Vector V2){
    	Vector result = new Vector();
	    Hom h = new Hom(DB1.varSize());
   	    result = mapVarFirstContainment(0, DB1, nonCQConds1, V1, DB2, nonCQConds2, V2, result, h);
	    return result;
    }
    
    /**
     * Extends h from variable i to the first hom that maps the result
     * expressions V1 of DB1 onto the result expressions V2 of DB2.
     * @param i : index of variable to extend h 
     */
    private static Vector mapVarFirstContainment(int i, CanDB DB1, ConditionList nonCQConds1, Vector V1, CanDB DB2, ConditionList nonCQConds2, Vector V2, Vector homs, Hom h){
    	int n = DB1.varSize();
	    if (i == n) {
	    	// Hom is completely defined.
	    	// Verify whether extended tuple preserves ordering of results
		    int j = V1.size();
		    // V1 and V2 must have equal length and are compared position by position.
		    if (j != V2.size()) throw new InternalError();
		    boolean success = true;
		    for (int l = 0; l < j && success; l++){
		    	Expression exp1 = (Expression) V1.elementAt(l);
		    	Expression exp2 = (Expression) V2.elementAt(l);
		    	try {
					// The result expressions may use only DB1 variables, since h is total here.
					Expression hExp1 = h.applyHom(exp1);
					if (!structuralEquality(hExp1, exp2, DB2)){
						success = false;
					}
				} catch (UndefinedHomException e) {
					// h cannot be undefined in exp.
					throw new InternalError();
				}
		    }
		    // Verify that results match, hom is an homomorphism and non-CQ conditions are verified
		    if (success && isHomomorphism(h, DB1, DB2) && nonCQCondsVerified(nonCQConds1, nonCQConds2, DB2, h)) {
		    	homs.addElement(h);
		    }
		    return homs;
	    }
	    int m = DB2.varSize();
	    QNode xNode = DB1.getQNode(new LocalVariable(i));
	    LocalVariable x = (LocalVariable) xNode.getExp();
	    // S = B(x)
	    QNode S = xNode.getBind();
	    for (int j = 0; j < m; j++){
	    	LocalVariable y = (LocalVariable) DB2.getVar(j).getExp();
	    	// Only a variable of the same type can serve as the image.
	    	if (x.getType().equals(y.getType())){
	    		h.setElementAt(i, y.getIndex());
	    		if (consistentHom(xNode, S, DB2, y, h)){
	    			homs = mapVarFirstContainment(i+1, DB1, nonCQConds1, V1, DB2, nonCQConds2, V2, homs, h);
	    			if (homs.size() > 0) return homs;
	    		}
	    	}
	    }
    	// This is for current branch extending hom in i, set it back to undefined.
	    h.setElementAt(i, -1);
	    return homs;
    }
    
    /**
     * Returns true if the two expressions are equivalent in DB or are structurally equal
     * skolem or function calls with equivalent arguments
     */
    private static boolean structuralEquality(Expression exp1, Expression exp2, CanDB DB){
    	// Equivalence in DB is checked first. Otherwise Skolem terms and function calls match when
    	// their names and arities agree and their arguments match recursively. Any other pair of
    	// forms is unequal.
    	QNode node1 = DB.getQNode(exp1);
    	QNode node2 = DB.getQNode(exp2);
    	if (node1 != null && node2 != null && node1.find() == node2.find()) return true;
    	if (exp1 instanceof SkolemFunction && exp2 instanceof SkolemFunction){
    		SkolemFunction fun1 = (SkolemFunction) exp1;
    	    SkolemFunction fun2 = (SkolemFunction) exp2;
    		if (!fun1.getFunName().equals(fun2.getFunName())) return false;
    		int m = fun1.argSize();
    		int n = fun2.argSize();
    		if (m != n) return false;
    		for (int i = 0; i < n; i++){
    			Expression arg1 = fun1.getArg(i);
    			Expression arg2 = fun2.getArg(i);
    			if (!structuralEquality(arg1, arg2, DB)){
    				return false;
    			}
    		}
    		return true;
    	}
    	else{
    		if (exp1 instanceof ExpressionFunCall && exp2 instanceof ExpressionFunCall){
    			ExpressionFunCall fun1 = (ExpressionFunCall) exp1;
        	    ExpressionFunCall fun2 = (ExpressionFunCall) exp2;
        		if (!fun1.getFun().equals(fun2.getFun())) return false;
        		int m = fun1.argSize();
        		int n = fun2.argSize();
        		if (m != n) return false;
        		for (int i = 0; i < n; i++){
        			Expression arg1 = fun1.getArgValue(i);
        			Expression arg2 = fun2.getArgValue(i);
        			if (!structuralEquality(arg1, arg2, DB)){
        				return false;
        			}
        		}
        		return true;
        	}
    		else return false;
    	}	
    }
    
    private static boolean nonCQCondsVerified(ConditionList NonCQConds1, ConditionList NonCQConds2, CanDB DB2, Hom h){
    	// Only an empty list of non-CQ conditions in the first query is accepted.
    	if (NonCQConds1.size() > 0) return false;
    	return true;
    }

}
