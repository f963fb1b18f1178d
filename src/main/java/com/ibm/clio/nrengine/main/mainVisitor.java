/*
 * Walks a list of parsed statements and rebuilds each declaration, registering it in the Context,
 * VCContainer or FunContainer carried in a five-slot data array (context, VC container, function
 * container, back-patch vector, schema kind). Type, schema, constraint and VC declarations have
 * their bodies walked by Visitors.TypesVisitorVar against a clone of the context, and only
 * afterwards is the new binding added to the caller's context. Statements are handled in list
 * order, so each declaration is registered before the next one is visited. A separate backPatch
 * method resolves a vector of TypeVariable candidates to positions in a context, trying type
 * abbreviation bindings before type variable bindings.
 */
package com.ibm.clio.nrengine.main;

import com.ibm.clio.nrengine.deBruijn.ConstraintAbbBind;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.deBruijn.TypeAbbBind;
import com.ibm.clio.nrengine.deBruijn.TypeVarBind;
import com.ibm.clio.nrengine.deBruijn.VarBind;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.VC;
import com.ibm.clio.nrengine.syntax.meta.ConstraintDeclaration;
import com.ibm.clio.nrengine.syntax.meta.FunctionDeclaration;
import com.ibm.clio.nrengine.syntax.meta.SchemaDeclaration;
import com.ibm.clio.nrengine.syntax.meta.Statement;
import com.ibm.clio.nrengine.syntax.meta.Statements;
import com.ibm.clio.nrengine.syntax.meta.TypeDeclaration;
import com.ibm.clio.nrengine.syntax.meta.TypeNameDeclaration;
import com.ibm.clio.nrengine.syntax.meta.VCDeclaration;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Vector;

/** This is the main visitor. It rebuilds the declarations of a program and registers them in the context
 * and the containers. */
public class mainVisitor extends VisitorImpl {

    /**
     * Catch-all overload: a node routed here has no dedicated visit method, so the walk stops with
     * an exception naming both classes instead of returning null.
     */
    public Object visit (Node node, Object data)
    {
        throw new RuntimeException (getClass().getName()+":No visit method for "+node.getClass().getName());
    }

	/** Visit a statement.
	 * argument is:
	 * <table BORDER>
	 * <TR><TD><CODE>ctx</CODE></TD><TD><CODE>Context</CODE></TD></TR>
	 * <TR><TD><CODE>vcc</CODE></TD><TD><CODE>VCContainer</CODE></TD></TR>
	 * <TR><TD><CODE>fcc</CODE></TD><TD><CODE>FunContainer</CODE></TD></TR>
	 * <TR><TD><CODE>backPatch</CODE></TD><TD><CODE>Vector</CODE></TD></TR>
	 * <TR><TD><CODE>schemaKind</CODE></TD><TD><CODE>Integer</CODE></TD></TR>
     * </table>
	 */
    public Object visit (Statements stmts, Object data) {
        // The same data array is handed unchanged to every statement; slots are read by position
        // only, so an array that is too short or in the wrong order fails at these casts.
        Object[] dataArr = (Object []) data;
        Context ctx = (Context) dataArr[0];
        VCContainer vcc = (VCContainer) dataArr[1];
        FunContainer fcc = (FunContainer) dataArr[2];
        Vector backPatch = (Vector) dataArr[3];
        Integer schemaKind = (Integer) dataArr[4];
        // The rebuilt statements go into a new list and the input list is not modified; an empty
        // input yields an empty Statements.
        Statements newStmts = new Statements ();
        int imax = stmts.size();
        // Index order matters: a type declared at index 0 is already bound in ctx when a schema at
        // index 1 clones ctx and walks its type.
        for (int i = 0; i < imax; i++) {
    	    Statement stmt = stmts.getElement(i);
            // Dispatch goes to the matching overload below, which registers the declaration and
            // returns the statement that replaces the original in the new list.
            stmt = (Statement) stmt.accept (this, data);
            newStmts.addElement(stmt);
        }
        return newStmts;
    }

