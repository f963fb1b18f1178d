package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.chase.Hom;
import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.syntax.meta.Tableau;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Vector;

/**
 * Logical representation of a tableau. Consists of GENERATORS and OPTIONAL CONDITIONS.<br><br>
 *
 * T ::= GENERATOR | GENERATOR CONDITIONS
 * 
 */
public class AtomicTableau extends Tableau {
  //for regular schema the root element is null

    protected String _rootElement=null;

    protected int _schemaKind=-1; // -1 = unspecified

    protected GeneratorList   _gens;
    protected ConditionList   _conds;    

  public AtomicTableau(GeneratorList gens, ConditionList conds) {
    _gens = gens;
    _conds = conds;
  }

  public GeneratorList getGenerators() {
    return _gens; 
  }

  public void setGenerators(GeneratorList gens) {
    _gens = gens; 
  }

  public ConditionList getConditions() {
    return _conds; 
  }
  public void setConditions(ConditionList conds) {
    _conds = conds;
  }

  /**
   * sets a string which specifies the xpath to the schema of this tableau i.e. R in {R/...}<row>
   * 
   */
  public void setRootElement(String rootElement){
      _rootElement=rootElement;
  }

  /**
   * returns the root element string
   * 
   */
  public String getRootElement(){
      return _rootElement;
  }

  /**
   * sets the schema kind
   * 
   */
  public void setSchemaKind(int schemaKind){
      _schemaKind=schemaKind;
  }

  /**
   * returns the schema kind
   * 
   */
  public int getSchemaKind(){
      return _schemaKind;
  }

  /**
   * append two tableaux. Append to the result all the gens and all the conds
   * 
   */
  public AtomicTableau append(AtomicTableau T) {
    // Generators of both tableaux are cloned, this tableau's first, then T's. Root element and
    // schema kind are not carried over, so the result has null and -1.
    GeneratorList newGens = new GeneratorList();
    ConditionList newConds = new ConditionList();
    GeneratorList gens = T.getGenerators();
    ConditionList conds = T.getConditions();

    int n = _gens.size();
    for (int i = 0; i < n; i++) {
      Generator gen = (Generator)_gens.getGenerator(i).clone();
      newGens.addGenerator(gen);
    }
    int otherGenCount = gens.size();
    for (int i = 0; i < otherGenCount; i++) {
      Generator gen = (Generator) gens.getGenerator(i).clone();
      newGens.addGenerator(gen);
    }

    int condCount =  _conds.size();
    for (int i = 0; i < condCount; i++) {
      // Conditions are added as the same objects, not clones, so the result shares condition
      // expressions with both inputs.
      Expression cond = _conds.getCondition(i);
      newConds.addCondition(cond);
    }
    int otherCondCount = conds.size();
    for (int i = 0; i < otherCondCount; i++) {
      Expression cond = conds.getCondition(i);
      newConds.addCondition(cond);
    }
    return new AtomicTableau(newGens,newConds);
  }




  /**
   * Use the Hom hom to homomorphically transform this AtomicTableau.
   * @param hom hom to applied
   * @return result T(h)
   */
    public AtomicTableau applyHom(Hom hom) {
	// initialize result

	AtomicTableau newTableau = new AtomicTableau(new GeneratorList(), new ConditionList());

	// generate new generators
	GeneratorList newGenList = new GeneratorList();
	// The generator kind is preserved: anything not a ChoiceGenerator is rebuilt as a SetGenerator
	// with the same variable.
	for(int i=0; i<_gens.size(); i++) {
	    Generator gen = _gens.getGenerator(i);
	     
	    Expression newexp;
	    try{
		// On any exception the still-empty newTableau is returned, so generators mapped so far are
		// discarded.
		newexp = hom.applyHom(gen.getExpression());
	    } catch (Exception e) {
		System.out.println("Hom application failed");
		return newTableau;
	    }
	    // ********* KEEP same type of generator
	    if (gen instanceof ChoiceGenerator) {
		newGenList.addGenerator(new ChoiceGenerator(gen.getVar(),newexp));
	    } else {
		newGenList.addGenerator(new SetGenerator(gen.getVar(),newexp));
	    }

	}

	// generate new conditions
	ConditionList newConList = new ConditionList();
	for(int i=0; i<_conds.size(); i++) {
	    Expression con = _conds.getCondition(i);

	    Expression newexp;
	    try{
		newexp = hom.applyHom(con);
	    } catch (Exception e) {
		System.out.println("Hom application failed");
		return newTableau;
	    }
	    newConList.addCondition(newexp);

	}
	// Lists are installed only after both loops finish, so a failure yields an empty tableau,
	// never a partial one. Root element and schema kind are not copied.
	newTableau.setGenerators(newGenList);
	newTableau.setConditions(newConList);
	return newTableau;
    }

