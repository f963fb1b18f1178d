/*
 * Loads a saved state file into a fresh GUI and checks what comes back. It expects one source
 * schema and one target schema with their roots, the single correspondence from employee id to
 * person number, and one query in the mapping state.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;

import com.ibm.clio.ClioModel;
import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.nrengine.ValueCorrespondence;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/**
 * P22: a saved state is loaded; the Schema View shows its schemas and its correspondence.
 */
public class LoadStateTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    @Test
    public void loadFromRestoresTheSchemasAndTheCorrespondences() throws Exception {
        final ClioModel model = new ClioModel();
        final ClioNestedGUI gui = GuiTestSupport.openGui(model);

        // loadFrom is called from the test thread, so the trees may not yet be built when it
        // returns; the wait below covers that.
        gui.loadFrom(new File("src/test/resources/states/company-staff.clio"));

        // All three conditions are polled together: the trees show 5 and 4 rows for this state's
        // schemas, and loading ends with the Schema View as the selected tab.
        GuiTestSupport.waitFor("the loaded trees", new Callable<Boolean>() {
            public Boolean call() {
                SchemaViewer viewer = model.getSchemaViewer();
                return viewer.getSourceTree().getRowCount() == 5
                    && viewer.getTargetTree().getRowCount() == 4
                    && gui.mainTabPane.getSelectedComponent() == viewer;
            }
        });
        Vector sources = model.getSchemaManager().getSourceSchemas();
        Vector targets = model.getSchemaManager().getTargetSchemas();
        assertEquals(1, sources.size());
        assertEquals(1, targets.size());
        assertEquals("company", ((SchemaWrapper) sources.elementAt(0)).getSelectedRoot());
        assertEquals("staff", ((SchemaWrapper) targets.elementAt(0)).getSelectedRoot());

        // toArray copies the correspondences into an array so the single entry can be taken by
        // index.
        Object[] vcs = model.getEngine().getValueCorrespondences().toArray();
        assertEquals(1, vcs.length);
        ValueCorrespondence vc = (ValueCorrespondence) vcs[0];
        // The source paths come as a vector; this correspondence has its one source at index 0.
        assertEquals("/company/employee/id", vc.getSourcePaths().elementAt(0));
        assertEquals("/staff/person/number", vc.getTargetPath());
        // the mapping column of the target tree shows it
        assertEquals(1, model.getMappingState().numberOfQueries());
    }
}
