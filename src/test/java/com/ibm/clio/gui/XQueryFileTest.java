/*
 * Checks File > Load Target XQuery and Save Source XQuery from the menu, with chooseFile answering
 * each file chooser and Jobs.answer closing the message boxes. query writes the given text to
 * target/<name>.xquery, and targetQuery uses it for a query over staff/person that returns
 * fullname inside <who>. With only the schemas loaded, loading a query reports that no mapping is
 * established. With ename mapped to fullname, a query with a positional predicate is refused, and
 * the plain one is rewritten over the source and saved.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/**
 * P26: File > Load Target XQuery rewrites a query over the target into one over the source; Save
 * Source XQuery writes it. Before a mapping exists the user is told so.
 */
public class XQueryFileTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    private static File targetQuery() throws Exception {
        return query("jobs-target", "for $p in doc(\"staff.xml\")/staff/person return <who>{$p/fullname}</who>");
    }

    private static File query(String name, String text) throws Exception {
        // An absolute path, since chooseFile is given full paths in these tests.
        File f = new File("target/" + name + ".xquery").getAbsoluteFile();
        FileWriter out = new FileWriter(f);
        out.write(text);
        out.close();
        return f;
    }

    @Test
    public void beforeAMappingTheUserIsToldItIsNotEstablished() throws Exception {
        // Schemas are loaded but nothing is mapped yet.
        Jobs j = Jobs.start(new String[0]).withSchemas();
        Jobs.press(Jobs.item(j.gui.getJMenuBar(), "Load Target XQuery..."));
        GuiTestSupport.chooseFile(targetQuery());
        String message = Jobs.answer("OK");
        assertTrue(message, message.contains("Mapping not established"));
    }

    @Test
    public void theRewrittenQueryIsSavedToTheChosenFile() throws Exception {
        final Jobs j = Jobs.start(new String[0]).withSchemas();
        j.map(Jobs.ENAME, Jobs.FULLNAME);
        // a query the rewriter refuses, after the click on a target leaf: the error is shown
        Jobs.press(Jobs.item(j.gui.getJMenuBar(), "Load Target XQuery..."));
        // The positional step [1] gives a query that the rewriter refuses, with an error starting
        // "Cannot rewrite the XQuery".
        GuiTestSupport.chooseFile(query("jobs-refused", "for $p in doc(\"staff.xml\")/staff/person[1] return $p/fullname"));
        String message = Jobs.answer("OK");
        assertTrue(message, message.startsWith("Cannot rewrite the XQuery"));
        Jobs.press(Jobs.item(j.gui.getJMenuBar(), "Load Target XQuery..."));
        GuiTestSupport.chooseFile(targetQuery());
        // the rewriting is done once the model gives the query over the source
        final File probe = new File("target/jobs-probe.xquery");
        GuiTestSupport.waitFor("the rewriting", new Callable<Boolean>() {
            public Boolean call() {
                try {
                    j.model.saveXQuery(probe);
                    return new String(Files.readAllBytes(probe.toPath()), "UTF-8").contains("/company/dept");
                } catch (Exception e) {
                    return false;
                }
            }
        });

        final File saved = new File("target/jobs-source.xquery").getAbsoluteFile();
        // Deleted first so the wait below sees only this run's file.
        saved.delete();
        Jobs.press(Jobs.item(j.gui.getJMenuBar(), "Save Source XQuery..."));
        GuiTestSupport.chooseFile(new File("target/jobs-source").getAbsoluteFile()); // .xquery added
        String text = GuiTestSupport.waitFor("the saved query", new Callable<String>() {
            public String call() throws Exception {
                String written = saved.exists() ? new String(Files.readAllBytes(saved.toPath()), "UTF-8") : "";
                // Returning null keeps waitFor polling until the whole query, down to </who>, has
                // been written.
                return written.contains("</who>") ? written : null;
            }
        });
        // The saved query reads over the source path, keeps the <who> constructor and reaches
        // ename, the source of fullname.
        assertTrue(text, text.contains("/company/dept"));
        assertTrue(text, text.contains("<who>"));
        assertTrue(text, text.contains("ename"));
    }
}
