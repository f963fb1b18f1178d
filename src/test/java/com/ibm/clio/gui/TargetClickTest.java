package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;

import com.ibm.clio.ClioModel;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/**
 * Once a mapping column exists, the target tree sits in a fixed row header that also holds the
 * mapping columns; a click on a target leaf there selects it in the target tree (the selection
 * Create Mapping reads).
 */
public class TargetClickTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    @Test
    public void clickOnATargetLeafInTheRowHeaderSelectsIt() throws Exception {
        final ClioModel model = new ClioModel();
        final ClioNestedGUI gui = GuiTestSupport.openLoaded(model, "src/test/resources/states/company-staff.clio");
        GuiTestSupport.waitFor("the row header", new Callable<Boolean>() {
            public Boolean call() {
                return ((TargetTreeTable) model.getSchemaViewer().getTargetTree()).hasFixedHeader();
            }
        });
        // the fullname leaf, row 3
        Jobs.pressOnRowHeader(model.getSchemaViewer(), 3, false);
        assertEquals(3, model.getSchemaViewer().getTargetTree().getTree().getLeadSelectionRow());
    }
}
