/*
 * Opens Mappings > Options on a GUI loaded with the company and staff schemas, sets the suggestion
 * count to 3 and the acceptance rate to 0.1, and checks that the model's options hold both values.
 * It then maps one leaf pair with the map button. Finally it waits until the target fullname has a
 * suggestion and checks that its only suggestion comes from the source name.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.clio.ClioModel;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Mappings > Options: the values changed in the dialog are kept by ClioOptions, and the program
 * uses them (a lowered acceptance rate lets automatic matching suggest a weaker match).
 */
public class OptionsDialogTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    /**
     * Looks through every menu whose text matches and returns its first item with the text; it
     * throws instead of returning null, so callers can use the result directly.
     */
    static JMenuItem menuItem(ClioGUI gui, String menu, String item) {
        for (int m = 0; m < gui.getJMenuBar().getMenuCount(); m++) {
            JMenu jm = gui.getJMenuBar().getMenu(m);
            // The menu's text is part of the loop condition, so a menu with another name runs no
            // iterations at all.
            for (int i = 0; jm.getText().equals(menu) && i < jm.getItemCount(); i++) {
                // getItem gives null for entries that are not menu items, such as separators,
                // hence the null check.
                if (jm.getItem(i) != null && item.equals(jm.getItem(i).getText()))
                    return jm.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + menu + " > " + item);
    }

    @Test
    public void changedOptionsAreKeptAndUsed() throws Exception {
        final ClioModel model = new ClioModel();
        final ClioNestedGUI gui = GuiTestSupport.openGui(model);
        gui.loadFrom(new File("src/test/resources/states/company-staff-schemas.clio"));
        GuiTestSupport.waitFor("the loaded trees", new Callable<Boolean>() {
            public Boolean call() {
                return model.getSchemaViewer().getTargetTree().getRowCount() == 4;
            }
        });

        final JMenuItem options = menuItem(gui, "Mappings", "Options");
        // Queued rather than awaited, because the options dialog is modal and would block the test
        // thread until closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                options.doClick();
            }
        });
        final Dlg_ClioOptions dlg = GuiTestSupport.waitFor("the options dialog", new Callable<Dlg_ClioOptions>() {
            public Dlg_ClioOptions call() {
                return GuiTestSupport.showing(Dlg_ClioOptions.class);
            }
        });
        // Both fields are filled and OK is pressed in one event-thread run, so the dialog reads
        // the new text when it applies the values.
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                dlg.numberSuggestionsField.setText("3");
                dlg.acceptanceRateField.setText("0.1");
                dlg.okButton.doClick();
            }
        });
        // A hidden dialog after OK shows the values were accepted rather than rejected with the
        // dialog left open.
        assertFalse(dlg.isVisible());
        assertEquals(3, model.getOptions().getMaxNumberSuggestions());
        // A delta of 0 demands the exact float that 0.1 parses to.
        assertEquals(0.1f, model.getOptions().getAcceptanceRate(), 0f);

        // id -> number with the map button; automatic matching then suggests among the siblings
        final SchemaViewer viewer = model.getSchemaViewer();
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                // Both tree selections are made before the map button in the same run, so the
                // button sees a source and a target selected together.
                viewer.getSourceTree().getTree().setSelectionRow(2);
                viewer.getTargetTree().getTree().setSelectionRow(2);
                viewer.mapButton.doClick();
            }
        });
        // Exactly one correspondence is awaited, since the loaded state carries only schemas.
        GuiTestSupport.waitFor("the mapping", new Callable<Boolean>() {
            public Boolean call() {
                return model.getEngine().getValueCorrespondences().size() == 1;
            }
        });
        // the lowered acceptance rate lets name -> fullname through (at the default 0.5 it is not)
        Vector suggested = GuiTestSupport.waitFor("the suggestion", new Callable<Vector>() {
            public Vector call() {
                Vector v = viewer.getSuggestedCorrespondences("/staff/person/fullname");
                // Returns null while there is no suggestion or an empty vector, so the wait keeps
                // polling until a suggestion arrives.
                return v == null || v.isEmpty() ? null : v;
            }
        });
        assertEquals(1, suggested.size());
        assertEquals("/company/employee/name",
            ((SuggestedValueCorrespondence) suggested.elementAt(0)).getSourcePaths().elementAt(0));
    }
}
