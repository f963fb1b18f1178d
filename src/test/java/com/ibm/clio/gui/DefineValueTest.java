package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.ClioModel;

import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

/**
 * Popup Define Value...: a constant typed for the target leaf the popup is on becomes a
 * correspondence without sources, and the Query tab's XQuery puts the constant into that leaf.
 */
public class DefineValueTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    private String queryTab(final ClioNestedGUI gui) throws Exception {
        final String[] query = new String[1];
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                gui.mainTabPane.setSelectedComponent(gui.queryPanel);
                query[0] = gui.queryPanel.queryTextAreaTop.getText();
            }
        });
        return query[0].replaceAll("\\s", "");
    }

    @Test
    public void aConstantForATargetLeafShowsInTheQuery() throws Exception {
        final ClioModel model = new ClioModel();
        ClioNestedGUI gui = GuiTestSupport.openLoaded(model, "src/test/resources/states/company-staff.clio");
        // the number leaf (row 2) clicked, then the popup on the fullname leaf (row 3)
        Jobs.pressOnRowHeader(model.getSchemaViewer(), 2, false);
        Jobs.pressOnRowHeader(model.getSchemaViewer(), 3, true);
        Jobs.press(Jobs.item(model.getSchemaViewer().popUp, "Define Value..."));
        final JOptionPane input = OptionPanes.waitFor("Input");
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                input.setInputValue("Anonymous");
                input.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
            }
        });
        GuiTestSupport.waitFor("the constant's correspondence", new Callable<Boolean>() {
            public Boolean call() {
                return model.getEngine().getValueCorrespondences().size() == 2;
            }
        });
        String query = queryTab(gui);
        assertTrue(query, query.contains("<fullname>{data(\"Anonymous\")}</fullname>"));
    }

    /** The saved line of a constant ("Anonymous" TAB target TAB ${0}) loads back. */
    @Test
    public void aSavedConstantLoadsBack() throws Exception {
        final ClioModel model = new ClioModel();
        ClioNestedGUI gui = GuiTestSupport.openLoaded(model, "src/test/resources/states/company-staff-constant.clio");
        assertEquals(2, model.getEngine().getValueCorrespondences().size());
        // the Schema View draws the constant's mapping cell (its source has no parent path)
        final ClioNestedGUI shown = gui;
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                shown.getContentPane().paint(new BufferedImage(shown.getWidth(), shown.getHeight(),
                    BufferedImage.TYPE_INT_RGB).getGraphics());
            }
        });
        String query = queryTab(gui);
        assertTrue(query, query.contains("<number>{data($x0_0/id)}</number>,<fullname>{data(\"Anonymous\")}</fullname>"));
    }
}
