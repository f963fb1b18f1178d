package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Test;

/**
 * P23: the toolbar's New and File > New, after the question to save; "Clean Restart" empties
 * everything and forgets the state file, "Erase mappings only" keeps the schemas. Expressions are
 * still parsed afterwards.
 */
public class RestartStateTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    private static void restart(AbstractButton newButton, String choice) throws Exception {
        Jobs.press(newButton);
        assertEquals("Do you want to save your current work?", Jobs.answer("No"));
        Jobs.answer(choice);
        Jobs.idle();
    }

    /** Maps eno and ename to fullname and gives it a function through the Expression Editor. */
    private static void mapWithAFunction(Jobs j) throws Exception {
        j.map(new String[] { Jobs.ENO, Jobs.ENAME }, Jobs.FULLNAME);
        ExpressionEditorTest.edit(j, "concat(${1}, ${0})");
        ExpressionEditorTest.hasFunction(j, "concat(${1}, ${0})");
    }

    @Test
    public void eraseMappingsOnlyKeepsTheSchemas() throws Exception {
        Jobs j = Jobs.start(new String[0]).withSchemas();
        mapWithAFunction(j);
        restart(j.toolbarButton("New Mapping"), "Erase mappings only");

        assertEquals(0, j.targets().size());
        assertEquals(1, j.model.getSchemaManager().getSourceSchemas().size());
        assertEquals(1, j.model.getSchemaManager().getTargetSchemas().size());
        assertEquals(0, j.lines().size());
        assertFalse(new File("__00delTemp.clio").exists());
        mapWithAFunction(j);
    }

    @Test
    public void cleanRestartEmptiesEverything() throws Exception {
        final Jobs j = Jobs.start(new String[] { "src/test/resources/states/company-staff.clio" });
        GuiTestSupport.waitFor("the loaded state", new Callable<Boolean>() {
            public Boolean call() {
                return j.viewer().getTargetTree().getRowCount() == 4;
            }
        });
        j.map("/company/employee/name", Jobs.FULLNAME);
        restart(Jobs.item(j.gui.getJMenuBar(), "New"), "Clean Restart");

        // as after a start with no file
        assertEquals("No File", j.gui.fileStatus.getText().trim());
        assertEquals(0, j.targets().size());
        assertEquals(0, j.model.getSchemaManager().getSchemas().size());
        assertEquals(0, j.viewer().getSourceTree().getRowCount());
        j.withSchemas();
        mapWithAFunction(j);
    }
}
