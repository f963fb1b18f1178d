package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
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

import java.util.Vector;

/**
 * A visitor that visits a schema and produces skeleton generator lists (tableaux) for it.
 */
public class GeneratorListSchemaVisitor extends VisitorImpl {

    /**
     * Never reset, so the names v0, v1, ... stay unique across every call on one instance; each
     * set and each union alternative uses one number.
     */
    private int _varcounter = 0;
    private int _recursionDepth; //the level of recursive exposure of type vars allowed.  1=expose last only, 2=expose last two, etc.
    /**
     * Depth of set and union types on the current path; those visits increment it on entry and
     * decrement it on every exit path.
     */
    private int _nestingLevel;
    private Context _ctx;

    /**
     * Maximum level of nested generators.
     * Lowered while visiting when the number of skeletons reaches one of the
     * <code>_tableauxLevel</code> thresholds, to stop the generation of more optional generators.
     */
    public static int _maxNestingLevel = 6;

    /**
     * Maximum number of skeletons.
     */
    public static int _maxTableaux = 110;

    /**
     * One can decide to limit <code>GeneratorListSchemaVisitor#_maxNestingLevel</code>
     * if a certain level of nesting produces too many skeletons.
     */
    public static int _tableauxLevel1 = 30;
    /**
     * One can decide to limit <code>GeneratorListSchemaVisitor#_maxNestingLevel</code>
     * if a certain level of nesting produces too many skeletons.
     */
    public static int _tableauxLevel2 = 45;
    /**
     * One can decide to limit <code>GeneratorListSchemaVisitor#_maxNestingLevel</code>
     * if a certain level of nesting produces too many skeletons.
     */
    public static int _tableauxLevel3 = 60;
    /**
     * One can decide to limit <code>GeneratorListSchemaVisitor#_maxNestingLevel</code>
     * if a certain level of nesting produces too many skeletons.
     */
    public static int _tableauxLevel4 = 90;

    /** True if all elements of the schema are considered as optional. */
    public boolean _alwaysOptional;

    /**
     * Constructor.
     */
    public GeneratorListSchemaVisitor(int recursionDepth, boolean alwaysOptional)
    {
		super();

		_recursionDepth = recursionDepth;
		_alwaysOptional = alwaysOptional;
		_ctx = null;
		_nestingLevel = 0;
    }

    /**
     * Constructor.
     */
    public GeneratorListSchemaVisitor() {
    	super();
    	// By default only the last type variable is exposed and every element counts as optional.
    	_recursionDepth = 1;
    	_alwaysOptional = true;
    	_ctx = null;
    	_nestingLevel = 0;
    }

    /**
     * Throws for nodes that have no specific visit method.
     */
    public Object visit(Node n, Object data)
    {
		throw new RuntimeException(getClass().getName()+":No visit method for " +n.getClass().getName());
    }

