/*
 * Type-checks a syntax tree of schema types, mapping constraints, tableaux, generators,
 * expressions and atomic queries by visiting each node and returning a rebuilt copy that carries
 * its computed type. Every visit receives an Object array whose slots hold the binding Context, a
 * cutoff Integer, a Vector that collects unresolved type variables, and an Integer schema kind (1
 * for source and 2 for target, per the code's own comments); query and record visits also read a
 * unique-number generator and a variable number from slots 4 and 5. Generators add variable
 * bindings to the Context they are given, so generators must be visited before the later
 * generators and conditions that use them, and visits clone the Context wherever those bindings
 * must stay local. Variable references become index-based schema or local variables by comparing
 * their binding index with the cutoff. Type variables are expanded through the Context before eqv
 * compares two types or resultType combines them.
 */
package com.ibm.clio.nrengine.typecheck;

import com.ibm.clio.nrengine.deBruijn.Binding;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.deBruijn.TypeAbbBind;
import com.ibm.clio.nrengine.deBruijn.TypeVarBind;
import com.ibm.clio.nrengine.deBruijn.VarBind;
import com.ibm.clio.nrengine.externalize.XMLQuery2NR;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicQuery;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.AtomicValue;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.BinOpGE;
import com.ibm.clio.nrengine.syntax.exp.BinOpGT;
import com.ibm.clio.nrengine.syntax.exp.BinOpLE;
import com.ibm.clio.nrengine.syntax.exp.BinOpLT;
import com.ibm.clio.nrengine.syntax.exp.BinOpNEqual;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperator;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.InternalLogicalMapping;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.Path;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.exp.StringValue;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.exp.VC;
import com.ibm.clio.nrengine.syntax.types.AnyType;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.BagType;
import com.ibm.clio.nrengine.syntax.types.CollectionType;
import com.ibm.clio.nrengine.syntax.types.ComplexType;
import com.ibm.clio.nrengine.syntax.types.FreshType;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.syntax.types.ListType;
import com.ibm.clio.nrengine.syntax.types.NoLabel;
import com.ibm.clio.nrengine.syntax.types.OrderedRecordType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.SchemaTypeConstants;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.SimpleAtomicType;
import com.ibm.clio.nrengine.syntax.types.TextLabel;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeConstants;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.syntax.types.UnionType;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.DuplicateException;
import com.ibm.clio.nrengine.util.Pair;
import com.ibm.clio.nrengine.util.UniNumGen;

import java.util.Vector;

/**
 * Each visit method casts its data argument to Object[] and reads fixed slots: 0 Context, 1
 * cutoff, 2 back-patch Vector, 3 schema kind, and for queries 4 UniNumGen and 5 variable number.
 * Arrays built for child visits are sized like the incoming one but only slots 0 to 3 are filled,
 * so slots 4 and 5 are null in those copies.
 */
public class typesVisitor extends VisitorImpl
{
    private final static boolean debug = false; 

    /**
     * Fallback for any node class that has no more specific overload below; reaching it means that
     * node kind cannot be type-checked, so it always throws.
     */
    public Object visit(Node node, Object context)
    {
        throw new RuntimeException( getClass().getName() + 
            ": Undefined type-check method for node " + node.getClass().getName() );
    }

//..............................................................
//      Begin  S C H E M A   T Y P E S
//..............................................................

    private
    void processParentTypeInfo( Type t, Context ctx, int schemaKind )
    {
        // Resolves the parent named by a type and stores it on that same type object, as an
        // AtomicType when the name is built in or as a TypeVariable pointing at a defined type.
        String parentTypeName = t.getParentTypeName();
        Type parentType = null;
        // A type with no parent name gets its parent explicitly reset to null, dropping any parent
        // copied in from the node it was rebuilt from.
        if ( parentTypeName == null ) {
           t.setParentType( null );
           return;
        }
        // Case-insensitive linear search of the first 46 entries of TypeConstants.NAMES; the loop
        // body is empty and i stops at the match or at 46.
        int i = 0;
        int imax = 46;
        for ( ; i < imax
                && !parentTypeName.toLowerCase().equals( new String( TypeConstants.NAMES[i]).toLowerCase() ); 
                  i++ ) ;
        
        // The matching position is the atomic type id, so a name found at position 7 yields new
        // AtomicType(7).
        if( i != imax ) { // parent is atomic type 
           parentType = new AtomicType( i );
        } else {
           // Unlike a field's type, a parent must already be defined: lookup returns -1 when no
           // definition of this name exists for the schema kind, and that is an error here rather
           // than something to back-patch.
           int typePos = ctx.lookupTypeAbbBind( XSDQName.createFrom( parentTypeName ), schemaKind );
           if ( typePos == -1 )
               throw new RuntimeException( "Super Type " + parentTypeName + " is undefined in type " + t );
           // The resulting TypeVariable keeps the name and the context position of the parent's
           // definition.
           parentType =  new TypeVariable( parentTypeName, typePos );
        }
        t.setParentType( parentType );
    }

//.......................................

    public
    Object visit(ComplexType cmplx, Object data)
    {
        // Reads the four context slots; the same values are forwarded unchanged to every field's
        // type.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer  cutoff      = (Integer  )((Object[])data)[1];
        Vector   backPatch   = (Vector   )((Object[])data)[2];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
        ComplexType newNode  = null;
        // The instanceof tests run in this order, so a node matching more than one of these
        // classes is rebuilt as the first kind tested; any other ComplexType is rejected.
        if ( cmplx instanceof OrderedRecordType ) {
            newNode = new OrderedRecordType( cmplx.getParentTypeName(), cmplx.getParentType(), cmplx.getExtensionMethod() );
        } else if ( cmplx instanceof RecordType ) {
            newNode = new RecordType( cmplx.getParentTypeName(), cmplx.getParentType(), cmplx.getExtensionMethod() );
            // Only the record branch copies the model type; the ordered-record and union branches
            // do not.
            if ( cmplx.getModelType() != null  ) 
                 newNode.setModelType( cmplx.getModelType() );
        } else if ( cmplx instanceof UnionType ) {
            newNode = new UnionType( cmplx.getParentTypeName(), cmplx.getParentType(), cmplx.getExtensionMethod() );
        } else {
            throw new RuntimeException( "Unsupported type " + cmplx.getClass().getName() );
        }
        // The parent passed to the constructor is replaced here by the parent resolved from its
        // name in the context.
        processParentTypeInfo( newNode, ctx, schemaKind.intValue() );
        AssociativeArray fields = cmplx.getFields();
        AssociativeArray newFields = new AssociativeArray();
        int i = 0;
        int imax = fields.size();
        // Fields are visited in declaration order; each field type is rebuilt recursively, so
        // nested named types can land in the back-patch vector.
        for ( ; i < imax; i++ ) {
	    Label   key = (Label  )fields.keyAt( i );
	    Type    ty =  (Type   )fields.elementAt( i );
            // A fresh argument array per field keeps child visits from sharing one array instance.
            Object [] argArr = new Object [ ((Object []) data).length ];
            argArr[0] = ctx;          // context
            argArr[1] = cutoff;       // cutoff point
            argArr[2] = backPatch;    // vector of unresolved TypeVariables
            argArr[3] = schemaKind;   // schema type
	    ty = (Type)ty.accept( this, argArr );
            // AssociativeArray rejects a second entry with an equal label, which is reported as a
            // duplicated field of this complex type.
            try {            
	        newFields.addElement( key, ty );
            } catch ( DuplicateException e ) {
               throw new RuntimeException( "Field " + key + " is duplicated in complex type " + cmplx );
            }
        }
        newNode.setFields( newFields );
        return newNode;
    }

//.......................................

