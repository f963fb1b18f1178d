/*
 * Registers a relational schema with a two-row city table as the source schema, then drives the
 * two Create XML files menu items and checks the XML each one writes. createTables builds the
 * database schema and points Clio.clioDir at a fresh temporary directory. dropTables removes the
 * database schema, the written files and any open windows. The full-data item reports through a
 * modal message box that a background task answers. The test reads the sample file as soon as its
 * event-thread click returns.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.Clio;
import com.ibm.clio.ClioModel;
import com.ibm.clio.db.RDBSchemaWrapper;
import com.ibm.clio.db.SchemaManager;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P6: Schemas > Create XML files from full RDB and from RDB sample write the rows of a registered
 * relational schema; the full files are named in the message.
 */
public class CreateXMLFilesMenuTest {

    static final String SCHEMA = "clio_rdb_menu";
    /**
     * Both names are relative to the working directory and are built from the schema name, which
     * is where the assertions and dropTables look for them.
     */
    static final File FULL = new File("Full_sample." + SCHEMA + ".xml");
    static final File SAMPLE = new File("sample." + SCHEMA + ".xml");

    @BeforeClass
    public static void createTables() throws Exception {
        RdbTestSupport.createSchema(SCHEMA, new String[] {
            "CREATE TABLE " + SCHEMA + ".city (id INT PRIMARY KEY, name VARCHAR(20))",
            "INSERT INTO " + SCHEMA + ".city VALUES (1, 'Oslo'), (2, 'Lima')" });
        // The directory string ends with a separator, so a file name can be appended to it
        // directly.
        Clio.clioDir = Files.createTempDirectory("clio-menu").toString() + File.separator;
    }

    @AfterClass
    public static void dropTables() throws Exception {
        RdbTestSupport.dropSchema(SCHEMA);
        FULL.delete();
        SAMPLE.delete();
        new File("dbschemas/sample." + SCHEMA + ".xsd").delete();
        new File("dbschemas").delete(); // only if empty
        // Windows are disposed on the event thread, as Swing requires.
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    windows[i].dispose();
            }
        });
    }

    @Test(timeout = 120000)
    public void theMenuWritesTheRowsOfTheRegisteredSchema() throws Exception {
        final ClioModel model = new ClioModel();
        final ClioNestedGUI gui = GuiTestSupport.openGui(model);
        RDBSchemaWrapper sw = RdbTestSupport.addSchema(model, SCHEMA, new String[] { "city" });
        // showStopper is false when registration hit no blocking problem, so the menu items have a
        // registered source schema to read.
        assertFalse(SchemaManager.showStopper(model.getSchemaManager().registerSourceSchema(sw, null)));

        // The answering task starts before the click because the click opens a modal message box.
        // Element 1 of the array it returns is compared with the message text.
        Future box = RdbTestSupport.later(new Callable() {
            public Object call() throws Exception {
                return RdbTestSupport.answerMessage();
            }
        });
        // invokeLater, because the modal box would block invokeAndWait.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                gui.createInstances.doClick();
            }
        });
        // get blocks until the box has been shown and answered.
        String message = ((String[]) box.get())[1];
        assertEquals("The data was stored as\n   " + FULL.getAbsoluteFile() + "\n", message);
        String rows = "<city>\n    <id>1</id><name>Oslo</name>\n  </city>\n  <city>\n    <id>2</id><name>Lima</name>\n  </city>";
        String xml = new String(Files.readAllBytes(FULL.toPath()), "UTF-8");
        assertTrue(xml, xml.contains(rows));

        // The file is read as soon as onEdt returns, so the sample must already be written by the
        // time doClick returns on the event thread.
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                gui.createSampleInstances.doClick();
            }
        });
        xml = new String(Files.readAllBytes(SAMPLE.toPath()), "UTF-8");
        assertTrue(xml, xml.contains(rows));
        // After the sample run, the wrapper's data file is the sample file.
        assertEquals(SAMPLE, sw.getDataFile());
    }
}
