/*
 * Supplies a fallback for every visit overload, so a concrete visitor can extend this class and
 * override only the node kinds it handles. Each overload passes its argument and data, unchanged,
 * to one more general overload chosen by an explicit upcast, and returns that call's result as is.
 * Overriding a general overload such as visit(Expression) therefore also changes the result for
 * every more specific overload that reaches it and is not itself overridden. Being abstract, the
 * class cannot be instantiated directly, though none of its methods is abstract.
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
import com.ibm.clio.nrengine.syntax.exp.Lambda;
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
import com.ibm.clio.nrengine.syntax.exp.UnionQuery;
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

/**
 * Default visitor: each node type delegates to the visit method of its super type,
 * ending at the Node visit which returns null.
 */
public abstract class VisitorImpl implements Visitor {
	/**
	 * End of every delegation chain: returns null whatever the node or data, so any visit that is
	 * never overridden yields null. Overriding this one method sets a shared default for all node
	 * kinds.
	 */
	public Object visit(final Node expression, final Object data) {
		return null;
	}

	public Object visit(final Type exp, final Object data) {
		// The cast to Node is what selects the more general overload. Calling visit(exp, data)
		// without it would pick this same method again and recurse until the stack overflows;
		// every method below relies on such a cast.
		return visit((Node) exp, data);
	}

	public Object visit(final ArgReference term, final Object data) {
		// ArgReference goes to UnaryOperator, then Expression, then Node: four calls before null
		// comes back.
		return visit((UnaryOperator) term, data);
	}

	public Object visit(final RestrictionSimpleAtomicType term, final Object data) {
		// Longest type chain: RestrictionSimpleAtomicType, SimpleAtomicType, AtomicType, Type,
		// Node.
		return visit((SimpleAtomicType) term, data);
	}

	public Object visit(final SimpleAtomicType term, final Object data) {
		return visit((AtomicType) term, data);
	}

	public Object visit(final AtomicType exp, final Object data) {
		return visit((Type) exp, data);
	}

	public Object visit(final AnyType term, final Object data) {
		// AnyType skips AtomicType and goes straight to Type.
		return visit((Type) term, data);
	}

	public Object visit(final CollectionType exp, final Object data) {
		return visit((Type) exp, data);
	}

	public Object visit(final ComplexType exp, final Object data) {
		return visit((Type) exp, data);
	}

	public Object visit(final TypeVariable exp, final Object data) {
		return visit((Type) exp, data);
	}

	public Object visit(final FreshType exp, final Object data) {
		return visit((Type) exp, data);
	}

	public Object visit(final SetType exp, final Object data) {
		// Sets, bags and lists share visit(CollectionType), so overriding that method covers all
		// three unless one is overridden on its own.
		return visit((CollectionType) exp, data);
	}

	public Object visit(final BagType exp, final Object data) {
		return visit((CollectionType) exp, data);
	}

	public Object visit(final ListType exp, final Object data) {
		return visit((CollectionType) exp, data);
	}

	public Object visit(final RecordType exp, final Object data) {
		// RecordType and UnionType both pass through ComplexType.
		return visit((ComplexType) exp, data);
	}

	public Object visit(final UnionType exp, final Object data) {
		return visit((ComplexType) exp, data);
	}

	public Object visit(final Label exp, final Object data) {
		// Label reaches Node directly, not Type, so overriding visit(Type) leaves labels
		// untouched.
		return visit((Node) exp, data);
	}

	public Object visit(final AtomicLabel exp, final Object data) {
		return visit((Label) exp, data);
	}

	public Object visit(final Tableau tab, final Object p) {
		return visit((Node) tab, p);
	}

	public Object visit(final AtomicTableau tab, final Object p) {
		return visit((Tableau) tab, p);
	}

	public Object visit(final Path path, final Object p) {
		// Path is sent to Tableau, so a visitor that overrides visit(Tableau) also receives paths
		// unless it overrides visit(Path).
		return visit((Tableau) path, p);
	}

	public Object visit(final Expression term, final Object data) {
		return visit((Node) term, data);
	}

	public Object visit(final AtomicValue term, final Object data) {
		// Bool, int, char, float and string values pass through here; Null and RecordValue do not.
		return visit((Expression) term, data);
	}

	public Object visit(final BinaryOperatorArith term, final Object data) {
		// For example, visit(BinOpAdd) calls visit(BinaryOperatorArith), then
		// visit(BinaryOperator), visit(Expression) and visit(Node). It returns null if none of
		// these is overridden.
		return visit((BinaryOperator) term, data);
	}

	public Object visit(final BinaryOperator term, final Object data) {
		return visit((Expression) term, data);
	}

	public Object visit(final ExpressionFunCall term, final Object data) {
		return visit((Expression) term, data);
	}

	public Object visit(final ExpressionVariable term, final Object data) {
		return visit((Expression) term, data);
	}

	public Object visit(final SchemaVariable term, final Object data) {
		// Schema, local and query variables all share visit(ExpressionVariable) before Expression.
		return visit((ExpressionVariable) term, data);
	}

	public Object visit(final LocalVariable term, final Object data) {
		return visit((ExpressionVariable) term, data);
	}

	public Object visit(final QueryVariable term, final Object data) {
		return visit((ExpressionVariable) term, data);
	}

	public Object visit(final UnaryOperator term, final Object data) {
		return visit((Expression) term, data);
	}

	public Object visit(final BoolValue term, final Object data) {
		return visit((AtomicValue) term, data);
	}

