package com.ibm.clio.queryGeneration;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.QuerySkeleton;
import com.ibm.clio.nrengine.chase.QNode;
import com.ibm.clio.nrengine.core.QueryGraph;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.exp.AtomicValue;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.Null;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.StringValue;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.syntax.types.UnionType;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.util.Vector;

/**
 * Common base of the query generators. It walks the query graph of each skeleton into
 * source bindings, source conditions and the target tree (the shape that
 * QGraphToRulesVisitor prints as rules), and renders source values as expressions;
 * the generators turn this into their own language.
 */
public abstract class QueryGenerator
{
	/** Placeholder standing for the data file of a source with no data assigned. */
	public static final String NO_INPUT = "input XML file goes here";

	protected Engine _engine;
	protected Context _ctx;
	/** Appended to the variable names, to tell nested uses of one skeleton apart. */
	protected String _varSuffix = "";

	public QueryGenerator(Engine engine)
	{
		_engine = engine;
		_ctx = engine.getInternalEngine().getContext();
	}

	/** One query per skeleton: the union query of that skeleton alone. */
	public String[] getQueries(QuerySkeleton[] skeletons)
	{
		String[] queries = new String[skeletons.length];
		for (int i = 0; i < skeletons.length; i++)
			queries[i] = getUnionQueries(new QuerySkeleton[] { skeletons[i] });
		return queries;
	}

	public abstract String getUnionQueries(QuerySkeleton[] skeletons);

	//--------------------------------------------------------------------
	// The model of one skeleton
	//--------------------------------------------------------------------

	/** A source variable: var iterates over the collection node over. */
	protected static class Binding
	{
		public QNode var;
		public QNode over;
		public String name;
		/** The binding the path of over starts from, or null when it starts at a source root. */
		public Binding base;
		/**
		 * For a set under a dummy label (a repeating element or group), the element step each
		 * member stands for: its only field, or * for a choice; else null.
		 */
		public String step;
	}

	/** A node of the target tree built by one skeleton. */
	protected static class TNode
	{
		public static final int ELEMENT = 0, LEAF = 1, SET = 2;
		public int kind;
		/** Tag or attribute name; null where no tag is written (dummy labels, value()). */
		public String name;
		public boolean attribute;
		public AtomicLabel label;
		/** Label path from the target root: the same target node in every skeleton. */
		public String path;
		/** LEAF: the value, a source expression or a Skolem term. */
		public Expression value;
		/** LEAF: a nullable leaf with no source value. */
		public boolean isNull;
		/** ELEMENT: the child nodes. SET: one element per target variable bound to the set. */
		public Vector children = new Vector();
		/** SET: the Skolem identity of the set. */
		public SkolemFunction id;
		/** SET: the number of its set shape in the query. */
		public int setNumber = -1;
	}

	/** One skeleton: its bindings in order, source conditions and target tree. */
	protected static class SkeletonQuery
	{
		public QuerySkeleton skeleton;
		public QueryGraph graph;
		public int number;
		public Vector bindings = new Vector();
		/** Source equalities, each an Expression[2]. */
		public Vector conditions = new Vector();
		public TNode root;
		public String rootName;

		public Binding bindingOf(QNode n)
		{
			for (int i = 0; i < bindings.size(); i++)
			{
				Binding b = (Binding) bindings.elementAt(i);
				if (b.var == n) return b;
			}
			return null;
		}
	}