    public
    Object visit(CollectionType col, Object data)
    {
        // Unpacks the context slots, which are forwarded as-is to the element type.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer  cutoff      = (Integer  )((Object[])data)[1];
        Vector   backPatch   = (Vector   )((Object[])data)[2];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
        CollectionType newNode=null;
        // The collection's kind (set, bag or list) is kept; the element type is carried over and
        // then re-checked below.
        if ( col instanceof SetType ) {
            newNode = new SetType( col.getCollectionType(), col.getParentTypeName(), col.getParentType(), col.getExtensionMethod() );
        } else if ( col instanceof BagType ) {
            newNode = new BagType( col.getCollectionType(), col.getParentTypeName(), col.getParentType(), col.getExtensionMethod() );
        } else if ( col instanceof ListType ) {
            newNode = new ListType( col.getCollectionType(), col.getParentTypeName(), col.getParentType(), col.getExtensionMethod() );
        } else {
            throw new RuntimeException( "Not supported col type " + col.getClass().getName() );
        }
        // As for complex types, the parent type is re-derived from its name rather than taken from
        // the input node.
        processParentTypeInfo( newNode, ctx, schemaKind.intValue() );
	Type colType = newNode.getCollectionType();
        Object [] argArr = new Object [ ((Object []) data).length ];
        argArr[0] = ctx;          // context
        argArr[1] = cutoff;       // cutoff point
        argArr[2] = backPatch;    // vector of unresolved TypeVariables
        argArr[3] = schemaKind;   // Schema type
	// The element type may be a named type, in which case the visit returns a TypeVariable,
	// possibly unresolved and queued for back-patching.
	colType = (Type)colType.accept( this, argArr );
        newNode.setCollectionType( colType );
        return newNode;
    }

//.......................................

    public
    Object visit(AnyType anyType, Object data)
    {
        // AnyType carries no names to resolve, so the same instance is returned rather than a
        // copy.
        return anyType;
     }

    /**
     * Turns a type name into a built-in atomic type, AnyType, or a TypeVariable indexed into the
     * context; names not yet defined get index -1 and are queued for later resolution.
     */
    public
    Object visit(TypeVariable tvar, Object data)
    {
        Context ctx = (Context  )((Object[])data)[0];
        Integer schemaKind = (Integer  )((Object[])data)[3];
        String name = tvar.getName();
        int i = 0;
        int imax = 46;
        // Built-in names are matched first and case-insensitively, so a user type whose name
        // equals a built-in one ignoring case resolves to the built-in type.
        for ( ; i < imax && 
                 !name.toLowerCase().equals( new String( TypeConstants.NAMES[i]).toLowerCase() ); 
               i++ ) ;
        if( imax  != i ) { // atomic type
           return new AtomicType( i );
        }
        // Any name ending in anySimpleType, with or without a prefix, becomes AnyType, which eqv
        // and resultType accept against every other type.
        if (name.endsWith("anySimpleType")) {
           return new AnyType(); 
        }
        XSDQName qname = XSDQName.createFrom( name );
        // Type definitions are searched first and type-variable bindings only when no definition
        // is found; both lookups are limited to the current schema kind.
        int typePos = ctx.lookupTypeAbbBind( qname, schemaKind );
        if ( typePos == -1 ) {
            typePos = ctx.lookupTypeVarBind( qname, schemaKind );
        }
        TypeVariable tv =  new TypeVariable( name, typePos );
        // This allows a type to refer to one defined later: the -1 TypeVariable is kept in the
        // result and the same object is added to the shared back-patch vector.
        if ( typePos == -1 ) {
           // this type name could not be resolved yet. Resolve it in a backpatch phase
           Vector backPatch = (Vector)((Object[])data)[2];
           backPatch.add( tv );
        }
        return tv;
    }

//.......................................

    public
    Object visit(FreshType  fresh, Object data)
    {
        // Fresh types are copied rather than resolved.
        return fresh.clone();
    }
      
    public
    Object visit(AtomicType at, Object data)
    {
        // Atomic types are already resolved, so a clone is enough.
        return at.clone();
    }
      
    /**
     * Finds the base atomic type id of a simple type by following its parent chain until it
     * reaches a non-simple atomic type.
     */
    private
    int getTypeID( AtomicType at, Context ctx )
    {
        // Example: simple type B with parent TypeVariable A, where A is defined as a simple type
        // whose parent is AtomicType 5; B recurses into A and both get id 5.
        if ( at instanceof SimpleAtomicType ) {
           SimpleAtomicType st = (SimpleAtomicType)at;
           Type parent = st.getParentType();
        
           if ( parent == null )
              throw new RuntimeException( "Parent Type of " + at + " cannot be null" );
           
           // A named parent must already be resolved to a context position that holds a type
           // definition of a simple type; each other case raises its own error.
           if ( parent instanceof TypeVariable ) {
              TypeVariable tv = (TypeVariable) parent;
              int indx = tv.getIndex();
              if ( indx == -1 )
                 throw new RuntimeException( "Index of typevariable " + tv+ " cannot be -1" );
              Binding b = ctx.getBinding( indx );
              if ( ! ( b instanceof TypeAbbBind ) )
                 throw new RuntimeException( "The reference position " +indx+ " in the context is not a type definition" );
              TypeAbbBind tbind = (TypeAbbBind) b;
              Type t =  tbind.getType();
              if (! ( t instanceof SimpleAtomicType ) )
                 throw new RuntimeException("Simple type "+at+" cannot be derived by the non simple type "  +t );
              // Recursion continues with the parent's definition, so chains of any length collapse
              // to the id at their root.
              return getTypeID( (AtomicType ) t, ctx);
           }
           // A parent that is not a TypeVariable is assumed to be an atomic type and supplies the
           // id directly.
           AtomicType at2 = (AtomicType) parent;
           return at2.getTypeID();
         }
         // Non-simple atomic types already carry their own id.
         return at.getTypeID();
    }
      
    public
    Object visit(SimpleAtomicType sat, Object data)
    {
        // Works on a clone so the input node is never modified by resolving its parent or changing
        // its id.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
	SimpleAtomicType newSat = (SimpleAtomicType) sat.clone();
        processParentTypeInfo( newSat, ctx, schemaKind.intValue() );
        // The parent must be resolved before getTypeID runs, since getTypeID reads the parent set
        // by processParentTypeInfo.
        int id = getTypeID( newSat, ctx ); 
	newSat.setTypeID( id );
        return newSat;
    }
      
//..............................................................
//     End  SCHEMA TYPES
//..............................................................

//..............................................................
//      BEGIN  C O N S T R A I N T S 
//..............................................................

    public
    Object visit(AtomicConstraint ac, Object data) 
    {
        // The cutoff is the context size before any tableau adds bindings, so variables bound
        // inside the constraint become LocalVariables and everything older becomes a
        // SchemaVariable.
        Context  ctx         = (Context            )((Object[])data)[0];
        Integer  cutoff      = new Integer(ctx.size());
        // Update the context in case the Atomic Constraint (nested) expands it
        Vector backPatch    = (Vector  )((Object[])data)[2];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
        // The first tableau binds its generator variables in this clone, leaving the caller's
        // context unchanged.
        Context enhCtx = (Context  )(ctx.clone());        
        AtomicTableau t1 = ac.getFirstTableau();
	Object[] argArr = new Object[ ((Object[]) data).length ];
                 argArr[0] = enhCtx;          // context
                 argArr[1] = cutoff;          // cutoff point;
                 argArr[2] = backPatch;       // vector of unresolved TypeVariables
                 argArr[3] = schemaKind;      // schema type
	// After this visit enhCtx also holds the first tableau's variables, which the second tableaux
	// can then reference.
	t1 = (AtomicTableau)t1.accept( this, argArr );
        int numOfSecTableaux = ac.getNumSecondTableaux();
        Vector newSecTabl = new Vector( numOfSecTableaux );
	AtomicTableau t2;
        int i = 0;
        int imax = numOfSecTableaux;
	// Each second tableau is checked in its own copy of enhCtx, so it sees the first tableau's
	// variables but none bound by another second tableau.
	for ( ; i < imax; i++ ) {
             t2 = ac.getSecondTableau(i);
             argArr[0] = enhCtx.clone(); // restore context to initial state
             argArr[1] = cutoff;
             argArr[3] = schemaKind;
             t2 = (AtomicTableau)t2.accept( this, argArr );
             newSecTabl.add( t2 );
        }
        // The rebuilt constraint holds the checked first tableau and the checked second tableaux
        // in their original order.
        return new AtomicConstraint( t1, newSecTabl );
    }

//.......................................

