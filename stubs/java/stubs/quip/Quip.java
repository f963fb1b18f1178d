/*
 * Stand-in for the external XQuery engine that QuipWrapper runs as
 * "<command> -o <result file> <query file>" (stubs/bin/QUIP calls this class). It runs the query
 * with Saxon-HE, relative doc() paths resolving against the query file, and writes the result
 * document to the result file. When the engine rejects or fails the query, the engine's message is
 * written to the result file instead (the caller reads only that file) and to stderr, and the
 * exit status is 1.
 */
package stubs.quip;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import net.sf.saxon.lib.ErrorReporter;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;

public class Quip {

	public static void main(String[] args) throws IOException {
		if (args.length != 3 || !args[0].equals("-o")) {
			System.err.println("usage: QUIP -o <result file> <query file>");
			System.exit(2);
		}
		File resultFile = new File(args[1]);
		File queryFile = new File(args[2]);

		final StringWriter messages = new StringWriter();
		final PrintWriter msg = new PrintWriter(messages);
		Processor processor = new Processor(false);
		XQueryCompiler compiler = processor.newXQueryCompiler();
		compiler.setBaseURI(queryFile.getAbsoluteFile().toURI());
		ErrorReporter reporter = error -> msg.println(
			(error.getLocation() != null && error.getLocation().getLineNumber() > 0
				? "Line " + error.getLocation().getLineNumber() + ": " : "")
			+ error.getMessage());
		compiler.setErrorReporter(reporter);
		try {
			XQueryEvaluator evaluator = compiler.compile(queryFile).load();
			evaluator.setErrorReporter(reporter);
			Serializer out = processor.newSerializer(resultFile);
			out.setOutputProperty(Serializer.Property.INDENT, "yes");
			evaluator.run(out);
			out.close();
		} catch (SaxonApiException e) {
			if (messages.getBuffer().length() == 0)
				msg.println(e.getMessage());
			msg.flush();
			FileWriter writer = new FileWriter(resultFile);
			writer.write("XQuery error in " + queryFile + ":\n" + messages);
			writer.close();
			System.err.print(messages);
			System.exit(1);
		}
	}
}
