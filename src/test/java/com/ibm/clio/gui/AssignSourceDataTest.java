/*
 * Drives the GUI: a saved mapping with one XML source schema is loaded, a relational schema is
 * added as a second source, and Assign Source Data is clicked. The test then waits for the
 * schema-choice dialog, picks the relational schema in its combo box, confirms, and chooses an XML
 * file. It passes only if the file becomes the data of that schema alone. Clicks and combo changes
 * run on the Swing event thread; the test thread only waits and asserts.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ibm.clio.Clio;
import com.ibm.clio.ClioModel;
import com.ibm.clio.db.RDBSchemaWrapper;
import com.ibm.clio.db.SchemaManager;
import com.ibm.clio.db.SchemaWrapper;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P5 with two source schemas: Assign Source Data asks which one, and the file becomes the data of
 * the chosen one, a relational schema here.
 */
public class AssignSourceDataTest {

    static final String SCHEMA = "clio_rdb_assign";

    @BeforeClass
    public static void createTables() throws Exception {
        RdbTestSupport.createSchema(SCHEMA, new String[] {
            "CREATE TABLE " + SCHEMA + ".dept (id INT PRIMARY KEY, name VARCHAR(20))" });
        // the connection dialog keeps its history there
        Clio.clioDir = Files.createTempDirectory("clio-assign").toString() + File.separator;
    }

    @AfterClass
    public static void dropTables() throws Exception {
        RdbTestSupport.dropSchema(SCHEMA);
        // Removes the XSD that registering the relational schema writes, then disposes the windows
        // the test opened.
        new File("dbschemas/sample." + SCHEMA + ".xsd").delete();
        new File("dbschemas").delete(); // only if empty
        GuiTestSupport.disposeAll();
    }

    /**
     * Depth-first search of a component tree for the first button with the given text; returns
     * null if there is none.
     */
    static JButton button(Container root, String text) {
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JButton && text.equals(((JButton) children[i]).getText()))
                return (JButton) children[i];
            if (children[i] instanceof Container) {
                JButton found = button((Container) children[i], text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test(timeout = 120000)
    public void theFileBecomesTheDataOfTheChosenSourceSchema() throws Exception {
        final ClioModel model = new ClioModel();
        final ClioNestedGUI gui = GuiTestSupport.openGui(model);
        gui.loadFrom(new File(AttributeMatchTest.DIR + "emp-person.clio"));
        // Waits until the loaded mapping shows one source schema, so the relational one added next
        // is the second.
        GuiTestSupport.waitFor("the loaded schemas", new Callable<Boolean>() {
            public Boolean call() {
                return model.getSchemaManager().getSourceSchemas().size() == 1;
            }
        });
        final RDBSchemaWrapper rdb = RdbTestSupport.addSchema(model, SCHEMA, new String[] { "dept" });
        assertFalse(SchemaManager.showStopper(model.getSchemaManager().registerSourceSchema(rdb, null)));
        SchemaWrapper emp = (SchemaWrapper) model.getSchemaManager().getSourceSchemas().elementAt(0);

        // Queued rather than run and waited for, since the click opens a modal dialog that blocks
        // until it is answered.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                gui.assignSourceData.doClick();
            }
        });
        // The chooser is the showing dialog that contains a JOptionPane.
        final JDialog chooser = GuiTestSupport.waitFor("the schema choice", new Callable<JDialog>() {
            public JDialog call() {
                JDialog d = GuiTestSupport.showing(JDialog.class);
                return d != null && GuiTestSupport.find(d, JOptionPane.class) != null ? d : null;
            }
        });
        final String name = rdb.getActualSchemaName();
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                // the second source schema, the relational one
                GuiTestSupport.find(chooser, JComboBox.class).setSelectedIndex(1);
                // The OK button is found by the look and feel's own text for it.
                button(chooser, UIManager.getString("OptionPane.okButtonText")).doClick();
            }
        });
        final File data = new File(AttributeMatchTest.DIR + "emp.xml").getAbsoluteFile();
        GuiTestSupport.chooseFile(data);

        // Polls until the chosen file is the relational schema's data file.
        GuiTestSupport.waitFor("the data of " + name, new Callable<Boolean>() {
            public Boolean call() {
                return data.equals(rdb.getDataFile());
            }
        });
        // The XML source keeps no data file, and assigning adds no schema.
        assertNull(emp.getDataFile());
        assertEquals(2, model.getSchemaManager().getSourceSchemas().size());
    }
}
