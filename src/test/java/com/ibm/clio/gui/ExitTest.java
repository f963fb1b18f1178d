/*
 * Checks the exit prompt shown for a mapping that needs saving. A subclass of the main window
 * overrides doexit to record the state file's contents in atExit instead of ending. The state is a
 * temporary copy of a test resource, so the save on exit does not touch the resource. Cancel and
 * closing the prompt must leave atExit null and the window showing. Yes must leave atExit holding
 * the saved mapping.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.ClioModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * File > Exit with a mapping that needs saving: Cancel keeps the program running; Yes saves the
 * state and ends only once the save is written. The end (System.exit) is caught in doexit.
 */
public class ExitTest {

    /** What the state file held when the program ended, or null while it runs. */
    private volatile String atExit;

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    @Test
    public void exitAsksToSaveAndEndsAfterTheSave() throws Exception {
        final File state = File.createTempFile("exit", ".clio");
        // Removed when the JVM ends, because the save on exit rewrites this copy.
        state.deleteOnExit();
        Files.copy(new File("src/test/resources/states/company-staff.clio").toPath(), state.toPath(),
            StandardCopyOption.REPLACE_EXISTING);
        final ClioModel model = new ClioModel();
        final ClioNestedGUI[] gui = new ClioNestedGUI[1];
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                // Built on the event thread like the real window. doexit gets the exit code, which
                // is ignored here.
                gui[0] = new ClioNestedGUI(model) {
                    void doexit(int value) {
                        try {
                            // The file is read at the moment of exit, so its content shows whether
                            // the save was written before the program ended.
                            atExit = new String(Files.readAllBytes(state.toPath()), "UTF-8");
                        } catch (Exception e) {
                            atExit = e.toString();
                        }
                    }
                };
                gui[0].setVisible(true);
            }
        });
        gui[0].loadFrom(state);
        GuiTestSupport.waitFor("the loaded state", new Callable<Boolean>() {
            public Boolean call() {
                return model.getMappingState().numberOfQueries() == 1;
            }
        });
        // The mapping is marked dirty so that Exit asks to save.
        model.getMappingState().setDirtyFlag(true);
        final JMenuItem exit = OptionsDialogTest.menuItem(gui[0], "File", "Exit");
        Runnable chooseExit = new Runnable() {
            public void run() {
                exit.doClick();
            }
        };

        // Cancel, and closing the prompt with its window button, keep the program running
        int[] stay = { JOptionPane.CANCEL_OPTION, JOptionPane.CLOSED_OPTION };
        for (int i = 0; i < stay.length; i++) {
            // The prompt is modal, so Exit is chosen with invokeLater and the prompt is answered
            // from the test thread.
            SwingUtilities.invokeLater(chooseExit);
            OptionPanes.answer("Exit Requested", Integer.valueOf(stay[i]));
            // The empty task runs only after earlier queued event-thread work, so whatever
            // followed the answer has finished before the checks.
            GuiTestSupport.onEdt(new Runnable() {
                public void run() {
                }
            });
            assertEquals(null, atExit);
            assertTrue(gui[0].isShowing());
        }

        SwingUtilities.invokeLater(chooseExit);
        OptionPanes.answer("Exit Requested", Integer.valueOf(JOptionPane.YES_OPTION));
        // Waits until doexit has set atExit to a non-null value.
        String saved = GuiTestSupport.waitFor("the end", new Callable<String>() {
            public String call() {
                return atExit;
            }
        });
        // The saved state holds the tab-separated source and target paths of the correspondence,
        // plus the cover entry.
        assertTrue(saved, saved.contains("/company/employee/id\t/staff/person/number"));
        assertTrue(saved, saved.contains("@@_cover:"));
    }
}