	/**
	 * Builds the model of a skeleton. number distinguishes the variable names of different
	 * skeletons in one union query.
	 */
	protected SkeletonQuery analyze(QuerySkeleton skeleton, int number)
	{
		SkeletonQuery sq = new SkeletonQuery();
		sq.skeleton = skeleton;
		sq.graph = skeleton.getGraph();
		sq.number = number;
		QueryGraph q = sq.graph;
		Vector srcRoots = q.getSourceRoots(_ctx);

		// source bindings: every source local variable, each after the one it starts from
		Vector pending = new Vector();
		Vector qnodes = q.getQNodes();
		for (int i = 0; i < qnodes.size(); i++)
		{
			QNode n = (QNode) qnodes.elementAt(i);
			if (n.getExp() instanceof LocalVariable && n.getBind() != null
				&& srcRoots.contains(rootOf(n)))
				pending.add(n);
		}
		int count = 0;
		while (pending.size() > 0)
		{
			boolean placed = false;
			for (int i = 0; i < pending.size(); i++)
			{
				QNode var = (QNode) pending.elementAt(i);
				QNode baseVar = baseVariable(var.getBind(), pending, sq);
				if (baseVar != null && pending.contains(baseVar)) continue;
				Binding b = new Binding();
				b.var = var;
				b.over = var.getBind();
				b.base = baseVar == null ? null : sq.bindingOf(baseVar);
				b.name = "x" + number + "_" + (count++);
				b.step = memberStep(var);
				sq.bindings.add(b);
				pending.removeElementAt(i);
				placed = true;
				break;
			}
			if (!placed) throw new RuntimeException("Cyclic source bindings in query " + number);
		}

		// source conditions: joins and selections
		ConditionList conds = q.getSourceConditions(_ctx);
		for (int i = 0; i < conds.size(); i++)
		{
			Expression c = conds.getCondition(i);
			if (c instanceof BinOpEqual)
			{
				Expression[] pair = new Expression[2];
				pair[0] = ((BinOpEqual) c).getLeft();
				pair[1] = ((BinOpEqual) c).getRight();
				sq.conditions.add(pair);
			}
		}

		// target tree
		QNode root = q.getTargetRoot();
		sq.rootName = ((SchemaVariable) root.getExp()).getRealName(_ctx).getName();
		AtomicLabel rootLabel = new AtomicLabel(sq.rootName, null, false, false, false);
		sq.root = walk(sq, root.getExp().getType(), root, rootLabel, sq.rootName, new AssociativeArray());
		if (sq.root == null)
		{
			sq.root = new TNode();
			sq.root.kind = TNode.ELEMENT;
			sq.root.name = sq.rootName;
			sq.root.path = sq.rootName;
		}
		return sq;
	}

	/** The element step a variable over a dummy-labelled set stands for, or null. */
	private String memberStep(QNode var)
	{
		Expression over = var.getBind().getExp();
		if (!(over instanceof UnOpProj)
			|| !((UnOpProj) over).getLabel().getName().startsWith(Engine.DUMMY_LABEL))
			return null;
		Type t = var.getExp().getType();
		if (t instanceof TypeVariable)
			t = typesVisitor.completelyExposeTypeVariable((TypeVariable) t, _ctx);
		if (t instanceof UnionType) return "*";
		if (!(t instanceof RecordType) || ((RecordType) t).getFields().size() != 1) return null;
		String name = ((AtomicLabel) ((RecordType) t).getFields().keyAt(0)).getName();
		return name.startsWith(Engine.DUMMY_LABEL) ? null : name;
	}

	/** The path a binding iterates over. */
	protected String bindingPath(SkeletonQuery sq, Binding b)
	{
		String path = sourcePath(sq, b.over);
		return b.step == null ? path : path + "/" + b.step;
	}

	/** Follows parent and bind links up to the node with neither. */
	protected QNode rootOf(QNode n)
	{
		QNode cur = n;
		while (true)
		{
			QNode up = cur.getParent1();
			if (up == null) up = cur.getBind();
			if (up == null) return cur;
			cur = up;
		}
	}

	/** The source variable (of pending or placed ones) the path of n starts from, or null. */
	private QNode baseVariable(QNode n, Vector pending, SkeletonQuery sq)
	{
		QNode cur = n;
		while (cur != null)
		{
			if (cur.getExp() instanceof LocalVariable
				&& (pending.contains(cur) || sq.bindingOf(cur) != null))
				return cur;
			QNode up = cur.getParent1();
			if (up == null) up = cur.getBind();
			cur = up;
		}
		return null;
	}

