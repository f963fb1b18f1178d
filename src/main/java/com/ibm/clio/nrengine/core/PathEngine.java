package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.deBruijn.VarBind;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.syntax.types.AnyType;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.CollectionType;
import com.ibm.clio.nrengine.syntax.types.ComplexType;
import com.ibm.clio.nrengine.syntax.types.FreshType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Pair;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Transforms paths in a schema to their types 
 *
 */


public class PathEngine
{

  /**
   * From a path generate a vector with all the types in the path
   * @param str
   * @param startType
   * @param schemaKind Source or target
   * @return vector containing the types of the nodes, or null if there isn't a path
   */
  public static Vector typeEnhance(String str, Context ctx, Type startType, int schemaKind )
  {
    Vector venhPath     = new Vector();
    Vector unEnhPath    = desolveXPath(str);
    Vector typeEnhancedPath;


    // enhancePath fills venhPath in place and its return value is ignored here. A failed search
    // rolls its entries back, so the empty-result check below is the only failure signal.
    enhancePath(unEnhPath, 0, ctx, startType, venhPath, schemaKind);

    /* If the enhanced path is empty for a non-empty path, the path
     * could not be evaluated
     */
    if (unEnhPath.size() != 0 && venhPath.size() == 0) 
      return null;

    typeEnhancedPath = venhPath;
    return typeEnhancedPath;
  }


  /**
   * Compute the type of a path
   * @param currRoot type of the current node
   */
  private static boolean enhancePath(Vector path, int pos, Context ctx, Type currRoot, Vector enhPath, int schemaKind)
  {
    //Curroot can be null only at the beginning, if the first
    //element of the path is an element.
    //After that every step is done on types, so we cannot have a  null currRoot
    if (currRoot==null && pos!=0) 
      throw new RuntimeException("cannot have curType null and pos not 0");

    // All labels are consumed, so the path succeeds whatever type it ends at, atomic types
    // included.
    if (path.size() <= pos)
      return true; //Base case
    //If the current root is a type variable, start from its declared type
    if (currRoot instanceof TypeVariable) {
      // Exposed before the null check and the dispatch below, so the dispatch always sees the
      // exposed type.
      currRoot = typesVisitor.completelyExposeTypeVariable( (TypeVariable) currRoot, ctx );
    }

    /* Beginning, cannot move a step forward, need to move down from global var*/
    if (currRoot == null) {
      //start
      if (path.size() == 0)
        return true;
      //Get the first label
      String elemName = (String)path.elementAt(0);
      //find the var containing it
      int ctxPos = (ctx.lookupVarBind(XSDQName.createFrom(elemName), schemaKind));
      // A first label with no global binding throws instead of returning false, so typeEnhance
      // never returns null for this case.
      if (ctxPos == -1)
        throw new RuntimeException("Element " + elemName + " not found in ctx\n" + ctx);

      //Extract the type
      VarBind vb = (VarBind)ctx.getBinding(ctxPos);
      Type t = vb.getType();
      if (t instanceof TypeVariable)
        t = typesVisitor.completelyExposeTypeVariable( (TypeVariable) t, ctx );

      // Entries are Pair(label, type). For path a/b, where a is a set of records with field b, the
      // result is (a, set), (*, record), (b, type of b).
      enhPath.add(new Pair(elemName, t));

      //If it's a set, change to the type of the element inside, and enhance path with it
      if (t instanceof CollectionType) {
        // A set is stepped into without consuming a path label. A ("*", element type) entry
        // follows the set entry, so a path never names set elements explicitly.
        t = ((CollectionType)t).getCollectionType();
        if (t instanceof TypeVariable)
          t = typesVisitor.completelyExposeTypeVariable( (TypeVariable) t, ctx );
        enhPath.add(new Pair(new String("*"), t));
      }

      //Continue
      boolean status = enhancePath(path, pos+1, ctx, t, enhPath, schemaKind);
      // A failure below the first step throws rather than returning false. Only steps below the
      // root can backtrack.
      if (!status) {
        throw new RuntimeException("I could not evaluate path "+ path 
            + " in type\n" + currRoot 
            + "\nof ctx\n" + ctx);
      }
      return status;
    }

    // Atomic, fresh and any types have no fields, so remaining labels cannot match. Returning
    // false lets the caller try another field.
    if (currRoot instanceof AtomicType) {
      return false;
    }
    else 
      if (currRoot instanceof FreshType) {
        //stop here in case there are still labels in the path
        return false;
      }
      else 
        if (currRoot instanceof AnyType) {
          //stop here in case there are still labels in the path
          return false;
        }

        else 
          if (currRoot instanceof CollectionType) {
            // come on, we cannot have a collection here                 
            throw new RuntimeException("Cannot get to set in "
                +pos+" of "+path
                );
          }
          else //Root is a complex type
          {
            String nextName = (String)path.elementAt(pos);
            // Every type not handled above is assumed to be a ComplexType.
            ComplexType cmplxType = (ComplexType)currRoot;  
            AssociativeArray fields = cmplxType.getFields();

            // Depth-first search with backtracking. Fields are tried in order and the first one
            // that leads to a full match wins. A dummy field is always entered, even when a later
            // field carries the wanted name.
            for (int i=0; i<fields.size(); i++) {

              AtomicLabel  label = (AtomicLabel)fields.keyAt(i);
              String labelName  = label.getName();
              //dummy labels are crossed without consuming a path step
              if (labelName.startsWith("dummy") || labelName.equals(nextName)) {
                // Marks where this attempt's entries begin, so a failed attempt can be rolled back
                // to exactly this size.
                int currSize = enhPath.size();
                Type currType = (Type)fields.elementAt(i);
                if (currType instanceof TypeVariable)
                  currType = typesVisitor.completelyExposeTypeVariable( (TypeVariable) currType, ctx );

                enhPath.add(new Pair(labelName, currType));
                if (currType instanceof CollectionType) 
                {
                  currType = ((CollectionType)currType).getCollectionType();
                  if (currType instanceof TypeVariable)
                    currType = typesVisitor.completelyExposeTypeVariable( (TypeVariable) currType, ctx );
                  enhPath.add(new Pair(new String("*"), currType));
                }

                // Dummy labels are still recorded in enhPath under their own name but do not
                // advance pos. For path [b], an entry "dummy1" holding field b gives (dummy1, T),
                // (b, U).
                int nextPos = pos;
                if (!labelName.startsWith("dummy")) nextPos++;

                boolean status = enhancePath(path, nextPos, ctx, currType, enhPath, schemaKind);
                if (status) return true;
                // we need to remove everything we added
                while(enhPath.size() > currSize)
                {
                  enhPath.remove(currSize);
                }
              }

            }  
            // No field led to a full match. Each attempt was rolled back, so enhPath is back to
            // its size on entry.
            return false;
          }

  }