	public Object visit(final IntValue term, final Object data) {
		return visit((AtomicValue) term, data);
	}

	public Object visit(final CharValue term, final Object data) {
		return visit((AtomicValue) term, data);
	}

	public Object visit(final FloatValue term, final Object data) {
		return visit((AtomicValue) term, data);
	}

	public Object visit(final StringValue term, final Object data) {
		return visit((AtomicValue) term, data);
	}

	public Object visit(final BinOpEqual term, final Object data) {
		// The comparisons skip BinaryOperatorArith, so handling meant only for arithmetic belongs
		// in visit(BinaryOperatorArith).
		return visit((BinaryOperator) term, data);
	}

	public Object visit(final BinOpNEqual term, final Object data) {
		return visit((BinaryOperator) term, data);
	}

	public Object visit(final BinOpGE term, final Object data) {
		return visit((BinaryOperator) term, data);
	}

	public Object visit(final BinOpLE term, final Object data) {
		return visit((BinaryOperator) term, data);
	}

	public Object visit(final BinOpGT term, final Object data) {
		return visit((BinaryOperator) term, data);
	}

	public Object visit(final BinOpLT term, final Object data) {
		return visit((BinaryOperator) term, data);
	}

	public Object visit(final UnOpProj term, final Object data) {
		// UnOpProj and UnOpChoice share visit(UnaryOperator) with ArgReference.
		return visit((UnaryOperator) term, data);
	}

	public Object visit(final UnOpChoice term, final Object data) {
		return visit((UnaryOperator) term, data);
	}

	public Object visit(final GenericFunction exp, final Object data) {
		return visit((Expression) exp, data);
	}

	public Object visit(final SkolemFunction term, final Object data) {
		// SkolemFunction, GenericFunction, Expression, Node.
		return visit((GenericFunction) term, data);
	}

	public Object visit(final FunctionDeclaration term, final Object data) {
		// FunctionDeclaration goes through Declaration and Statement before Node.
		return visit((Declaration) term, data);
	}

	public Object visit(final BinOpAdd term, final Object data) {
		return visit((BinaryOperatorArith) term, data);
	}

	public Object visit(final BinOpSub term, final Object data) {
		return visit((BinaryOperatorArith) term, data);
	}

	public Object visit(final BinOpMul term, final Object data) {
		return visit((BinaryOperatorArith) term, data);
	}

	public Object visit(final BinOpDiv term, final Object data) {
		return visit((BinaryOperatorArith) term, data);
	}

	public Object visit(final Null term, final Object data) {
		// Null here is an expression node, unrelated to the null value this class returns by
		// default.
		return visit((Expression) term, data);
	}

	public Object visit(final RecordValue term, final Object data) {
		// RecordValue falls back to Expression, not AtomicValue.
		return visit((Expression) term, data);
	}

	public Object visit(final Query query, final Object data) {
		return visit((Expression) query, data);
	}

	public Object visit(final AtomicQuery query, final Object data) {
		return visit((Query) query, data);
	}

	public Object visit(final Lambda lambda, final Object data) {
		// Lambda and UnionQuery are not declared in Visitor, so a call made through a
		// Visitor-typed reference never selects these two overloads.
		return visit((Expression) lambda, data);
	}

	public Object visit(final UnionQuery term, final Object data) {
		return visit((Query) term, data);
	}

	public Object visit(final Statements term, final Object data) {
		// Statements goes directly to Node rather than through Statement.
		return visit((Node) term, data);
	}

	public Object visit(final Statement term, final Object data) {
		return visit((Node) term, data);
	}

	public Object visit(final Declaration term, final Object data) {
		// Each of the six declaration kinds that is not overridden passes through here, so
		// overriding visit(Statement) also covers them.
		return visit((Statement) term, data);
	}

	public Object visit(final SchemaDeclaration term, final Object data) {
		return visit((Declaration) term, data);
	}

	public Object visit(final TypeDeclaration term, final Object data) {
		return visit((Declaration) term, data);
	}

	public Object visit(final TypeNameDeclaration term, final Object data) {
		return visit((Declaration) term, data);
	}

	public Object visit(final ConstraintDeclaration term, final Object data) {
		return visit((Declaration) term, data);
	}

	public Object visit(final VCDeclaration term, final Object data) {
		return visit((Declaration) term, data);
	}

	public Object visit(final VC exp, final Object data) {
		// VC, Constraint, InternalLogicalMapping, Generator, GeneratorList and ConditionList each
		// start a family that reaches Node in one step.
		return visit((Node) exp, data);
	}

	public Object visit(final Constraint term, final Object data) {
		return visit((Node) term, data);
	}

	public Object visit(final AtomicConstraint term, final Object data) {
		// AtomicConstraint is the only overload routed through Constraint.
		return visit((Constraint) term, data);
	}

	public Object visit(final InternalLogicalMapping term, final Object data) {
		return visit((Node) term, data);
	}

	public Object visit(final Generator term, final Object data) {
		return visit((Node) term, data);
	}

	public Object visit(final ChoiceGenerator term, final Object data) {
		// ChoiceGenerator and SetGenerator share visit(Generator).
		return visit((Generator) term, data);
	}

	public Object visit(final SetGenerator term, final Object data) {
		return visit((Generator) term, data);
	}

	public Object visit(final GeneratorList term, final Object data) {
		// GeneratorList and ConditionList reach Node directly, not through Generator.
		return visit((Node) term, data);
	}

	public Object visit(final ConditionList term, final Object data) {
		return visit((Node) term, data);
	}
}