	/** Walks the target type from node, as QGraphToRulesVisitor does, into a TNode. */
	protected TNode walk(SkeletonQuery sq, Type t, QNode node, AtomicLabel label, String path,
	                     AssociativeArray recursions)
	{
		QueryGraph q = sq.graph;
		if (node == null) return null;
		if (t instanceof TypeVariable)
		{
			t = typesVisitor.completelyExposeTypeVariableWithCycleDetection(
				(TypeVariable) t, _ctx, recursions, q._maxRecDepth);
			if (t instanceof TypeVariable) return null;
		}
		String name = label == null || label.getName().startsWith(Engine.DUMMY_LABEL)
			? null : label.getName().trim();
		// attribute labels carry their @
		boolean attribute = label != null && (label.isAttribute() || label.getName().startsWith("@"));
		if (name != null && name.startsWith("@")) name = name.substring(1);
		if (t instanceof AtomicType)
		{
			TNode leaf = new TNode();
			leaf.kind = TNode.LEAF;
			leaf.label = label;
			leaf.path = path;
			leaf.attribute = attribute;
			leaf.name = "value()".equals(name) ? null : name;
			Expression value = valueOf(q, node);
			if (value == null)
				throw new RuntimeException("Node " + node.getExp() + " has no value");
			if (value instanceof SkolemFunction && label != null)
			{
				// an unmapped leaf: left out when optional, null when nullable
				if (label.isOptional()) return null;
				if (label.isNullable()) leaf.isNull = true;
			}
			if (value instanceof Null) leaf.isNull = true;
			if (!leaf.isNull) leaf.value = value;
			return leaf;
		}
		if (t instanceof RecordType || t instanceof UnionType)
		{
			TNode elem = new TNode();
			elem.kind = TNode.ELEMENT;
			elem.label = label;
			elem.name = name;
			elem.path = path;
			boolean hasContent = false;
			AssociativeArray fields = t instanceof RecordType
				? ((RecordType) t).getFields() : ((UnionType) t).getFields();
			for (int i = 0; i < fields.size(); i++)
			{
				AtomicLabel fieldLabel = (AtomicLabel) fields.keyAt(i);
				Type fieldType = (Type) fields.elementAt(i);
				QNode child = node.getProj(fieldLabel);
				if (child == null) continue;
				if (t instanceof UnionType)
				{
					// the branch taken is the node bound to the choice
					child = boundTo(q, child);
					if (child == null) continue;
				}
				TNode c = walk(sq, fieldType, child, fieldLabel, path + "/" + fieldLabel.getName(),
					(AssociativeArray) recursions.clone());
				if (c == null) continue;
				// an optional part nothing needs is left out; sets are kept for their identity
				if (c.kind != TNode.SET && t instanceof RecordType && !materialized(q, child)) continue;
				elem.children.add(c);
				if (c.kind != TNode.SET || c.children.size() > 0) hasContent = true;
			}
			if (!hasContent) return null;
			return elem;
		}
		if (t instanceof SetType)
		{
			TNode set = new TNode();
			set.kind = TNode.SET;
			set.label = label;
			set.path = path;
			set.id = q.getGlobalIdForNode(node);
			if (set.id == null)
				throw new RuntimeException("Set " + node.getExp() + " has no global id");
			QNode setNode = node;
			if (node.getParent1() != null && node.getExp() instanceof UnOpChoice)
			{
				QNode real = boundTo(q, node);
				if (real != null) setNode = real;
			}
			Vector qnodes = q.getQNodes();
			for (int i = 0; i < qnodes.size(); i++)
			{
				QNode var = (QNode) qnodes.elementAt(i);
				if (var.getBind() != setNode) continue;
				TNode member = walk(sq, var.getExp().getType(), var, label, path, recursions);
				if (member != null) set.children.add(member);
			}
			return set;
		}
		return null;
	}

	private boolean materialized(QueryGraph q, QNode n)
	{
		try {
			return q.isMaterialized(n);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			return true;
		}
	}

	/** The first node bound to n. */
	protected QNode boundTo(QueryGraph q, QNode n)
	{
		Vector qnodes = q.getQNodes();
		for (int i = 0; i < qnodes.size(); i++)
		{
			QNode cand = (QNode) qnodes.elementAt(i);
			if (cand.getBind() == n) return cand;
		}
		return null;
	}

	/** The value of the equivalence class of n. */
	protected Expression valueOf(QueryGraph q, QNode n)
	{
		QNode repr = (QNode) n.find();
		QNode[] eqClass = q.getEqClasses();
		Expression[] eqClassVal = q.getEqClassVal();
		Expression value = null;
		for (int i = 0; i < eqClass.length; i++)
			if (eqClass[i] == repr) value = eqClassVal[i];
		return value;
	}

