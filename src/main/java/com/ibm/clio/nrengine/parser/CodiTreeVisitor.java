/*
 * Turns the parse tree from the Codi parser into the engine's syntax objects: statements,
 * function, schema, type, view and constraint declarations, expressions, types, paths and
 * constraints. Each visit method handles one node kind, recurses into its children through
 * jjtAccept and returns the object it built, which the caller casts to the type it expects. The
 * data argument carries context down the tree. It can be a collector that child visits add to
 * (GeneratorList, ConditionList, a record or union, an ExpressionFunCall), the expression built so
 * far, which path steps extend, or a marker whose type decides what an identifier becomes.
 */
package com.ibm.clio.nrengine.parser;

import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.syntax.exp.ArgReference;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.AtomicValue;
import com.ibm.clio.nrengine.syntax.exp.BinOpAdd;
import com.ibm.clio.nrengine.syntax.exp.BinOpDiv;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.BinOpMul;
import com.ibm.clio.nrengine.syntax.exp.BinOpSub;
import com.ibm.clio.nrengine.syntax.exp.BoolValue;
import com.ibm.clio.nrengine.syntax.exp.CharValue;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.FloatValue;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.IntValue;
import com.ibm.clio.nrengine.syntax.exp.Path;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.exp.StringValue;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.exp.VC;
import com.ibm.clio.nrengine.syntax.meta.Constraint;
import com.ibm.clio.nrengine.syntax.meta.ConstraintDeclaration;
import com.ibm.clio.nrengine.syntax.meta.FunctionDeclaration;
import com.ibm.clio.nrengine.syntax.meta.SchemaDeclaration;
import com.ibm.clio.nrengine.syntax.meta.Statement;
import com.ibm.clio.nrengine.syntax.meta.Statements;
import com.ibm.clio.nrengine.syntax.meta.TypeDeclaration;
import com.ibm.clio.nrengine.syntax.meta.VCDeclaration;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.BagType;
import com.ibm.clio.nrengine.syntax.types.ComplexType;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.syntax.types.ListType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.RestrictionSimpleAtomicType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.SimpleAtomicType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.syntax.types.UnionType;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.util.Vector;

public class CodiTreeVisitor extends CodiParserVisitorImpl implements CodiParserVisitor{

	public static final  boolean DEBUG=false;
	
	/**
	 * Fallback visit: prints the node and returns null, so a caller that casts this result gets
	 * null rather than a syntax object.
	 */
	protected Object defVisit(SimpleNode srcNode, Object data)
	{
		System.out.println("Visiting "+srcNode);
		return null;
	}
	//#Top
	public Object visit(AST_top srcNode, Object data)
	{
		// Only the first child is visited, and its result is the result for the whole tree.
		return srcNode.jjtGetChild(0).jjtAccept(this, data);
	}
	
	//# StatementList LST
	public  Object visit(AST_StatementList srcNode, Object data)
	{
		Statements stmts = new Statements();
		int j = srcNode.jjtGetNumChildren();
		for(int i =0; i<j; i++)
		{
			// Each child must yield a Statement; a child whose visit returns anything else raises
			// ClassCastException here.
			stmts.addElement((Statement)srcNode.jjtGetChild(i).jjtAccept(this,data));
		}
		return stmts;
	}
	//# NFDecl FDC # Function declarations	
	public Object visit(AST_NFuncDec srcNode, Object data)
	{
		String name = ((AST_id)srcNode.jjtGetChild(0)).getTag().image;
		String body = ((AST_black_box)srcNode.jjtGetChild(1)).getTag().image;
		// Drops the first two and last two characters of the black-box token and keeps the inner
		// text as the body; a token shorter than four characters throws
		// StringIndexOutOfBoundsException.
		body=body.substring(2,body.length()-2);
		FunctionDeclaration funcDec = new FunctionDeclaration(name,body);
		return funcDec;
	}
	
