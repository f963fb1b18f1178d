package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;

import com.ibm.clio.ClioModel;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * Once a mapping column exists, the target tree sits in a fixed row header that also holds the
 * mapping columns; a click on a target leaf there selects it in the target tree (the selection
 * Create Mapping and Define Value read).
 */
public class TargetClickTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    @Test
    public void clickOnATargetLeafInTheRowHeaderSelectsIt() throws Exception {
        final ClioModel model = new ClioModel();
        final ClioNestedGUI gui = GuiTestSupport.openGui(model);
        gui.loadFrom(new File("src/test/resources/states/company-staff.clio"));
        GuiTestSupport.waitFor("the row header", new Callable<Boolean>() {
            public Boolean call() {
                return ((TargetTreeTable) model.getSchemaViewer().getTargetTree()).hasFixedHeader()
                    && model.getSchemaViewer().getTargetTree().getRowCount() == 4;
            }
        });
        final JTable header = ((TargetTreeTable) model.getSchemaViewer().getTargetTree()).headerTable;
        // the fullname leaf, row 3
        final Rectangle leaf = model.getSchemaViewer().getTargetTree().getTree().getRowBounds(3);
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                int x = leaf.x + 10, y = leaf.y + leaf.height / 2;
                long now = System.currentTimeMillis();
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, now,
                    InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, now,
                    0, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
        assertEquals(3, model.getSchemaViewer().getTargetTree().getTree().getLeadSelectionRow());
    }
}
