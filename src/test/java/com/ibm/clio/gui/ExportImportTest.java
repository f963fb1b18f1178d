/*
 * Builds a mapping with two correspondences and first checks that a failing export and a failing
 * import each report a message without ending the program. It then exports to a real file and
 * imports that file into a fresh program. It compares the target paths, the selected roots, the
 * source paths, the selected cover and the generated query. A second test exports a state with a
 * constant value without the GUI and reads the result back through the engine.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.ClioModel;
import com.ibm.clio.db.SchemaWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/**
 * P24, P25: File > Export writes the mapping as XML; File > Import of it into a fresh program gives
 * the same schemas, correspondences and cover.
 */
public class ExportImportTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    @Test
    public void theExportImportedIntoAFreshProgramGivesTheSameMapping() throws Exception {
        final Jobs j = Jobs.start(new String[0]).withSchemas();
        j.map(Jobs.ENAME, Jobs.FULLNAME);
        j.map(Jobs.DNAME, Jobs.SECTION);

        // after the click on a target leaf, the errors are shown and the program goes on
        Jobs.press(Jobs.item(j.gui.getJMenuBar(), "Export..."));
        // The parent directory does not exist, so the export fails.
        GuiTestSupport.chooseFile(new File("target/no-such-dir/jobs-export.xml").getAbsoluteFile());
        String message = Jobs.answer("OK");
        assertTrue(message, message.startsWith("Cannot export the mapping"));
        Jobs.press(Jobs.item(j.gui.getJMenuBar(), "Import..."));
        // The file does not exist, so the import fails.
        GuiTestSupport.chooseFile(new File("target/no-such-mapping.xml").getAbsoluteFile());
        message = Jobs.answer("OK");
        assertTrue(message, message.startsWith("Cannot import"));

        final File exported = new File("target/jobs-export.xml").getAbsoluteFile();
        // An old file is removed so the wait below can only pass on this export.
        exported.delete();
        Jobs.press(Jobs.item(j.gui.getJMenuBar(), "Export..."));
        // The name is given without an extension; the export adds .xml, which is why the wait
        // checks exported.
        GuiTestSupport.chooseFile(new File("target/jobs-export").getAbsoluteFile()); // .xml added
        GuiTestSupport.waitFor("the export", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The closing root tag is checked as well as existence, because the file can exist
                // before it is fully written.
                return exported.exists()
                    && new String(Files.readAllBytes(exported.toPath()), "UTF-8").contains("</schemaMapping>");
            }
        });
        String xml = new String(Files.readAllBytes(exported.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<source path=\"/company/dept/emp/ename\"/>"));
        assertTrue(xml, xml.contains("<logicalMapping>"));
        // The first program's windows are closed, but j's model stays referenced and is used for
        // the comparisons below.
        GuiTestSupport.disposeAll();

        final Jobs k = Jobs.start(new String[0]);
        Jobs.press(Jobs.item(k.gui.getJMenuBar(), "Import..."));
        GuiTestSupport.chooseFile(exported);
        GuiTestSupport.waitFor("the imported mapping", new Callable<Boolean>() {
            public Boolean call() {
                // The import counts as done once both targets are mapped, the working dialog has
                // gone and the third tab is selected.
                return k.targets().size() == 2 && GuiTestSupport.showing(JWorkingDialog.class) == null
                    && k.gui.mainTabPane.getSelectedIndex() == 2;
            }
        });
        assertEquals(j.targets(), k.targets());
        assertEquals("company", ((SchemaWrapper) k.model.getSchemaManager().getSourceSchemas().elementAt(0)).getSelectedRoot());
        assertEquals("staff", ((SchemaWrapper) k.model.getSchemaManager().getTargetSchemas().elementAt(0)).getSelectedRoot());
        assertEquals(j.vc(Jobs.SECTION).getSourcePaths(), k.vc(Jobs.SECTION).getSourcePaths());
        assertEquals(j.model.getEngine().getCoverManager().getSelectedCover(),
            k.model.getEngine().getCoverManager().getSelectedCover());
        // the same query, but for the numbers of the Skolem functions
        assertEquals(j.model.getMappingState().getUnionXQueries().replaceAll("Sk\\d+", "Sk"),
            k.model.getMappingState().getUnionXQueries().replaceAll("Sk\\d+", "Sk"));
    }

    @Test
    public void aConstantValueIsExportedAsWellFormedXml() throws Exception {
        // No window is needed. The state is loaded and exported from the model, then parsed by a
        // fresh engine. Reading back both correspondences, including the constant, shows that the
        // exported XML parses.
        ClioModel model = new ClioModel();
        model.loadState(new File("src/test/resources/states/company-staff-constant.clio"));
        File exported = new File("target/constant-export.xml").getAbsoluteFile();
        model.export(exported);
        Vector vcs = new ClioModel().getEngine().openXMLMapping(exported).getValueCorrespondences();
        assertEquals(2, vcs.size());
    }
}
