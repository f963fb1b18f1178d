package com.ibm.clio.xquery;

import com.ibm.clio.ClioModel;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.IEngine;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Rewrites a query written against the target schema into a query over the source, through the
 * mapping of the selected cover: loadXQuery reads and parses it, rewriteXQuery rewrites and
 * simplifies it, saveXQuery writes the result as XQuery over the source documents.
 */
public class XQueryRewriterDriver {

	private ClioModel _model;
	/** The loaded query's text; each rewrite reads it anew, since rewriting changes the query. */
	private String _text;
	private XQueryBlock _query;
	private boolean _rewritten;

	public XQueryRewriterDriver(ClioModel model) {
		_model = model;
	}

	public void loadXQuery(File file) throws Exception {
		StringBuffer buf = new StringBuffer();
		Reader in = new FileReader(file);
		try {
			char[] chars = new char[4096];
			int n;
			while ((n = in.read(chars)) > 0)
				buf.append(chars, 0, n);
		} finally {
			in.close();
		}
		IEngine eng = _model.getEngine().getInternalEngine();
		_query = new XQueryReader(eng, eng.getContext()).read(buf.toString());
		_text = buf.toString();
		_rewritten = false;
	}

	public void rewriteXQuery() throws Exception {
		if (_text == null)
			throw new EngineException("No target XQuery loaded", "Load a target XQuery first", EngineException.FATAL);
		IEngine eng = _model.getEngine().getInternalEngine();
		XQueryBlock query = new XQueryReader(eng, eng.getContext()).read(_text);
		new XQueryRewriter(eng.getAtomicConstraintsForCurrentCover(), eng.getContext(),
				eng.getMaxRecursiveDepth()).rewrite(query);
		_query = query;
		_rewritten = true;
	}

	public void saveXQuery(File file) throws Exception {
		if (!_rewritten)
			rewriteXQuery();
		IEngine eng = _model.getEngine().getInternalEngine();
		String text = new XQueryWriter(eng.getContext(), _model.getSchemaManager().getSrcRootNameToFilePathMap())
				.write(_query);
		Writer out = new FileWriter(file);
		try {
			out.write(text);
		} finally {
			out.close();
		}
	}
}
