/*
 * Rewrites statements so that each constraint's second tableaux become a set of alternative
 * tableaux, one per path through the element types of their generators. Each constraint's
 * generator list is expanded by visiting each generator's type. Union types branch into one choice
 * generator per field, record types descend into their non-optional fields, and the remaining
 * visited types stop the descent. Arguments travel between visits in positional Object arrays. The
 * _varCounter field is shared across these visits and names the fresh choice variables. Recursive
 * types are cut off by exposing type variables with cycle detection up to the engine's maximum
 * depth, and by not unfolding a choice that already appears further on in the original list.
 */
package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.meta.ConstraintDeclaration;
import com.ibm.clio.nrengine.syntax.meta.Statement;
import com.ibm.clio.nrengine.syntax.meta.Statements;
import com.ibm.clio.nrengine.syntax.types.AnyType;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.CollectionType;
import com.ibm.clio.nrengine.syntax.types.FreshType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.syntax.types.UnionType;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.util.Vector;

/**
 * 
 * This class expands a constraint into atomic tableaux: it enumerates all possible alternative paths
 * that lead to primitive fields, by following choice nodes and by "unfolding" recursion paths.
 * 
 * A constraint is defined as: t1 :> t2
 * This visitor enumerates all possible alternative paths in t2 visiting it.
 * The output is a constraint whose second part is a vector of atomic tableaux.
 * 
 * 
 */
public class ConstraintExpander extends VisitorImpl {

   /**
    * Index of the next fresh choice variable "v<n>". It is reset for each second tableau, bumped
    * once per union visited, and rolled back when a union stops unfolding.
    */
   private int _varCounter;
   /**
    * Only used to read the maximum recursion depth passed to type-variable exposure.
    */
   private Engine _engine;

   /**
    * The constructor.
    * @param engine the engine whose options give the max recursion depth used when unfolding
    */
   public ConstraintExpander(Engine engine) {
       _engine = engine;
   }

/////////////////// The visitor part ///////////////////////////////


    /**
     * Default impl throws exception
     */
    public Object visit(Node node, Object context) {
        // Reached for any node kind without its own overload here, for example a statement that is
        // not a ConstraintDeclaration.
        throw new RuntimeException("ConstraintExpander: Undefined visit/accept method for node "+
              node.getClass().getName());
    }

    /**
     * Visits all the statements and collects the expanded ones
     */
    public Object visit(Statements stmts, Object data) {

       Context ctx = (Context)data;
       
       Statements expStmts = new Statements();
       int imax = stmts.size();
       for (int i=0; i<imax; i++) {
          Statement item = stmts.getElement(i);
          // Each statement dispatches to its specific overload, and the result keeps the input
          // order.
          item = (Statement)item.accept(this,data); 
          expStmts.addElement(item);
       }

       return expStmts;
    }

    /**
     * Returns a declaration whose constraint has been expanded
     */
    public Object visit(ConstraintDeclaration conDecl, Object data) {
      Context ctx = (Context) data;
      // The cast means only atomic constraints can be expanded; any other constraint kind fails
      // with a ClassCastException.
      AtomicConstraint ac = (AtomicConstraint)conDecl.getConstraint();
      ac = (AtomicConstraint)ac.accept(this, data);
      // Name and schema type are carried over unchanged; only the constraint is replaced by its
      // expanded form.
      return new ConstraintDeclaration( conDecl.getName(),
                                        ac, 
                                        conDecl.getSchemaType());
    }