    public
    Object visit(InternalLogicalMapping imap, Object data) 
    {
        // Source and target sides are checked against different contexts: the source tableau in a
        // clone, the target tableau directly in the caller's context.
        Context  ctx         = (Context            )((Object[])data)[0];
        Integer  cutoff      = new Integer(ctx.size());
        Vector backPatch    = (Vector  )((Object[])data)[2];
        // enhCtx collects the source tableau's variables so the source side of each correspondence
        // can refer to them.
        Context enhCtx = (Context  )(ctx.clone());        

        AtomicTableau t1 = imap.getSourceTableau();
	Object[] argArr = new Object[ ((Object[]) data).length ];
                 argArr[0] = enhCtx;          // context
                 argArr[1] = cutoff;          // cutoff point;
                 argArr[2] = backPatch;       // vector of unresolved TypeVariables
                 argArr[3] = new Integer(1);  // schema type: source (1)
	// Schema kind 1 makes variable lookups in the source tableau resolve against source bindings.
	t1 = (AtomicTableau)t1.accept( this, argArr );

                 // The target tableau's generators bind their variables directly into the caller's
                 // context, not into a copy.
                 argArr[0] = ctx;             // restore ctx 
                 argArr[3] = new Integer(2);  // schema type: target (2)
	AtomicTableau t2 = imap.getTargetTableau();
	t2 = (AtomicTableau)t2.accept( this, argArr );

        // Each correspondence is expected to be a BinOpEqual; the cast fails for any other
        // condition class.
        ConditionList conds = imap.getVCMappings();
        ConditionList newConds = new ConditionList(); 
        Expression source, target;
        BinOpEqual cond;
        int sz = conds.size();
	for ( int i = 0; i < sz; i++ ) {
          // Each side is checked in the context holding its own tableau's variables, with the
          // matching schema kind.
          cond = (BinOpEqual) conds.getCondition(i);
          source = cond.getLeft();
          target = cond.getRight();
          // First analyze (=type-check) the Source expression
          argArr[0] = enhCtx;        // track the enhanced context
          argArr[3] = new Integer(1);// schema type: source (1)
          source = (Expression)source.accept( this, argArr );
          // Second analyze (=type-check) the Target expression
          argArr[0] = ctx;           //  use the original context
          argArr[3] = new Integer(2);// schema type: target (2)
          target = (Expression)target.accept( this, argArr );
          // Check equality of source and target expressions 
          if ( !eqv( source.getType(), target.getType(), enhCtx, true, cond ) ) {
               throw new RuntimeException( "Type mismatch in"+ source + " = " + target + " in InternalLogicalMapping\n" );
          }
          // The rebuilt equality keeps source on the left and target on the right, as in the
          // input.
          cond =  new BinOpEqual( source, target );
          // Every comparison visited in this class gets the fixed atomic type id 21 as its own
          // type.
          cond.setType( new AtomicType( 21 ) );
          newConds.addCondition( cond );
        }
        // The engine object of the input mapping is carried over unchanged.
        return new InternalLogicalMapping( t1, t2, newConds, imap.getIEngine() );
    }


//..............................................................
//     End  CONSTRAINTS
//..............................................................

//..............................................................
//      BEGIN  T A B L E A U X
//..............................................................

    public
    Object visit(AtomicTableau at, Object data)
    {
        // Tableau checking works in the caller's context, so generator bindings made here remain
        // visible to the caller afterwards.
        Context  ctx       = (Context )((Object[])data)[0]; 
        Integer  cutoff    = (Integer )((Object[])data)[1];
        Vector   backPatch = (Vector  )((Object[])data)[2];
        Integer  schemaKind= (Integer )((Object[])data)[3];
        GeneratorList  gens  = at.getGenerators();
        ConditionList conds  = at.getConditions();
        GeneratorList newGens   = new GeneratorList();
        ConditionList newConds  = new ConditionList();

        Generator gen;
	// One argument array is shared by all generators and conditions, so each generator's new
	// binding is seen by the generators and conditions after it.
	Object [] argArr = new Object [ ((Object []) data).length ];
        argArr[0] = ctx;          // context
        argArr[1] = cutoff;          // cutoff point
        argArr[2] = backPatch;       // vector of unresolved TypeVariables
        argArr[3] = schemaKind;      // indicator of source/target/hybrid

        // A missing generator or condition list is treated like an empty one.
        if (gens != null ) {
           int i = 0;
           int imax = gens.size();
           for ( ;  i < imax; i++ ) {
               gen = gens.getGenerator( i );
	       gen = (Generator)gen.accept( this, argArr );
               newGens.addGenerator( gen );
           } 
        }
        Expression exp;
        if (conds != null ) {
           int i = 0;
           int imax = conds.size();
           for ( ;  i < imax; i++ ) {
               // Conditions are checked only after all generators, so they may use every variable
               // the tableau binds.
               exp = (Expression)conds.getCondition( i ).accept( this, argArr );
               newConds.addCondition( exp );
           }
        }
        AtomicTableau newT = new AtomicTableau( newGens, newConds );
        // Only a tableau left with no generators and no conditions keeps the root element and
        // schema kind of the input tableau.
        if ( newGens.size() == 0 && newConds.size() == 0 )
        {
          newT.setRootElement( at.getRootElement() );
          newT.setSchemaKind(  at.getSchemaKind() );
        }
        return newT;
    }

//.......................................

    public
    Object visit(SetGenerator gen, Object data)
    {
        // A set generator checks its expression, requires a collection type, and binds the
        // variable to the collection's element type.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer  cutoff      = (Integer  )((Object[])data)[1];
        Vector backPatch    = (Vector  )((Object[])data)[2];
        Integer schemaKind   = (Integer  )((Object[])data)[3];

	Object [] argArr = new Object [ ((Object []) data).length ];
        argArr[0] = ctx;          // context
        argArr[1] = cutoff;       // cutoff point
        argArr[2] = backPatch;    // vector of unresolved TypeVariables
        argArr[3] = schemaKind;   // indicator of source/target/hybrid

        Expression e = gen.getExpression();
	// The expression is visited with the incoming data array, so it sees the same context, cutoff
	// and schema kind.
	e =  (Expression)e.accept( this, data );
        Type t = e.getType();
        // If the type is variable, expose it (use of type definition before definition!)
        if ( t instanceof TypeVariable ) {
           t = completelyExposeTypeVariable( (TypeVariable) t, ctx ); 
        }
        // Example: an expression of type SetType(T) binds the variable to T; any non-collection
        // type is an error.
        if (!(t instanceof CollectionType)) {
           throw new RuntimeException( "Type "+e+" not a collection type in"+ gen + "\n" );
        }
        CollectionType cT = (CollectionType)t;
        Type elemType = cT.getCollectionType();
        String var = gen.getVar();
        // The binding is added after the expression is checked, so the variable cannot occur in
        // its own range expression; the schema kind is recorded on the binding.
        ctx.addBinding( XSDQName.createFrom( var ), new VarBind(elemType,schemaKind) );
        Generator ngen = new SetGenerator( var, e );
        return ngen;
    }

//.......................................

    public
    Object visit(ChoiceGenerator gen, Object data)
    {
        // A choice generator binds its variable to the type of a union-member selection.
        Context  ctx        = (Context  )((Object[])data)[0];
        Integer  cutoff     = (Integer  )((Object[])data)[1];
        Vector   backPatch  = (Vector   )((Object[])data)[2];
        Integer  schemaKind = (Integer  )((Object[])data)[3];
	Object [] argArr    = new Object [ ((Object []) data).length ];
        argArr[0] = ctx;          // context
        argArr[1] = cutoff;       // cutoff point
        argArr[2] = backPatch;    // vector of unresolved TypeVariables
        argArr[3] = schemaKind;   // schema type

        Expression e = gen.getExpression();
	// The checked expression must still be a UnOpChoice; any other expression form is rejected.
	e =  (Expression)e.accept( this, data );
	if (!(e instanceof UnOpChoice)) {
           throw new RuntimeException( "Expression "+e+" in generator is not UnOpChoice" );
        }
        String var = gen.getVar();
        // Unlike a set generator, the variable takes the whole type of the choice expression, not
        // an element type.
        ctx.addBinding( XSDQName.createFrom( var ), new VarBind(e.getType(),schemaKind) );
        Generator ngen = new ChoiceGenerator( var, e );
        return ngen;
    }

//..............................................................
//     End  T A B L E A U X
//..............................................................

//..............................................................
//      BEGIN  E X P R E S S I O N S
//..............................................................

