/*
 * Declares one visit overload for each kind of syntax node: types, labels, tableaux and paths,
 * statements and declarations, constraints and generators, and expressions, operators, functions
 * and queries. Java picks an overload from the argument's compile-time type. So visit called with
 * a reference typed as Node reaches visit(Node) even when the object is a BinOpAdd; a more
 * specific overload runs only when the reference has that more specific type. The data argument
 * carries caller context in, and the returned Object carries a result out. The interface fixes no
 * meaning for either, and VisitorImpl routes each overload to a more general one.
 */
package com.ibm.clio.nrengine.syntax;

import com.ibm.clio.nrengine.syntax.exp.ArgReference;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicQuery;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.AtomicValue;
import com.ibm.clio.nrengine.syntax.exp.BinOpAdd;
import com.ibm.clio.nrengine.syntax.exp.BinOpDiv;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.BinOpGE;
import com.ibm.clio.nrengine.syntax.exp.BinOpGT;
import com.ibm.clio.nrengine.syntax.exp.BinOpLE;
import com.ibm.clio.nrengine.syntax.exp.BinOpLT;
import com.ibm.clio.nrengine.syntax.exp.BinOpMul;
import com.ibm.clio.nrengine.syntax.exp.BinOpNEqual;
import com.ibm.clio.nrengine.syntax.exp.BinOpSub;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperator;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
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
import com.ibm.clio.nrengine.syntax.exp.GenericFunction;
import com.ibm.clio.nrengine.syntax.exp.IntValue;
import com.ibm.clio.nrengine.syntax.exp.InternalLogicalMapping;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.Null;
import com.ibm.clio.nrengine.syntax.exp.Path;
import com.ibm.clio.nrengine.syntax.exp.Query;
import com.ibm.clio.nrengine.syntax.exp.QueryVariable;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.StringValue;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.exp.UnaryOperator;
import com.ibm.clio.nrengine.syntax.exp.VC;
import com.ibm.clio.nrengine.syntax.meta.Constraint;
import com.ibm.clio.nrengine.syntax.meta.ConstraintDeclaration;
import com.ibm.clio.nrengine.syntax.meta.Declaration;
import com.ibm.clio.nrengine.syntax.meta.FunctionDeclaration;
import com.ibm.clio.nrengine.syntax.meta.SchemaDeclaration;
import com.ibm.clio.nrengine.syntax.meta.Statement;
import com.ibm.clio.nrengine.syntax.meta.Statements;
import com.ibm.clio.nrengine.syntax.meta.Tableau;
import com.ibm.clio.nrengine.syntax.meta.TypeDeclaration;
import com.ibm.clio.nrengine.syntax.meta.TypeNameDeclaration;
import com.ibm.clio.nrengine.syntax.meta.VCDeclaration;
import com.ibm.clio.nrengine.syntax.types.AnyType;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.BagType;
import com.ibm.clio.nrengine.syntax.types.CollectionType;
import com.ibm.clio.nrengine.syntax.types.ComplexType;
import com.ibm.clio.nrengine.syntax.types.FreshType;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.syntax.types.ListType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.RestrictionSimpleAtomicType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.SimpleAtomicType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.syntax.types.UnionType;

public interface Visitor {
	/**
	 * Most general overload, chosen whenever no more specific overload matches the declared type
	 * of the argument.
	 */
	Object visit(final Node expression, final Object data);

	/**
	 * Type-language overloads. In VisitorImpl, Type is the fallback for AtomicType,
	 * CollectionType, ComplexType, TypeVariable, FreshType and AnyType, and each set, bag, list,
	 * record or union kind falls back to its group first.
	 */
	Object visit(final Type exp, final Object data);

	Object visit(final AtomicType exp, final Object data);

	Object visit(final CollectionType exp, final Object data);

	Object visit(final ComplexType exp, final Object data);

	Object visit(final TypeVariable exp, final Object data);

	Object visit(final FreshType exp, final Object data);

	Object visit(final SetType exp, final Object data);

	Object visit(final BagType exp, final Object data);

	Object visit(final ListType exp, final Object data);

	Object visit(final RecordType exp, final Object data);

	Object visit(final UnionType exp, final Object data);

	/**
	 * VisitorImpl routes RestrictionSimpleAtomicType through SimpleAtomicType and then AtomicType
	 * before it reaches Type.
	 */
	Object visit(final RestrictionSimpleAtomicType term, final Object data);

	Object visit(final SimpleAtomicType term, final Object data);

	Object visit(final AnyType term, final Object data);

	/**
	 * Labels form a family apart from types: VisitorImpl sends Label straight to Node and
	 * AtomicLabel to Label.
	 */
	Object visit(final Label term, final Object data);

	Object visit(final AtomicLabel term, final Object data);

