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

/**
 * Follows a path through a type and returns the AtomicLabel of the field it ends on, or null when
 * no field matches. data is Object[]{path, current label}, and that array is updated in place.
 */
public class FindLabelVisitor extends VisitorImpl
{
IEngine _engine;

public FindLabelVisitor(IEngine engine) {
    _engine = engine;
}

public Object visit( Node node, Object data )
{
    // Node kinds without their own overload are rejected.
    throw new RuntimeException("FindTypeVisitor::visit(Node, ...): Undefined method for node "+node.getClass().getName() );
}

public Object visit( SetType    setType,    Object data )
{
  Object[] visitInfo      = (Object[])data;
  String   currentXPath   = (String)visitInfo[0];
  Type     collType       = setType.getCollectionType();

  // Sets are transparent: the path is not consumed and the same array is passed down.
  return collType.accept( this, visitInfo );
}

public Object visit( ComplexType recType,   Object data )
{
  Object[]     visitInfo    = (Object[])data;
  String       currentXPath = (String)visitInfo[0];
  AtomicLabel  currentLabel = (AtomicLabel)visitInfo[1];
  
  // Retrieve prefix from path
  Pair pathPair     = dividePathElms( currentXPath );
  String pathPrefix = (String)pathPair.getFirst();

  // If pathPrefix is empty, then the result is the label of the
  // ComplexType being visited.
  if ( pathPrefix.length() == 0 )
  {
    // The path is used up, so the answer is the label of the field through which this record was
    // reached.
    return currentLabel;
  }
  else
  {
    AssociativeArray fields = recType.getFields();
    
    for ( int i = 0; i < fields.size(); i++ )
    {
      AtomicLabel  label      = (AtomicLabel)fields.keyAt(i);
      String        fieldName  = label.getName();
      Type         T          = (Type)fields.elementAt(i);

      // Dummy fields are searched recursively
      if ( fieldName.startsWith( "dummy" )  )
        {
          // Dummy fields are searched with the unchanged path. The first non-null result wins, and
          // otherwise the loop tries the next field.
          AtomicLabel retLabel = (AtomicLabel)T.accept( this, visitInfo );
          if ( retLabel != null )
              return retLabel;
          visitInfo[0] = currentXPath;
          visitInfo[1] = currentLabel;
          
        }
      // Otherwise, only descend if the prefix matches one of the
      // field names.
      else
      {
        if ( pathPrefix.equals(fieldName) )
          {
            // Consumes the matched element before descending, writing into the shared array.
            visitInfo[0] = pathPair.getSecond();
            visitInfo[1] = label;
            return T.accept( this, visitInfo );
          }
      }
    }
    return null;
  }
}

public Object visit( TypeVariable typeVar, Object data )
{
  // The type variable is replaced by its definition from the engine context, with the same data.
  Type inlinedType = typesVisitor.completelyExposeTypeVariable( typeVar, _engine.getContext() );
  return inlinedType.accept( this, data );
}

public Object visit( AtomicType atomType,   Object data )
{
  // Return the label of the current field
  Object[] visitInfo = (Object[])data;
  // An atomic leaf ends the walk even if path elements remain.
  return visitInfo[1];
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
  // keeps its leading slash, and "" gives ("","").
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
