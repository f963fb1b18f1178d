package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.ClioModel;
import com.ibm.clio.discover.Signature;

import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * P5, P7: data is assigned to the source and the target schema from the Schemas menu, then
 * Create Signatures fills the value signatures of their leaves.
 */
public class CreateSignaturesTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    private void assign(final JMenuItem item, String file) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item.doClick();
            }
        });
        GuiTestSupport.chooseFile(new File(file).getAbsoluteFile());
    }

    @Test
    public void signaturesHoldTheAssignedValues() throws Exception {
        final ClioModel model = new ClioModel();
        final ClioNestedGUI gui = GuiTestSupport.openGui(model);
        gui.loadFrom(new File("src/test/resources/states/company-staff.clio"));
        GuiTestSupport.waitFor("the loaded trees", new Callable<Boolean>() {
            public Boolean call() {
                return model.getSchemaViewer().getTargetTree().getRowCount() == 4;
            }
        });

        assign(gui.assignSourceData, "src/test/resources/data/company.xml");
        assign(gui.assignTargetData, "src/test/resources/data/staff.xml");
        GuiTestSupport.waitFor("the assigned data", new Callable<Boolean>() {
            public Boolean call() {
                return model.getSchemaManager().getTargetData() != null;
            }
        });

        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                gui.createSignatures.doClick();
            }
        });
        final Dlg_CreateInstanceStatistics dlg = GuiTestSupport.waitFor("the signature dialog",
            new Callable<Dlg_CreateInstanceStatistics>() {
                public Dlg_CreateInstanceStatistics call() {
                    return GuiTestSupport.showing(Dlg_CreateInstanceStatistics.class);
                }
            });
        GuiTestSupport.waitFor("the signatures", new Callable<Boolean>() {
            public Boolean call() {
                return dlg.closeButton.isEnabled();
            }
        });

        Signature id = model.getMappingState().getSignature("/company/employee/id");
        Signature name = model.getMappingState().getSignature("/company/employee/name");
        Signature number = model.getMappingState().getSignature("/staff/person/number");
        assertEquals(3, id.numberOfValues());
        assertTrue(id.isNumericSignature());
        assertEquals("Bob Jones", name.getDataSamples().elementAt(1));
        assertFalse(name.isNumericSignature());
        assertEquals(2, number.numberOfValues());
    }
}
