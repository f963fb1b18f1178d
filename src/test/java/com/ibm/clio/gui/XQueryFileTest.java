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
        File f = new File("target/jobs-target.xquery").getAbsoluteFile();
        FileWriter out = new FileWriter(f);
        out.write("for $p in doc(\"staff.xml\")/staff/person return <who>{$p/fullname}</who>");
        out.close();
        return f;
    }

    @Test
    public void beforeAMappingTheUserIsToldItIsNotEstablished() throws Exception {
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
        Jobs.press(Jobs.item(j.gui.getJMenuBar(), "Load Target XQuery..."));
        GuiTestSupport.chooseFile(targetQuery());
        GuiTestSupport.waitFor("the rewriting", new Callable<Boolean>() {
            public Boolean call() {
                return j.model.getLock().couldShare() && j.gui.getCursor().getType() == java.awt.Cursor.DEFAULT_CURSOR;
            }
        });

        final File saved = new File("target/jobs-source.xquery").getAbsoluteFile();
        saved.delete();
        Jobs.press(Jobs.item(j.gui.getJMenuBar(), "Save Source XQuery..."));
        GuiTestSupport.chooseFile(new File("target/jobs-source").getAbsoluteFile()); // .xquery added
        GuiTestSupport.waitFor("the saved query", new Callable<Boolean>() {
            public Boolean call() {
                return saved.length() > 0;
            }
        });
        Thread.sleep(200);
        String text = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
        assertTrue(text, text.contains("/company/dept"));
        assertTrue(text, text.contains("<who>"));
        assertTrue(text, text.contains("ename"));
    }
}
