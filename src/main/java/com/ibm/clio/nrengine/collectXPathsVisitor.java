package com.ibm.clio.nrengine;

import com.ibm.clio.nrengine.deBruijn.Binding;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.deBruijn.TypeVarBind;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.FreshType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.syntax.types.UnionType;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.DuplicateException;

/**
 *
 * This visitor class collects a set of XPaths associated
 * with a type.
 *
 * The data argument is an Object[] holding:
 * result array, current path, maximum depth, current depth,
 * context, recursion markers, maximum recursion depth.
 * 
 */

public class collectXPathsVisitor extends VisitorImpl {

  //
  // overridden classes in this visitor:
  // -- public Object visit(AtomicType), 
  // -- public Object visit(SetType), 
  // -- public Object visit(RecordType), 
  // -- public Object visit(UnionType), 
  // -- public Object visit(FreshType), 
  // -- public Object visit(TypeVariable), 
  //

  // Any other node is not supported by this visitor.
  public Object visit( Node node, Object data ) {
    // Node kinds without their own overload land here, so a new type node needs its own visit
    // method or collection aborts.
    throw new RuntimeException(
      "collectXPathsVisitor::visit(Node, ...): "
      + "Undefined method for node "
      + node.getClass().getName());
  }


  public Object visit(AtomicType atomicType, Object data) {
    Object[] args = (Object[]) data;
    AssociativeArray res = (AssociativeArray) args[0];

    // See if we went past the recursion threshold...
    int maxDepth  = ((Integer)args[2]).intValue();
    int currDepth = ((Integer)args[3]).intValue();
    // A maxDepth of zero or less disables the limit. With maxDepth 2, nodes at depths 0 to 2 are
    // collected and depth 3 is skipped.
    if( maxDepth > 0 &&
        currDepth > maxDepth      ) {
      return res;
    }

    try {
      // Seeing the same path twice aborts the whole collection rather than overwriting the earlier
      // entry.
      res.addElement(args[1], atomicType);
    }
    catch (DuplicateException e) {
      throw new RuntimeException ( 
       "\n\n    Internal error: Duplicate xpath in schemas:\n      " 
        + args[1] + "\n" );
    }
    return res;
  }


  public Object visit(FreshType freshType, Object data) {
    Object[] args = (Object[]) data;
    AssociativeArray res = (AssociativeArray) args[0];

    // See if we went past the recursion threshold...
    int maxDepth  = ((Integer)args[2]).intValue();
    int currDepth = ((Integer)args[3]).intValue();
    if( maxDepth > 0 &&
        currDepth > maxDepth      ) {
      return res;
    }

    try {
      res.addElement(args[1], freshType);
    }
    catch (DuplicateException e) {
      throw new RuntimeException ( 
       "\n\n    Internal error: Duplicate xpath in schemas:\n      " 
        + args[1] + "\n" );
    }
    return res;
  }


  public Object visit(TypeVariable typeVariable, Object data) {
    Object[] args = (Object[]) data;
    AssociativeArray res = (AssociativeArray) args[0];
    Context ctx = (Context) args[4];
    int debIndx = typeVariable.getIndex();

    Binding bind = ctx.getBinding(debIndx);
    AssociativeArray recursions = (AssociativeArray) args[5];
    // Determine the maximum allowable depth for a recursive type
    int maxRecDepth  = ((Integer) args[6]).intValue();
    // For a TypeVarBind the variable becomes a fresh type named by dropping the last 16
    // characters; a shorter name throws StringIndexOutOfBoundsException. It is recorded under the
    // current path with the unchanged arguments.
    if( bind instanceof TypeVarBind ) {
      // Strip the type variable suffix to get the fresh type name
      String vname = typeVariable.getName();
      FreshType fresh =
        new FreshType(vname.substring(
          0,(vname.length()-1-15)));
        res = (AssociativeArray) fresh.accept(this, data);
      return(res);
    }

    // Other bindings are unfolded with cycle detection bounded by maxRecDepth. An exposed type
    // that is not a record, union or atomic type adds nothing.
    Node exposed = typesVisitor.completelyExposeTypeVariableWithCycleDetection(
      typeVariable,
      ctx,
      recursions,
      maxRecDepth
    );

    if( exposed instanceof RecordType ) {
      return(visit((RecordType) exposed,data));
    }

    if( exposed instanceof UnionType ) {
      return(visit((UnionType) exposed,data));
    }

    if( exposed instanceof AtomicType ) {
      return(visit((AtomicType) exposed,data));
    }

    return(res);
  }