    /** Visit a schema declaration.
	 * argument is an array with:
	 * <table BORDER>
	 * <TR><TD><CODE>ctx</CODE></TD><TD><CODE>Context</CODE></TD></TR>
	 * <TR><TD><CODE>vcc</CODE></TD><TD><CODE>VCContainer</CODE></TD></TR>
	 * <TR><TD><CODE>fcc</CODE></TD><TD><CODE>FunContainer</CODE></TD></TR>
	 * <TR><TD><CODE>backPatch</CODE></TD><TD><CODE>Vector</CODE></TD></TR>
	 * <TR><TD><CODE>schemaKind</CODE></TD><TD><CODE>Integer</CODE></TD></TR>
   * </table>
   * It is assumed that all referenced types are in ctx.
	 */
    public Object visit (SchemaDeclaration schemaDecl, Object data) {
        Object[] dataArr = (Object []) data;
        Context ctx = (Context) dataArr[0];
        VCContainer vcc = (VCContainer) dataArr[1];
        FunContainer fcc = (FunContainer) dataArr[2];
        Vector backPatch = (Vector) dataArr[3];
        Integer schemaKind = (Integer) dataArr[4];
        Type t = schemaDecl.getType();
        // TypesVisitorVar takes a four-slot array rather than the five-slot one: cloned context,
        // that context's size as an Integer, back-patch vector, schema kind. The size is read
        // before the walk, so if ctx holds 3 bindings, argArr[1] is 3.
        Object[] argArr = new Object[4];
        // As with the other declarations, the schema type is walked against a copy of ctx.
        Context newCtx = (Context) ctx.clone();
        argArr[0] = newCtx;
        argArr[1] = new Integer (newCtx.size());
        argArr[2] = backPatch;
        argArr[3] = schemaKind;
        Type newT = (Type) t.accept (Visitors.TypesVisitorVar, argArr);
        // The schema binding stores the declaration's own schema type, not the schemaKind slot.
        VarBind bind = new VarBind (newT, schemaDecl.getSchemaType());
        // The binding goes into the original ctx, not newCtx, so later statements see it; the
        // QName is used as given, while the other declarations convert a name with
        // XSDQName.createFrom.
        ctx.addBinding(schemaDecl.getQName(), bind);
        // The returned declaration carries the walked type, so callers use newT rather than the
        // parsed one.
        SchemaDeclaration newSchemaDecl = new SchemaDeclaration (schemaDecl.getQName(), newT, schemaDecl.getSchemaType());
        return newSchemaDecl;
    }

    /** Visit a type declaration.
	 * argument is an array with:
	 * <table BORDER>
	 * <TR><TD><CODE>ctx</CODE></TD><TD><CODE>Context</CODE></TD></TR>
	 * <TR><TD><CODE>vcc</CODE></TD><TD><CODE>VCContainer</CODE></TD></TR>
	 * <TR><TD><CODE>fcc</CODE></TD><TD><CODE>FunContainer</CODE></TD></TR>
	 * <TR><TD><CODE>backPatch</CODE></TD><TD><CODE>Vector</CODE></TD></TR>
	 * <TR><TD><CODE>schemaKind</CODE></TD><TD><CODE>Integer</CODE></TD></TR>
   * </table>
	 */
    public Object visit (TypeDeclaration typeDecl, Object data) {
        Object[] dataArr = (Object []) data;

        Context ctx = (Context) dataArr[0];
        VCContainer vcc = (VCContainer) dataArr[1];
        FunContainer fcc = (FunContainer) dataArr[2];
        Vector backPatch = (Vector) dataArr[3];
        Integer schemaKind = (Integer) dataArr[4];

        // Cloning first means any bindings the type walk adds to newCtx stay out of ctx; ctx
        // receives only the one TypeAbbBind below.
        Context newCtx = (Context) ctx.clone();
        Type t = typeDecl.getType();
        Object[] argArr = new Object[4];
        argArr[0] = newCtx;
        argArr[1] = new Integer (newCtx.size());
        argArr[2] = backPatch;
        argArr[3] = schemaKind;
        Type newT = (Type) t.accept (Visitors.TypesVisitorVar, argArr);
        // The abbreviation binding pairs the rebuilt type with the schemaKind slot from the data
        // array.
        TypeAbbBind bind = new TypeAbbBind (newT, schemaKind);
        // The name is bound only after its body is walked, so that walk ran against a context
        // lacking this name unless an earlier statement bound it.
        ctx.addBinding(XSDQName.createFrom (typeDecl.getName()), bind);
        TypeDeclaration newTypeDecl =
            new TypeDeclaration (typeDecl.getName(), newT);
        return newTypeDecl;
    }

