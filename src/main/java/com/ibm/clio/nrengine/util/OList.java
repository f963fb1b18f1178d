package com.ibm.clio.nrengine.util;

import java.util.Iterator;

/**
 * List of Objects .. the special thing about this
 * class is the <code>getMembers</code> method and the
 * <code>containsMember</code>.  Most other lists of
 * Object define <code>contains</code> as membership
 * on identity of object .. this class will define
 * membership on equality.
 *
 * It is property of the user of this class to ensure
 * that the list does not have duplicates.
 */

public interface OList  {

   /**
    * Membership by equals, unlike identity-based contains.
    */
   public boolean containsMember(Object o);

   public int indexOf(Object o);

   public int size();

   public Object elementAt(int i);

   public OList getMembers();

   public Iterator iterator();
}