    /**
      * The core piece of the whole expansion machinery.
      * 
      */
    public Object visit(AtomicConstraint ac, Object data) {
      Context ctx = (Context)data;
      
      AtomicTableau firstTableau = ac.getFirstTableau();
      // The copy renames the first tableau's generators to v0..v(n-1), matching the offset later
      // used for second-tableau names.
      firstTableau = copy(firstTableau, ctx);
      Vector secondTableaux = new Vector();
      
      int imax = ac.getNumSecondTableaux();
      for(int i=0; i<imax; i++) {
          AtomicTableau secondTableau = ac.getSecondTableau(i);
        
          ConditionList secondTableauCond = secondTableau.getConditions();
          GeneratorList genList = secondTableau.getGenerators();
  
          // recomputing the index to generate variable names
          _varCounter = firstTableau.getGenerators().size() + secondTableau.getGenerators().size();
          
          // prepare arguments and invoke visitor to rewrite the generators list
          // on exit, the result holds the fully expanded alternative generator lists
          Object[] genListArg = new Object[2];
          // The first tableau's generator count becomes the naming offset, so the second tableau's
          // generator i is named v(offset+i).
          genListArg[0] = new Integer(firstTableau.getGenerators().size());
          genListArg[1] = ctx;
          // Yields a Vector of GeneratorList, one per alternative path; it may be empty.
          Vector expandedSet = (Vector)genList.accept(this,genListArg);
                    
          // The following loop acts on the RESULTS collected by the visitor on the
          // generators list. It creates a new tableau for each generator list collected
          // (one (or zero) for each unfolding).
          int kmax = expandedSet.size();
          for(int k=0; k<kmax; k++){
             GeneratorList gl = (GeneratorList) expandedSet.elementAt(k);
             // Conditions are copied per alternative so that no two produced tableaux share
             // condition objects. If expandedSet is empty, this second tableau contributes
             // nothing.
             ConditionList cl = copy(secondTableauCond, ctx);
            // we must copy too!
             AtomicTableau at = new AtomicTableau(gl, cl);              
             // collect the variant of the atomic constraint
             secondTableaux.add(at);          
          }
      } // second tableau

      return new AtomicConstraint(firstTableau, secondTableaux);
    }
    
    /**
     * receives: the number of generators in the first tableau and the context; the number
     * is used to calculate variable names compatible with the genList of the first tableau
     */
    public Object visit(GeneratorList genList, Object data) {
        // Data is the two-slot array built in visit(AtomicConstraint): the naming offset, then the
        // context.
        Integer firstTblGens = (Integer)((Object[])data)[0];
        Context ctx = (Context)((Object[])data)[1];
        
        
        Vector genLists = new Vector();
        GeneratorList tmpGlist = new GeneratorList();
        // Seeding with one empty list gives the first generator a list to append to. Each
        // generator visit then maps the current alternatives to a new vector, so counts multiply:
        // unions yielding 2 and 3 alternatives give up to 6 lists.
        genLists.add(tmpGlist);
        
        int imax = genList.size();
        for(int i=0; i<imax; i++) {
           Generator gen = genList.getGenerator(i);
           Object[] genArg = new Object[5];
           genArg[0] = genLists;
           genArg[1] = new Integer(i);
           genArg[2] = genList;
           genArg[3] = firstTblGens;
           genArg[4] = ctx;
           // If a generator returns an empty vector, later generators iterate over no lists and
           // the overall result stays empty.
           genLists = (Vector)gen.accept(this,genArg);
        }
        
        return genLists;
    }
    