    /** Visit a type name declaration.
	 * argument is an array with:
	 * <table BORDER>
	 * <TR><TD><CODE>ctx</CODE></TD><TD><CODE>Context</CODE></TD></TR>
	 * <TR><TD><CODE>vcc</CODE></TD><TD><CODE>VCContainer</CODE></TD></TR>
	 * <TR><TD><CODE>fcc</CODE></TD><TD><CODE>FunContainer</CODE></TD></TR>
	 * <TR><TD><CODE>backPatch</CODE></TD><TD><CODE>Vector</CODE></TD></TR>
	 * <TR><TD><CODE>schemaKind</CODE></TD><TD><CODE>Integer</CODE></TD></TR>
   * </table>
	 */
    public Object visit (TypeNameDeclaration typeNameDecl, Object data) {
        Object[] dataArr = (Object []) data;
        Context ctx = (Context) dataArr[0];
        VCContainer vcc = (VCContainer) dataArr[1];
        FunContainer fcc = (FunContainer) dataArr[2];
        Vector backPatch = (Vector) dataArr[3];
        Integer schemaKind = (Integer) dataArr[4];
        // No type is walked and no context is cloned here; the TypeVarBind holds only the schema
        // kind, and it is the kind of binding backPatch falls back to through lookupTypeVarBind.
        TypeVarBind bind = new TypeVarBind (schemaKind);
        ctx.addBinding(XSDQName.createFrom (typeNameDecl.getName()), bind);
        TypeNameDeclaration newTypeNameDecl =
            new TypeNameDeclaration (typeNameDecl.getName());
        return newTypeNameDecl;
    }

    /** Visit a constraint declaration.
	 * argument is an array with:
	 * <table BORDER>
	 * <TR><TD><CODE>ctx</CODE></TD><TD><CODE>Context</CODE></TD></TR>
	 * <TR><TD><CODE>vcc</CODE></TD><TD><CODE>VCContainer</CODE></TD></TR>
	 * <TR><TD><CODE>fcc</CODE></TD><TD><CODE>FunContainer</CODE></TD></TR>
	 * <TR><TD><CODE>backPatch</CODE></TD><TD><CODE>Vector</CODE></TD></TR>
	 * <TR><TD><CODE>schemaKind</CODE></TD><TD><CODE>Integer</CODE></TD></TR>
   * </table>
	 */
    public Object visit (ConstraintDeclaration constrDecl, Object data) {
        Object[] dataArr = (Object []) data;

        Context ctx = (Context) dataArr[0];
        VCContainer vcc = (VCContainer) dataArr[1];
        FunContainer fcc = (FunContainer) dataArr[2];
        Vector backPatch = (Vector) dataArr[3];
        Integer schemaKind = (Integer) dataArr[4];

        Context newCtx = (Context) ctx.clone();
        // The cast requires an AtomicConstraint; any other constraint object fails here with a
        // ClassCastException before ctx is touched.
        AtomicConstraint ac = (AtomicConstraint) constrDecl.getConstraint();
        Object[] argArr = new Object[4];
        argArr[0] = newCtx;
        argArr[1] = new Integer (newCtx.size());
        argArr[2] = backPatch;
        argArr[3] = schemaKind;
        // The constraint goes through the same type visitor as types and VCs, so type names inside
        // it are handled the same way.
        AtomicConstraint newAc = (AtomicConstraint) ac.accept (Visitors.TypesVisitorVar, argArr);
        // Like the schema binding, this one keeps the declaration's schema type rather than the
        // schemaKind slot.
        ConstraintAbbBind bind = new ConstraintAbbBind (newAc, constrDecl.getSchemaType());
        ctx.addBinding(XSDQName.createFrom (constrDecl.getName()), bind);
        ConstraintDeclaration newConstrDecl =
            new ConstraintDeclaration (constrDecl.getName(), newAc, constrDecl.getSchemaType());
        return newConstrDecl;  
    }

    /** Visit a function declaration statement.
	 * argument is an array with:
	 * <table BORDER>
	 * <TR><TD><CODE>ctx</CODE></TD><TD><CODE>Context</CODE></TD></TR>
	 * <TR><TD><CODE>vcc</CODE></TD><TD><CODE>VCContainer</CODE></TD></TR>
	 * <TR><TD><CODE>fcc</CODE></TD><TD><CODE>FunContainer</CODE></TD></TR>
	 * <TR><TD><CODE>backPatch</CODE></TD><TD><CODE>Vector</CODE></TD></TR>
	 * <TR><TD><CODE>schemaKind</CODE></TD><TD><CODE>Integer</CODE></TD></TR>
   * </table>
	 */
    public Object visit (FunctionDeclaration funcDecl, Object data) {
        Object[] dataArr = (Object []) data;        
        Context ctx = (Context) dataArr[0];
        VCContainer vcc = (VCContainer) dataArr[1];
        FunContainer fcc = (FunContainer) dataArr[2];
        Vector backPatch = (Vector) dataArr[3];
        Integer schemaKind = (Integer) dataArr[4];

        // check: the function should not be already defined
        if (fcc.getFun (funcDecl.getName()) != null)
            throw new RuntimeException ("Function "+funcDecl.getName ()+" is already defined");
        FunContainer newFcc = (FunContainer) fcc.clone();

        // The body is stored as a plain string under the function name and is not walked against
        // the context, and no binding is added to ctx for functions.
        fcc.insert (funcDecl.getName(), funcDecl.getBody());

        // Unlike the other declaration visits, the original declaration object is returned rather
        // than a rebuilt copy.
        return funcDecl;
    }

