/*
 * Drives the whole GUI through Jobs and GuiTestSupport to check that a mapping state is written to
 * a .clio file and read back. States are loaded from the toolbar's Open, from a start argument, or
 * by ClioModel.loadState with no GUI, and the tests also cover a missing file and files with lines
 * that do not parse. Each test starts its own GUI, and tearDown disposes every window so the
 * window searches in later tests find only their own dialogs. Results that appear only after a
 * click or a load returns are polled with waitFor rather than asserted at once.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.ClioModel;
import com.ibm.clio.covers.CoverManager;
import com.ibm.clio.db.SchemaWrapper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/**
 * P21, P22: File > Save State through the toolbar's Save, and Load State through the toolbar's Open
 * and the start argument; a missing and a corrupt state file.
 */
public class SaveLoadStateTest {

    /**
     * Fixture shared by the load tests: it holds the fullname and section correspondences that
     * waitForTheState and theStartArgumentLoadsTheState expect.
     */
    private static final String STATE = "src/test/resources/states/dept-staff.clio";

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    @Test
    public void saveWritesTheStateNamesTheFileAndClearsTheMark() throws Exception {
        // Mapping ename to fullname makes the state need saving, and the status bar then shows "No
        // File (*)", with the asterisk marking unsaved work.
        final Jobs j = Jobs.start(new String[0]).withSchemas();
        j.map(Jobs.ENAME, Jobs.FULLNAME);
        assertTrue(j.model.getMappingState().needsSaving());
        GuiTestSupport.waitFor("the unsaved mark", new Callable<Boolean>() {
            public Boolean call() {
                return j.gui.fileStatus.getText().equals("No File (*)");
            }
        });

        // no file yet: Save asks for one, and a name without a suffix gets .clio
        final File saved = new File("target/jobs-saved.clio").getAbsoluteFile();
        // Deleted first so that saved.exists() in the wait proves this run wrote it.
        saved.delete();
        Jobs.press(j.toolbarButton("Save Mappings to File"));
        // The chosen name has no suffix, yet the wait looks for jobs-saved.clio, so the suffix
        // must be appended.
        GuiTestSupport.chooseFile(new File("target/jobs-saved").getAbsoluteFile());
        GuiTestSupport.waitFor("the saved state", new Callable<Boolean>() {
            public Boolean call() {
                // Saving is done only when all three hold: the file exists, needsSaving is
                // cleared, and the status bar names the file's absolute path after "File: ".
                return saved.exists() && !j.model.getMappingState().needsSaving()
                    && j.gui.fileStatus.getText().trim().equals("File: " + saved);
            }
        });
        String text = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
        // A saved correspondence is one tab-separated line: source path, target path, then its
        // expression, here ${0}.
        assertTrue(text, text.contains("/company/dept/emp/ename\t/staff/person/fullname\t${0}"));
        assertTrue(text, text.contains("TARGET\tXML\tstaff"));
    }