	/**
	 * The target tree of several skeletons joined by path. A set shape holds every element
	 * the skeletons put in that set (contributions) and one member shape for their union.
	 */
	protected static class Shape
	{
		public int kind;
		public String name;
		public boolean attribute;
		public String path;
		/** Numbers the sets of one query. */
		public int setNumber = -1;
		public Vector children = new Vector();
		/** SET: Object[] { SkeletonQuery, TNode set, TNode member }. */
		public Vector contributions = new Vector();
		/** The first skeleton node merged in, with its skeleton. */
		public TNode sample;
		public SkeletonQuery sampleQuery;

		public Shape child(TNode n)
		{
			for (int i = 0; i < children.size(); i++)
			{
				Shape c = (Shape) children.elementAt(i);
				if (c.path.equals(n.path) && c.kind == n.kind
					&& (c.name == null ? n.name == null : c.name.equals(n.name)))
					return c;
			}
			Shape c = new Shape();
			c.kind = n.kind;
			c.name = n.name;
			c.attribute = n.attribute;
			c.path = n.path;
			// attributes go before the child elements
			int pos = children.size();
			if (n.attribute)
				for (pos = 0; pos < children.size() && ((Shape) children.elementAt(pos)).attribute; pos++);
			children.insertElementAt(c, pos);
			return c;
		}

		public boolean hasSets()
		{
			if (kind == TNode.SET) return true;
			for (int i = 0; i < children.size(); i++)
				if (((Shape) children.elementAt(i)).hasSets()) return true;
			return false;
		}
	}

	/** Joins the target trees of the skeletons into one shape, numbering its sets. */
	protected Shape merge(SkeletonQuery[] sqs)
	{
		Shape root = new Shape();
		root.kind = TNode.ELEMENT;
		root.name = sqs.length > 0 ? sqs[0].rootName : null;
		root.path = root.name;
		int[] setCount = new int[1];
		for (int i = 0; i < sqs.length; i++)
			merge(root, sqs[i], sqs[i].root, setCount);
		return root;
	}

	private void merge(Shape shape, SkeletonQuery sq, TNode n, int[] setCount)
	{
		if (shape.sample == null)
		{
			shape.sample = n;
			shape.sampleQuery = sq;
		}
		if (n.kind == TNode.ELEMENT)
		{
			for (int i = 0; i < n.children.size(); i++)
			{
				TNode c = (TNode) n.children.elementAt(i);
				merge(shape.child(c), sq, c, setCount);
			}
		}
		else if (n.kind == TNode.SET)
		{
			if (shape.setNumber < 0) shape.setNumber = setCount[0]++;
			n.setNumber = shape.setNumber;
			for (int i = 0; i < n.children.size(); i++)
			{
				TNode m = (TNode) n.children.elementAt(i);
				shape.contributions.add(new Object[] { sq, n, m });
				merge(shape.child(m), sq, m, setCount);
			}
		}
	}

	/** The sets inside a member shape that are not inside another set. */
	protected void collectSets(Shape s, Vector sets)
	{
		for (int i = 0; i < s.children.size(); i++)
		{
			Shape c = (Shape) s.children.elementAt(i);
			if (c.kind == TNode.SET) sets.add(c);
			else collectSets(c, sets);
		}
	}

	/**
	 * The key telling the elements of one set apart: the values of the member's leaves
	 * outside nested sets, or the identities of its nested sets when it has no leaves.
	 */
	protected String elementKey(SkeletonQuery sq, TNode member)
	{
		Vector leaves = new Vector();
		collectLeaves(member, leaves);
		Vector pieces = new Vector();
		// the elements of a choice are told apart by the branch taken
		for (int i = 0; member.name == null && i < member.children.size(); i++)
		{
			TNode branch = (TNode) member.children.elementAt(i);
			if (branch.name != null) pieces.add(branch.name + ":");
		}
		for (int i = 0; i < leaves.size(); i++)
		{
			TNode l = (TNode) leaves.elementAt(i);
			if (i > 0) pieces.add("|");
			if (l.value instanceof SkolemFunction)
				skolemPieces(sq, (SkolemFunction) l.value, pieces);
			else if (l.value != null)
				pieces.add(new String[] { render(sq, l.value) });
		}
		if (leaves.size() == 0)
		{
			Vector sets = new Vector();
			collectSets(member, sets);
			for (int i = 0; i < sets.size(); i++)
			{
				if (i > 0) pieces.add("|");
				skolemPieces(sq, ((TNode) sets.elementAt(i)).id, pieces);
			}
		}
		if (pieces.size() == 0) pieces.add("");
		return concat(pieces);
	}