	/**
	 * The tableau overloads call their context parameter p; it plays the same role as data.
	 * AtomicTableau and Path both fall back to Tableau in VisitorImpl.
	 */
	Object visit(final Tableau tab, final Object p);

	Object visit(final AtomicTableau tab, final Object p);

	Object visit(final Path path, final Object p);

	/**
	 * Statements and Statement are separate overloads, and VisitorImpl routes each directly to
	 * Node. A statement list therefore never falls back to the single-statement visit.
	 */
	Object visit(final Statements term, final Object data);

	Object visit(final Statement term, final Object data);

	/**
	 * Every declaration kind listed here, including FunctionDeclaration, falls back to Declaration
	 * and then to Statement in VisitorImpl.
	 */
	Object visit(final Declaration term, final Object data);

	Object visit(final SchemaDeclaration term, final Object data);

	Object visit(final TypeDeclaration term, final Object data);

	Object visit(final TypeNameDeclaration term, final Object data);

	Object visit(final ConstraintDeclaration term, final Object data);

	Object visit(final VCDeclaration term, final Object data);

	Object visit(final FunctionDeclaration term, final Object data);

	/**
	 * VC, Constraint and InternalLogicalMapping fall straight back to Node in VisitorImpl; only
	 * AtomicConstraint passes through Constraint first.
	 */
	Object visit(final VC term, final Object data);

	Object visit(final Constraint term, final Object data);

	Object visit(final AtomicConstraint term, final Object data);

	Object visit(final InternalLogicalMapping term, final Object data);

	/**
	 * ChoiceGenerator and SetGenerator share the Generator fallback, while GeneratorList and
	 * ConditionList are handled as plain nodes.
	 */
	Object visit(final Generator term, final Object data);

	Object visit(final ChoiceGenerator term, final Object data);

	Object visit(final SetGenerator term, final Object data);

	Object visit(final GeneratorList term, final Object data);

	Object visit(final ConditionList term, final Object data);

	/**
	 * In VisitorImpl, Expression is the shared fallback for values, variables, operators, function
	 * calls, functions and queries.
	 */
	Object visit(final Expression term, final Object data);

	/**
	 * Null and RecordValue fall back directly to Expression, while the five scalar values below
	 * pass through AtomicValue.
	 */
	Object visit(final Null term, final Object data);

	Object visit(final AtomicValue term, final Object data);

	Object visit(final BoolValue term, final Object data);

	Object visit(final IntValue term, final Object data);

	Object visit(final CharValue term, final Object data);

	Object visit(final FloatValue term, final Object data);

	Object visit(final StringValue term, final Object data);

	Object visit(final RecordValue term, final Object data);

	/**
	 * LocalVariable, QueryVariable and SchemaVariable all reach ExpressionVariable before
	 * Expression.
	 */
	Object visit(final ExpressionVariable term, final Object data);

	Object visit(final LocalVariable term, final Object data);

	Object visit(final QueryVariable term, final Object data);

	Object visit(final SchemaVariable term, final Object data);

	Object visit(final UnaryOperator term, final Object data);

	/**
	 * VisitorImpl treats ArgReference, UnOpProj and UnOpChoice as unary operators.
	 */
	Object visit(final ArgReference term, final Object data);

	Object visit(final UnOpProj term, final Object data);

	Object visit(final UnOpChoice term, final Object data);

	/**
	 * The four arithmetic operators pass through BinaryOperatorArith, while the six comparisons go
	 * straight to BinaryOperator.
	 */
	Object visit(final BinaryOperator term, final Object data);

	Object visit(final BinaryOperatorArith term, final Object data);

	Object visit(final BinOpAdd term, final Object data);

	Object visit(final BinOpSub term, final Object data);

	Object visit(final BinOpMul term, final Object data);

	Object visit(final BinOpDiv term, final Object data);

	Object visit(final BinOpEqual term, final Object data);

	Object visit(final BinOpNEqual term, final Object data);

	Object visit(final BinOpLT term, final Object data);

	Object visit(final BinOpLE term, final Object data);

	Object visit(final BinOpGT term, final Object data);

	Object visit(final BinOpGE term, final Object data);

	/**
	 * ExpressionFunCall falls back to Expression directly, apart from the GenericFunction family
	 * below.
	 */
	Object visit(final ExpressionFunCall term, final Object data);

	/**
	 * AtomicQuery reaches Query first. VisitorImpl also has overloads for Lambda and UnionQuery
	 * that are not declared here, so only a reference typed as VisitorImpl or a subclass can
	 * select them.
	 */
	Object visit(final Query query, final Object data);

	Object visit(final AtomicQuery query, final Object data);

	Object visit(final GenericFunction term, final Object data);

	/**
	 * SkolemFunction is routed to GenericFunction and then to Expression.
	 */
	Object visit(final SkolemFunction term, final Object data);

}