	//# NCplxMathExp FEX
	public Object visit(AST_NCplxMathExp node, Object data)
	{
		int children = node.jjtGetNumChildren();
		Expression left = (Expression)node.jjtGetChild(0).jjtAccept(this,null);
		// Child 1, when present, is an operator node (NAdd, NSub, NMul, NDiv) that put its own
		// operand in both slots; overwriting child 0 with the left operand completes it. For "a +
		// b", NAdd yields BinOpAdd(b,b), then setChild(0,a) gives BinOpAdd(a,b).
		if(children>1)
		{
			Expression right = (Expression)node.jjtGetChild(1).jjtAccept(this,null);
			right.setChild(0,left);
			return right;
		}
		else
			return left;	
	}
	//# NAdd ADD
	public Object visit (AST_NAdd node, Object data)
	{
		Expression exp = (Expression)node.jjtGetChild(0).jjtAccept(this,null);
		// Both slots hold the right operand; the NCplxMathExp visit replaces the left slot with
		// the real left operand.
		return new BinOpAdd(exp,exp);
	}

	//# NSub SUB
	public Object visit (AST_NSub node, Object data)
	{
		Expression exp = (Expression)node.jjtGetChild(0).jjtAccept(this,null);
		return new BinOpSub(exp,exp);	
	}

	//# NMul MUL
	public Object visit (AST_NMul node, Object data)
	{
		Expression exp = (Expression)node.jjtGetChild(0).jjtAccept(this,null);
		return new BinOpMul(exp,exp);		
	}

	//# NDiv DIV
	public Object visit (AST_NDiv node, Object data)
	{
		Expression exp = (Expression)node.jjtGetChild(0).jjtAccept(this, null);
		return new BinOpDiv(exp,exp);
	}
	
	//# NArgumentRef FPO
	public Object visit (AST_NArgumentRef node, Object data)
	{
		// The child must be an integer literal, since its result is cast to IntValue.
		IntValue intval = (IntValue)node.jjtGetChild(0).jjtAccept(this, null);
		return new ArgReference(intval);
	}

	//# NIntValue IEX
	public Object visit (AST_NIntValue srcNode, Object data)
	{
		String str = srcNode.getTag().image;
		// Integer.parseInt throws NumberFormatException for a literal outside int range, such as
		// 3000000000.
		return new IntValue(Integer.parseInt(str));
	}

	//# NFloatValue FEX
	public Object visit (AST_NFloatValue srcNode, Object data)
	{
		String str = srcNode.getTag().image;
		// The Float constructor throws NumberFormatException when the token is not a valid float.
		return new FloatValue(new Float(str));
	}
	//# NStringValue SEX
	public Object visit (AST_NStringValue srcNode, Object data)
	{
		String str = srcNode.getTag().image;
		// Keeps the token without its first and last character.
		return new StringValue(str.substring(1,str.length()-1));
	}
	//# NCharValue CEX
	public Object visit (AST_NCharValue srcNode, Object data)
	{
		String str = srcNode.getTag().image;
		// Only the first character of the token is kept.
		return new CharValue(str.charAt(0));
	}
	//# NTrue TRU
	//# NFalse FAL
	public Object visit (AST_NTrue srcNode, Object data)
	{
		return new BoolValue(true);
	}

	public Object visit (AST_NFalse srcNode, Object data)
	{
		return new BoolValue(false);
	}
	/**
	 * Visits child index with null data, so an identifier child becomes an ExpressionVariable.
	 */
	private Expression getExpression(Node srcNode,int index)
	{
		return  (Expression)srcNode.jjtGetChild(index).jjtAccept(this,null);
	}
	private Expression getLeft(Node srcNode)
	{
		return getExpression(srcNode,0);
	}
	private Expression getRight(Node srcNode)
	{
		return getExpression(srcNode,1);
	}
	public Object visit (AST_tab_condition srcNode, Object data)
	{
		// Right side (child 1) and left side (child 0) together form an equality condition.
		Expression exp = (Expression)srcNode.jjtGetChild(1).jjtAccept(this,null);
		return new BinOpEqual(getExpression(srcNode,0),exp);
	}
	