    /**
     * Receives: 
     *   genLists: Vector of GeneratorList The stack of previous generators
     *   genNumber: Int The index of this generator 
     *   originalGenList: GeneratorList The original (unexpanded) generator list
     *   firstTblGens: The number of generators in the first tableau (used to increment variable names)
     *   ctx
     *   
     * Results:
     *   A vector of generator lists (that can be empty!)
     */
    public Object visit(Generator gen, Object data) {

        Vector genLists = (Vector)((Object[])data)[0];
        Integer genNumber = (Integer)((Object[])data)[1];
        GeneratorList originalGenList = (GeneratorList)((Object[])data)[2];
        Integer firstTblGens = (Integer)((Object[])data)[3];
        Context ctx = (Context)((Object[])data)[4];
        
        // Same naming as copy(GeneratorList, int, Context): generator 1 with a 2-generator first
        // tableau becomes v3.
        int varNameIndx = genNumber.intValue() + firstTblGens.intValue(); 
        int imax = genLists.size();
        for(int i=0; i<imax; i++) {
           GeneratorList genList = (GeneratorList)genLists.elementAt(i);
           Expression exp = gen.getExpression();
           // Each list gets its own copy of the expression, with local and schema variables turned
           // into named variables.
           exp = copy(exp,ctx);
           Generator gen2 = null;
           // The generator kind is chosen from the copied expression's shape, not from the
           // original generator's class.
           if (exp instanceof UnOpChoice) {
              gen2 = new ChoiceGenerator("v" + varNameIndx, exp);
           } else {
              gen2 = new SetGenerator("v" + varNameIndx, exp);
           }
           // The lists in genLists are mutated in place; they are the caller's alternatives.
           genList.addGenerator(gen2);
        }
        
        // The type visits use a different slot layout than genArg: slot 1 is the current path
        // expression, and slot 6 holds the recursion bookkeeping.
        Object[] typeArg = new Object[7];
        typeArg[0] = genLists;
        typeArg[1] = new ExpressionVariable("v"+varNameIndx);
        typeArg[2] = originalGenList;
        typeArg[3] = new Integer(genNumber.intValue());
        typeArg[4] = firstTblGens;
        typeArg[5] = ctx;
        // Each generator starts with fresh recursion bookkeeping, so cycle detection is local to
        // one generator's expansion.
        AssociativeArray recursions = new AssociativeArray();
        typeArg[6] = recursions;

        
        Type tmpType = gen.getExpression().getType();
        
        if (tmpType instanceof TypeVariable) {
           tmpType = typesVisitor.completelyExposeTypeVariableWithCycleDetection(((TypeVariable)tmpType), ctx,recursions,_engine.getOptions().getMaxRecursiveDepth());
        }
        
        Vector retV = null;
        
        // The test is on the original generator. A set generator ranges over elements, so its type
        // must be a CollectionType, and the expansion continues from the element type.
        if (gen instanceof SetGenerator) {
           retV = (Vector)((CollectionType)tmpType).getCollectionType().accept(this, typeArg);
        } else {
           retV = (Vector)tmpType.accept(this, typeArg);
        }
        
        return retV;
    }
    
    /**
     * Expands a choice point. Each field yields a choice generator over the current path, appended
     * to a private copy of every incoming list, and is then expanded further unless its label is
     * optional. The results of all fields are concatenated: 2 incoming lists and fields a, b with
     * atomic types give 4 lists.
     */
    public Object visit(UnionType ut, Object data) {
        
        Vector genLists = (Vector)((Object[])data)[0];
        Expression currExp = (Expression)((Object[])data)[1];
        GeneratorList originalGenList = (GeneratorList)((Object[])data)[2];
        Integer genNumber = (Integer)((Object[])data)[3];
        Integer firstTblGens = (Integer)((Object[])data)[4];
        Context ctx = (Context)((Object[])data)[5];
        AssociativeArray recursions = (AssociativeArray)((Object[])data)[6];
  
        
        Vector newGenLists = new Vector();
        
        // All fields share one variable name, since they are alternatives for the same position.
        // One counter slot is reserved per union.
        int localVarCounter = _varCounter;
        _varCounter++;
        
        AssociativeArray fields = ut.getFields();
        int imax = fields.size();
        for(int i=0; i<imax; i++) {
            AtomicLabel label = (AtomicLabel)fields.keyAt(i);
            
            Type fieldType = (Type)fields.elementAt(i);
           
            AssociativeArray newRecursions = recursions;
            if (fieldType instanceof TypeVariable) {
                // The type variable is exposed against a clone of recursions, so what is recorded
                // for this field is not seen by sibling fields. The deeper visit receives this clone.
                newRecursions = (AssociativeArray)recursions.clone();
                // The exposed type replaces the variable, so the field is visited with its
                // definition.
                fieldType = typesVisitor.completelyExposeTypeVariableWithCycleDetection(((TypeVariable)fieldType), ctx,newRecursions,_engine.getOptions().getMaxRecursiveDepth());
             }
            
            
            Expression choiceExp = new UnOpChoice(currExp, label);
            Generator newGenerator = new ChoiceGenerator("v"+localVarCounter, choiceExp);
            Expression newCurrExp = new ExpressionVariable("v"+localVarCounter);
            
             // If the generator already exist, then no further unfolding is required.
             // It is necessary because every time we found a new choice generator we 
             // enhance its children with all other possible previous generators!
            if (isAlreadyThere((ChoiceGenerator) newGenerator, originalGenList, genNumber)) {
                // Restores the counter to its value on entry, undoing increments by deeper unions.
                // The incoming lists are returned as they are, without the branches already
                // collected for earlier fields.
                _varCounter = localVarCounter;
                return genLists;
            } 
            
            // adding the new generator to all the top generator lists
            Vector tmpGenLists = new Vector();
            int kmax = genLists.size();
            for(int k=0; k<kmax; k++) {
                GeneratorList genList = (GeneratorList)genLists.elementAt(k);
                // Copying keeps variable names but gives each branch its own list objects;
                // appending to shared lists would leak this field's generator into sibling
                // branches.
                genList = copy(genList, ctx);
                genList.addGenerator(newGenerator);
                tmpGenLists.add(genList);
            }           
          
            // computing generator lists enhancements for the current branch
            
            Vector enhGenLists = null;
            
            if (label.isOptional()){
                // An optional field ends the path at the choice itself; its type is not entered.
                enhGenLists = tmpGenLists;
            } else {        
                Object[] typeArg = new Object[((Object[])data).length];
                typeArg[0] = tmpGenLists;
                typeArg[1] = newCurrExp;
                typeArg[2] = originalGenList;
                typeArg[3] = genNumber;
                typeArg[4] = firstTblGens;
                typeArg[5] = ctx;
                typeArg[6] = newRecursions; 
            
                // The field's type is visited with the freshly bound choice variable as the new
                // current path.
                enhGenLists = (Vector)fieldType.accept(this, typeArg); 
            }
            
            //joining generators lists
            int lmax = enhGenLists.size();
            for(int l=0; l<lmax; l++){
                newGenLists.add(enhGenLists.elementAt(l));
            }        
        } 
        return newGenLists;   
    }
    
