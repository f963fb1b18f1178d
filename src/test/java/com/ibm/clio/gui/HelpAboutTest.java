/*
 * Opens a main window, then uses the Help menu twice. Contents must show a non-modal frame titled
 * "Clio Help" whose editor pane reaches text containing "Schema View". About must show a modal
 * About box that hides when its OK action is performed.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.ClioModel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Help > Contents... opens the help page in a window of its own; Help > About Clio... shows the
 * modal About box, and its OK button closes it.
 */
public class HelpAboutTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    @Test
    public void contentsShowsTheHelpPageAndAboutShowsTheAboutBox() throws Exception {
        // A one-element array lets the event-thread task hand the window back to the test thread.
        final ClioGUI[] gui = new ClioGUI[1];
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                gui[0] = new ClioNestedGUI(new ClioModel());
                gui[0].setVisible(true);
            }
        });

        final JMenuItem contents = OptionsDialogTest.menuItem(gui[0], "Help", "Contents...");
        // invokeAndWait is enough here because the help window is not modal.
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                contents.doClick();
            }
        });
        // The help frame is found by its title among all showing frames.
        JFrame help = GuiTestSupport.waitFor("the help window", new Callable<JFrame>() {
            public JFrame call() {
                Frame[] frames = Frame.getFrames();
                for (int i = 0; i < frames.length; i++) {
                    if (frames[i].isShowing() && "Clio Help".equals(frames[i].getTitle()))
                        return (JFrame) frames[i];
                }
                return null;
            }
        });
        final JEditorPane page = GuiTestSupport.find(help.getContentPane(), JEditorPane.class);
        // The page is waited for because its text can arrive after the window is shown.
        GuiTestSupport.waitFor("the help page", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return page.getDocument().getText(0, page.getDocument().getLength()).contains("Schema View");
            }
        });

        final JMenuItem about = OptionsDialogTest.menuItem(gui[0], "Help", "About Clio...");
        // The About box is modal, so it is opened with invokeLater to keep the test thread free.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                about.doClick();
            }
        });
        final Dlg_AboutClio box = GuiTestSupport.waitFor("the About box", new Callable<Dlg_AboutClio>() {
            public Dlg_AboutClio call() {
                return GuiTestSupport.showing(Dlg_AboutClio.class);
            }
        });
        assertTrue(box.isModal());
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                // The button's action is delivered by calling actionPerformed directly, with OkBtn
                // as the event source.
                box.actionPerformed(new ActionEvent(box.OkBtn, ActionEvent.ACTION_PERFORMED, "OK"));
            }
        });
        // onEdt has returned, so the box has already been hidden.
        assertFalse(box.isShowing());
    }
}