	//# tab_NFunCall FUN # function call
	public Object visit (AST_NFunCall srcNode, Object data)
	{
		// The function name is read from the token, not visited, so it stays a plain string.
		String name = ((SimpleNode)srcNode.jjtGetChild(0)).getTag().image;
		ExpressionFunCall funCall = new ExpressionFunCall(new ExpressionVariable(name));
		// The argument node gets the call object as data, appends each argument to it and returns
		// the same object.
		funCall= (ExpressionFunCall)srcNode.jjtGetChild(1).jjtAccept(this, funCall);
		return funCall;
	}
	
	public Object visit(AST_args_values srcNode, Object data)
	{
		ExpressionFunCall funCall = (ExpressionFunCall)data;
		int j = srcNode.jjtGetNumChildren();
		for(int i = 0;i<j; i++)
		{
			// An AST_empty child ends the argument list, and children after it are skipped; if it
			// comes first, the call has no arguments.
			if(srcNode.jjtGetChild(i) instanceof AST_empty)
				break;
			Expression value = (Expression)srcNode.jjtGetChild(i).jjtAccept(this,null);
			funCall.pushArgValue(value);
		}
		return funCall;
	}
	//# NSchemaDec SCH # SourceSchema | TargetSchema
	public Object visit(AST_NSchemaDec srcNode, Object data)
	{
		// Schema kind code: 1 for a source marker, 2 for a target marker, 0 for any other first
		// child.
		int schemaType;
		if(srcNode.jjtGetChild(0) instanceof AST_NSource)
			schemaType=1;
		else if(srcNode.jjtGetChild(0) instanceof AST_NTarget)
			schemaType=2;
		else
			schemaType=0;
		String name = ((AST_id)srcNode.jjtGetChild(1)).getTag().image;
		Type type = (Type)srcNode.jjtGetChild(2).jjtAccept(this,null);
		// The name is turned into a qualified name by XSDQName.createFrom before it is stored.
		SchemaDeclaration schDec = new SchemaDeclaration(XSDQName.createFrom(name),type, schemaType) ;
		return schDec;
	}
	
	//# id SCH # SourceSchema | TargetSchema
	//# tab_NID VAR # var		
	//# tab_id VAR # var		
	//# NElement VAR	
	public Object visit(AST_id srcNode, Object data)
	{
		String name = srcNode.getTag().image;
		// The result depends on data: a Type (callers pass new TypeVariable("")) gives a
		// TypeVariable, a String gives the bare name, and anything else, including null, gives an
		// ExpressionVariable.
		if(data instanceof Type)
			return new TypeVariable(name);
		else if(data instanceof String)
			return name;
		else	
			return new ExpressionVariable(name);
	}
	
	//# NVCDeclaration VCD	
	public Object visit(AST_NVCDeclaration srcNode, Object data)
	{
		String name = ((AST_id)srcNode.jjtGetChild(0)).getTag().image;
		VC vc = (VC)srcNode.jjtGetChild(1).jjtAccept(this,null);
		return new VCDeclaration(name,vc);
	}

	//# vc VC # view consraintc
	public Object visit(AST_vc srcNode, Object data)
	{
		// Children: 0 source paths (a Vector of Path), 1 target path, 2 the condition's left-hand
		// name, 3 its right-hand expression.
		Vector srcPaths = (Vector)srcNode.jjtGetChild(0).jjtAccept(this,null);
		Path tgtPath = (Path)srcNode.jjtGetChild(1).jjtAccept(this,null);
		
		
		String name = ((AST_id)srcNode.jjtGetChild(2)).getTag().image;
		Expression exp  = (Expression)srcNode.jjtGetChild(3).jjtAccept(this,null);
		// The condition must constrain the target path's variable; if the target path binds x,
		// only "x = ..." is accepted, and any other name raises a RuntimeException.
		if(!name.equals(tgtPath.getVar()))
			throw new RuntimeException("\n\n  Left-hand side of condition must equal variable "+tgtPath.getVar()+" in "+srcNode+"\n");
		BinOpEqual cond = new BinOpEqual(new ExpressionVariable(name),exp);
		// The VC gets the fixed name "foo"; the declared name is held by the VCDeclaration built
		// in the NVCDeclaration visit.
		return new VC("foo",srcPaths,tgtPath,cond);
	}
	