    /**
     * Descends into every non-optional field through a projection of the current path. retV is
     * threaded through the fields in order, so each field refines all alternatives produced by the
     * earlier ones. Fields yielding 2 and 3 alternatives give up to 6 lists. With no required
     * fields, the input lists come back unchanged.
     */
    public Object visit(RecordType rt, Object data) {
        
        Vector genLists = (Vector)((Object[])data)[0];
        Expression currExp = (Expression)((Object[])data)[1];
        GeneratorList originalGenList = (GeneratorList)((Object[])data)[2];
        Integer genNumber = (Integer)((Object[])data)[3];
        Integer firstTblGens = (Integer)((Object[])data)[4];
        Context ctx = (Context)((Object[])data)[5];
        AssociativeArray recursions = (AssociativeArray)((Object[])data)[6];
  
        
        Vector retV = genLists;
        
        AssociativeArray fields = rt.getFields();
        int imax = fields.size();
        for(int i=0; i<imax; i++) {
            AtomicLabel label = (AtomicLabel)fields.keyAt(i);
            
            if (label.isOptional()) continue;
            
            Type fieldType = (Type)fields.elementAt(i);
            
            AssociativeArray newRecursions = recursions;
            if (fieldType instanceof TypeVariable) {
                // A cloned copy of the bookkeeping is used, so cycle records made for this field
                // do not affect later fields.
                newRecursions = (AssociativeArray)recursions.clone();
                fieldType = typesVisitor.completelyExposeTypeVariableWithCycleDetection(((TypeVariable)fieldType), ctx,newRecursions,_engine.getOptions().getMaxRecursiveDepth());
             }
            
            Expression newCurrExp = new UnOpProj(currExp, label);
            
            Object[] typeArg = new Object[((Object[])data).length];
            typeArg[0] = retV;
            typeArg[1] = newCurrExp;
            typeArg[2] = originalGenList;
            typeArg[3] = genNumber;
            typeArg[4] = firstTblGens;
            typeArg[5] = ctx;
            typeArg[6] = newRecursions; 
            
            retV = (Vector)fieldType.accept(this, typeArg);   
        } 
        return retV;   
    }

    /**
     * Leaf of the expansion: returns the generator lists unchanged
     */
    public Object visit(CollectionType ct, Object data) {
        // A nested collection is not entered here; its path ends without adding generators.
        return ((Object[])data)[0];
    }