    private
    static Type exposeTypeVariable(TypeVariable tv, Context ctx)
    {
        int i = tv.getIndex();
        Binding b = null;
        b =  ctx.getBinding( i );
        Type type;
        // A type definition yields its defined type, which may itself be another TypeVariable.
        if (b instanceof TypeAbbBind) {
          TypeAbbBind abbBind = (TypeAbbBind) b;
          type = abbBind.getType();
        } else if (b instanceof TypeVarBind) {
          type = new FreshType( tv.getName() );
        } else {
          // Any other binding at that index is reported with its class and the variable name.
          throw  new RuntimeException( 
              "\n\n    Internal error: typesVisitor::exposeType(TypeVariable ...) :"+
              "\n        Binding Error: found " + b.getClass().getName()+
              " for type variable "+ tv.getName() +"\n" );
        }
        return type;
    }

//.......................................

    public
    static Type completelyExposeTypeVariable( TypeVariable tv, Context ctx ) 
    {
        Type t = tv;
        for ( ;  t instanceof TypeVariable; ) {
           t = exposeTypeVariable( (TypeVariable) t, ctx ); 
        }
        return t;
    }

//.......................................

    // Like completelyExposeTypeVariable, but returns tv unexposed once it was seen maxRecDepth times
    public
    static Type completelyExposeTypeVariableWithCycleDetection(
        TypeVariable tv, 
        Context ctx, 
        AssociativeArray recursions, 
        int maxRecDepth ) 
    {
        // Counts how often each starting variable has been expanded, in the caller-supplied
        // recursions map, so recursive definitions are unfolded only a bounded number of times.
        Type t = tv;

        // A variable not yet in the map counts as 0 expansions.
        Integer n = (Integer) recursions.getElement( tv ); 
        int rep = 0;
        if( n != null ) {
           rep = n.intValue();
        }
        // Example with maxRecDepth 2: the first call stores 1 and expands, the second raises it to
        // 2 and expands, the third returns the variable unchanged.
        if ( rep >= maxRecDepth ) {
           return tv;
        }
        // A first expansion inserts the counter; a DuplicateException here would mean getElement
        // and addElement disagree, so it is reported as an internal error.
        if( rep == 0 ) {
            try {
                  recursions.addElement( tv, new Integer( 1 ) );
            } catch ( DuplicateException e ) {
               throw new InternalError("completelyExposeTypeVariableWithCycleDetection");
            }
        } else  {
            // Later expansions overwrite the counter in place at the variable's key position.
            int pos = recursions.getKeyPosition( tv );
            recursions.setElementAt( pos, new Integer( rep + 1 ) );
        }
        // The count covers only the variable passed in; intermediate variables in the chain are
        // expanded without being counted.
        for ( ;  t instanceof TypeVariable; ) {
           t = exposeTypeVariable( (TypeVariable) t, ctx ); 
        }
        return t;
    }

//.......................................

    public
    Object visit(ExpressionVariable var, Object data)
    {
        // Turns a named variable into an index-based variable typed from its binding.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer  cutoff  = (Integer )((Object[])data)[1];
        Vector backPatch = (Vector  )((Object[])data)[2];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
        String name = var.getName();
        // The lookup is limited to bindings of the current schema kind, so a source variable is
        // not found while checking a target expression.
        int indx = ctx.lookupVarBind( XSDQName.createFrom( name ), schemaKind );
        if ( indx == -1 ) { 
           throw new RuntimeException( "Variable " + name + " is undefined" );
        }
        // The binding found is cast to VarBind, and the variable takes the type stored in it.
        VarBind b = (VarBind) ctx.getBinding( indx );
        Type t = b.getType();
        // Example with cutoff 5: index 3 gives SchemaVariable(3), index 7 gives LocalVariable(2),
        // counted from the cutoff.
        if ( indx < cutoff.intValue() ) {
          // This variable refers to outer (partial) schema: hence SchemaVariable
          SchemaVariable v = new SchemaVariable( indx );
          v.setType( t );
          return v;
        } else {
          // This variable refers to local (partial) schema: hence LocalVariable
          LocalVariable v = new LocalVariable( indx-cutoff.intValue() );
          v.setType( t );
          return v;
        }
    }

//.......................................

    public
    Object visit(UnOpProj proj, Object data)
    {
        // Checks a field projection: the inner expression must have a record type, and the result
        // takes the type of the named field.
        Context  ctx         = (Context  )((Object[])data)[0];
        Expression exp = (Expression)proj.getExp().accept( this, data );
        Type t = exp.getType();
        // The record type may be reached through type definitions, so it is expanded first.
        if ( t instanceof TypeVariable ) {
           t = completelyExposeTypeVariable( (TypeVariable) t, ctx ); 
        }
        if ( !(t instanceof RecordType) ) {
          throw new RuntimeException( "Exp "+exp+" is not record type in "+ proj + "\n" );
        }
        RecordType recordT = (RecordType)t;
        Label li = proj.getLabel();
        boolean isText = false;
        // A label such as price.#text is looked up as price: '#' is at position 6 and substring(0,
        // 5) also drops the dot.
        if ( ((AtomicLabel)li).getName().endsWith( "#text" )) {
// Here we drop the #text portion of the projection.
           String s = ((AtomicLabel)li).getName();
           int pos = s.indexOf('#');
           s = s.substring( 0, pos-1 );
           ((AtomicLabel)li).setName( s );
           isText = true;
        }
        // The field type is looked up by the stripped label; a null result means the record has no
        // such field.
        Type Ti = recordT.getFieldType( li );
        // The new node uses the label object stored in the record type, not the one written in the
        // projection.
        li = (AtomicLabel)recordT.getKey( recordT.getFieldNum( li ) );
        if ( Ti == null ) {
          throw new RuntimeException( li + " not label of " +recordT+" in "+ proj  + "\n" );
        }
        // Appending .#text to the record's label turns price back into price.#text on the label
        // stored in the record type.
        if ( isText ) { //if originally #text restore it.
            String s = ((AtomicLabel)li).getName();
            s = s + (".#text");
            ((AtomicLabel)li).setName( s );
        }
        // The result keeps the checked inner expression and is typed with the field's type, not
        // the record's.
        UnOpProj newNode = new UnOpProj( exp, li );
        newNode.setType( Ti );
        return newNode;
    }

//.......................................

    public
    Object visit(UnOpChoice sel, Object data)
    {
        // Checks selection of a union member, the union counterpart of a projection, with no #text
        // handling.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer  cutoff  = (Integer )((Object[])data)[1];
        Vector backPatch = (Vector  )((Object[])data)[2];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
        Expression exp = (Expression)sel.getExp().accept( this, data );
        Type t = exp.getType();
        // Named types are expanded so a union reached through a type definition is recognised.
        if ( t instanceof TypeVariable ) {
           t = completelyExposeTypeVariable( (TypeVariable) t, ctx ); 
        }
        if ( !(t instanceof UnionType) ) {
          throw new RuntimeException( "Exp "+exp+" is not union type in "+ sel + "\n" );
        }
        UnionType unionT = (UnionType)t;
        Label li = sel.getLabel();
        // A label that is not a member of the union yields null and is rejected.
        Type Ti = unionT.getFieldType( li );
        if ( Ti == null ) {
          throw new RuntimeException( li + " not label of " +unionT+" in "+ sel  + "\n" );
        }
        // As in a projection, the rebuilt node carries the union's own label object.
        li = (AtomicLabel)unionT.getKey( unionT.getFieldNum( li ) );
        UnOpChoice newNode = new UnOpChoice( exp, li );
        newNode.setType( Ti );
        return newNode;
    }

//.......................................

    public Object visit (AtomicValue av, Object context)
    {
        // Literal values need no context, so a clone is returned.
        return av.clone();
    }

//.......................................