	//# paths PTH # Vector<Path>
	public Object visit(AST_paths srcNode, Object data)
	{
		// Initial capacity equals the child count, one Path per child.
		Vector paths = new Vector(srcNode.jjtGetNumChildren());
		int j = srcNode.jjtGetNumChildren();
		for(int i=0; i<j; i++)
		{
			Path p = (Path)srcNode.jjtGetChild(i).jjtAccept(this,null);
			paths.addElement(p);
		}
		return paths;
	}
	//# path PTH # GeneratorList + condition

	public Object visit(AST_path srcNode, Object data)
	{
		GeneratorList gens= new GeneratorList();
		// Child 0 adds its generators to gens through data, so its return value is not needed.
		srcNode.jjtGetChild(0).jjtAccept(this,gens);
		// Child 1 names the path's variable, and child 2 is the path's expression.
		String name  = ((AST_id)srcNode.jjtGetChild(1)).getTag().image;
		Expression exp = (Expression)srcNode.jjtGetChild(2).jjtAccept(this,null);
		return new Path(gens,name,exp);
	}
	public Object visit(AST_tab_generators srcNode, Object data)
	{
		// data must be the GeneratorList being filled; each generator child appends to it.
		GeneratorList gens= (GeneratorList)data;
		int j = srcNode.jjtGetNumChildren();
		for(int i=0; i<j; i++)
		{
			srcNode.jjtGetChild(i).jjtAccept(this,gens);
		}
		return gens;
	}
	public Object visit(AST_bindings srcNode, Object data)
	{
		// Same forwarding as for generators: every child adds to the shared GeneratorList passed
		// as data.
		GeneratorList gens = (GeneratorList)data;
		int j = srcNode.jjtGetNumChildren();
		for(int i=0; i<j; i++)
		{
			srcNode.jjtGetChild(i).jjtAccept(this,gens);
		}
		return gens;
	}
	
	public Object visit(AST_tab_generator srcNode, Object data)
	{
		GeneratorList gens = (GeneratorList)data;
		
		// The bound variable's name is read from the token, not visited.
		String varName = ((SimpleNode)srcNode.jjtGetChild(0)).getTag().image;

		Expression exp = (Expression)srcNode.jjtGetChild(1).jjtAccept(this,null);
		Generator gen=null;
		// A third child is a label: the variable then ranges over that choice of the expression,
		// otherwise over the expression itself as a set.
		if(srcNode.jjtGetNumChildren()==3) // choice 
		{
			Node n = srcNode.jjtGetChild(2);
			Label label = (Label)n.jjtAccept(this,null);
			UnOpChoice ch = new UnOpChoice(exp,label);
			gen = new ChoiceGenerator(varName,ch);
		}
		else				
			gen = new SetGenerator(varName,exp);		
		gens.addGenerator(gen);
		return gens;
	}
	public Object visit(AST_conjunction srcNode, Object data)
	{
		// data must be a ConditionList; each child must yield a BinOpEqual, as tab_condition does,
		// or a ClassCastException is raised.
		ConditionList conds = (ConditionList)data;
		int j = srcNode.jjtGetNumChildren();
		for(int i = 0; i<j;i++)
		{
			BinOpEqual exp = (BinOpEqual)srcNode.jjtGetChild(i).jjtAccept(this,null);
			conds.addCondition(exp);
		}
		return conds;
	}
	
	//# NTypeDec TYDEC
	public Object visit(AST_NTypeDec srcNode, Object data)
	{
		String name = ((AST_id)srcNode.jjtGetChild(0)).getTag().image;
		Type type = (Type)srcNode.jjtGetChild(1).jjtAccept(this,null);
		// Only a SimpleAtomicType takes the declared name; other types are stored under the
		// declaration without being renamed.
		if (type instanceof SimpleAtomicType) {
			((SimpleAtomicType)type).setName(name);
		}
		return new TypeDeclaration(name,type);
	}
	