    /**
     * Leaf of the expansion: returns the generator lists unchanged
     */
    public Object visit(AtomicType at, Object data) {
        return ((Object[])data)[0];
    }
    
    public Object visit(FreshType at, Object data) {
        
        // A fresh type is also a leaf: the lists are returned unchanged.
        return ((Object[])data)[0];
    }

    /*
     * At this point the variable type has been completely exploded
     * The path has a full type (and not a type variable)
     */
    
    public Object visit(TypeVariable tv, Object data) {
        
        // A type variable that reaches here is treated as a leaf; no generators are added beneath
        // it.
        return ((Object[])data)[0];
    }
    
 /////////////////// The service part ///////////////////////////////
    
    private AtomicTableau copy(AtomicTableau at, Context ctx) {
        // Offset 0 renames generators to v0..v(n-1) by position, discarding their old variable
        // names.
        GeneratorList gl = copy(at.getGenerators(), 0, ctx);
        ConditionList cl = copy(at.getConditions(), ctx);
        AtomicTableau retVal = new AtomicTableau(gl, cl);
        
        // Root element and schema kind are copied only for a tableau with no generators and no
        // conditions.
        if ((gl.size() == 0) && (cl.size()==0)) {
            retVal.setRootElement(at.getRootElement());
            retVal.setSchemaKind(at.getSchemaKind());
        }
        return retVal;    
    }
    
    /**
     * Builds new generators named v(offset+i) by position. The kind is re-derived from the copied
     * expression: a choice expression gives a ChoiceGenerator, anything else a SetGenerator.
     */
    private GeneratorList copy(GeneratorList gl, int offset, Context ctx) {
        GeneratorList retVal = new GeneratorList();
        int imax = gl.size();
        for(int i=0; i<imax; i++){
            Generator gen = gl.getGenerator(i);
            Expression exp = gen.getExpression();
            exp = copy(exp, ctx);
            int indx = offset + i;
            if (exp instanceof UnOpChoice) {
               gen = new ChoiceGenerator("v"+indx, exp);
            } else {
              gen = new SetGenerator("v"+indx, exp);
            }
            retVal.addGenerator(gen);
        }
        
        return retVal;
    }
    
    /**
     * Unlike the offset variant, each generator keeps its existing variable name; only the
     * expressions are deep-copied.
     */
    private GeneratorList copy(GeneratorList gl, Context ctx) {
        GeneratorList retVal = new GeneratorList();
        int imax = gl.size();
        for(int i=0; i<imax; i++){
            Generator gen = gl.getGenerator(i);
            Expression exp = gen.getExpression();
            String genVar = gen.getVar();
            exp = copy(exp, ctx);
            if (exp instanceof UnOpChoice) {
               gen = new ChoiceGenerator(genVar, exp);
            } else {
              gen = new SetGenerator(genVar, exp);
            }
            retVal.addGenerator(gen);
        }
        
        return retVal;
    }
    
    /**
     * Copies each condition through copy(Expression, Context), so unsupported condition shapes
     * throw here.
     */
    private ConditionList copy(ConditionList cl, Context ctx) {
        ConditionList retCondList = new ConditionList();
        int imax = cl.size();
        for(int i=0; i<imax; i++){
            Expression exp = cl.getCondition(i);
            exp = copy(exp, ctx);
            retCondList.addCondition(exp);
        }
        
        return retCondList;
    }
    
