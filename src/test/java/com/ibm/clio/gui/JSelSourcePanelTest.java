/*
 * Drives the Source and Target tabs the way a user does: the add button, the file chooser, then
 * the schema selection dialog. It then checks that each schema lands in its side's vector in the
 * schema manager with its root, and that the Schema View trees hold the expected paths.
 * addAndRegister is the shared path. It selects the tab and queues the button click so the test
 * thread stays free to answer the modal dialogs, then polls until the side's vector grows and no
 * working dialog shows. Another test feeds in two unusable schema files and checks that neither is
 * kept.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.ClioModel;
import com.ibm.clio.db.SchemaWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * P2, P3: schemas are added on the Source and Target tabs and registered for their side; the
 * Schema View then shows their trees.
 */
public class JSelSourcePanelTest {

    /**
     * A new model and GUI are built for every test in setUp, so no schema or tab state carries
     * over between tests.
     */
    private ClioModel model;
    private ClioNestedGUI gui;

    @Before
    public void setUp() throws Exception {
        model = new ClioModel();
        // The model is created first because the GUI is opened on it, and the tests later read
        // schemas and trees back from that same model.
        gui = GuiTestSupport.openGui(model);
    }

    @After
    public void tearDown() throws Exception {
        // Disposes the windows the test opened, including any dialog a failed test left showing.
        GuiTestSupport.disposeAll();
    }

    /** Clicks the panel's button, answers the file dialog and registers the schema. */
    private SchemaWrapper addAndRegister(final JSelSourcePanel panel, final JButton button, String file,
                                         final Vector sideSchemas) throws Exception {
        // The size is taken before the click so the wait below can tell the new schema from those
        // already there; with an empty side, before is 0 and the wait ends at size 1.
        final int before = sideSchemas.size();
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                // The tab is selected first so the button pressed belongs to the panel that is
                // showing.
                gui.mainTabPane.setSelectedComponent(panel);
            }
        });
        // The click is queued with invokeLater rather than run and awaited, since it opens a modal
        // file dialog; waiting for it would block the thread that must answer that dialog.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        // An absolute path is given so the chooser finds the file whatever directory it starts in.
        GuiTestSupport.chooseFile(new File(file).getAbsoluteFile());
        // The selection dialog only appears once the file is chosen, so it is polled for rather
        // than looked up once.
        final Dlg_SelectSchema dlg = GuiTestSupport.waitFor("the schema selection",
            new Callable<Dlg_SelectSchema>() {
                public Dlg_SelectSchema call() {
                    return GuiTestSupport.showing(Dlg_SelectSchema.class);
                }
            });
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                dlg.doneButton.doClick();
            }
        });
        // Both conditions must hold: the vector has the new schema and the working dialog has
        // closed, so the trees are not inspected while registration is still running.
        GuiTestSupport.waitFor("the registration", new Callable<Boolean>() {
            public Boolean call() {
                return sideSchemas.size() > before
                    && GuiTestSupport.showing(JWorkingDialog.class) == null;
            }
        });
        // The new schema is taken as the vector's last element, so the vector must not grow by
        // more than this one registration before this line.
        return (SchemaWrapper) sideSchemas.lastElement();
    }

    @Test
    public void registersASourceAndATargetXMLSchema() throws Exception {
        // Each call passes its own side's vector, which is what the wait inside addAndRegister
        // watches.
        SchemaWrapper source = addAndRegister(gui.sourcePane, gui.sourcePane.addXMLButton,
            "src/test/resources/schemas/company.xsd", model.getSchemaManager().getSourceSchemas());
        SchemaWrapper target = addAndRegister(gui.targetPane, gui.targetPane.addXMLButton,
            "src/test/resources/schemas/staff.xsd", model.getSchemaManager().getTargetSchemas());

        assertEquals("company", source.getSelectedRoot());
        assertEquals("staff", target.getSelectedRoot());
        // findNodeForXPath returning a node shows the tree was built from the schema's root down
        // to that leaf.
        assertNotNull(model.getSchemaViewer().getSourceTree().findNodeForXPath("/company/employee/salary"));
        assertNotNull(model.getSchemaViewer().getTargetTree().findNodeForXPath("/staff/person/fullname"));
        // the Source tab lists its registered schema when it is shown again
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                gui.mainTabPane.setSelectedComponent(gui.sourcePane);
            }
        });
        // Exactly one entry, since only company.xsd was registered on the source side.
        assertEquals(1, gui.sourcePane.schemaList.getModel().getSize());
    }

    @Test
    public void aSchemaLeftWithoutARootIsNotKept() throws Exception {
        // notes.xsd holds a plain XML document rather than an xs:schema, so loading it reports
        // that there is no global element.
        File notes = new File("target/notes.xsd").getAbsoluteFile();
        Files.write(notes.toPath(), "<notes><n>1</n></notes>".getBytes("UTF-8"));
        // two-roots.xsd declares two global elements, a and b, so the program must ask which one
        // is the root.
        File two = new File("target/two-roots.xsd").getAbsoluteFile();
        Files.write(two.toPath(), ("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
            + "<xs:element name=\"a\" type=\"xs:string\"/><xs:element name=\"b\" type=\"xs:string\"/>"
            + "</xs:schema>").getBytes("UTF-8"));

        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                gui.mainTabPane.setSelectedComponent(gui.targetPane);
            }
        });
        Jobs.press(gui.targetPane.addXMLButton);
        GuiTestSupport.chooseFile(notes);
        // The message is read before the dialog is answered, because answering closes it.
        String message = String.valueOf(OptionPanes.waitFor("Schema Loading Error").getMessage());
        assertTrue(message, message.contains("no global element"));
        Jobs.answer("OK");
        // the root choice is cancelled
        Jobs.press(gui.targetPane.addXMLButton);
        GuiTestSupport.chooseFile(two);
        // The dialog's title is waited for, so the cancel below answers the root question and not
        // some other dialog.
        OptionPanes.waitFor("Schema Root");
        Jobs.answer("Cancel");
        // Lets the events queued by the cancel run before the schema count is read.
        Jobs.idle();
        // Zero schemas in the manager: neither the file without elements nor the one whose root
        // choice was cancelled is kept.
        assertEquals(0, model.getSchemaManager().getSchemas().size());
    }

    @Test
    public void registersTheSchemaOfAWSDLFile() throws Exception {
        // The WSDL goes through the target tab's own WSDL button, and its schema is registered on
        // the target side like an XSD.
        SchemaWrapper wsdl = addAndRegister(gui.targetPane, gui.targetPane.addWSDLButton,
            "src/test/resources/schemas/orders.wsdl", model.getSchemaManager().getTargetSchemas());

        assertEquals("orderList", wsdl.getSelectedRoot());
        assertNotNull(model.getSchemaViewer().getTargetTree().findNodeForXPath("/orderList/order/customer"));
    }
}