	//# NResTypeDef RTDEF
	public Object visit(AST_NResTypeDef srcNode, Object data)
	{
		String parentType=null;
		Node child = srcNode.jjtGetChild(0);
		// Child 1 yields the properties (an AssociativeArray) and child 2 the list of values (a
		// Vector); both are visited before the parent type is resolved.
		AssociativeArray arr = (AssociativeArray) srcNode.jjtGetChild(1).jjtAccept(this, null);
		Vector v = (Vector) srcNode.jjtGetChild(2).jjtAccept(this, null);
		// The parent is either a named type (an identifier) or a built-in atomic type.
		if(child instanceof AST_id)
			parentType = ((AST_id)srcNode.jjtGetChild(0)).getTag().image;
		else
		{
			AtomicType t = (AtomicType)srcNode.jjtGetChild(0).jjtAccept(this, null);
			// The atomic type's string form is its type name, which names the parent type.
			parentType=t.toString();
		}
		// The name is left null; an enclosing NTypeDec sets it if the result is a
		// SimpleAtomicType.
		RestrictionSimpleAtomicType restype = new RestrictionSimpleAtomicType(null, parentType, arr, v);
		return restype;
	}

	//# NListOfProperties PRLIST
	public Object visit(AST_NListOfProperties props, Object data)
	{
		AssociativeArray retArr = new AssociativeArray();
		int children = props.jjtGetNumChildren();
		for(int i=0;i<children;i++)
		{
			// Each property visit returns a two-element array: name at index 0, value at index 1.
			Object[] twoElArr = (Object []) props.jjtGetChild(i).jjtAccept(this, null);
			// If addElement throws, parsing stops with a RuntimeException carrying the cause.
			try {
				retArr.addElement(twoElArr[0], twoElArr[1]);
			} catch (Exception e) {
				throw new RuntimeException("\n\n  Cannot add property "+twoElArr[0]+" in "+props+"\n", e);
			}
		}
		return retArr;
	}

	//# NProperty PR
	public Object visit(AST_NProperty prop, Object data)
	{
		// Pair read by NListOfProperties: the property name and its atomic value.
		Object [] ret = new Object[2];
		String s = ((AST_id)prop.jjtGetChild(0)).getTag().image;
		AtomicValue v = (AtomicValue)prop.jjtGetChild(1).jjtAccept(this, null);
		ret[0]=s;
		ret[1]=v;
		return ret;
	}

	//# NListofValues VALLIST #: Vector of AtomicValues
	public Object visit(AST_NListofValues values, Object data)
	{
		Vector retVector = new Vector();
		int children = values.jjtGetNumChildren();
		for(int i=0;i<children;i++)
		{
			// Each child must yield an AtomicValue; the vector keeps source order.
			AtomicValue v = (AtomicValue)values.jjtGetChild(i).jjtAccept(this, null);
			retVector.add(v);
		}
		return retVector;
	}

	//# Nstring ASTR
	public Object visit(AST_Nstring srcNode, Object data)
	{
		// Each built-in type node maps to a fixed AtomicType code; not every code in the range has
		// a node here (2, 4 and 12 have none).
		return new AtomicType(0);
	}

	//#NnormalizedString ANSTR
	public Object visit(AST_NnormalizedString srcNode, Object data)
	{
		return new AtomicType(1);
	}

	//#Nbyte ABYT
	public Object visit(AST_Nbyte srcNode, Object data)
	{
		return new AtomicType(3);
	}

	//#NbinBase64 ABAS
	public Object visit(AST_Nbase64Binary srcNode, Object data)
	{
		return new AtomicType(5);
	}

	//#NhexBinary ABIN
	public Object visit(AST_NhexBinary srcNode, Object data)
	{
		return new AtomicType(6);
	}

