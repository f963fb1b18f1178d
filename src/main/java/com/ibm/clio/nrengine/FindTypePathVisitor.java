/*
 * Walks a type tree along a slash-separated path and records, for each step, a two-element array
 * of the label and the type reached, so the caller gets the labelled route. The shared data array
 * holds the remaining path, the list being built and the current label, and each visit overwrites
 * these slots before it descends. Type variables are expanded first. An atomic type or a used-up
 * path ends the walk by returning the list, and null means no field matched.
 */
package com.ibm.clio.nrengine;

import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.ComplexType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Pair;

import java.util.Vector;

public class FindTypePathVisitor extends FindTypesVisitor
{
public FindTypePathVisitor(IEngine engine) {
    super(engine);
}

public Object visit( SetType    setType,      Object data )
{
  Object[]     visitInfo    = (Object[])data;
  String       currentXPath = (String)visitInfo[0];
  Vector	   types  	    = (Vector)visitInfo[1];
  AtomicLabel currentLabel = (AtomicLabel)visitInfo[2];
  Object[] o = new Object[2];
  o[0] = currentLabel;
  o[1] = setType;
  // A set step is recorded under the label that led to it, before the element type it wraps.
  types.add( o );
  
  Type collType = setType.getCollectionType();
  return collType.accept( this, visitInfo );
}

public Object visit( ComplexType recType, Object data )
{
  Object[]      visitInfo    = (Object[])data;
  String        currentXPath = (String)visitInfo[0];
  Vector		types  	     = (Vector)visitInfo[1];
  AtomicLabel  thisLabel    = (AtomicLabel)visitInfo[2];
 
  // Retrieve prefix from path
  Pair pathPair = FindTypesVisitor.dividePathElms( currentXPath );
  // Example: "/a/b" splits into "a" and "/b", and "/b" into "b" and ""; an empty prefix means
  // every element has been consumed.
  String pathPrefix = (String)pathPair.getFirst();
 
  // If pathPrefix is empty, then the result is the collection of types
  if ( pathPrefix.length() == 0 )
    return types;
  else
  {
    AssociativeArray fields = recType.getFields();
 
    for ( int i = 0; i < fields.size(); i++ )
    {
      AtomicLabel  label = (AtomicLabel)fields.keyAt(i);
      String         fieldName = label.getName();
      Type           T 	       = (Type)fields.elementAt(i);
 
      // Dummy fields are searched recursively on a copy of the collection
      if ( fieldName.startsWith( "dummy" ) )
        {
          // Resets the path for each dummy field, because an earlier failed dummy branch may have
          // consumed part of it.
          visitInfo[0] = currentXPath;
		
          // Entries added in a dummy branch that finds nothing stay in this copy, so the outer
          // list is unchanged for the next field.
          Vector typesClone = new Vector(types);

          visitInfo[1] = typesClone;
          visitInfo[2] = label;
          Vector retTypes = (Vector)T.accept( this, visitInfo );
          if ( retTypes != null )
			  return retTypes;
        }
      // Otherwise, only add the type to the collection if the prefix
      // matches one of the field names.
      else if ( pathPrefix.equals(fieldName) )
      {
        // Add T to the collection
        visitInfo[0] = pathPair.getSecond();
        Object[] o = new Object[2];
        o[0] = label;
        o[1] = T;
        types.add( o );
        	    
        // Advance the visitor with updated path
        visitInfo[1] = types;
        visitInfo[2] = label;
        return T.accept( this, visitInfo );
      }
    }
    // Null lets an enclosing dummy loop go on to its next field.
    return null;
  }
}

public Object visit( TypeVariable typeVar,    Object data )
{
  Type inlinedType = typesVisitor.completelyExposeTypeVariable( typeVar, _engine.getContext() );
  return inlinedType.accept( this, data );
}

public Object visit( AtomicType atomType,     Object data )
{
  Object[] visitInfo = (Object[])data;
  Vector types  =  (Vector)visitInfo[1];
  // Returns the list even when path elements remain.
  return types;
}    
}