  /**
   * Implementation of visitor pattern
   */
  public Object accept(Visitor visitor, Object data){
    return visitor.visit(this, data);
  }
        
  /**
   * @inheritDoc
   */
  public String toString() { 
    StringBuffer buf = new StringBuffer();
    toString(0, buf, 0, null);
    return buf.toString();
  }

  /**
   * @inheritDoc
   */
  public void toString(int indent, StringBuffer buf, Object data) {
    // Delegates with start variable 0.
    toString(indent,buf,0,data);
  }
  /** prints the tableau, mentioning that variables
   * up to a certain point have been printed.
   * 
   */
  public void toString(int indent, StringBuffer buf, int startVar, Object data) {
    GeneratorList genList = getGenerators();
    ConditionList condList = getConditions();

    if (_rootElement != null) {
      // Prefix of the form "{R} " where R is the root element.
      buf.append("{" + _rootElement + "} " );
    }
    if(genList != null && genList.size()!=0) {
      // Adds indent-1 levels of four spaces. An indent of 0 or 1 adds none.
      for (int j = 0; j < indent-1; j++) {
        buf.append("    ");
      }
      genList.toString(indent,buf,startVar,data); 
    }
    if(condList != null && condList.size()!=0) {
      // ";\n" separates conditions from generators and is printed even when no generators were
      // printed.
      buf.append(";\n");
      for (int j = 0; j < indent-1; j++) {
        buf.append("    ");
      }
      condList.toString(indent,buf,data); 
    }
  }

  /**
   * Create a deep copy of the AtomicTableau using Java's clone method.<br><br>
   *
   * Clones attributes _gens and _conds. All other data members (strings,
   * ints, etc.) are shallow copied.
   * 
   * @return a deep copy of this AtomicTableau.
   */
  public Object clone(){
    AtomicTableau at = (AtomicTableau)super.clone();

    // The root element string reference is shared with the copy.
    at._rootElement = _rootElement;
    at._schemaKind = _schemaKind;
    // Null lists are left as the superclass copy has them.
    if (_conds != null) {
      at._conds = (ConditionList)_conds.clone();
    }
    if (_gens != null) {
        at._gens = (GeneratorList)_gens.clone();
    }
    return at;
  }

  /**
   * Collects the schema variables and constants occurring in the generators and conditions.
   * @param schema collection in which to collect these
   * @return the collection
   */

  public Vector collectSchemaAndConstants(Vector schema){
      // The same vector is threaded through every accept and replaced by each return value.
      // Generator expressions are visited before conditions; generator variables themselves are
      // not visited.
      GeneratorList gens = getGenerators();
      ConditionList conds = getConditions();
    
      Expression S;
      Expression cond;
    
      int i = 0;
      int n = gens.size();
      int k = conds.size();
      Vector result = schema;
    
      for (i = 0; i < n; i++){
          Generator gen = gens.getGenerator(i);
          S = gen.getExpression();
          result = (Vector)S.accept(Visitors.CollectVisitorVar, result);
      }
      for (i = 0; i < k; i++) {
          cond = conds.getCondition(i);
          result = (Vector)cond.accept(Visitors.CollectVisitorVar,result);
      }
      return result;
  }
}
