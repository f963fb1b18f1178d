package com.ibm.clio.nrengine;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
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

/**
 * Follows a path through a type and collects the Type of each named field crossed. Returns that
 * Vector, or null when an element matches no field. data is Object[]{path, Vector}, and that array
 * is updated in place.
 */
public class FindTypesVisitor extends VisitorImpl
{
IEngine _engine;

public FindTypesVisitor(IEngine engine) {
	_engine = engine;
}

public Object visit( Node node, Object data )
{
    // Node kinds without their own overload are rejected.
    throw new RuntimeException("FindTypeVisitor::visit(Node, ...): Undefined method for node "+node.getClass().getName() );
}

public Object visit( SetType    setType,      Object data )
{
  Object[] visitInfo      = (Object[])data;
  String   currentXPath   = (String)visitInfo[0];
  Vector	   types  	    = (Vector)visitInfo[1];
  
  Type collType = setType.getCollectionType();
  // Sets neither consume a path element nor add to the list.
  return collType.accept( this, visitInfo );
}

public Object visit( ComplexType recType,       Object data )
{
  Object[]     visitInfo    = (Object[])data;
  String       currentXPath = (String)visitInfo[0];
  Vector	   types  	    = (Vector)visitInfo[1];

  // Retrieve prefix from path
  Pair pathPair     = dividePathElms( currentXPath );
  // The prefix is empty once the path is used up, because the last remainder "" divides into
  // ("","").
  String pathPrefix = (String)pathPair.getFirst();

  // If pathPrefix is empty, then the result is the collection of types
  if ( pathPrefix.length() == 0 )
    return types;
  else
  {
    AssociativeArray fields = recType.getFields();

    for ( int i = 0; i < fields.size(); i++ )
    {
      AtomicLabel  label      = (AtomicLabel)fields.keyAt(i);
      String        fieldName  = label.getName();
      Type         T          = (Type)fields.elementAt(i);

      // Dummy fields are searched recursively on a copy of the collection
      if ( fieldName.startsWith( "dummy" )  )
        {
          // Restores the path, since an earlier dummy branch may have advanced the shared array.
          visitInfo[0] = currentXPath;
          // A copy, so types added in a dummy branch that finds nothing do not appear in the
          // caller's list.
          Vector typesClone = new Vector(types);
          visitInfo[1] = typesClone;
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
        // A matched field adds to the caller's own list, not a copy.
        types.add( T );
        visitInfo[1] = types;
        
        return T.accept( this, visitInfo );
      }
    }
    return null;
  }
}

public Object visit( TypeVariable typeVar,      Object data )
{
  Type inlinedType = typesVisitor.completelyExposeTypeVariable( typeVar, _engine.getContext() );
  return inlinedType.accept( this, data );
}

public Object visit( AtomicType atomType,       Object data )
{
  Object[] visitInfo = (Object[])data;
  Vector types  =  (Vector)visitInfo[1];
  // An atomic leaf returns the collected types even if path elements remain.
  return types;
}

/** *******************************************************************
 * Divides the first path element from the path passed in as parameter.
 *
 * @param xPath the path to be analyzed.
 *
 * @return a pair with the prefix on its first element, and the path's
 *         next on the second element.
 */
public static Pair dividePathElms( String xPath )
{
  // Examples: "/" gives ("/",""), "/a" gives ("a",""), and "/a/b" gives ("a","/b"). The remainder
  // keeps its leading slash.
  if (xPath.length() < 2)
    return new Pair( xPath, "" );  // For example, handle "/" the case of "/","" instead of
                                   // the standard result of "","" (disregard initial "/");

  int startPos = (xPath.startsWith("/") ? 1 : 0);
  int index = xPath.indexOf( "/", startPos);

  // If no separator follows the first element, then there is only one
  // element in the path, which should be returned as first newPair element
  Pair p = null;
  if ( index < 0 )
    p = new Pair( xPath.substring(startPos), "" );
  else
   p = new Pair(
        xPath.substring(startPos, index),
        xPath.substring(index)
      );

  return p;
}

/** *******************************************************************
 * Extracts the leftmost element of the xPath, and returns it
 * to the caller method.
 */
static String nextPathElm( String xPath )
{
  // No leading slash is stripped, so "/a/b" gives "" and "a/b" gives "a".
  int index = xPath.indexOf( "/" );

  if ( index < 0 )
    return xPath;
  else
    return xPath.substring( 0, index );
}

}
