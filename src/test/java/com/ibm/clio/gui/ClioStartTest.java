/*
 * Starts the application through its main method with no arguments, waits until a ClioGUI frame is
 * showing, and checks that its tab pane has four tabs titled Source, Target, Schema View and
 * Query, in that order.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;

import com.ibm.clio.Clio;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/**
 * P1: the program starts as its start command does and shows the main window with its tabs.
 */
public class ClioStartTest {

    @After
    public void tearDown() throws Exception {
        // Disposes the frames opened by main so that later tests do not find them.
        GuiTestSupport.disposeAll();
    }

    @Test
    public void startShowsTheMainWindowWithTheFourTabs() throws Exception {
        Clio.main(new String[0]);

        // main may show the window later, so the test polls for it instead of reading it right
        // away.
        ClioGUI gui = GuiTestSupport.waitFor("the main window", new Callable<ClioGUI>() {
            public ClioGUI call() {
                return GuiTestSupport.showing(ClioGUI.class);
            }
        });
        assertEquals(4, gui.mainTabPane.getTabCount());
        assertEquals("Source", gui.mainTabPane.getTitleAt(0));
        assertEquals("Target", gui.mainTabPane.getTitleAt(1));
        assertEquals("Schema View", gui.mainTabPane.getTitleAt(2));
        assertEquals("Query", gui.mainTabPane.getTitleAt(3));
    }
}