  /**
   * XPathEngine 
   * Given an XPath p identify the vector of elements involved in the path. For example 
   * suppose path=./a/b, then it returns a vector of 2 elements containing a,b .
   * If a path is empty it returns an empty vector
   */       
  private static Vector desolveXPath(String p)
  {
    // A null, "", "." or "/" path all give an empty vector, which typeEnhance treats as success
    // with an empty result.
    if (p==null)
      return  new Vector();

    if (p.length()==0)
      return  new Vector(); //empty path
    if (p.length()==1 && p.charAt(0) == '.')
      return  new Vector(); //empty path

    if (p.length()==1 && p.charAt(0) == '/')
      return  new Vector(); //empty path

    // -- reduce path
    if (p.charAt(0) == '.') {
      // Drops the leading "./". For example, "./a/b" becomes "a/b".
      p = p.substring(2);
    }

    // StringTokenizer skips empty tokens, so "/a//b/" yields [a, b] and a leading "/" is simply
    // ignored.
    StringTokenizer stringTokenizer = new StringTokenizer(p, "/");
    Vector v = new Vector();
    try {
      while (stringTokenizer.hasMoreTokens()) {
        String token = stringTokenizer.nextToken();
        v.addElement(token);
      }
      return v;
    } 
    catch (Exception e) {
      System.out.println("Tokenization failed for "+p);
      throw new RuntimeException("Tokenization failed for "+p);
    }       
  }
}
