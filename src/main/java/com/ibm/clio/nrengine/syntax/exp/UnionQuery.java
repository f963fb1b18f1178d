package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
   This represents a union of query expressions.
 */
public class UnionQuery extends Query {


  /** Add the elements from a given Query into the current vector of
      Queries.
      @param qry The UnionQuery to merge in.
   */
   public void mergeQuery(UnionQuery qry) {

      // Queries are appended in order after the existing ones, and the merged union keeps holding
      // them as its own children.
      for (int i = 0; i < qry.getNumQueries(); i++) {
         addQuery(qry.getQuery(i));
      }
   }

   /** Add a new child query into the group.
    @param qry The query to be added.
    */
   public void addQuery(AtomicQuery qry) {
      addChild(qry);
   }

   /** Extract the ith atomic query.
    @param i The requested child's index.
    @return The selected query.
    */
   public AtomicQuery getQuery(int i) {
      return (AtomicQuery) getChild(i);
   }

   /** Get the number of queries being UNIONed.
    @return The number of subqueries.
    */
   public int getNumQueries() {
      return getNumChildren();
   }

   /** {@inheritDoc} */
   public Object clone() {
      return super.clone();
   }




   /** {@inheritDoc} */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      toString(0, buf, null);
      return buf.toString();
   }

   /** {@inheritDoc} */
   public void toString(int indent, StringBuffer buf, Object data) {
      // A leading space is written only when there is at least one query.
      if (getNumQueries() != 0)
         buf.append(" ");
      AtomicQuery qry;
      int imax = getNumQueries();
      for(int i = 0;  i < imax; i++) {
         qry = getQuery(i);
         qry.toString(indent,buf,data);

         // Separators go only between queries, so three queries get two "UNION" lines.
         if (i < imax - 1 && imax != 1) {
            buf.append("\nUNION\n");
         }
      }
      // The trailing newline is written even for an empty union.
      buf.append("\n");
   }

   /** {@inheritDoc} */
   public Object accept(Visitor visitor, Object data) {
      return visitor.visit(this, data);
   }
}