    /**
     * Deep copy that also normalises variables. Schema variables become their real name in ctx,
     * and LocalVariable n becomes "v<n>", which is the naming used for generators. Any other
     * expression kind throws.
     */
    private Expression copy(Expression exp, Context ctx) {
        if (exp instanceof SchemaVariable) {            
            return new ExpressionVariable( ((SchemaVariable)exp).getRealName(ctx).getName() );
        }  else if (exp instanceof LocalVariable) {
            return new ExpressionVariable("v"+ ( (LocalVariable)exp).getIndex() );            
        } else if (exp instanceof ExpressionVariable) {
            return new ExpressionVariable(((ExpressionVariable)exp).getName());
        } else if (exp instanceof UnOpProj) {
            return new UnOpProj(copy(((UnOpProj)exp).getExp(),ctx), ((UnOpProj)exp).getLabel());
        } else if (exp instanceof UnOpChoice) {
            return new UnOpChoice(copy(((UnOpChoice)exp).getExp(),ctx), ((UnOpChoice)exp).getLabel());
        } else if (exp instanceof SkolemFunction) {
            SkolemFunction f = (SkolemFunction)exp;
            Vector args = f.getArgs();
            
            Vector newArgs = new Vector();
            int imax = args.size();
            for(int i=0; i<imax; i++) {
               Expression arg = (Expression)args.elementAt(i);
                arg = copy(arg,ctx);
                newArgs.add(arg);
            }
            
            // The copied Skolem function gets AnyType instead of keeping the original's type.
            SkolemFunction newf = new SkolemFunction(f.getFunName(),new AnyType(), newArgs);
            
            return newf;
            
        } else if (exp instanceof BinOpEqual) {
            BinOpEqual binOp = (BinOpEqual)exp;
            Expression left = copy(binOp.getLeft(), ctx);
            Expression right = copy(binOp.getRight(), ctx);
            
            // The clone keeps the operator's other state; its operands are then replaced with the
            // deep copies.
            binOp =(BinOpEqual) binOp.clone();
            binOp.setLeft(left);
            binOp.setRight(right);
            
            return binOp;
        } else if (exp instanceof BinaryOperatorArith) {
               BinaryOperatorArith binOp = (BinaryOperatorArith)exp;
               Expression left = copy(binOp.getLeft(), ctx);
               Expression right = copy(binOp.getRight(), ctx);
               
               binOp =(BinaryOperatorArith) binOp.clone();
               binOp.setLeft(left);
               binOp.setRight(right);
               
               return binOp;
        } else {        
            throw new RuntimeException(
                "Expression "
                + exp
                + " not supported by the copyExp method");
        }
    }
    
 
    /**
     * Tells whether a generator equal to chGen, after name normalisation, appears after position
     * genInt in the original list; only choice generators are compared.
     */
    private boolean isAlreadyThere(ChoiceGenerator chGen, GeneratorList genList, Integer genInt) {
        
      // Starts one past the current generator, so only generators later in the original list are
      // checked.
      int i = genInt.intValue() + 1;
      int imax = genList.size();
      
      for(; i<imax; i++) {
          Generator gen = genList.getGenerator(i);
          if (gen instanceof ChoiceGenerator) {
              Expression genExp = gen.getExpression();
              Expression newExp = chGen.getExpression();
              
              // Converts the "v<n>" names in the new path to LocalVariable(n) so it can be
              // compared with original expressions.
              newExp = substituteInitVar(newExp); 
              
              if (newExp.equals(genExp)){
                  return true;
              }
          }
      }
      
      return false;
    }  
   
   /**
    * Rebuilds a chain of choices and projections over one variable. For example, a choice on
    * ExpressionVariable("v3") becomes a choice on LocalVariable(3); other expression kinds throw.
    */
   private Expression substituteInitVar(Expression exp) {
       if (exp instanceof UnOpChoice) {
           Expression left = substituteInitVar(((UnOpChoice)exp).getExp());
           AtomicLabel label = (AtomicLabel)((UnOpChoice)exp).getLabel();
           return new UnOpChoice(left, label);
       } else if (exp instanceof UnOpProj) {
           Expression left = substituteInitVar(((UnOpProj)exp).getExp());
           AtomicLabel label = (AtomicLabel)((UnOpProj)exp).getLabel();
           return new UnOpProj(left, label);  
       } else if (exp instanceof ExpressionVariable) {
          // variable names have the form "v<index>"
          String name = ((ExpressionVariable)exp).getName();
          String possibleNumPart = name.substring(1); 
          // Throws NumberFormatException if the name after its first character is not an integer.
          int value = Integer.parseInt(possibleNumPart);
          return new LocalVariable(value);
       } else {
           throw new RuntimeException("Unknown expression " + exp);
       }
    }   

}