	/** The Skolem identity of a set as a string expression. */
	protected String setId(SkeletonQuery sq, TNode set)
	{
		Vector pieces = new Vector();
		skolemPieces(sq, set.id, pieces);
		return concat(pieces);
	}

	//--------------------------------------------------------------------
	// Helpers over the model
	//--------------------------------------------------------------------

	/** The leaves of elem outside nested sets, in document order. */
	protected void collectLeaves(TNode elem, Vector leaves)
	{
		if (elem.kind == TNode.LEAF) { leaves.add(elem); return; }
		if (elem.kind == TNode.SET) return;
		for (int i = 0; i < elem.children.size(); i++)
			collectLeaves((TNode) elem.children.elementAt(i), leaves);
	}

	/** The sets directly inside elem (not inside another set). */
	protected void collectSets(TNode elem, Vector sets)
	{
		if (elem.kind == TNode.SET) { sets.add(elem); return; }
		if (elem.kind == TNode.LEAF) return;
		for (int i = 0; i < elem.children.size(); i++)
			collectSets((TNode) elem.children.elementAt(i), sets);
	}

	/** Adds to out the bindings expression e reads, with the bindings their paths start from. */
	protected void bindingsOf(SkeletonQuery sq, Expression e, Vector out)
	{
		if (e instanceof SkolemFunction)
		{
			SkolemFunction f = (SkolemFunction) e;
			for (int i = 0; i < f.argSize(); i++) bindingsOf(sq, f.getArg(i), out);
			return;
		}
		if (e instanceof ExpressionFunCall)
		{
			ExpressionFunCall f = (ExpressionFunCall) e;
			for (int i = 0; i < f.argSize(); i++) bindingsOf(sq, f.getArgValue(i), out);
			return;
		}
		if (e instanceof BinaryOperatorArith)
		{
			bindingsOf(sq, ((BinaryOperatorArith) e).getLeft(), out);
			bindingsOf(sq, ((BinaryOperatorArith) e).getRight(), out);
			return;
		}
		QNode n = e == null ? null : sq.graph.getQNode(e);
		while (n != null)
		{
			Binding b = sq.bindingOf(n);
			if (b != null)
			{
				for (; b != null; b = b.base)
					if (!out.contains(b)) out.add(b);
				return;
			}
			QNode up = n.getParent1();
			n = up != null ? up : n.getBind();
		}
	}

	/** The source root names the skeletons read, in order of first use. */
	protected Vector sourceRootNames(SkeletonQuery[] sqs)
	{
		Vector names = new Vector();
		for (int s = 0; s < sqs.length; s++)
		{
			Vector roots = sqs[s].graph.getSourceRoots(_ctx);
			for (int i = 0; i < roots.size(); i++)
			{
				String name = ((SchemaVariable) ((QNode) roots.elementAt(i)).getExp())
					.getRealName(_ctx).getName();
				if (!names.contains(name)) names.add(name);
			}
		}
		return names;
	}

	protected SkeletonQuery[] analyze(QuerySkeleton[] skeletons)
	{
		SkeletonQuery[] sqs = new SkeletonQuery[skeletons.length];
		for (int i = 0; i < skeletons.length; i++)
			sqs[i] = analyze(skeletons[i], i);
		return sqs;
	}

	//--------------------------------------------------------------------
	// Rendering source values (XPath form; the SQL generators override)
	//--------------------------------------------------------------------

	/** The expression for the source root document named rootName. */
	protected abstract String documentRoot(String rootName);

	/** The path of a source node, starting at a variable or at the document. */
	protected String sourcePath(SkeletonQuery sq, QNode n)
	{
		Binding b = sq.bindingOf(n);
		if (b != null) return "$" + b.name + _varSuffix;
		Expression exp = n.getExp();
		if (exp instanceof SchemaVariable)
		{
			String name = ((SchemaVariable) exp).getRealName(_ctx).getName();
			return documentRoot(name) + (name.startsWith(Engine.DUMMY_LABEL) ? "" : "/" + name);
		}
		if (exp instanceof UnOpProj || exp instanceof UnOpChoice)
		{
			AtomicLabel l = (AtomicLabel) (exp instanceof UnOpProj
				? ((UnOpProj) exp).getLabel() : ((UnOpChoice) exp).getLabel());
			String base = sourcePath(sq, n.getParent1());
			String name = l.getName().trim();
			if (name.startsWith(Engine.DUMMY_LABEL) || name.equals("value()")) return base;
			Binding pb = sq.bindingOf(n.getParent1());
			if (pb != null && name.equals(pb.step)) return base;
			if (pb != null && "*".equals(pb.step)) return base + "[self::" + name + "]";
			return base + "/" + (l.isAttribute() && !name.startsWith("@") ? "@" : "") + name;
		}
		if (exp instanceof LocalVariable && n.getBind() != null)
			return sourcePath(sq, n.getBind());
		throw new RuntimeException("No source path for " + exp);
	}