	/** Visit a vc declaration.
	 * argument is an array with:
	 * <table BORDER>
	 * <TR><TD><CODE>ctx</CODE></TD><TD><CODE>Context</CODE></TD></TR>
	 * <TR><TD><CODE>vcc</CODE></TD><TD><CODE>VCContainer</CODE></TD></TR>
	 * <TR><TD><CODE>fcc</CODE></TD><TD><CODE>FunContainer</CODE></TD></TR>
	 * <TR><TD><CODE>backPatch</CODE></TD><TD><CODE>Vector</CODE></TD></TR>
	 * <TR><TD><CODE>schemaKind</CODE></TD><TD><CODE>Integer</CODE></TD></TR>
   * </table>
	 */
    public Object visit (VCDeclaration vcDecl, Object data) {
        Object[] dataArr = (Object []) data;        
    	Context ctx = (Context) dataArr[0];
    	VCContainer vcc = (VCContainer) dataArr[1];
    	FunContainer fcc = (FunContainer) dataArr[2];
    	Vector backPatch = (Vector) dataArr[3];
    	Integer schemaKind = (Integer) dataArr[4];

    	// The clone is taken before the duplicate check, but nothing is added to ctx for a VC,
    	// only to vcc.
    	Context newCtx = (Context) ctx.clone();
    	// getVC returns null for an absent name, so a repeated name throws before any walk and vcc
    	// is left unchanged.
    	if (vcc.getVC (vcDecl.getName()) != null) {
       		throw new RuntimeException ("VC "+vcDecl.getName ()+" already exists");
    	}
    	VC vc = vcDecl.getVC();
        Object[] argArr = new Object[4];
        argArr[0] = newCtx;
        argArr[1] = new Integer (newCtx.size());
        argArr[2] = backPatch;
        argArr[3] = schemaKind;
        // The VC's body is walked with the same four-slot argument layout as the other
        // declarations.
        VC newVc = (VC) vc.accept (Visitors.TypesVisitorVar, argArr);
        VCDeclaration newVCDecl = new VCDeclaration (vcDecl.getName(), newVc);
        // vcc holds the rebuilt declaration with the walked VC, and the same object is returned as
        // the new statement.
        vcc.insert (newVCDecl);
        return newVCDecl;
    }

  /** Backpatch a vector of TypeVariable's. This consists in assigning a de Bruijn index to each unbound 
   * variable.
   * @param ctx the current context
   * @param candidates a vector that should contain only instances of TypeVariable.
   * The method removes every element from the vector.
   * @param schemaKind the schema kind used for the lookups
   */
  public void backPatch (Context ctx, Vector candidates, int schemaKind) {
      // Each pass reads and removes index 0, so the vector shrinks by one per pass and the loop
      // ends when it is empty; on an exception the failing element and all after it stay in the
      // vector.
      while (candidates.size() != 0) {
          Object v = candidates.elementAt (0);
          // An element that is not a TypeVariable throws without being removed.
          if (v instanceof TypeVariable) {
              TypeVariable tv = (TypeVariable) v;
              String name = tv.getName();
              // A name with this suffix is dropped without an index being set and without any
              // lookup.
              if (name.endsWith("_ClioRecursiveType_")) {
                  candidates.removeElementAt(0);
                  continue;
              }
              XSDQName qname = XSDQName.createFrom(name);
              // Abbreviation bindings are tried first; only when that lookup gives -1 is a type
              // variable binding tried, so a name bound both ways resolves to its abbreviation.
              int typePos = ctx.lookupTypeAbbBind (qname, schemaKind);
              if (typePos == -1)
                  typePos = ctx.lookupTypeVarBind (qname, schemaKind);
              // -1 from both lookups means no binding of either kind exists for this name and
              // schema kind.
              if (typePos == -1)
                  throw new RuntimeException ("Type "+name+" is undefined");
              // The index is written into the TypeVariable object itself, so every node holding
              // that same object sees the new index.
              tv.setIndex (typePos);
              candidates.removeElementAt(0);
          } 
          else
              throw new RuntimeException ("In BackPatch: Cannot handle "+v.getClass().getName());
      }
  }


}
