package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * P8, P10, P11: correspondences made from the Mappings menu, the toolbar, the popup menu and by
 * clicking leaves; the popup's Delete Mapping; Mappings > Undo and Redo of both.
 */
public class CorrespondenceTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    private static Set set(String[] paths) {
        return new HashSet(Arrays.asList(paths));
    }

    /** Presses the item and waits until the engine has the correspondences to the targets. */
    private static void make(final Jobs j, JMenuItem item, final String[] targets) throws Exception {
        Jobs.press(item);
        GuiTestSupport.waitFor("the correspondences", new Callable<Boolean>() {
            public Boolean call() {
                return j.targets().equals(set(targets));
            }
        });
        Jobs.idle();
    }

    @Test
    public void theMenuThePopupTheToolbarAndClicksMakeCorrespondences() throws Exception {
        Jobs j = Jobs.start(new String[0]).withSchemas();
        assertTrue(j.gui.mainTabPane.getSelectedComponent() == j.viewer());
        // the line panels start below the tree tables' header, so the lines are at their rows
        int header = j.viewer().getSourceTree().getTableHeader().getHeight();
        assertTrue(header > 0);
        assertEquals(header + 1, j.viewer().linesPanel.getY());
        assertEquals(header + 1, j.viewer().suggLinesPanel.getY());

        // a source leaf clicked, then a target leaf: a tentative line, made by Mappings > Create Mapping
        j.select(new String[] { Jobs.ENAME }, Jobs.FULLNAME);
        make(j, Jobs.item(j.gui.getJMenuBar(), "Create Mapping"), new String[] { Jobs.FULLNAME });
        // two source leaves for one target, by the popup's Create Map
        j.select(new String[] { Jobs.ENO, Jobs.ENAME }, Jobs.NUMBER);
        make(j, Jobs.item(j.viewer().popUp, "Create Map"), new String[] { Jobs.FULLNAME, Jobs.NUMBER });
        // the toolbar's map button
        j.map(Jobs.DNAME, Jobs.SECTION);

        assertEquals(set(new String[] { Jobs.FULLNAME, Jobs.NUMBER, Jobs.SECTION }), j.lines());
        assertEquals(Arrays.asList(new String[] { Jobs.ENO, Jobs.ENAME }), j.vc(Jobs.NUMBER).getSourcePaths());
        assertTrue(j.model.getMappingState().needsSaving());
        // the engine's query for the cover maps all three
        String query = j.model.getMappingState().getUnionXQueries();
        assertTrue(query, query.contains("<fullname>{ data($x0_1/ename) }</fullname>"));
        assertTrue(query, query.contains("<section>{ data($x0_0/dname) }</section>"));
        assertEquals(1, j.model.getMappingState().numberOfQueries());
    }

    @Test
    public void deleteThenUndoAndRedo() throws Exception {
        final Jobs j = Jobs.start(new String[0]).withSchemas();
        j.map(Jobs.ENAME, Jobs.FULLNAME);
        j.map(Jobs.DNAME, Jobs.SECTION);

        // the popup's Delete Mapping for the target leaf clicked last, confirmed
        j.click(j.viewer().getTargetTree(), Jobs.SECTION, false);
        Jobs.press(Jobs.item(j.viewer().popUp, "Delete Mapping"));
        assertEquals("Are you sure you want to delete this mapping for section?", Jobs.answer("Yes"));
        final Set one = set(new String[] { Jobs.FULLNAME });
        GuiTestSupport.waitFor("the deletion", new Callable<Boolean>() {
            public Boolean call() {
                return j.targets().equals(one) && j.lines().equals(one)
                    && GuiTestSupport.showing(JWorkingDialog.class) == null;
            }
        });

        JMenuItem undo = Jobs.item(j.gui.getJMenuBar(), "Undo");
        JMenuItem redo = Jobs.item(j.gui.getJMenuBar(), "Redo");
        Set both = set(new String[] { Jobs.FULLNAME, Jobs.SECTION });
        // the deletion, undone by Undo's accelerator
        final SchemaViewer viewer = j.viewer();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                viewer.getTargetTree().dispatchEvent(new KeyEvent(viewer.getTargetTree(), KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, KeyEvent.CHAR_UNDEFINED));
            }
        });
        Jobs.idle();
        assertEquals(both, j.targets());
        assertEquals(both, j.lines());
        Jobs.click(redo);
        assertEquals(one, j.targets());
        assertEquals(one, j.lines());
        Jobs.click(undo); // the deletion again
        Jobs.click(undo); // the creation of section
        assertEquals(one, j.targets());
        Jobs.click(redo);
        assertEquals(both, j.targets());
        assertEquals(both, j.lines());
        Jobs.click(redo); // the deletion, still on the redo stack
        assertEquals(one, j.targets());
    }
}