	//#Ninteger AINT
	public Object visit(AST_Ninteger srcNode, Object data)
	{
		return new AtomicType(7);
	}

	//#NpositiveInteger APOS
	public Object visit(AST_NpositiveInteger srcNode, Object data)
	{
		return new AtomicType(8);
	}

	//#NnegativeInteger ANEG
	public Object visit(AST_NnegativeInteger srcNode, Object data)
	{
		return new AtomicType(9);
	}

	//#NnonNegativeInteger ANON
	public Object visit(AST_NnonNegativeInteger srcNode, Object data)
	{
		return new AtomicType(10);
	}

	//#NnonPositiveInteger ANOP
	public Object visit(AST_NnonPositiveInteger srcNode, Object data)
	{
		return new AtomicType(11);
	}

	//#NunsignedInt AUIN
	public Object visit(AST_NunsignedInt srcNode, Object data)
	{
		return new AtomicType(13);
	}

	//#Nlong ALON
	public Object visit(AST_Nlong srcNode, Object data)
	{
		return new AtomicType(14);
	}

	//#NunsignedLong AULO
	public Object visit(AST_NunsignedLong srcNode, Object data)
	{
		return new AtomicType(15);
	}

	//#Nshort ASHO
	public Object visit(AST_Nshort srcNode, Object data)
	{
		return new AtomicType(16);
	}

	//#NunsignedShort AUSH
	public Object visit(AST_NunsignedShort srcNode, Object data)
	{
		return new AtomicType(17);
	}

	//#Ndecimal ADEC
	public Object visit(AST_Ndecimal srcNode, Object data)
	{
		return new AtomicType(18);
	}

	//#Nfloat AFLO
	public Object visit(AST_Nfloat srcNode, Object data)
	{
		return new AtomicType(19);
	}

	//#Ndouble ADOU
	public Object visit(AST_Ndouble srcNode, Object data)
	{
		return new AtomicType(20);
	}

	//#Nboolean ABOO
	public Object visit(AST_Nboolean srcNode, Object data)
	{
		return new AtomicType(21);
	}

	//#Ntime ATIM
	public Object visit(AST_Ntime srcNode, Object data)
	{
		return new AtomicType(22);
	}

	//#NdateTime ADTM
	public Object visit(AST_NdateTime srcNode, Object data)
	{
		return new AtomicType(23);
	}

	//#Nduration ADUR
	public Object visit(AST_Nduration srcNode, Object data)
	{
		return new AtomicType(24);
	}

	//#Ndate ADAT
	public Object visit(AST_Ndate srcNode, Object data)
	{
		return new AtomicType(25);
	}

	
	//#NgMonth AGMO
	public Object visit(AST_NgMonth srcNode, Object data)
	{
		return new AtomicType(26);
	}

	//#NgYear AGYE
	public Object visit(AST_NgYear srcNode, Object data)
	{
		return new AtomicType(27);
	}

	//#NgYearMonth AGYM
	public Object visit(AST_NgYearMonth srcNode, Object data)
	{
		return new AtomicType(28);
	}

	//#NgDay AGDA
	public Object visit(AST_NgDay srcNode, Object data)
	{
		return new AtomicType(29);
	}

	//#NgMonthDay AGMD
	public Object visit(AST_NgMonthDay srcNode, Object data)
	{
		return new AtomicType(30);
	}

	//#NName ANAM
	public Object visit(AST_NName srcNode, Object data)
	{
		return new AtomicType(31);
	}

	//#NQName AQNA
	public Object visit(AST_NQName srcNode, Object data)
	{
		return new AtomicType(32);
	}

	//#NNCName ANNA
	public Object visit(AST_NNCName srcNode, Object data)
	{
		return new AtomicType(33);
	}

	//#NanyURI AURI
	public Object visit(AST_NanyURI srcNode, Object data)
	{
		return new AtomicType(34);
	}

	//#Nlanguage ALAN
	public Object visit(AST_Nlanguage srcNode, Object data)
	{
		return new AtomicType(35);
	}

