package com.ibm.clio.gui;

import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Answers the JOptionPane dialogs the program shows, the way a user's button press would.
 */
class OptionPanes {

    /** Waits for the showing option pane whose dialog has the title. */
    static JOptionPane waitFor(final String title) throws Exception {
        return GuiTestSupport.waitFor("the dialog '" + title + "'", new Callable<JOptionPane>() {
            public JOptionPane call() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i] instanceof JDialog && windows[i].isShowing()
                        && title.equals(((JDialog) windows[i]).getTitle()))
                        return GuiTestSupport.find((JDialog) windows[i], JOptionPane.class);
                }
                return null;
            }
        });
    }

    /** Presses the button whose value is given (an Integer such as YES_OPTION, or an option). */
    static JOptionPane answer(String title, final Object value) throws Exception {
        final JOptionPane pane = waitFor(title);
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                pane.setValue(value);
            }
        });
        return pane;
    }
}
