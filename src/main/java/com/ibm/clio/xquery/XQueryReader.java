/*
 * Parses a restricted XQuery text into an XQueryBlock tree, then types the outer engine query
 * against the target schema. The parser is recursive descent over the shared fields _text and
 * _pos. read resets them, then readFLWOR, readReturn and readElement call one another, and the
 * scanning helpers move the cursor in text order. Each returned value appends one expression to
 * the enclosing block's fields vector, and its Slot records that position; toRecord turns the
 * vector into fields v0, v1, and so on. firstVar carries down how many variables enclosing FLWORs
 * have already bound.
 */
package com.ibm.clio.xquery;

import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.IEngine;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.externalize.XMLQuery2NR;
import com.ibm.clio.nrengine.externalize.XMLQuery2NRSubstitution;
import com.ibm.clio.nrengine.syntax.exp.AtomicQuery;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.FloatValue;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.IntValue;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.exp.StringValue;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.util.Pair;
import com.ibm.clio.nrengine.util.UniNumGen;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a target XQuery of the form the engine's queries can hold into XQueryBlocks: FLWORs
 * (for, let, where with equalities joined by and, return) over paths from the target document,
 * element constructors, nested FLWORs and {$v/path} values. Paths are translated into the
 * engine's internal form by XMLQuery2NR and typed against the target schema. Anything else fails
 * with an EngineException.
 */
public class XQueryReader {

	/**
	 * Schema side handed to XMLQuery2NR and to typing, so that paths resolve against the target
	 * schema.
	 */
	private static final int TARGET = 2;

	private IEngine _eng;
	private Context _ctx;
	private String _text;
	/**
	 * Cursor into _text; read sets it to 0 for each new text.
	 */
	private int _pos;

	public XQueryReader(IEngine eng, Context ctx) {
		_eng = eng;
		_ctx = ctx;
	}

	/**
	 * Parses the text and translates it. The outermost block has no generators when the query
	 * starts with an element constructor.
	 */
	public XQueryBlock read(String text) throws EngineException {
		_text = text;
		_pos = 0;
		XQueryBlock block;
		try {
			skipSpace();
			// A leading for or let makes the whole query one FLWOR. Otherwise the outer block is a
			// constructor with an empty tableau, whose nested FLWORs become its record's fields.
			if (lookingAtKeyword("for") || lookingAtKeyword("let")) {
				block = readFLWOR(0, null, new Hashtable());
			} else {
				Vector fields = new Vector();
				Object ret = readReturn(0, null, new Hashtable(), fields);
				block = new XQueryBlock(new AtomicQuery(new AtomicTableau(new GeneratorList(),
						new ConditionList()), toRecord(fields)), 0, ret);
			}
			// Text left over after a complete query is rejected rather than ignored.
			skipSpace();
			if (_pos < _text.length())
				throw unsupported("unexpected text");
			// the translated paths name their roots and variables: typing binds them
			Object[] data = new Object[] { _ctx.clone(), new Integer(_ctx.size()), new Vector(),
					new Integer(TARGET), new UniNumGen(), new Integer(0) };
			// The typing visitor returns a new expression, which replaces the untyped query below.
			Expression typed = (Expression) block.query.accept(Visitors.TypesVisitorVar, data);
			// a query with neither generators nor conditions is typed into its record
			if (typed instanceof RecordValue)
				typed = new AtomicQuery(block.query.getAtomicTableau(), (RecordValue) typed);
			// Only the query was typed, so the template ret is carried over unchanged.
			block = new XQueryBlock((AtomicQuery) typed, 0, block.ret);
		} catch (RuntimeException e) {
			// a path the schema doesn't have, or a translation failure
			throw new EngineException("The query is outside the supported form: " + e.getMessage(),
					"Write the query over paths of the target schema", EngineException.FATAL);
		}
		return block;
	}