    public
    Object visit(BinOpEqual binOpEq, Object data)
    {
        // Checks both operands of an equality and requires compatible types through eqv with
        // interschema false.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer  cutoff  = (Integer )((Object[])data)[1];
        Vector backPatch = (Vector  )((Object[])data)[2];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
	Object [] operandData = new Object [ ((Object[]) data).length ];
        operandData[0] = ((Object[]) data)[0];
        operandData[1] = ((Object[]) data)[1];
        operandData[2] = ((Object[]) data)[2];
        // With no schema kind given, the left operand is checked as target (2) and the right as
        // source (1); otherwise both use the given kind.
        if (schemaKind == null) {
           operandData[3] = new Integer(2);
        } else {
           operandData[3] = ((Object[]) data)[3];
        }
        // Only slots 0 to 3 are copied into operandData, so slots 4 and 5 are null for the
        // operands.
        Expression left = (Expression)binOpEq.getLeft().accept( this, operandData );

        if (schemaKind == null) {
           operandData[3] = new Integer(1);
        } else {
           operandData[3] = ((Object[]) data)[3];
        }
        Expression right = (Expression)binOpEq.getRight().accept( this, operandData );
        Type T1 = left.getType();
        Type T2 = right.getType();
        // A false result is reported as incompatible types; eqv may also throw its own exception
        // first, with a more specific message.
        if ( ! eqv( T1, T2, ctx, false, binOpEq ) ) {
           eqv( T1, T2, ctx, false, binOpEq );
           throw new RuntimeException( binOpEq+"left type " +T1+" incompatible to "+T2); 
        }
        BinOpEqual newNode = new BinOpEqual( left, right );
        // Equality results take the fixed atomic type id 21.
        newNode.setType( new AtomicType( 21 ) );
        return newNode;
    }

//.......................................

    private
    boolean eqv( Type t1, Type t2, Context ctx, boolean interschema, BinaryOperator op )
    {
        // AnyType matches anything and is tested before expansion, so function call results, typed
        // AnyType, are never rejected.
        if ( (t1 instanceof AnyType) || (t2 instanceof AnyType) ) return true;
        // If type is variable, expose it 
        if ( t1 instanceof TypeVariable ) {
           t1 = completelyExposeTypeVariable( (TypeVariable) t1, ctx ); 
        }
        if ( t2 instanceof TypeVariable ) {
           t2 = completelyExposeTypeVariable( (TypeVariable) t2, ctx ); 
        }
        // If type is fresh (i.e., recursion not depth managed yet), error!
        if ( t1 instanceof FreshType )
          throw new RuntimeException( "Operation not allowed on Recursive type Repr "+t1   );
        if ( t2 instanceof FreshType )
          throw new RuntimeException( "Operation not allowed on Recursive type Repr "+t2   );
       
        // Records, unions and collections cannot be operands; only atomic types pass beyond this
        // point.
        if ( (t1 instanceof CollectionType) || (t1 instanceof ComplexType) ) {
          throw new RuntimeException( "Operations are not allowed on Complex elements like "+t1  );
        }
        if ( (t2 instanceof CollectionType) || (t2 instanceof ComplexType) ) {
          throw new RuntimeException( "Operations are not allowed on Complex elements like "+t2  );
        }
        // Two simple types must be equal; a mismatch throws instead of returning false, so
        // interschema does not relax this case.
        if ( t1 instanceof SimpleAtomicType && t2 instanceof SimpleAtomicType ) {
             boolean res = t1.equals(t2);
             if ( res == false ) {
               throw new RuntimeException( "Simple Types "+t1+" and "+t2+" are not equal" );
             }
             return true;
        }
        // Equal atomic ids always match, whether or not the check is interschema.
        if ( ((AtomicType)t1).getTypeID() == ((AtomicType)t2).getTypeID() ) {
             return true;
        }

        // Differing atomic types are accepted for interschema operations
        if ( interschema ) return true;

        int id1 = ((AtomicType)t1).getTypeID();
        int id2 = ((AtomicType)t2).getTypeID();

        // Arithmetic operators accept operands that are convertible into each other
        if ( op instanceof BinaryOperatorArith ) {
           int res = TypeConstants.CONVTABLE[id1][id2]; 
           if ( res == 1 ||  res == 2 ) return true;
        }

        // Ids that samePrimitiveType reports as sharing a primitive type match; Type.equals is the
        // last test before false.
        if (TypeConstants.samePrimitiveType( id1, id2 ))  return true;
        // otherwise fall back to type equality
        if( t1.equals(t2) ) return true;
        return false;
    }

//.......................................

    private
    Type resultType( Type t1, Type t2, Context ctx )
    {
        // Any AnyType operand makes the result AnyType, before any expansion.
        if ( (t1 instanceof AnyType) || (t2 instanceof AnyType) ) {
           return new AnyType();
        }
        // If type is variable, expose it 
        if ( t1 instanceof TypeVariable ) {
           t1 = completelyExposeTypeVariable( (TypeVariable) t1, ctx ); 
        }
        if ( t2 instanceof TypeVariable ) {
           t2 = completelyExposeTypeVariable( (TypeVariable) t2, ctx ); 
        }
        // No result type for fresh types; error for complex types
        if ( (t1 instanceof FreshType ) || (t2 instanceof FreshType ) ) {
           return null; 
        }
        if ( (t1 instanceof CollectionType) || (t1 instanceof ComplexType) ) {
          throw new RuntimeException( "Cannot perform operations on type "+t1  );
        }
        if ( (t2 instanceof CollectionType) || (t2 instanceof ComplexType) ) {
          throw new RuntimeException( "Cannot perform operations on type "+t2  );
        }
        // Approximate rule: if type is simple atomic then choose it
        if ( t1 instanceof SimpleAtomicType )  return (Type)t1.clone();
        if ( t2 instanceof SimpleAtomicType )  return (Type)t2.clone();
      
        int id1 = ((AtomicType)t1).getTypeID();
        int id2 = ((AtomicType)t2).getTypeID();
        // For two plain atomic types, table entry 1 picks the left type and 2 the right; any other
        // entry is an error.
        int res = TypeConstants.CONVTABLE[id1][id2]; 
        if ( res == 1 )   return (Type)t1.clone();
        if ( res == 2 )   return (Type)t2.clone();

       throw new RuntimeException( "Cannot perform op between "+t1+" and " +t2 ); 
    }

//.......................................

    public
    Object visit(BinaryOperatorArith node, Object data)
    {
        // Checks an arithmetic expression: both operands are checked in the same data, then
        // compatibility and the result type are computed.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer  cutoff  = (Integer )((Object[])data)[1];
        Vector backPatch = (Vector  )((Object[])data)[2];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
        // Left and right share the same data array and schema kind, unlike the comparison visits.
        Expression left = (Expression)node.getLeft().accept( this, data );
        Expression right = (Expression)node.getRight().accept( this, data );
        Type t1 = left.getType();
        Type t2 = right.getType();
        // An exception from eqv is replaced by one naming the operator and both operands with
        // their types.
        try {
          eqv( t1, t2, ctx, false, node );
        } catch( RuntimeException e ) {
          throw new RuntimeException( "Type error in operand "+node+
              ":\n "+left+" is of type\n"+t1+
              "\nwhile "+right+" is of type\n"+t2);
        }
        // resultType repeats the type expansion that eqv did, because eqv does not return the
        // expanded types.
        Type resType = resultType( t1, t2, ctx );     
        // Cloning the input node keeps the concrete operator class; only its operands and type are
        // replaced.
        BinaryOperatorArith newNode = (BinaryOperatorArith)node.clone();
        newNode.setLeft( left );
        newNode.setRight( right );
        newNode.setType( resType ); 
        return newNode;
    }

//.......................................