    @Test
    public void aSaveChosenBeforeALoadWritesItsOwnFileFirst() throws Exception {
        // Load State after Yes to saving the current work: save starts, then the chosen file loads
        final File current = new File("target/jobs-current.clio").getAbsoluteFile();
        final File chosen = new File("target/jobs-chosen.clio").getAbsoluteFile();
        // Copied into target so that the check below can prove the load read this file without
        // overwriting it; state keeps its bytes from before the GUI starts.
        Files.copy(new File(STATE).toPath(), chosen.toPath(), StandardCopyOption.REPLACE_EXISTING);
        byte[] state = Files.readAllBytes(chosen.toPath());
        final Jobs j = Jobs.start(new String[0]).withSchemas();
        j.map(Jobs.ENO, Jobs.NUMBER);
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                // Setting gui.file lets save write without a file chooser; running save and
                // loadFrom in one EDT task puts the load right after the save has started.
                j.gui.file = current;
                j.gui.save();
                j.gui.loadFrom(chosen);
            }
        });
        waitForTheState(j);
        // The chosen file is byte for byte unchanged, so the save went only to current.
        assertTrue(Arrays.equals(state, Files.readAllBytes(chosen.toPath())));
        String text = new String(Files.readAllBytes(current.toPath()), "UTF-8");
        // current holds the eno-to-number correspondence made before the load replaced it.
        assertTrue(text, text.contains(Jobs.ENO + "\t" + Jobs.NUMBER + "\t${0}"));
    }

    /**
     * Waits until the loaded state shows in the Schema View, and in the status bar, which loading
     * sets after the tab.
     */
    private static void waitForTheState(final Jobs j) throws Exception {
        GuiTestSupport.waitFor("the loaded state", new Callable<Boolean>() {
            public Boolean call() {
                return j.targets().size() == 2 && j.gui.mainTabPane.getSelectedIndex() == 2
                    && j.viewer().getTargetTree().getRowCount() == 5
                    && !j.gui.fileStatus.getText().startsWith("No File");
            }
        });
    }

    @Test
    public void theStartArgumentLoadsTheState() throws Exception {
        // A start argument loads the state as Load State does, with no chooser.
        Jobs j = Jobs.start(new String[] { STATE });
        waitForTheState(j);
        assertEquals(new HashSet(Arrays.asList(new String[] { Jobs.FULLNAME, Jobs.SECTION })), j.targets());
        assertEquals("company", ((SchemaWrapper) j.model.getSchemaManager().getSourceSchemas().elementAt(0)).getSelectedRoot());
        // After loading, the first cover is current, one query is counted and nothing needs
        // saving.
        assertEquals(0, j.model.getEngine().getCoverManager().getCurrentCoverIndex());
        assertEquals(1, j.model.getMappingState().numberOfQueries());
        assertFalse(j.model.getMappingState().needsSaving());
        assertTrue(j.gui.fileStatus.getText(), j.gui.fileStatus.getText().contains("dept-staff.clio"));
    }

    @Test
    public void theSelectedCoverComesBack() throws Exception {
        final Jobs j = Jobs.start(new String[] { "src/test/resources/states/works-cover1.clio" });
        // works-cover1.clio holds two covers with the second one selected, so the wait needs both
        // the count and the index 1.
        GuiTestSupport.waitFor("the second of two covers", new Callable<Boolean>() {
            public Boolean call() {
                CoverManager covers = j.model.getEngine().getCoverManager();
                return covers.getNumberOfCovers() == 2 && covers.getCurrentCoverIndex() == 1;
            }
        });
        // Two queries are counted, matching the two covers checked above.
        assertEquals(2, j.model.getMappingState().numberOfQueries());
    }

    @Test
    public void openLoadsTheChosenStateOverTheCurrentOne() throws Exception {
        Jobs j = Jobs.start(new String[0]);
        // The toolbar's Read Mappings from File opens a chooser, which chooseFile answers with the
        // fixture's absolute path.
        Jobs.press(j.toolbarButton("Read Mappings from File"));
        GuiTestSupport.chooseFile(new File(STATE).getAbsoluteFile());
        waitForTheState(j);
        assertEquals(2, j.model.getMappingState().getAllEnteredValueCorrespondences().size());
    }

    @Test
    public void aMissingFileIsReported() throws Exception {
        Jobs j = Jobs.start(new String[0]);
        Jobs.press(j.toolbarButton("Read Mappings from File"));
        File missing = new File("target/no-such-state.clio").getAbsoluteFile();
        GuiTestSupport.chooseFile(missing);
        // From the chooser, the message quotes the absolute path; Jobs.answer presses OK and
        // returns the message text.
        assertEquals("Cannot find file '" + missing + "'.", Jobs.answer("OK"));
        assertEquals(0, j.model.getSchemaManager().getSchemas().size());
        // Disposed here so that the second start begins with no windows left over from the first.
        GuiTestSupport.disposeAll();

        // the same file as the start argument
        j = Jobs.start(new String[] { "target/no-such-state.clio" });
        // From a start argument, the message has different wording and quotes the path as given,
        // relative.
        assertEquals("File 'target/no-such-state.clio' not found.", Jobs.answer("OK"));
        assertEquals(0, j.model.getSchemaManager().getSchemas().size());
    }

    @Test
    public void theLinesOfACorruptStateThatParseStillLoad() throws Exception {
        final Jobs j = Jobs.start(new String[] { "src/test/resources/states/corrupt.clio" });
        GuiTestSupport.waitFor("the lines that parse", new Callable<Boolean>() {
            public Boolean call() {
                // corrupt.clio still yields one target, fullname, and the Schema View tab (index
                // 2) that a load selects.
                return j.targets().size() == 1 && j.gui.mainTabPane.getSelectedIndex() == 2;
            }
        });
        assertEquals(1, j.model.getSchemaManager().getSourceSchemas().size());
        assertEquals(1, j.model.getSchemaManager().getTargetSchemas().size());
        assertEquals(new HashSet(Arrays.asList(new String[] { Jobs.FULLNAME })), j.targets());
    }

    @Test
    public void theLinesAfterACorruptCorrespondenceStillLoad() throws Exception {
        String state = new String(Files.readAllBytes(new File(STATE).toPath()), "UTF-8");
        File corrupt = new File("target/corrupt-first.clio");
        // A line holding only a source path, with no tab-separated target or expression, is
        // inserted as the first correspondence; both correspondences after it must still load.
        Files.write(corrupt.toPath(), state.replace("correspondences:\n", "correspondences:\n/company/dept/dname\n").getBytes("UTF-8"));
        // Loaded through the model alone, with no GUI started.
        ClioModel model = new ClioModel();
        model.loadState(corrupt);
        assertEquals(2, model.getEngine().getValueCorrespondences().size());
    }
}