	/** Renders a source expression: paths, constants, function calls, arithmetic and Skolem terms. */
	protected String render(SkeletonQuery sq, Expression e)
	{
		if (e instanceof SkolemFunction)
		{
			Vector pieces = new Vector();
			skolemPieces(sq, (SkolemFunction) e, pieces);
			return concat(pieces);
		}
		if (e instanceof StringValue) return literal(((StringValue) e).getValue());
		if (e instanceof AtomicValue) return e.toString();
		if (e instanceof ExpressionFunCall)
		{
			ExpressionFunCall f = (ExpressionFunCall) e;
			Vector args = new Vector();
			for (int i = 0; i < f.argSize(); i++)
				args.add(render(sq, f.getArgValue(i)));
			return function(f.getFunName(), args);
		}
		if (e instanceof BinaryOperatorArith)
		{
			BinaryOperatorArith b = (BinaryOperatorArith) e;
			return "(" + render(sq, b.getLeft()) + " " + arithmetic(b.op()) + " "
				+ render(sq, b.getRight()) + ")";
		}
		QNode n = sq.graph.getQNode(e);
		if (n == null) throw new RuntimeException("No node for " + e);
		return sourcePath(sq, n);
	}

	/** Collects the pieces of a Skolem term: Strings are literal text, String[1] expressions. */
	protected void skolemPieces(SkeletonQuery sq, SkolemFunction f, Vector pieces)
	{
		pieces.add(f.getFunName() + "(");
		for (int i = 0; i < f.argSize(); i++)
		{
			if (i > 0) pieces.add(",");
			Expression arg = f.getArg(i);
			if (arg instanceof SkolemFunction)
				skolemPieces(sq, (SkolemFunction) arg, pieces);
			else
				pieces.add(new String[] { render(sq, arg) });
		}
		pieces.add(")");
	}

	/** Joins the pieces of a Skolem term into one string expression. */
	protected String concat(Vector pieces)
	{
		Vector parts = new Vector();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < pieces.size(); i++)
		{
			Object p = pieces.elementAt(i);
			if (p instanceof String) { text.append((String) p); continue; }
			if (text.length() > 0) parts.add(literal(text.toString()));
			text.setLength(0);
			parts.add(asString(((String[]) p)[0]));
		}
		if (text.length() > 0) parts.add(literal(text.toString()));
		if (parts.size() == 1) return (String) parts.elementAt(0);
		return function("concat", parts);
	}

	/** An expression converting e to a string. */
	protected String asString(String e)
	{
		return "string(" + e + ")";
	}

	protected String literal(String s)
	{
		if (s.indexOf('"') < 0) return "\"" + s + "\"";
		return "'" + s + "'";
	}

	protected String function(String name, Vector args)
	{
		StringBuffer sb = new StringBuffer(name + "(");
		for (int i = 0; i < args.size(); i++)
		{
			if (i > 0) sb.append(", ");
			sb.append((String) args.elementAt(i));
		}
		return sb.append(")").toString();
	}

	protected String arithmetic(String op)
	{
		if (op.trim().equals("/")) return "div";
		return op.trim();
	}

	/** The source conditions of sq, joined with and; "" when there are none. */
	protected String conditions(SkeletonQuery sq, String and, String eq)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sq.conditions.size(); i++)
		{
			Expression[] c = (Expression[]) sq.conditions.elementAt(i);
			String l = render(sq, c[0]);
			String r = render(sq, c[1]);
			if (l.equals(r)) continue;
			if (sb.length() > 0) sb.append(" " + and + " ");
			sb.append(l + " " + eq + " " + r);
		}
		return sb.toString();
	}
}