	/**
	 * firstVar is the index this FLWOR's first for variable takes; outer is the enclosing FLWOR's
	 * substitution, or null at the top.
	 */
	private XQueryBlock readFLWOR(int firstVar, XMLQuery2NRSubstitution outer, Hashtable lets)
			throws EngineException {
		// The map is copied so that lets bound here reach this FLWOR and its nested ones but not
		// the enclosing block's remaining text.
		lets = (Hashtable) lets.clone();
		GeneratorList extGens = new GeneratorList();
		while (true) {
			skipSpace();
			if (lookingAtKeyword("for")) {
				// Skips the keyword just matched; lookingAtKeyword has already checked that it
				// ends at a word boundary.
				_pos += 3;
				do {
					String var = readVariable();
					expectKeyword("in");
					extGens.addGenerator(new SetGenerator(var, readPath(lets)));
				} while (skipIf(","));
			} else if (lookingAtKeyword("let")) {
				_pos += 3;
				do {
					String var = readVariable();
					expect(":=");
					// A let is not a generator: its variable is stored with its path, and readPath
					// substitutes that path wherever the variable appears later.
					lets.put(var, readPath(lets));
				} while (skipIf(","));
			} else
				break;
		}
		// With only lets there is nothing to iterate over, so the FLWOR is refused.
		if (extGens.size() == 0)
			throw unsupported("a FLWOR without a for clause");
		// Gives the generators in the engine's form and a substitution through which later paths
		// from these variables are translated.
		Pair p = XMLQuery2NR.translateToNR(extGens, _eng, _ctx, TARGET, firstVar, outer);
		GeneratorList gens = (GeneratorList) p.getFirst();
		// A for over a path the schema lacks translates to null and fails here with a readable
		// message.
		for (int i = 0; i < gens.size(); i++)
			translated(gens.getGenerator(i).getExpression());
		XMLQuery2NRSubstitution subst = (XMLQuery2NRSubstitution) p.getSecond();
		ConditionList conds = new ConditionList();
		skipSpace();
		if (lookingAtKeyword("where")) {
			_pos += 5;
			do {
				Expression left = readOperand(lets, subst);
				skipSpace();
				// Only a single '=' passes: '!=' or '<' fails the first test, and '==' fails the
				// second.
				if (!skipIf("=") || lookingAt("="))
					throw unsupported("a condition other than an equality");
				Expression right = readOperand(lets, subst);
				conds.addCondition(new BinOpEqual(left, right));
				skipSpace();
			} while (skipKeyword("and"));
		}
		expectKeyword("return");
		Vector fields = new Vector();
		// Nested content numbers its variables after this FLWOR's: with firstVar 0 and two for
		// variables, a nested FLWOR starts at 2.
		Object ret = readReturn(firstVar + gens.size(), subst, lets, fields);
		return new XQueryBlock(new AtomicQuery(new AtomicTableau(gens, conds), toRecord(fields)),
				firstVar, ret);
	}

	/**
	 * The return clause: an element constructor, a nested FLWOR, a value, or a parenthesized
	 * one of these.
	 */
	private Object readReturn(int firstVar, XMLQuery2NRSubstitution subst, Hashtable lets,
			Vector fields) throws EngineException {
		skipSpace();
		if (skipIf("(")) {
			Object ret = readReturn(firstVar, subst, lets, fields);
			expect(")");
			return ret;
		}
		if (lookingAt("<"))
			return readElement(firstVar, subst, lets, fields);
		// A nested FLWOR fills one field of the enclosing record with its whole query, and its
		// Slot keeps the block for the template.
		if (lookingAtKeyword("for") || lookingAtKeyword("let")) {
			XQueryBlock nested = readFLWOR(firstVar, subst, lets);
			fields.addElement(nested.query);
			return new XQueryBlock.Slot(fields.size() - 1, null, nested);
		}
		// Without an enclosing FLWOR there is no substitution to translate a path through.
		if (subst == null)
			throw unsupported("a value outside a FLWOR");
		return readValue(subst, lets, fields);
	}