    public
    Object visit(ExpressionFunCall node, Object data)
    {
        // Checks a function call's arguments in order and types the call as AnyType.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer  cutoff      = (Integer  )((Object[])data)[1];
        Vector backPatch     = (Vector  )((Object[])data)[2];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
        // The new call keeps the same function; the arguments are added in their original order.
        ExpressionFunCall newnode = new ExpressionFunCall( node.getFun() );
        int  imax = node.argSize();
        for ( int i = 0; i < imax; i++ ) {
           Expression newarg = (Expression) node.getArgValue( i ).accept( this, data );
           newnode.pushArgValue( newarg );
        }
        // AnyType means any comparison or arithmetic using the call's result passes eqv.
        newnode.setType( new AnyType() );
        return newnode;
    }

//...............................

    /**
     * Type-checks the generators and the expression of a path and
     * returns them as a new <code>Path</code>.
     */
    public
    Object visit(Path path, Object data)
    {
        // Generators are visited with the incoming data, so their variables are bound into the
        // context passed in slot 0 and stay visible to the path expression.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer  cutoff  = new Integer(ctx.size());
        Vector backPatch = (Vector  )((Object[])data)[2];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
        GeneratorList gens = path.getGenerators();
        GeneratorList newGens = new GeneratorList();
        int n = gens.size();
        int i = 0;
        for ( ; i < n; i++ ) {
            Generator gen = gens.getGenerator( i );
            gen =  (Generator)gen.accept( this, data );
            newGens.addGenerator( gen );
        }
        // The path expression is checked after all generators so it can use their variables.
        Expression exp = path.getExpression();
	exp =  (Expression)exp.accept( this, data );

        // Root element and schema kind are copied unchanged from the input path.
        Path newNode = new Path( newGens, path.getVar(), exp );
        newNode.setRootElement( path.getRootElement() );
        newNode.setSchemaKind( path.getSchemaKind() );
        return newNode;
    }

//...............................

    /**
     * Type-checks each source path and the target path in copies of the
     * context, binds their variables in the context and then type-checks
     * the correspondence condition.
     */
    public
    Object visit(VC vc, Object data)
    {
        // The cutoff is taken before the path variables are bound below, so those variables become
        // LocalVariables inside the condition.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer  cutoff  = new Integer(ctx.size());
        Vector backPatch = (Vector  )((Object[])data)[2];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
        Vector srcPaths = vc.getSourcePaths();
        Vector newSrcPaths    = new Vector( srcPaths.size() );
        Vector srcPathsVars   = new Vector( srcPaths.size() );
        Vector srcPathsTypes  = new Vector( srcPaths.size() );
        Path         path;
        Type         t;
        Context      newCtx;
        Object  [] dataArr = new Object[ ((Object[])data).length ];
        int s = srcPaths.size();
        // Each source path gets its own clone of the context, with its cutoff set to that clone's
        // size and schema kind 1.
        for ( int i = 0; i < s; i++ ) {
          path = (Path) srcPaths.elementAt( i );
          newCtx = (Context)ctx.clone();
          dataArr[0] = newCtx;                  // context to be modified for the path
          dataArr[1] = new Integer(newCtx.size());          
          dataArr[2] = backPatch;        
          dataArr[3] = new Integer( 1 );               
          path = (Path)path.accept( this, dataArr);

          // The root of every source path must be a variable bound with schema kind 1.
          checkSchemaType( path, 1, newCtx );
          // We have to store the type of the path
          t = path.getExpression().getType();
          srcPathsVars.add( path.getVar() );
          srcPathsTypes.add( t );
          newSrcPaths.addElement( path  );
        }
        // The target path is checked in another clone with schema kind 2, while its cutoff is the
        // size of the original context.
        Path   tgtPath = vc.getTargetPath();
	Context tmpCtx = (Context)ctx.clone();
                dataArr[0] = tmpCtx;             // copy of the context for the target path
                dataArr[1] = new Integer(ctx.size());
                dataArr[2] = backPatch;
                dataArr[3] = new Integer( 2 );
        tgtPath = (Path)tgtPath.accept( this, dataArr );

        // also check the target schema root
        checkSchemaType( tgtPath, 2, tmpCtx );

        // These bindings go into the caller's context itself, source variables with kind 1 then
        // the target variable with kind 2.
        int imax = srcPathsVars.size();
        for ( int i = 0; i < imax; i++ ) {
           Binding b = new VarBind( (Type)srcPathsTypes.elementAt( i ), new Integer(1) );
           ctx.addBinding( XSDQName.createFrom( (String)srcPathsVars.elementAt(i) ), b );
        } 
        Binding b = new VarBind( tgtPath.getExpression().getType(), new Integer(2) );
        ctx.addBinding( XSDQName.createFrom( tgtPath.getVar() ), b );
        
        Expression target;
        Expression source;
        // The condition's left side is the target expression and its right side the source.
        BinOpEqual cond = vc.getCondition();
        target = cond.getLeft();
        source = cond.getRight();
        dataArr[0] = ctx;           // track the context
        dataArr[1] = cutoff;        // cutoff is the context size before the bindings above
        dataArr[2] = backPatch;     // track the backpatch vector
        // The target is checked as kind 2 and the source as kind 1, so each side can only name
        // variables of its own schema.
        dataArr[3] =  new Integer(2);     
        // First analyze (=type-check) the Target expression
        target = (Expression)target.accept( this, dataArr );
        dataArr[3] =  new Integer(1);      
        // Second analyze (=type-check) the Source expression
        source = (Expression)source.accept( this, dataArr );
        // Check equality of target and source expressions 
        if ( !eqv( source.getType(), target.getType(), ctx, true, cond ) ) {
               throw new RuntimeException( "Cannot map "+source+" to " +target );
        }
        // The rebuilt condition keeps target on the left, and the new VC keeps the name and the
        // checked paths.
        cond =  new BinOpEqual( target, source );
        cond.setType( new AtomicType( 21 ) );
        VC newNode = new VC( vc.getName(), newSrcPaths, tgtPath, cond );
        return newNode;
    }

//.......................................

    private static
    void checkSchemaType(Path path, int schemaType, Context ctx )
    {
        GeneratorList gens = path.getGenerators();
        Expression exp;
        if ( gens.size() == 0 ) {
           exp = path.getExpression();
        } else {
            Generator firstGen = gens.getGenerator(0);
            exp = firstGen.getExpression();
        }
        checkSchemaType(exp, schemaType, path, ctx );
    }

//.......................................

    private static
    void checkSchemaType(Expression exp, int schemaType, Path path, Context ctx )
    {
        // Only a SchemaVariable can be a root; its index is read directly as a context position.
        if ( exp instanceof SchemaVariable ) {
           SchemaVariable expVar = (SchemaVariable) exp;
           int indx = expVar.getIndex();    
           // The binding's stored schema type must equal the required kind; the message names the
           // kind from SchemaTypeConstants.NAMES.
           VarBind b =  (VarBind)ctx.getBinding( indx );
           if ( b.getSchemaType() != schemaType )
           throw new RuntimeException( "\n\n    Type error: schema root of path\n "+path.toString()+"\n"+
                     "       is not of required "+SchemaTypeConstants.NAMES[schemaType]+" schema type \n" );
        } else if ( exp instanceof UnOpProj ) {
           UnOpProj prj = (UnOpProj) exp;
           checkSchemaType(prj.getExp(), schemaType, path, ctx );
        } else if ( exp instanceof UnOpChoice ) {
           UnOpChoice prj = (UnOpChoice) exp;
           checkSchemaType(prj.getExp(), schemaType, path, ctx );
        } else {
            throw new RuntimeException( "\n\n    Type error: "+exp+" is an invalid generator in path\n"+path.toString()+"\n" );
        }
    }

//..............................................................
//      A T O M I C   Q U E R Y 
//..............................................................

