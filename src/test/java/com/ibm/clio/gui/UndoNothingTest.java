package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.clio.ClioModel;

import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Test;

/**
 * Mappings > Undo and Redo with nothing to undo or redo: a loaded state's correspondence is not an
 * undoable action, so both only beep and the mapping stays as loaded.
 */
public class UndoNothingTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    @Test
    public void undoAndRedoWithNothingToDoKeepTheMapping() throws Exception {
        final ClioModel model = new ClioModel();
        final ClioNestedGUI gui = GuiTestSupport.openLoaded(model, "src/test/resources/states/company-staff.clio");

        final JMenuItem undo = OptionsDialogTest.menuItem(gui, "Mappings", "Undo");
        final JMenuItem redo = OptionsDialogTest.menuItem(gui, "Mappings", "Redo");
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                undo.doClick();
                redo.doClick();
            }
        });
        assertEquals(1, model.getEngine().getValueCorrespondences().size());
        assertEquals(1, model.getMappingState().numberOfQueries());
        assertFalse(model.getMappingState().needsSaving());
    }
}