	//#NID AIID
	public Object visit(AST_NID srcNode, Object data)
	{
		return new AtomicType(36);
	}

	//#NIDREF AIDR
	public Object visit(AST_NIDREF srcNode, Object data)
	{
		return new AtomicType(37);
	}

	//#NIDREFS AIDS
	public Object visit(AST_NIDREFS srcNode, Object data)
	{
		return new AtomicType(38);
	}

	//#NENTITY AENT
	public Object visit(AST_NENTITY srcNode, Object data)
	{
		return new AtomicType(39);
	}

	//#NENTITIES AENS
	public Object visit(AST_NENTITIES srcNode, Object data)
	{
		return new AtomicType(40);
	}

	//#NNOTATION ANOT
	public Object visit(AST_NNOTATION srcNode, Object data)
	{
		return new AtomicType(41);
	}

	//#NNMTOKEN ATOK
	public Object visit(AST_NNMTOKEN srcNode, Object data)
	{
		return new AtomicType(42);
	}

	//#NNMTOKENS ATKS
	public Object visit(AST_NNMTOKENS srcNode, Object data)
	{
		return new AtomicType(43);
	}

	//#Nchar ACHA
	public Object visit(AST_Nchar srcNode, Object data)
	{
		return new AtomicType(44);
	}
	
	//#Nimage AIMA
	public Object visit(AST_Nimage srcNode, Object data)
	{
		return new AtomicType(45);
	}
	
	//# record_type
	public Object visit(AST_record_type srcNode, Object data)
	{
		// A fresh RecordType is passed down, and args_type adds one field per child to it.
		RecordType rec =(RecordType) srcNode.jjtGetChild(0).jjtAccept(this, new RecordType());
		return rec;
	}
 
	//#variant_type 
	public Object visit(AST_variant_type srcNode, Object data)
	{
		// A fresh UnionType is filled the same way as a record.
		UnionType union = (UnionType)srcNode.jjtGetChild(0).jjtAccept(this,new UnionType());
		return union;
	}

	//#args_type
	public Object visit(AST_args_type srcNode, Object data)
	{
		// data is the record or union that collects one field per child.
		int j = srcNode.jjtGetNumChildren();
		for(int i =0; i<j; i++)
		{
			srcNode.jjtGetChild(i).jjtAccept(this, data);
		}
		// Returns the same object it received, so the record or union built above comes back
		// filled.
		return data;
	}

	//#arg_type
	public Object visit(AST_arg_type srcNode, Object data)
	{
		Label label = (Label)srcNode.jjtGetChild(0).jjtAccept(this, null);
		// Passing a TypeVariable as data makes an identifier child a TypeVariable instead of an
		// ExpressionVariable.
		Type t = (Type) srcNode.jjtGetChild(1).jjtAccept(this, new TypeVariable(""));
		// data must be the ComplexType being filled; args_type ignores the value returned here.
		return ((ComplexType)data).addField(label, t);
	}
  
	//#set_type SET
	public Object visit(AST_set_type srcNode, Object data)
	{
		// The element type is visited with a TypeVariable marker, so a named element type becomes
		// a TypeVariable.
		Type t = (Type) srcNode.jjtGetChild(0).jjtAccept(this, new TypeVariable(""));
		return new SetType(t);
	}
	
	//#bag_type BAG
	public Object visit(AST_bag_type srcNode, Object data)
	{
		Type t = (Type) srcNode.jjtGetChild(0).jjtAccept(this, new TypeVariable(""));
		return new BagType(t);
	}
	
	//#list_type LST
	public Object visit(AST_list_type srcNode, Object data)
	{
		Type t = (Type) srcNode.jjtGetChild(0).jjtAccept(this, new TypeVariable(""));
		return new ListType(t);
	}

