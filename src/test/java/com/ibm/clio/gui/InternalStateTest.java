/*
 * Loads the works-staff state into a main window before each test, then drives the Schema View's
 * popup submenus. popupItem finds an item by submenu and item text. print captures what an
 * Internal State item writes to System.out. browser opens a Display Options browser window, takes
 * its tree and disposes the window. The tests check the printed text and the dumped graph file,
 * and check that each browser shares the Schema View's tree model.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.ClioModel;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Schema View's popup: Internal State ▸ items print the engine's state (MappingState.print),
 * Display Options ▸ Show Source / Target Browser open a window over the schema tree.
 */
public class InternalStateTest {

    private ClioModel model;

    /**
     * Each test gets a fresh model and window with the same loaded state, so the tests do not
     * depend on each other's popup actions.
     */
    @Before
    public void setUp() throws Exception {
        model = new ClioModel();
        GuiTestSupport.openLoaded(model, "src/test/resources/states/works-staff.clio");
    }

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    private JMenuItem popupItem(String menu, String item) {
        // Scans the popup's top-level components for a submenu with this text. When several match,
        // the last one is kept.
        JMenu sub = null;
        for (int i = 0; i < model.getSchemaViewer().popUp.getComponentCount(); i++) {
            if (model.getSchemaViewer().popUp.getComponent(i) instanceof JMenu
                && menu.equals(((JMenu) model.getSchemaViewer().popUp.getComponent(i)).getText()))
                sub = (JMenu) model.getSchemaViewer().popUp.getComponent(i);
        }
        for (int i = 0; i < sub.getItemCount(); i++) {
            if (item.equals(sub.getItem(i).getText()))
                return sub.getItem(i);
        }
        throw new AssertionError("no popup item " + menu + " > " + item);
    }

    /** What the Internal State item prints. */
    private String print(String item) throws Exception {
        final JMenuItem menuItem = popupItem("Internal State", item);
        // System.out is swapped for a buffer and restored in finally, so a failing click still
        // leaves the console in place.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            // onEdt waits for the click to finish, so all output is in the buffer before
            // System.out is restored.
            GuiTestSupport.onEdt(new Runnable() {
                public void run() {
                    menuItem.doClick();
                }
            });
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    public void internalStateItemsPrintTheEngineState() throws Exception {
        assertTrue(print("Show Context").contains("Source Schema RCD"));
        assertTrue(print("Show VCs").contains("VC /works/dummy3/*/worker/wname=>/staff/dummy2/*/person/number"));
        assertTrue(print("Show Schema Tableaux").contains("Source Tableau 2"));
        assertTrue(print("Show Skeletons").contains("with the VCs"));
        assertTrue(print("Show s-t Dependencies").contains("x3.person.number=x0.worker.wname"));
        assertTrue(print("Print Number of Interpretations").contains("Number of Query States: 2"));
        // These two items are run only for their effect on the query state that Show Rules prints
        // next.
        print("Reset Query State");
        print("Go To Next Interpretation");
        assertTrue(print("Show Rules").contains("<number> wname </number>"));
        // Any older dump is deleted first, so the file's existence afterwards shows that this dump
        // wrote it.
        File graph = new File("zMapQuery0.vgr");
        graph.delete();
        print("Dump Query Graphs");
        try {
            assertTrue(graph.exists());
        } finally {
            graph.delete();
            // zMapQuery1.vgr is deleted as well, so no dump file is left in the working directory.
            new File("zMapQuery1.vgr").delete();
        }
    }

    private JTree browser(String item) throws Exception {
        final JMenuItem menuItem = popupItem("Display Options", item);
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                menuItem.doClick();
            }
        });
        // The browser is taken to be any showing JFrame that is not a main window, because it is
        // looked up by type rather than by title.
        JFrame window = GuiTestSupport.waitFor("the browser", new Callable<JFrame>() {
            public JFrame call() {
                Frame[] frames = Frame.getFrames();
                for (int i = 0; i < frames.length; i++) {
                    if (frames[i].isShowing() && frames[i] instanceof JFrame
                        && !(frames[i] instanceof ClioGUI))
                        return (JFrame) frames[i];
                }
                return null;
            }
        });
        JTree tree = GuiTestSupport.find(window.getContentPane(), JTree.class);
        // The tree is taken before the window is disposed. Disposing the window keeps the next
        // browser lookup from finding it.
        window.dispose();
        return tree;
    }

    @Test
    public void displayOptionsShowTheSourceAndTargetBrowsers() throws Exception {
        // assertSame requires the browser to use the very model object of the Schema View's tree,
        // not an equal one.
        assertSame(model.getSchemaViewer().getSourceTree().getTree().getModel(),
            browser("Show Source Browser...").getModel());
        assertSame(model.getSchemaViewer().getTargetTree().getTree().getModel(),
            browser("Show Target Browser...").getModel());
    }
}