    /**
     * Finds all tableaux (skeletons) of the first schema root collected from a Context.
     * @param ctx . The context holding the schema.
     * @param kind . The schema kind, passed to the root collection and set on the tableaux.
     * @param startPoint . The start point passed to the root collection.
     * @return A vector of AtomicTableau objects.
     * @see com.ibm.clio.nrengine.deBruijn.Context#collectSchemaRoots(int, int)
     * */
    public Vector findTableaux(Context ctx, int kind, int startPoint) {
	_ctx = ctx;
	AssociativeArray ar = _ctx.collectSchemaRoots(kind, startPoint);

	Vector generatedTableaux = new Vector();

	// With no schema roots the result is empty; even the empty skeleton is not returned.
	if(ar.size() <1)
	    return generatedTableaux;

	// Only the first collected root is visited; any further roots are ignored.
	XSDQName rootElement = (XSDQName)ar.keyAt(0);

	AssociativeArray visitedTypes = new AssociativeArray();

	Type t = (Type) ar.elementAt(0);
	// Seeds the result with one skeleton that has no generators.
	generatedTableaux.addElement(new GeneratorList());

	Vector currGenListsVector = new Vector();
	// The current vertex starts as one empty list that the generators extend.
	currGenListsVector.addElement(new GeneratorList());

        //the data passed to the visitor:
        // 1-th element: A vector containing the tableaux generated
        // 2-th element: The current expression to be replaced in the next generator
        //                The initial value is a variable named after the root
        // 3-th element: The attribute name
        // 4-th element: The Generator with which the current expression is associated
        // 5-th element: A vector containing the generator lists that form the current vertex (i.e. combination
        //               of all previous generators plus self-one)
        // 6-th element: an associative array containing the visited type-variables in the current path
	Object[] args = new Object[6];
	args[0] = generatedTableaux;
	args[1] = new ExpressionVariable(rootElement.getName());
	args[2] = new AtomicLabel(rootElement.getName(), rootElement.getNSURI(), false, false, false);
	args[3] = null;
	args[4] = currGenListsVector;
	args[5] = visitedTypes;

	_nestingLevel = 0;
	t.accept(this, args);

	//generate empty condition list:
	ConditionList condList = new ConditionList();

	//cast results to Vector of AtomicTableau objects
	    Vector tableaux = new Vector(generatedTableaux.size());
	    for (int i=0,imax=generatedTableaux.size();i<imax;i++) {
		GeneratorList genList = (GeneratorList)generatedTableaux.elementAt(i);

		// Only skeletons without generators get the root element name and schema kind.
		if (genList.size() == 0) {
		    AtomicTableau newT = new AtomicTableau(genList, condList);
                    newT.setRootElement(rootElement.getName());
                    newT.setSchemaKind(kind);
		    tableaux.add(newT);
		}
		else
		    tableaux.add(new AtomicTableau(genList, condList));

	    }
        return tableaux;
    }


    /**
     * Exposes the type variable with cycle detection and visits the resulting type,
     * unless it is still a type variable.
     */
    public Object visit(TypeVariable tv, Object data)
    {
	// Slot 5 holds the type variables already exposed on this path, so exposure can stop at a
	// cycle within _recursionDepth.
	AssociativeArray recLog = (AssociativeArray)(((Object[])data)[5]);

	Type t = typesVisitor.completelyExposeTypeVariableWithCycleDetection(tv, _ctx, recLog, _recursionDepth);

	// A result that is still a type variable means exposure stopped, so nothing is generated below
	// it.
	if (!(t instanceof TypeVariable))
	    t.accept(this, data);

	return null;
    }

    /**
     * Returns <code>null</code>.
     *@see com.ibm.clio.nrengine.syntax.VisitorImpl#visit(com.ibm.clio.nrengine.syntax.types.AtomicType, java.lang.Object)
     */
    public Object visit(AtomicType at, Object data)
    {
		return null;
    }

