package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * Logical representation of an atomic query. Consists of a tableau and
 * an optional return record value.<br><br>
 */
public class AtomicQuery extends Query {
  private AtomicTableau  _fw;
  private RecordValue    _ret; // NULL means void/unit value

  /**
   * Constructor
   * 
   * @param fw the AtomicTableau tableau for this Query
   * @param ret the return value of this Query
   */
  public AtomicQuery(AtomicTableau fw, RecordValue ret){
    _fw    = fw;
    _ret   = ret;
  }

  /**
   * 
   * Getter for the AtomicTableau tableau of this Query
   */
  public AtomicTableau getAtomicTableau() { 
    return _fw; 
  }

  /**
   * 
   * Setter for the AtomicTableau tableau of this Query
   */
  public void setAtomicTableau(AtomicTableau fw) { 
    _fw = fw;
  }

  /**
   * 
   * Getter for the return value of this Query
   */
  public RecordValue getRecordValue() { 
    return _ret; 
  }

  /**
   * 
   * Setter for the return value of this Query
   */
  public void setRecordValue(RecordValue ret) { 
    _ret = ret;
  }
  
  public int getNumGens(){
    return _fw.getGenerators().size();
  }

  public int getNumConds(){
    return _fw.getConditions().size();
  }


  /**
   * @inheritDoc
   */
  public String toString() { 
    StringBuffer buf = new StringBuffer();
    toString(0, buf, null);
    return buf.toString();
  }

  /**
   * @inheritDoc
   */
  public void toString(int indent, StringBuffer buf, Object data) { 
    buf.append("AQ [\n");
    if (_fw != null) {
      // The tableau prints one level deeper than the AQ bracket.
      _fw.toString(indent + 1, buf, data);
    }
    if (_ret != null) {
      buf.append("\n");
      // The return record goes on its own line, indented to the caller's level.
      for (int k = 0; k < indent; k++) {
        buf.append("    ");
      }
      _ret.toString(indent + 1, buf, data);
    }
    buf.append(" ]");
  }

    /**
     * Prints the query in FOR / WHERE / RETURN form.
     * @return the printed query
     */
public String prettyPrint(){
	// Generators print under positional names x0, x1, ... rather than their own variables, two per
	// line. With 3 generators this gives "FOR x0 in A, x1 in B, \n    x2 in C".
	StringBuffer buf=new StringBuffer();
	if(_fw!=null){
		buf.append("FOR ");
		GeneratorList gens=_fw.getGenerators();
		ConditionList conds=_fw.getConditions();

		Generator gen=null;
		String var=null;
		Expression in=null;
		int m=gens.size(),n=conds.size();
		int cnt=0;
	
		// The loop stops before the last generator so it gets no trailing comma. At least one
		// generator is expected, since the last is read at index m-1.
		for(int i=0;i<m-1;i++){
			gen=gens.getGenerator(i);
			in=gen.getExpression();
			buf.append("x"+i+" in "+in.toString()+", ");
			cnt++;
			if(cnt==2){
				buf.append("\n    ");
				cnt=0;
			}

		}
		gen=gens.getGenerator(m-1);
		var=gen.getVar();
		in=gen.getExpression();
		buf.append("x"+(m-1)+" in "+in.toString());
		// WHERE is omitted when there are no conditions. Conditions are joined with AND and
		// wrapped two per line, like the generators.
		if(n>0){
			buf.append("\nWHERE\n    ");
			Expression cond=null;
			cnt=0;
			for(int i=0;i<n-1;i++){
				cond=conds.getCondition(i);
				buf.append(cond.toString()+" AND ");
				cnt++;
				if(cnt==2){
					buf.append("\n    ");
					cnt=0;
				}
			}
			cond=conds.getCondition(n-1);
			buf.append(cond.toString());
		}
	}
	if(_ret!=null){
		buf.append("\nRETURN\n  ");
		_ret.toString(2, buf, null);
	}
	buf.append("\n");
	return buf.toString();
}
    
  /**
   * Implementation of visitor pattern
   */
  public Object accept(Visitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  /**
   * Create a deep copy of the AtomicQuery using Java's clone method.<br><br>
   *
   * Clones attributes _fw and _ret. All other data members
   * (strings, ints, etc.) are shallow copied.
   * 
   * @return a deep copy of this AtomicQuery.
   */
  public Object clone(){
    AtomicQuery aq = (AtomicQuery)super.clone();

    // Only non-null parts are cloned, so a query with a void return value copies without error.
    if (_fw != null) {
      aq._fw = (AtomicTableau)_fw.clone();
    }
    if (_ret != null) {
      aq._ret = (RecordValue)_ret.clone();
    }
    return aq;
  }
}
