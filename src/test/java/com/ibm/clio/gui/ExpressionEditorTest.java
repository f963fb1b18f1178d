package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Test;

/**
 * P12: Mappings > Expression Editor sets the function of the target leaf's correspondence, which the
 * Query tab's query then computes; bodies the engine rejects get a message.
 */
public class ExpressionEditorTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    /** Opens the editor for the fullname correspondence, types the body and presses Ok. */
    static Dlg_FunctionEditor edit(Jobs j, final String body) throws Exception {
        j.tab(2);
        j.click(j.viewer().getTargetTree(), Jobs.FULLNAME, false);
        Jobs.press(Jobs.item(j.gui.getJMenuBar(), "Expression Editor..."));
        final Dlg_FunctionEditor editor = GuiTestSupport.waitFor("the editor", new Callable<Dlg_FunctionEditor>() {
            public Dlg_FunctionEditor call() {
                return GuiTestSupport.showing(Dlg_FunctionEditor.class);
            }
        });
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                editor.fncEditor.setText(body);
            }
        });
        Jobs.press(editor.okButton);
        return editor;
    }

    /** Waits until the fullname correspondence has the function. */
    static void hasFunction(final Jobs j, final String body) throws Exception {
        GuiTestSupport.waitFor("the function " + body, new Callable<Boolean>() {
            public Boolean call() {
                return body.equals(j.vc(Jobs.FULLNAME).getFunctionBody());
            }
        });
    }

    @Test
    public void theFunctionShowsInTheQueryTab() throws Exception {
        Jobs j = Jobs.start(new String[0]).withSchemas();
        j.map(new String[] { Jobs.ENO, Jobs.ENAME }, Jobs.FULLNAME);

        Dlg_FunctionEditor editor = edit(j, "concat(${0}, ${1})");
        hasFunction(j, "concat(${0}, ${1})");
        assertTrue(!editor.isShowing());
        j.tab(3);
        String query = j.gui.queryPanel.queryTextAreaTop.getText();
        assertTrue(query, query.contains("<fullname>{ data(concat($x0_1/eno, $x0_1/ename)) }</fullname>"));
    }

    @Test
    public void aBodyTheEngineRejectsGetsItsMessage() throws Exception {
        Jobs j = Jobs.start(new String[0]).withSchemas();
        j.map(new String[] { Jobs.ENO, Jobs.ENAME }, Jobs.FULLNAME);

        edit(j, "concat(${0}, ${5})"); // no source has index 5
        String message = Jobs.answer("OK");
        assertTrue(message, message.startsWith("The expression 'concat(${0}, ${5})' cannot be used"));
        edit(j, "");
        message = Jobs.answer("OK");
        assertTrue(message, message.startsWith("The expression '' cannot be used"));
        assertEquals("functionOf(${0},${1})", j.vc(Jobs.FULLNAME).getFunctionBody());

        // the parser still reads the next body
        edit(j, "concat(${1}, ${0})");
        hasFunction(j, "concat(${1}, ${0})");
    }
}