  public Object visit(SetType setType, Object data) {
    Object[] args = (Object[]) data;
    AssociativeArray res = (AssociativeArray) args[0];
    String currentPath = (String) args[1];

    // See if we went past the recursion threshold...
    int maxDepth  = ((Integer)args[2]).intValue();
    int currDepth = ((Integer)args[3]).intValue();
    if( maxDepth > 0 &&
        currDepth > maxDepth      ) {
      return res;
    }

    try {
      res.addElement(currentPath, setType);
    }
    catch (DuplicateException e) {
      throw new RuntimeException ( "\n\nInternal error: Duplicate xpath in schemas:\n"
        + currentPath  + "\n" );
    }

    Type collectionType = setType.getCollectionType();

    Object[] newArgs = new Object[7];
    newArgs[0] = res; 
    newArgs[1] = new String(currentPath + "/*");
    newArgs[2] = args[2];
    // Depth is not incremented, so a set and its element count as one level. The recursion markers
    // are passed on without a copy.
    newArgs[3] = new Integer(currDepth);
    newArgs[4] = args[4];
    newArgs[5] = args[5];
    newArgs[6] = args[6];
  
    res = (AssociativeArray) collectionType.accept(this, newArgs);
    return res;
  }


  public Object visit(UnionType unionType, Object data) {
    Object[] args = (Object[]) data;
    AssociativeArray res = (AssociativeArray) args[0];
    String currentPath = (String) args[1];

    // See if we went past the recursion threshold...
    int maxDepth  = ((Integer)args[2]).intValue();
    int currDepth = ((Integer)args[3]).intValue();
    if( maxDepth > 0 &&
        currDepth > maxDepth      ) {
      return res;
    }

    // Paths directly below a set element ("/*") are not
    // added to the result.
    if( !currentPath.endsWith("/*") ) {
      try {
        res.addElement(currentPath, unionType);
      }
      catch (DuplicateException e) {
        throw new RuntimeException ( 
         "\n\n    Internal error: Duplicate xpath in schemas:\n      " 
          + currentPath + "\n" );
      }
    }
    AssociativeArray fields = unionType.getFields();
    int sz = fields.size();
    for(int i=0; i<sz; i++) {
      AtomicLabel label = (AtomicLabel)fields.keyAt(i);
      Type fieldType = (Type)fields.elementAt(i);

      Object[] newArgs = new Object[7];
      newArgs[0] = res; 
      // Union branches get a "/#/" segment: branch "a" of "/u" is "/u/#/a", one level deeper.
      newArgs[1] = new String(currentPath + "/#/" + label.getName());
      newArgs[2] = args[2];
      newArgs[3] = new Integer(currDepth + 1);
      newArgs[4] = args[4];
      AssociativeArray recursions = (AssociativeArray) args[5];
      // Each branch gets its own clone of the recursion markers, as record fields do.
      newArgs[5] = (AssociativeArray) recursions.clone();
      newArgs[6] = args[6];

      res = (AssociativeArray) fieldType.accept(this, newArgs);
    }
    return res;
  }
  
  public Object visit(RecordType rcdType, Object data) {
    Object[] args = (Object[]) data;
    AssociativeArray res = (AssociativeArray) args[0]; 
    String currentPath = (String) args[1];

    // See if we went past the recursion threshold...
    int maxDepth  = ((Integer)args[2]).intValue();
    int currDepth = ((Integer)args[3]).intValue();
    if( maxDepth > 0 &&
        currDepth > maxDepth      ) {
      return res;
    }

    //
    // Paths directly below a set element ("/*") are not
    // added to the result.
    //
    if( !currentPath.endsWith("/*") ) {
      try {
        res.addElement(currentPath, rcdType);
      }
      catch (DuplicateException e) {
        throw new RuntimeException ( 
         "\n\n    Internal error: Duplicate xpath in schemas:\n      " 
          + currentPath + "\n" );
      }
    }
    AssociativeArray fields = rcdType.getFields();
    int sz = fields.size();
    for (int i = 0; i < sz; i++) {
      AtomicLabel label = (AtomicLabel)fields.keyAt(i);
      Type fieldType = (Type)fields.elementAt(i);

      Object[] newArgs = new Object[7];

      newArgs[0] = res; 
      newArgs[1] = new String(currentPath + "/" + label.getName());
      newArgs[2] = args[2];
      newArgs[3] = new Integer(currDepth + 1);

      newArgs[4] = args[4];
      // Each field gets its own copy of the recursion markers.
      AssociativeArray recursions = (AssociativeArray) args[5];
      newArgs[5] = (AssociativeArray) recursions.clone();
      newArgs[6] = args[6];

      // Every call adds into the same result array, which is then returned.
      res = (AssociativeArray) fieldType.accept(this, newArgs);
    }
    return res;
  }

}