    /**
     * Type-checks the tableau and the record value of a query. A query whose
     * tableau has neither generators nor conditions is reduced to its record value.
     */
    public
    Object visit(AtomicQuery aq, Object oldData)
    {
      // Works on a copy of the incoming data so bindings made by the query's tableau stay inside
      // the query.
      AtomicTableau at=null;
        Object [] newData = new Object [((Object [] ) oldData).length ] ;
                  newData[0] = (Context ) ((Context) ((Object[]) oldData)[0]).clone() ;
                  newData[1] = (Integer) ((Object[]) oldData)[1];
                  // No back-patch vector is carried into the query.
                  newData[2] = null; // no vector of unresolved type variables
                  newData[3] =  (Integer) ((Object[]) oldData)[3]; // schema type
                  newData[4] =  (UniNumGen) ((Object[]) oldData)[4]; // application-wise unique number generator
        // Slot 5 of the incoming data is read as an int, so it must hold an Integer when this
        // visit is called.
        int varNo = ((Integer) ((Object[]) oldData)[5]).intValue(); // the variable number
        if ( aq.getAtomicTableau() != null ) {
           // Visiting the tableau binds its generator variables into the cloned context in
           // newData[0], which the record value then uses.
           at = (AtomicTableau)aq.getAtomicTableau().accept( this, newData);
        }
        // Example: variable number 3 and a tableau with 2 generators give 5, which is passed to
        // the record value in slot 5.
        if (at != null && at.getGenerators() != null ) {
          varNo += at.getGenerators().size();
        } 
          newData[5] = new Integer(varNo);
          // The record value is checked with the same newData, so it sees the tableau's bindings
          // and the updated variable number.
          RecordValue rv = (RecordValue)aq.getRecordValue().accept( this, newData);
        // A tableau with neither generators nor conditions is dropped, and the checked record
        // value replaces the whole query.
        if ( at != null && at.getConditions().size() == 0 &&  at.getGenerators().size() == 0 )
        {
          return rv;
        }
        // Without a tableau the query is typed with the record value's own type.
        if ( at == null ) {
          aq.setAtomicTableau( at );
          aq.setRecordValue( rv );
          aq.setType( rv.getType() );
          return aq;
        } else {
          // With a tableau the query's type is a SetType whose element is a clone of the record
          // value's type.
          Type t =  (Type)rv.getType().clone();
          SetType st = new SetType( t );
          aq.setAtomicTableau( at );
          aq.setRecordValue( rv );
          aq.setType( st );
          return aq;
        }
    }  
    /**
     * Checks each field of a record value and builds a matching RecordType field by field, turning
     * some projections into nested queries.
     */
    public Object visit(RecordValue rv, Object data)
    {
        // The counter generates unique dummy labels, and the variable number is used when building
        // Paths from projections.
        UniNumGen uniNum     = (UniNumGen) ((Object[]) data)[4];
        Integer varNo = (Integer  ) ((Object[]) data)[5];
        RecordValue newrv = new RecordValue();
        RecordType newrt = new RecordType();
        Path path1;
        AtomicTableau tempat;
        RecordValue temprv;
        AtomicQuery subQry;

        for (int i=0; i<rv.getFieldSize();i++){
          Label l = rv.getLabelByPosition(i);
          Expression e = rv.getExpByPosition(i);
          // A projection is first rewritten as a path string: the root variable's name and the
          // relative path returned by XMLQuery2NR.toRelativePath, joined with '/'.
          if ( e instanceof UnOpProj ) {
              Pair pair1 = XMLQuery2NR.toRelativePath(e);
              String completePath = ((ExpressionVariable)pair1.getFirst()).getName() + "/" +  ((String)pair1.getSecond() );
              path1 = new Path(completePath, varNo.intValue());
          
              Expression newe;
              boolean isSubquery = false;
              // If building the Path yields generators, the field becomes a nested query over
              // them; otherwise the projection is checked directly.
              if (path1.getGenerators().size() >0)
                 isSubquery = true;
              else
                 isSubquery = false;
          
              if (isSubquery==false){
                 newe = (Expression) e.accept(this, data);
              }else{
                 // The nested query's tableau holds the path's generators and no conditions, and
                 // its record value has one NoLabel(0) field holding the path's expression.
                 tempat = new AtomicTableau(path1.getGenerators(), null);
                 
                 temprv = new RecordValue();
                 temprv.addExp(new NoLabel(0), path1.getExpression());
                 subQry = new AtomicQuery(tempat, temprv);
                 newe = (Expression) subQry.accept(this, data);
              }
              //we need to know whether e is a subquery or not before jumping into the first ellipse
              Label newl;
              if (isSubquery==true){
              
                // A nested query that came back reduced to a record value is rejected here.
                if (!(newe instanceof AtomicQuery))
                    throw new RuntimeException("A real AtomicQuery is type-checked into a RCDV");
                // Nested queries get a label made from "dummy" and the generator's counter, so
                // sibling subqueries get distinct labels.
                newl = new AtomicLabel("dummy"+uniNum.getCounterStr(), null, false, false, false);
                newrv.addExp(newl, newe);
                newrt.addField(newl, newe.getType());
              }else{
              
                 // A checked projection whose label ends in .#text is stored without the suffix;
                 // for name.#text, '#' is at 5 and substring(0, 4) gives name.
                 if (((UnOpProj) newe).getLabel().getName().endsWith(".#text")){
                    String s = ((UnOpProj)newe).getLabel().getName();
                    int pos = s.indexOf('#');
                    s = s.substring(0, pos-1);
                    ((AtomicLabel)((UnOpProj)newe).getLabel()).setName(s);
                    // An unnamed field becomes a TextLabel with the same id; a named field keeps
                    // its own label.
                    if (l instanceof NoLabel)//in case the original label is simple like <ename>{xxx}</ename>
                      newl = new TextLabel(((NoLabel) l).getId());
                    else//in case the original label is complex like <ename name="x">{$x/Name}</ename>
                      newl = l;
                    newrv.addExp(newl, newe);
                    newrt.addField(newl, newe.getType());
                    
                 }else{
                    // Without #text, the field takes the projection's label unless the original
                    // field had its own label.
                    newl = ((UnOpProj) newe).getLabel();
                    if (!(l instanceof NoLabel))//in case the original label is complex like <ename name="x">{$x/Name}</ename>
                      newl = l;
                    newrv.addExp(newl, newe);
                    newrt.addField(newl, newe.getType());
                 }
              }
          }else if (e instanceof StringValue){
              // String literals are kept as they are, and their field type is the atomic type with
              // id 0.
              newrv.addExp(l, e);
              newrt.addField(l, new AtomicType(0));
          }else if (e instanceof RecordValue){
              // Nested record values are checked recursively with the same data.
              Expression newe = (Expression)e.accept( this, data );
              if (!(newe instanceof RecordValue))
                 throw new RuntimeException("Encountered wrong expression in case RecordValue");
              // A nested record with a single TextLabel or NoLabel field is flattened: its one
              // expression is stored directly under this field's label with atomic type id 0.
              if (((RecordValue)newe).getFieldSize() == 1){
                 if (((RecordValue)newe).getLabelByPosition(0) instanceof TextLabel || ((RecordValue)newe).getLabelByPosition(0) instanceof NoLabel){
                   newrv.addExp(l,  ((RecordValue)newe).getExpByPosition(0));
                   newrt.addField(l, new AtomicType(0));
                 }else{
                   newrv.addExp(l, newe);
                   newrt.addField(l, newe.getType());
                 }
              }else{
                 newrv.addExp(l, newe);
                 newrt.addField(l, newe.getType());
              }
          }else if (e instanceof AtomicQuery){
              // Nested queries may come back as queries or, when their tableau was empty, as
              // record values.
              Expression newe = (Expression) e.accept(this, data);
              if (newe instanceof AtomicQuery){
                AtomicLabel newl = new AtomicLabel("dummy"+uniNum.getCounterStr(), null, false, false, false);
                newrv.addExp(newl, newe);
                newrt.addField(newl, newe.getType());
              }else if (newe instanceof RecordValue){
                // For a reduced query, the first field's name and its attribute, nullable and
                // optional flags are copied into a new AtomicLabel, with the first field's
                // expression as the value.
                AtomicLabel templ = (AtomicLabel)((RecordValue)newe).getLabelByPosition(0);
                String tempStr = templ.getName();
                AtomicLabel newl = new AtomicLabel(tempStr, null, templ.isAttribute(), templ.isNullable(), templ.isOptional());
                newrv.addExp(newl, ((RecordValue)newe).getExpByPosition(0));
                // The type recorded here is the type of the whole reduced record value, not of its
                // first field.
                newrt.addField(newl, newe.getType());
              }else
                 throw new RuntimeException("Encountered wrong expression in case AtomicQuery");
          }else{
              // Field expressions other than projections, strings, record values and queries are
              // rejected.
              throw new RuntimeException("Encountered wrong expression in visiting RecordValue");
          }
          
        }//end of for
        // The record type built in step with the fields becomes the type of the new record value.
        newrv.setType(newrt);
        return newrv;
        
    }

//.......................................