    public Object visit(FreshType ft, Object data)
    {
    	return null;
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.clio.nrengine.syntax.VisitorImpl#visit(com.ibm.clio.nrengine.syntax.types.RecordType, java.lang.Object)
     */
    public Object visit(RecordType rcdType, Object data)
    {
		Object[] dataArr = (Object[])data;
		Vector generatedSkels = (Vector)dataArr[0]; //the tableaux generated so far
		Expression currExp = (Expression)dataArr[1];
		AtomicLabel currLabel = (AtomicLabel)dataArr[2];
		Generator parentGen = (Generator)dataArr[3];
		Vector currGenListsVector = (Vector)dataArr[4];
		AssociativeArray visitedTypes = (AssociativeArray)dataArr[5];

		// Every field projects from the same expression and shares the caller's generator lists
		// and parent generator. Only the visited-type log is copied per field, so recursion met in
		// one field does not cut off its siblings.
		AssociativeArray fields = rcdType.getFields();
		for (int i=0; i<fields.size();i++)
		{
			Object[] arg = new Object[dataArr.length];
			arg[0] = generatedSkels;
			AtomicLabel fieldLabel = (AtomicLabel)fields.keyAt(i);
			Expression fieldExp = new UnOpProj(currExp,fieldLabel);
			arg[1] = fieldExp;
			arg[2] = fieldLabel;
			arg[3] = parentGen;
			arg[4] = currGenListsVector;
			arg[5] = (AssociativeArray) visitedTypes.clone();

			((Type)fields.elementAt(i)).accept(this,arg);

			//////// HACK -- if tableaux are getting too big, reduce their size by
			//////// limiting the nesting level.

			int tableauxCount = generatedSkels.size();

			// The thresholds are tested for equality, so a limit drops only when the count lands
			// exactly on a threshold at a check. The fields are static, so the lowered limit stays
			// in force for later visits and for other instances.
			if(tableauxCount==GeneratorListSchemaVisitor._tableauxLevel1)
				GeneratorListSchemaVisitor._maxNestingLevel = 4;

			if (tableauxCount==GeneratorListSchemaVisitor._tableauxLevel2)
				GeneratorListSchemaVisitor._maxNestingLevel = 3;


			if(tableauxCount==GeneratorListSchemaVisitor._tableauxLevel3)
				GeneratorListSchemaVisitor._maxNestingLevel = 2;

			if (tableauxCount==GeneratorListSchemaVisitor._tableauxLevel4)
				GeneratorListSchemaVisitor._maxNestingLevel = 1;


			// Once the cap is reached, the remaining fields are skipped.
			if (tableauxCount>=GeneratorListSchemaVisitor._maxTableaux)
				 return null;

		}
		return null;
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.clio.nrengine.syntax.VisitorImpl#visit(com.ibm.clio.nrengine.syntax.types.SetType, java.lang.Object)
     */
    public Object visit(SetType setType, Object data)
    {
		// Entering a set counts as one level, and every return below must undo it.
		_nestingLevel++;

		if (_nestingLevel>_maxNestingLevel)
		{
			_nestingLevel--;
			return null;
		}


	Object[] dataArr = (Object[])data;
	Vector generatedTableaux = (Vector)dataArr[0]; //the tableaux generated so far
	Expression currExp = (Expression)dataArr[1];
	AtomicLabel currLabel = (AtomicLabel)dataArr[2];
	Generator parentGen = (Generator)dataArr[3];
	Vector currGenListsVector = (Vector)dataArr[4];
	AssociativeArray visitedTypes = (AssociativeArray)dataArr[5];

	// When _alwaysOptional is set, the label is not consulted.
	boolean optional = _alwaysOptional ? true : currLabel.isOptional();

	if(optional)
	{
	    //////// HACK -- if tableaux are getting too big, reduce their size by
	    //////// limiting the nesting level.
	    int tableauxCount = generatedTableaux.size();

	    if(tableauxCount==GeneratorListSchemaVisitor._tableauxLevel1)
		GeneratorListSchemaVisitor._maxNestingLevel = 4;


	    if (tableauxCount==GeneratorListSchemaVisitor._tableauxLevel2)
		GeneratorListSchemaVisitor._maxNestingLevel = 3;


	    if(tableauxCount==GeneratorListSchemaVisitor._tableauxLevel3)
		GeneratorListSchemaVisitor._maxNestingLevel = 2;

	    if (tableauxCount==GeneratorListSchemaVisitor._tableauxLevel4)
		GeneratorListSchemaVisitor._maxNestingLevel = 1;

	    // The counter is restored before this early return so the caller's depth stays correct.
	    if (tableauxCount>=GeneratorListSchemaVisitor._maxTableaux) {
		_nestingLevel--;
		return null;
	    }



					//------------------------
					//Start of Optional case
					//------------------------


							//work on copies so that the caller's generator lists stay unchanged
							Vector newCurrGenListsVector =
								new Vector(currGenListsVector.size());
							for (int i=0,imax=currGenListsVector.size();i<imax;i++) {
								newCurrGenListsVector.add(((GeneratorList)currGenListsVector.elementAt(i)).clone());
							}

							// The generator binds v<n>, and the child expression below refers to
							// the same v<n>. The counter is therefore incremented only after both
							// are built.
							Generator newGen = new SetGenerator("v"+_varcounter,currExp);

							//extend every copy with the new generator and record it as a tableau
							for (int i=0,imax=newCurrGenListsVector.size();i<imax;i++)
							{
								GeneratorList genList = (GeneratorList)newCurrGenListsVector.elementAt(i);
								genList.addGenerator(newGen);

								// A copy is stored so that later in-place additions to the current
								// lists leave the recorded tableau unchanged.
								GeneratorList genListCopy = (GeneratorList)genList.clone();
								generatedTableaux.add(genListCopy);
							}

							Object[] arg = new Object[dataArr.length];
							arg[0] = generatedTableaux;
							Expression newCurrExp = new ExpressionVariable("v"+_varcounter);
							_varcounter++;
							arg[1] = newCurrExp;
							// The set's elements get a blank label. When _alwaysOptional is off,
							// their optionality is read from this label.
							arg[2] = new AtomicLabel("",null,false,false,false);
							arg[3] = newGen;
							arg[4] = newCurrGenListsVector; //the generator lists, each ending with the new generator
							arg[5] = visitedTypes;
							setType.getCollectionType().accept(this,arg);
		}
	else
	{
		// A required set makes no new tableau; its generator is added to the existing skeletons
		// instead.
		Generator newGen = new SetGenerator("v"+_varcounter,currExp);

		Object[] arg = new Object[dataArr.length];


		// Adds the generator to every skeleton holding the parent generator, or to all skeletons
		// when the parent is null at the root.
		enhanceGens(parentGen, newGen, generatedTableaux);

		arg[0] = generatedTableaux;

		Expression newCurrExp = new ExpressionVariable("v"+_varcounter);
		_varcounter++;
		arg[1] = newCurrExp;
		arg[2] = new AtomicLabel("",null,false,false,false);

		arg[3] = newGen;
		// Appends in place, so the caller's current lists also gain the generator, for example for
		// a record's later fields.
		for (int i=0,imax=currGenListsVector.size();i<imax;i++) {
		    GeneratorList genList = (GeneratorList)currGenListsVector.elementAt(i);
		    genList.addGenerator(newGen);
		}
		arg[4] = currGenListsVector; //the generator lists, each ending with the new generator
		arg[5] = visitedTypes;
		setType.getCollectionType().accept(this,arg);
	}

	_nestingLevel--;
	return null;
    }

    /**
     * Adds a copy of the new generator to every skeleton that contains the given
     * generator, or to every skeleton if that generator is <code>null</code>.
     */
    private void enhanceGens(Generator contain, Generator newGen, Vector skelList)
    {
    	int vl  = skelList.size();

    	// Each skeleton gets its own clone. Matching uses equals, and the break adds the generator
    	// at most once per skeleton.
    	for (int ti=0,timax=skelList.size();ti<timax;ti++) {
    		GeneratorList genList = (GeneratorList)skelList.elementAt(ti);

			if (contain != null)
			{
				for (int i=0, imax=genList.size(); i < imax; i++)
				{
					Generator cand = genList.getGenerator(i);

					if (cand.equals(contain))
					{
						genList.addGenerator((Generator)newGen.clone());
						break;
					}
				}
			}
			else
			{
				genList.addGenerator((Generator)newGen.clone());
			}

    	}
    }

	public Object visit(UnionType unType, Object data)
	{
		// Same depth accounting as for sets; every return below decrements it.
		_nestingLevel++;

		if (_nestingLevel > _maxNestingLevel) {
			_nestingLevel--;
			return null;
		}

		Object[] dataArr = (Object[])data;
		Vector generatedSkels = (Vector)dataArr[0]; //an empty vector the first time
		Expression currExp = (Expression)dataArr[1];
		AtomicLabel currLabel = (AtomicLabel)dataArr[2];
		Generator parentGen = (Generator)dataArr[3];
		Vector currGenListsVector = (Vector)dataArr[4];
		AssociativeArray visitedTypes = (AssociativeArray)dataArr[5];

		boolean optional = _alwaysOptional ? true : currLabel.isOptional();
		if(optional)
		{

	//if optional:

			//////// HACK -- if tableaux are getting too big, reduce their size by
			//////// limiting the nesting level.


			int tableauxCount = generatedSkels.size();

			if(tableauxCount==GeneratorListSchemaVisitor._tableauxLevel1)
				GeneratorListSchemaVisitor._maxNestingLevel = 4;


			if (tableauxCount==GeneratorListSchemaVisitor._tableauxLevel2)
				GeneratorListSchemaVisitor._maxNestingLevel = 3;


			if(tableauxCount==GeneratorListSchemaVisitor._tableauxLevel3)
				GeneratorListSchemaVisitor._maxNestingLevel = 2;

			if (tableauxCount==GeneratorListSchemaVisitor._tableauxLevel4)
				GeneratorListSchemaVisitor._maxNestingLevel = 1;


			if (tableauxCount>=GeneratorListSchemaVisitor._maxTableaux) {
				_nestingLevel--;
				return null;
			}

		 // Each alternative becomes a ChoiceGenerator over currExp on its own copies of the
		 // current lists, and each extended copy is recorded as a tableau. For example, 2 current
		 // lists and 3 alternatives add 6 tableaux.
		 AssociativeArray fields = unType.getFields();
		 for (int i=0,imax=fields.size();i<imax;i++) {
			 AtomicLabel l = (AtomicLabel)fields.keyAt(i);
			 Type t = (Type)fields.elementAt(i);

			 UnOpChoice unOpChoice = new UnOpChoice(currExp,l);
			 ChoiceGenerator choiceGen = new ChoiceGenerator("v"+_varcounter,unOpChoice);

			 Expression newExp = new ExpressionVariable("v"+_varcounter);
			 _varcounter++;


			 //instead of updating currGenListsVector, a new similar vector is created for each alternative
			 Vector newCurGenListVector = new Vector(currGenListsVector.size());
			 for (int k=0,kmax=currGenListsVector.size();k<kmax;k++) {
				 GeneratorList tmp = (GeneratorList)currGenListsVector.elementAt(k);
				 tmp = (GeneratorList)tmp.clone();
				 tmp.addGenerator(choiceGen);
				 newCurGenListVector.add(tmp);
				 GeneratorList genListCopy = (GeneratorList)tmp.clone();
				 generatedSkels.add(genListCopy);

			 }

			 Object[] arg = new Object[dataArr.length];
			 arg[0] = generatedSkels;
			 arg[1] = newExp;
			 arg[2] = l;
			 arg[3] = choiceGen;
			 arg[4] = newCurGenListVector; //not the same list reference as initially!
			 // Copied per alternative so that each alternative tracks recursion independently.
			 arg[5] = (AssociativeArray)visitedTypes.clone();

			 t.accept(this,arg);

				//////// HACK -- if tableaux are getting too big, reduce their size by
				//////// limiting the nesting level.


				tableauxCount = generatedSkels.size();

				if(tableauxCount==GeneratorListSchemaVisitor._tableauxLevel1)
					GeneratorListSchemaVisitor._maxNestingLevel = 4;


				if (tableauxCount==GeneratorListSchemaVisitor._tableauxLevel2)
					GeneratorListSchemaVisitor._maxNestingLevel = 3;


				if(tableauxCount==GeneratorListSchemaVisitor._tableauxLevel3)
					GeneratorListSchemaVisitor._maxNestingLevel = 2;

				if (tableauxCount==GeneratorListSchemaVisitor._tableauxLevel4)
					GeneratorListSchemaVisitor._maxNestingLevel = 1;


				// Once the cap is reached, the remaining alternatives are skipped.
				if (tableauxCount>=GeneratorListSchemaVisitor._maxTableaux) {
					_nestingLevel--;
					return null;
				}
		 }

		_nestingLevel--;
		return null;
		}
		/////////////////////////////////////////
		///"Optional" case ends here ///////////
		/////////////////////////////////////////


	//required choice: the tableaux containing the parent generator are replaced
	//by one copy per alternative
	Vector toBeUpdatedTblx = null;
	// For a required choice, the skeletons holding the parent generator (all of them when it is
	// null) are removed and replaced by one copy per alternative. For example, 3 matching
	// skeletons and 2 alternatives remove 3 and add 6; a union without alternatives just drops
	// them.
	toBeUpdatedTblx = findAndRemoveTblx(parentGen, generatedSkels);

		// This snapshot is taken before the clear below, and every alternative starts from it.
		Vector copyOfCurrGenList = new Vector(currGenListsVector.size());
	for (int i=0,imax=currGenListsVector.size();i<imax;i++) {
			copyOfCurrGenList.add(((GeneratorList)currGenListsVector.elementAt(i)).clone());
	}

	// Cleared in place so the caller, who holds this same vector, ends up with the lists of all
	// alternatives rather than the lists from before the choice.
	currGenListsVector.clear();

	 AssociativeArray fields = unType.getFields();
	 for (int i=0,imax=fields.size();i<imax;i++) {
		 AtomicLabel l = (AtomicLabel)fields.keyAt(i);
		 Type t = (Type)fields.elementAt(i);

		 UnOpChoice unOpChoice = new UnOpChoice(currExp,l);
		 ChoiceGenerator choiceGen = new ChoiceGenerator("v"+_varcounter,unOpChoice);

		 Expression newExp = new ExpressionVariable("v"+_varcounter);
		 _varcounter++;

		 int kmax = toBeUpdatedTblx.size();
		 for (int k=0; k < kmax; k++)
		 {
			 GeneratorList tmpGen = (GeneratorList)toBeUpdatedTblx.elementAt(k);
			 tmpGen = (GeneratorList)tmpGen.clone();
			 tmpGen.addGenerator(choiceGen);

			 // The clone is stored directly, with no extra copy, unlike the optional case.
			 generatedSkels.add(tmpGen);
		 }

		 //instead of updating currGenListsVector, a new similar vector is created for each alternative
		 Vector newCurGenListVector = new Vector(copyOfCurrGenList.size());

		   kmax = copyOfCurrGenList.size();

		 for (int k=0; k < kmax; k++)
		 {
				 GeneratorList tmp = (GeneratorList)copyOfCurrGenList.elementAt(k);
				 tmp = (GeneratorList)tmp.clone();
				 tmp.addGenerator(choiceGen);
				 newCurGenListVector.add(tmp);
		 }

		 Object[] arg = new Object[dataArr.length];
		 arg[0] = generatedSkels;
		 arg[1] = newExp;
		 arg[2] = l;
		 arg[3] = choiceGen;

		 arg[4] = newCurGenListVector;
		 arg[5] = (AssociativeArray)visitedTypes.clone();

		 t.accept(this,arg);

		//currGenListsVector is rebuilt from the lists of every alternative
				for (int k=0,kmax1=newCurGenListVector.size();k<kmax1;k++)
				{

						// Added only after the visit, so generators the alternative appended in
						// place are included.
						currGenListsVector.add(newCurGenListVector.elementAt(k));
				}


				//////// HACK -- if tableaux are getting too big, reduce their size by
				//////// limiting the nesting level.

				int	tableauxCount = generatedSkels.size();

				if(tableauxCount==GeneratorListSchemaVisitor._tableauxLevel1)
					GeneratorListSchemaVisitor._maxNestingLevel = 4;


				if (tableauxCount==GeneratorListSchemaVisitor._tableauxLevel2)
					GeneratorListSchemaVisitor._maxNestingLevel = 3;


				if(tableauxCount==GeneratorListSchemaVisitor._tableauxLevel3)
					GeneratorListSchemaVisitor._maxNestingLevel = 2;

				if (tableauxCount==GeneratorListSchemaVisitor._tableauxLevel4)
					GeneratorListSchemaVisitor._maxNestingLevel = 1;


				if (tableauxCount>=GeneratorListSchemaVisitor._maxTableaux) {
					_nestingLevel--;
					return null;
				}


	 }

		_nestingLevel--;
		return null;
	}

	 /**
	  * Removes and returns the tableaux that contain the given generator,
	  * or all tableaux if the generator is <code>null</code>.
	  */
	 private Vector findAndRemoveTblx(Generator gen, Vector tblxList)
		{

		 Vector removedTblx = new Vector();

		 if (gen != null)
		 {
			 // Runs backwards so that removing index l does not shift entries still to be checked;
			 // the removed lists come out in reverse order.
			 for (int l = tblxList.size()-1; l >= 0; l--)
				{
					GeneratorList tmpList = (GeneratorList)tblxList.elementAt(l);

					for (int i=0, imax=tmpList.size(); i < imax; i++)
						{
							Generator cand = tmpList.getGenerator(i);

								if (cand.equals(gen))
								{
									removedTblx.add(tmpList);
									tblxList.removeElementAt(l);
									// A list is removed once, even if it holds the generator more
									// than once.
									break;
								}

						}
				}

		 }
		 else
		 {
			 // With a null generator every skeleton is moved over, in order.
			 while(!tblxList.isEmpty())
				{
					removedTblx.add((GeneratorList)tblxList.elementAt(0));
					tblxList.removeElementAt(0);
				}
		 }


		 return removedTblx;
		}


}
