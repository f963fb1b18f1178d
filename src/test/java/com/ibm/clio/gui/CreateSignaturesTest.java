/*
 * Runs Create Signatures three times on a loaded mapping window: with no data assigned, with
 * source data that is not XML, and with XML data on both sides. Each round goes through
 * createSignatures, which waits for the statistics dialog to finish, collects any engine messages,
 * and closes both dialogs, so the next round starts with none open. The last round checks the
 * value signatures the mapping state then holds for source and target leaves.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.ClioModel;
import com.ibm.clio.discover.Signature;

import java.io.File;
import java.nio.file.Files;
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

    /**
     * Windows left open by a failed test would be found by the next test's window searches, so all
     * of them are disposed.
     */
    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    private void assign(final JMenuItem item, String file) throws Exception {
        // The item opens a modal file dialog, so it is clicked with invokeLater; invokeAndWait
        // would block until the dialog is answered. chooseFile then answers it from the test
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item.doClick();
            }
        });
        GuiTestSupport.chooseFile(new File(file).getAbsoluteFile());
    }

    /** Runs Schemas > Create Signatures; returns the engine messages then shown, and closes both. */
    private String createSignatures(final ClioNestedGUI gui) throws Exception {
        final Dlg_CreateInstanceStatistics dlg = GuiTestSupport.createSignatures(gui);
        // Filled on the event thread and read on the test thread after onEdt returns, so the text
        // is complete by then.
        final StringBuffer shown = new StringBuffer();
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                Dlg_DisplayEngineMessages messages = GuiTestSupport.showing(Dlg_DisplayEngineMessages.class);
                // The messages dialog shows only when the engine reported something; with none
                // showing, the method returns an empty string.
                if (messages != null) {
                    for (int i = 0; i < messages.theTable.getRowCount(); i++)
                        shown.append(((Dlg_DisplayEngineMessages.MessageTableModel) messages.theTable.getModel())
                            .getEvent(i).getMessage()).append('\n');
                    messages.okButton.doClick();
                }
                // The statistics dialog is closed in the same event-thread task, so no dialog from
                // this round is left open.
                dlg.closeButton.doClick();
            }
        });
        return shown.toString();
    }

    @Test
    public void signaturesHoldTheAssignedValues() throws Exception {
        final ClioModel model = new ClioModel();
        final ClioNestedGUI gui = GuiTestSupport.openLoaded(model, "src/test/resources/states/company-staff.clio");

        String messages = createSignatures(gui);
        assertTrue(messages, messages.contains("No data files assigned"));

        // source data that is not XML: its failure is shown, and the earlier messages are not
        File notes = new File("target/notes.xml").getAbsoluteFile();
        Files.write(notes.toPath(), "just some notes".getBytes("UTF-8"));
        assign(gui.assignSourceData, notes.getPath());
        assign(gui.assignTargetData, "src/test/resources/data/staff.xml");
        // Assignment finishes asynchronously. Only the target is awaited here because the source
        // file is not valid XML.
        GuiTestSupport.waitFor("the assigned data", new Callable<Boolean>() {
            public Boolean call() {
                return model.getSchemaManager().getTargetData() != null;
            }
        });
        messages = createSignatures(gui);
        assertTrue(messages, messages.contains("XSLT Query failed"));
        assertFalse(messages, messages.contains("No data files assigned"));

        assign(gui.assignSourceData, "src/test/resources/data/company.xml");
        // The wait checks the file name so that the earlier notes.xml assignment cannot satisfy
        // it.
        GuiTestSupport.waitFor("the assigned data", new Callable<Boolean>() {
            public Boolean call() {
                return model.getSchemaManager().getSourceData().getName().equals("company.xml");
            }
        });
        // An empty result means no messages dialog appeared, so this run reported no failure.
        assertEquals("", createSignatures(gui));

        Signature id = model.getMappingState().getSignature("/company/employee/id");
        Signature name = model.getMappingState().getSignature("/company/employee/name");
        Signature number = model.getMappingState().getSignature("/staff/person/number");
        assertEquals(3, id.numberOfValues());
        assertTrue(id.isNumericSignature());
        // elementAt(1) is the second sample of the name leaf.
        assertEquals("Bob Jones", name.getDataSamples().elementAt(1));
        assertFalse(name.isNumericSignature());
        assertEquals(2, number.numberOfValues());
    }
}