    public
    Object visit(BinOpNEqual binOpNEq, Object data)
    {
        // Inequality is checked exactly like equality: same schema kind defaults, the same eqv
        // test, and a result with atomic type id 21.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
	Object [] operandData = new Object [ ((Object[]) data).length ];
        operandData[0] = ((Object[]) data)[0];
        operandData[1] = ((Object[]) data)[1];
        operandData[2] = ((Object[]) data)[2];
        // When no schema kind is given, left is checked as target and right as source.
        if (schemaKind == null) {
           operandData[3] = new Integer(2);
        } else {
           operandData[3] = ((Object[]) data)[3];
        }
        Expression left = (Expression)binOpNEq.getLeft().accept( this, operandData );
        if (schemaKind == null) {
           operandData[3] = new Integer(1);
        } else {
           operandData[3] = ((Object[]) data)[3];
        }
        Expression right = (Expression)binOpNEq.getRight().accept( this, operandData );
        Type T1 = left.getType();
        Type T2 = right.getType();
        // Incompatible operand types are reported with the operator and both types.
        if ( ! eqv( T1, T2, ctx, false, binOpNEq ) ) {
           eqv( T1, T2, ctx, false, binOpNEq );
           throw new RuntimeException( binOpNEq+"left type " +T1+" incompatible to "+T2); 
        }
        BinOpNEqual newNode = new BinOpNEqual( left, right );
        newNode.setType( new AtomicType( 21 ) );
        return newNode;
    }

//.......................................

    public
    Object visit(BinOpGT binOpGT, Object data)
    {
        // Greater-than uses the same operand handling as equality, so mixed atomic types must pass
        // eqv without the interschema relaxation.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
	Object [] operandData = new Object [ ((Object[]) data).length ];
        operandData[0] = ((Object[]) data)[0];
        operandData[1] = ((Object[]) data)[1];
        operandData[2] = ((Object[]) data)[2];
        // When no schema kind is given, the left operand defaults to target (2) and the right to
        // source (1).
        if (schemaKind == null) {
           operandData[3] = new Integer(2);
        } else {
           operandData[3] = ((Object[]) data)[3];
        }
        Expression left = (Expression)binOpGT.getLeft().accept( this, operandData );
        if (schemaKind == null) {
           operandData[3] = new Integer(1);
        } else {
           operandData[3] = ((Object[]) data)[3];
        }
        Expression right = (Expression)binOpGT.getRight().accept( this, operandData );
        Type T1 = left.getType();
        Type T2 = right.getType();
        // Non-arithmetic operators get no conversion-table check in eqv, only equal ids, same
        // primitive type or equal types.
        if ( ! eqv( T1, T2, ctx, false, binOpGT ) ) {
           eqv( T1, T2, ctx, false, binOpGT );
           throw new RuntimeException( binOpGT+"left type " +T1+" incompatible to "+T2); 
        }
        BinOpGT newNode = new BinOpGT( left, right );
        newNode.setType( new AtomicType( 21 ) );
        return newNode;
    }

//.......................................

    public
    Object visit(BinOpGE binOpGE, Object data)
    {
        // Greater-or-equal follows the same pattern; the cutoff and back-patch values reach the
        // operands only through the copied operandData.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer  cutoff  = (Integer )((Object[])data)[1];
        Vector backPatch = (Vector  )((Object[])data)[2];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
	Object [] operandData = new Object [ ((Object[]) data).length ];
        operandData[0] = ((Object[]) data)[0];
        operandData[1] = ((Object[]) data)[1];
        operandData[2] = ((Object[]) data)[2];
        // Missing schema kind: left checked as target, right as source.
        if (schemaKind == null) {
           operandData[3] = new Integer(2);
        } else {
           operandData[3] = ((Object[]) data)[3];
        }
        Expression left = (Expression)binOpGE.getLeft().accept( this, operandData );
        if (schemaKind == null) {
           operandData[3] = new Integer(1);
        } else {
           operandData[3] = ((Object[]) data)[3];
        }
        Expression right = (Expression)binOpGE.getRight().accept( this, operandData );
        Type T1 = left.getType();
        Type T2 = right.getType();
        if ( ! eqv( T1, T2, ctx, false, binOpGE ) ) {
           eqv( T1, T2, ctx, false, binOpGE );
           throw new RuntimeException( binOpGE+"left type " +T1+" incompatible to "+T2); 
        }
        // The rebuilt node keeps the operator class and takes the fixed atomic type id 21.
        BinOpGE newNode = new BinOpGE( left, right );
        newNode.setType( new AtomicType( 21 ) );
        return newNode;
    }

//.......................................

    public
    Object visit(BinOpLT binOpLT, Object data)
    {
        // Less-than: both operands are checked, compared by eqv with interschema false, and typed
        // with atomic type id 21.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer  cutoff  = (Integer )((Object[])data)[1];
        Vector backPatch = (Vector  )((Object[])data)[2];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
	Object [] operandData = new Object [ ((Object[]) data).length ];
        operandData[0] = ((Object[]) data)[0];
        operandData[1] = ((Object[]) data)[1];
        operandData[2] = ((Object[]) data)[2];
        // The kind for the left operand is set before it is visited and then overwritten for the
        // right, so the order of these steps matters.
        if (schemaKind == null) {
           operandData[3] = new Integer(2);
        } else {
           operandData[3] = ((Object[]) data)[3];
        }
        Expression left = (Expression)binOpLT.getLeft().accept( this, operandData );
        if (schemaKind == null) {
           operandData[3] = new Integer(1);
        } else {
           operandData[3] = ((Object[]) data)[3];
        }
        Expression right = (Expression)binOpLT.getRight().accept( this, operandData );
        Type T1 = left.getType();
        Type T2 = right.getType();
        if ( ! eqv( T1, T2, ctx, false, binOpLT ) ) {
           eqv( T1, T2, ctx, false, binOpLT );
           throw new RuntimeException( binOpLT+"left type " +T1+" incompatible to "+T2); 
        }
        BinOpLT newNode = new BinOpLT( left, right );
        newNode.setType( new AtomicType( 21 ) );
        return newNode;
    }

//.......................................

    public
    Object visit(BinOpLE binOpLE, Object data)
    {
        // Less-or-equal, the last comparison, is checked the same way as the other four and as
        // equality.
        Context  ctx         = (Context  )((Object[])data)[0];
        Integer  cutoff  = (Integer )((Object[])data)[1];
        Vector backPatch = (Vector  )((Object[])data)[2];
        Integer schemaKind   = (Integer  )((Object[])data)[3];
	Object [] operandData = new Object [ ((Object[]) data).length ];
        operandData[0] = ((Object[]) data)[0];
        operandData[1] = ((Object[]) data)[1];
        operandData[2] = ((Object[]) data)[2];
        // Missing schema kind: left checked as target (2), right as source (1).
        if (schemaKind == null) {
           operandData[3] = new Integer(2);
        } else {
           operandData[3] = ((Object[]) data)[3];
        }
        Expression left = (Expression)binOpLE.getLeft().accept( this, operandData );
        if (schemaKind == null) {
           operandData[3] = new Integer(1);
        } else {
           operandData[3] = ((Object[]) data)[3];
        }
        Expression right = (Expression)binOpLE.getRight().accept( this, operandData );
        Type T1 = left.getType();
        Type T2 = right.getType();
        // eqv either throws its own error or returns false, which is reported here with both
        // operand types.
        if ( ! eqv( T1, T2, ctx, false, binOpLE ) ) {
           eqv( T1, T2, ctx, false, binOpLE );
           throw new RuntimeException( binOpLE+"left type " +T1+" incompatible to "+T2); 
        }
        BinOpLE newNode = new BinOpLE( left, right );
        newNode.setType( new AtomicType( 21 ) );
        return newNode;
    }
}
