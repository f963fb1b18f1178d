/*
 * Runs JClioProgressDialog.main on its own thread and waits for the dialog and the first step of
 * its bar. It checks that the bar paints a digits-only string. It then presses Cancel and expects
 * main to return within ten seconds.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/**
 * M4: JClioProgressDialog's own main shows the dialog and steps its bar, with the step as the bar's
 * text, until Cancel stops it.
 */
public class ProgressDialogMainTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    @Test
    public void theBarStepsWithItsTextUntilCancel() throws Exception {
        // main runs on its own thread because it keeps stepping the bar until cancelled, and the
        // test thread must stay free to press Cancel.
        Thread main = new Thread() {
            public void run() {
                JClioProgressDialog.main(new String[0]);
            }
        };
        main.start();
        final JClioProgressDialog dialog = GuiTestSupport.waitFor("the dialog", new Callable<JClioProgressDialog>() {
            public JClioProgressDialog call() {
                return GuiTestSupport.showing(JClioProgressDialog.class);
            }
        });
        GuiTestSupport.waitFor("a step", new Callable<Boolean>() {
            public Boolean call() {
                return dialog.progressBar.getValue() > 0;
            }
        });
        assertTrue(dialog.progressBar.isStringPainted());
        // The string must be digits only: "3" passes, but "3%" or an empty string fails.
        assertTrue(dialog.progressBar.getString(), dialog.progressBar.getString().matches("[0-9]+"));

        Jobs.press(dialog.cancelButton);
        // join waits at most 10000 ms; if main is still alive after that, Cancel did not stop it.
        main.join(10000);
        assertFalse(main.isAlive());
    }
}