	private XQueryBlock.Element readElement(int firstVar, XMLQuery2NRSubstitution subst,
			Hashtable lets, Vector fields) throws EngineException {
		expect("<");
		String name = readName();
		skipSpace();
		XQueryBlock.Element elem = new XQueryBlock.Element(name);
		if (skipIf("/>"))
			return elem;
		if (!skipIf(">"))
			throw unsupported("attributes in an element constructor");
		StringBuffer text = new StringBuffer();
		while (true) {
			if (_pos >= _text.length())
				throw unsupported("an unclosed element <" + name + ">");
			if (lookingAt("<") || lookingAt("{")) {
				// Literal text is kept only when it holds more than whitespace, and it is kept
				// untrimmed.
				if (text.toString().trim().length() > 0)
					elem.content.addElement(text.toString());
				text.setLength(0);
				// The end tag must repeat the start tag's name, otherwise the element is refused.
				if (skipIf("</")) {
					if (!readName().equals(name))
						throw unsupported("a mismatched end tag in <" + name + ">");
					expect(">");
					return elem;
				}
				if (lookingAt("<")) {
					elem.content.addElement(readElement(firstVar, subst, lets, fields));
				} else {
					// Steps over the '{' that was only peeked; its content may be any return form,
					// closed by '}'.
					_pos++;
					elem.content.addElement(readReturn(firstVar, subst, lets, fields));
					expect("}");
				}
			} else {
				// Any other character, including a lone '}', is taken as literal text.
				text.append(_text.charAt(_pos++));
			}
		}
	}

	/** A returned value: a path, or data(path) / string(path) / path/text() for its value only. */
	private XQueryBlock.Slot readValue(XMLQuery2NRSubstitution subst, Hashtable lets, Vector fields)
			throws EngineException {
		skipSpace();
		boolean valueOnly = false;
		// data(...) and string(...) mark the value as bare, the same as a trailing /text().
		boolean call = lookingAtKeyword("data") || lookingAtKeyword("string");
		if (call) {
			readName();
			expect("(");
			valueOnly = true;
		}
		Expression ext = readPath(lets);
		if (call)
			expect(")");
		// A bare variable or document root has no last step to name, so it is refused as a whole
		// element.
		if (!(ext instanceof UnOpProj))
			throw unsupported("a whole element as a value");
		if (skipIf("/text()"))
			valueOnly = true;
		// {$p/name} gives a Slot named "name", while data($p/name) or $p/name/text() gives one
		// with a null name.
		String name = ((UnOpProj) ext).getLabel().getName();
		fields.addElement(translated(XMLQuery2NR.toNR(ext, subst, _eng, _ctx, TARGET)));
		return new XQueryBlock.Slot(fields.size() - 1, valueOnly ? null : name, null);
	}

	private Expression readOperand(Hashtable lets, XMLQuery2NRSubstitution subst) throws EngineException {
		skipSpace();
		if (_pos >= _text.length())
			throw unsupported("a missing operand");
		char c = _text.charAt(_pos);
		if (c == '"' || c == '\'')
			return new StringValue(readString());
		// A '.' anywhere makes a float, so 3.5 gives FloatValue and 42 gives IntValue. Text that
		// fails to parse throws a RuntimeException, which read reports as an EngineException.
		if (Character.isDigit(c) || c == '-') {
			int start = _pos++;
			while (_pos < _text.length() && (Character.isDigit(_text.charAt(_pos)) || _text.charAt(_pos) == '.'))
				_pos++;
			String num = _text.substring(start, _pos);
			if (num.indexOf('.') >= 0)
				return new FloatValue(Float.parseFloat(num));
			return new IntValue(Integer.parseInt(num));
		}
		Expression ext = readPath(lets);
		// /text() is accepted and dropped, so $a/x and $a/x/text() compare alike.
		skipIf("/text()");
		return translated(XMLQuery2NR.toNR(ext, subst, _eng, _ctx, TARGET));
	}

	/** A path the target schema doesn't have translates to nothing. */
	private Expression translated(Expression e) throws EngineException {
		if (e == null)
			throw unsupported("a path the target schema doesn't have");
		return e;
	}

