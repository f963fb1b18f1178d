package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Drives the program's own windows from a test: waits for a condition, finds showing windows and
 * answers the modal dialogs the way a user would.
 */
class GuiTestSupport {

    static final long TIMEOUT_MS = 60000;

    static <T> T waitFor(String what, Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static <T extends Window> T showing(Class<T> type) {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (type.isInstance(windows[i]) && windows[i].isShowing())
                return type.cast(windows[i]);
        }
        return null;
    }

    static <T extends Component> T find(Container root, Class<T> type) {
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]))
                return type.cast(children[i]);
            if (children[i] instanceof Container) {
                T found = find((Container) children[i], type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The program's main window over the model, built and shown on the event thread. */
    static ClioNestedGUI openGui(final ClioModel model) throws Exception {
        final ClioNestedGUI[] gui = new ClioNestedGUI[1];
        onEdt(new Runnable() {
            public void run() {
                gui[0] = new ClioNestedGUI(model);
                gui[0].setVisible(true);
            }
        });
        return gui[0];
    }

    /**
     * The program's main window over the model with the state file loaded, once its target tree
     * shows the four rows of the staff schema and its mapping has one query.
     */
    static ClioNestedGUI openLoaded(final ClioModel model, String state) throws Exception {
        ClioNestedGUI gui = openGui(model);
        gui.loadFrom(new File(state));
        waitFor("the loaded mapping", new Callable<Boolean>() {
            public Boolean call() {
                return model.getSchemaViewer().getTargetTree().getRowCount() == 4
                    && model.getMappingState().numberOfQueries() == 1;
            }
        });
        return gui;
    }

    /** Schemas > Create Signatures; waits until its dialog says it is done and returns it. */
    static Dlg_CreateInstanceStatistics createSignatures(final ClioGUI gui) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                gui.createSignatures.doClick();
            }
        });
        return waitFor("the signatures", new Callable<Dlg_CreateInstanceStatistics>() {
            public Dlg_CreateInstanceStatistics call() {
                Dlg_CreateInstanceStatistics d = showing(Dlg_CreateInstanceStatistics.class);
                return d != null && d.closeButton.isEnabled() ? d : null;
            }
        });
    }

    /** Chooses the file in the file dialog that is showing. */
    static void chooseFile(final File file) throws Exception {
        final JFileChooser chooser = waitFor("a file dialog", new Callable<JFileChooser>() {
            public JFileChooser call() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i].isShowing()) {
                        JFileChooser fc = find(windows[i], JFileChooser.class);
                        if (fc != null)
                            return fc;
                    }
                }
                return null;
            }
        });
        onEdt(new Runnable() {
            public void run() {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }

    static void disposeAll() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    windows[i].dispose();
            }
        });
    }
}
