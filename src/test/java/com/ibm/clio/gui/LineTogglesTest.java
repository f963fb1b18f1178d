package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.ClioModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Test;

/**
 * The toolbar's line toggles: correspondence lines and suggestion lines are hidden and shown
 * again, and the foreign key lines of the source (a worker's home and office refer to a unit)
 * are drawn and erased.
 */
public class LineTogglesTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    private static void press(final AbstractButton button) throws Exception {
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** The foreign key fields the drawn foreign key lines start from, once for each line. */
    private static List fkLines(SchemaViewer viewer) {
        List fields = new ArrayList();
        for (int i = 0; i < viewer.getMainDrawPane().drawingList.size(); i++) {
            Object line = viewer.getMainDrawPane().drawingList.elementAt(i);
            if (line instanceof LPForeignKeyLinesInfo)
                fields.addAll(((LPForeignKeyLinesInfo) line).fkInfo.getFieldsXPath());
        }
        Collections.sort(fields);
        return fields;
    }

    @Test
    public void togglesHideAndShowTheLines() throws Exception {
        final ClioModel model = new ClioModel();
        GuiTestSupport.openLoaded(model, "src/test/resources/states/works-staff.clio");
        final SchemaViewer viewer = model.getSchemaViewer();

        press(viewer.showVCsButton);
        assertFalse(viewer.getMainDrawPane().isVisible());
        press(viewer.showVCsButton);
        assertTrue(viewer.getMainDrawPane().isVisible());

        press(viewer.showSuggVCsButton);
        assertFalse(viewer.getSuggDrawPane().isVisible());
        press(viewer.showSuggVCsButton);
        assertTrue(viewer.getSuggDrawPane().isVisible());

        assertTrue(fkLines(viewer).isEmpty());
        press(viewer.showFKsButton);
        assertEquals("[/works/worker/home, /works/worker/office]", fkLines(viewer).toString());
        press(viewer.showFKsButton);
        assertTrue(fkLines(viewer).isEmpty());
    }
}