	/**
	 * A path in the engine's external form: doc("...")/root/a/b becomes root.a.b and $v/a/b becomes
	 * $v.a.b, the root being an ExpressionVariable. A let variable stands for its path.
	 */
	private Expression readPath(Hashtable lets) throws EngineException {
		skipSpace();
		Expression exp;
		if (lookingAtKeyword("doc")) {
			readName();
			expect("(");
			readString();
			expect(")");
			// Exactly one '/' must follow doc(...): no slash, or '//', is refused.
			if (!skipIf("/") || lookingAt("/"))
				throw unsupported("a document path without its root element");
			// Only the root element name is kept, as the variable at the base of the path.
			exp = new ExpressionVariable(readName());
		} else if (lookingAt("$")) {
			String var = readVariable();
			// With let $n := $p/name, $n/first reads as $p.name.first.
			exp = (Expression) lets.get(var);
			if (exp == null)
				exp = new ExpressionVariable(var);
		} else
			throw unsupported("an expression where a path was expected");
		// Stops before /text() so each caller decides what it means; an @ step becomes a label
		// starting with "@".
		while (lookingAt("/") && !lookingAt("/text()")) {
			_pos++;
			if (lookingAt("/"))
				throw unsupported("the descendant axis //");
			String label = skipIf("@") ? "@" + readName() : readName();
			exp = new UnOpProj(exp, new AtomicLabel(label));
		}
		if (lookingAt("["))
			throw unsupported("a predicate");
		return exp;
	}

	/**
	 * Labels follow the order of the fields vector, which is what Slot.index counts.
	 */
	private RecordValue toRecord(Vector fields) {
		RecordValue rv = new RecordValue();
		for (int i = 0; i < fields.size(); i++)
			rv.addExp(new AtomicLabel("v" + i), (Expression) fields.elementAt(i));
		return rv;
	}

	// ------------------------------------------------------------ scanning

	private String readVariable() throws EngineException {
		skipSpace();
		expect("$");
		return "$" + readName();
	}

	private String readName() throws EngineException {
		skipSpace();
		int start = _pos;
		while (_pos < _text.length()) {
			char c = _text.charAt(_pos);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':'))
				break;
			_pos++;
		}
		if (start == _pos)
			throw unsupported("a missing name");
		return _text.substring(start, _pos);
	}

	private String readString() throws EngineException {
		skipSpace();
		// Takes the character at the cursor as the quote; no escaped quote is recognized inside
		// the string.
		char quote = _text.charAt(_pos);
		int end = _text.indexOf(quote, _pos + 1);
		if (end < 0)
			throw unsupported("an unclosed string");
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
		String s = _text.substring(_pos + 1, end).replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
		_pos = end + 1;
		return s;
	}

	private void skipSpace() {
		while (true) {
			while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos)))
				_pos++;
			// comments (: ... :)
			if (!lookingAt("(:"))
				return;
			int end = _text.indexOf(":)", _pos + 2);
			// An unclosed comment runs to the end of the text.
			_pos = end < 0 ? _text.length() : end + 2;
		}
	}

	private boolean lookingAt(String s) {
		return _text.startsWith(s, _pos);
	}

	private boolean lookingAtKeyword(String k) {
		if (!lookingAt(k))
			return false;
		int end = _pos + k.length();
		// "forward" and "let-x" do not match "for" and "let", because a letter, digit or '-' after
		// the keyword makes it part of a longer name.
		return end >= _text.length() || !(Character.isLetterOrDigit(_text.charAt(end)) || _text.charAt(end) == '-');
	}

	/**
	 * Skips whitespace and comments first, so expect and skipIf accept space before a token.
	 */
	private boolean skipIf(String s) {
		skipSpace();
		if (!lookingAt(s))
			return false;
		_pos += s.length();
		return true;
	}

	private boolean skipKeyword(String k) {
		skipSpace();
		if (!lookingAtKeyword(k))
			return false;
		_pos += k.length();
		return true;
	}

	private void expect(String s) throws EngineException {
		if (!skipIf(s))
			throw unsupported("'" + s + "' expected");
	}

	private void expectKeyword(String k) throws EngineException {
		if (!skipKeyword(k))
			throw unsupported("'" + k + "' expected");
	}

	private EngineException unsupported(String what) {
		// Quotes up to 30 characters from the cursor, fewer near the end of the text.
		String near = _text.substring(_pos, Math.min(_text.length(), _pos + 30));
		return new EngineException("The query is outside the supported form: " + what + " at \"" + near + "\"",
				"Use for, let, where with equalities joined by and, return, element constructors and paths",
				EngineException.FATAL);
	}
}