	public Object visit(AST_NonFinal srcNode, Object data)
	{

		// Child 0 is the base expression; each later child gets the expression so far and wraps
		// it. For x.a.b this yields UnOpProj(UnOpProj(x,a),b).
		Expression expr = (Expression)srcNode.jjtGetChild(0).jjtAccept(this, null);
		for(int i = 1; i< srcNode.jjtGetNumChildren(); i++)
		{
			expr = (Expression)srcNode.jjtGetChild(i).jjtAccept(this, expr);			
		}
		return expr;
	}	
	public Object visit(AST_NPath srcNode, Object data)
	{
		// data is the expression built so far by the enclosing NonFinal visit.
		Expression expr = (Expression)data;
		Node n = srcNode.jjtGetChild(0);
		Label label = (Label)n.jjtAccept(this,null);
		return new UnOpProj(expr,label);
	}
	
	public Object visit(AST_constraint srcNode, Object data)
	{
		int n = srcNode.jjtGetNumChildren();
		GeneratorList bindings = new GeneratorList();
		// Children 0 and 1 give the bindings and conditions of the first tableau.
		bindings= (GeneratorList)srcNode.jjtGetChild(0).jjtAccept(this,bindings);
		ConditionList conds = new ConditionList();
		conds = (ConditionList)srcNode.jjtGetChild(1).jjtAccept(this,conds);
		AtomicTableau T1 = new AtomicTableau(bindings,conds);
		
		// Fresh lists keep the second tableau from sharing the first one's bindings and
		// conditions.
		bindings = new GeneratorList();
		conds = new ConditionList();
		// With four children the second tableau has its own bindings (child 2) and conditions
		// (child 3); otherwise child 2 holds only its conditions and its bindings stay empty.
		if(n==4)
		{
			bindings= (GeneratorList)srcNode.jjtGetChild(2).jjtAccept(this,bindings);
			conds = (ConditionList)srcNode.jjtGetChild(3).jjtAccept(this,conds);
		}
		else
		{
			conds = (ConditionList)srcNode.jjtGetChild(2).jjtAccept(this,conds);
		}
		
		AtomicTableau T2 = new AtomicTableau(bindings,conds);
		// The second tableau is the only element of the list given to the constraint.
		Vector T2s = new Vector();
		T2s.add(T2);
		return new AtomicConstraint(T1,T2s);
	}
	
	//#NConsDec CON
	public Object visit(AST_NConsDec srcNode, Object data)
	{
		// Same kind codes as for schemas: 1 source, 2 target, 0 otherwise.
		int schemaType;
		if(srcNode.jjtGetChild(0) instanceof AST_NSource)
			schemaType=1;
		else if(srcNode.jjtGetChild(0) instanceof AST_NTarget)
			schemaType=2;
		else
			schemaType=0;
		
		String name = ((SimpleNode)srcNode.jjtGetChild(1)).getTag().image;
		Constraint cons = (Constraint)srcNode.jjtGetChild(2).jjtAccept(this,null);
		return new ConstraintDeclaration(name,cons,schemaType);
	}
	
	//#atomic_label
	public Object visit(AST_atomic_label srcNode, Object data)
	{
		// Children are read in a fixed order: an optional NAttr marker, the name, then optional
		// NOptional and NNull markers. For [NAttr, name, NNull], isAttr and isNullable are true
		// and isOptional is false.
		int n = srcNode.jjtGetNumChildren();
		int child = 0;
		boolean isAttr = false;
		boolean isOptional=false;
		boolean isNullable=false;
		
		if( (child<n) && (srcNode.jjtGetChild(child) instanceof AST_NAttr))
		{
			isAttr=true;
			child++;
		}
		String name = ((SimpleNode)srcNode.jjtGetChild(child++)).getTag().image;

		if( (child<n) && (srcNode.jjtGetChild(child) instanceof AST_NOptional))
		{
			isOptional=true;
			child++;
		}
		// NNull is checked only after NOptional, so a null marker placed before the optional
		// marker is not recognised.
		if( (child<n) && (srcNode.jjtGetChild(child) instanceof AST_NNull))
		{
			isNullable=true;
			child++;
		}
		// The label gets no type (null), and the flags go in the order attribute, nullable,
		// optional.
		return new AtomicLabel(name,null,isAttr, isNullable, isOptional);
	}
}
