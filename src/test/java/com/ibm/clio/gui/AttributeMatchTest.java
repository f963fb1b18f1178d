/*
 * Runs the nested GUI end to end on the matching schemas: each test opens it with a loaded
 * mapping, may assign XML data to source and target and build signatures, then chooses a popup
 * item for one leaf and checks the suggested or mapped source paths. The helpers share the model
 * and gui fields set in setUp. Clicks that may open dialogs are queued with invokeLater, and the
 * test thread then polls the model through waitFor. Steps have to run in order: data is assigned
 * before signatures are built, a leaf is selected before its popup item is chosen, and suggestions
 * are shown before an accept button is pressed.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.ClioModel;
import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.discover.Signature;
import com.ibm.clio.nrengine.ValueCorrespondence;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * P16, P17 (on P5, P7): data is assigned to the schemas of src/test/resources/matching, signatures
 * are created, the Attribute Match popup suggests source leaves for target leaves whose names
 * differ from theirs, and the suggestions are accepted.
 */
public class AttributeMatchTest {

    /**
     * Relative to the working directory; it ends in a slash because file names are appended to it
     * directly.
     */
    static final String DIR = "src/test/resources/matching/";

    private ClioModel model;
    private ClioNestedGUI gui;

    @Before
    public void setUp() throws Exception {
        model = new ClioModel();
        gui = GuiTestSupport.openGui(model);
        gui.loadFrom(new File(DIR + "emp-person.clio"));
        // Waiting for all 7 target rows keeps later row lookups from running against a tree that
        // is still filling.
        GuiTestSupport.waitFor("the loaded trees", new Callable<Boolean>() {
            public Boolean call() {
                return model.getSchemaViewer().getTargetTree().getRowCount() == 7;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Disposes the windows so that a later test's lookups of showing dialogs find only its
        // own.
        GuiTestSupport.disposeAll();
    }

    /** Schemas > Assign Source Data... and Assign Target Data..., answering the file dialogs. */
    private void assignData(String sourceFile) throws Exception {
        // The click is queued rather than run and awaited, because it opens a file dialog that
        // chooseFile then answers from the test thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                gui.assignSourceData.doClick();
            }
        });
        GuiTestSupport.chooseFile(new File(DIR + sourceFile).getAbsoluteFile());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                gui.assignTargetData.doClick();
            }
        });
        GuiTestSupport.chooseFile(new File(DIR + "person.xml").getAbsoluteFile());
        // The target schema is read after both dialogs are answered; the wait then covers data
        // assignment that finishes after the dialog has closed.
        final SchemaWrapper target = (SchemaWrapper) model.getSchemaManager().getTargetSchemas().elementAt(0);
        GuiTestSupport.waitFor("the assigned data", new Callable<Boolean>() {
            public Boolean call() {
                return target.getDataFile() != null;
            }
        });
    }

    /** Schemas > Create Signatures, waiting until the dialog says it is done. */
    private void createSignatures() throws Exception {
        final Dlg_CreateInstanceStatistics dlg = GuiTestSupport.createSignatures(gui);
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                // The dialog is closed on the event thread once the helper has returned it.
                dlg.closeButton.doClick();
            }
        });
    }

    private void withData() throws Exception {
        assignData("emp.xml");
        createSignatures();
    }

    /**
     * Looks only at the rows the target tree shows, comparing each node's XPath. A missing path
     * raises an AssertionError naming it instead of returning an unusable row.
     */
    private int rowOf(String targetPath) {
        JTreeTable tree = model.getSchemaViewer().getTargetTree();
        for (int row = 0; row < tree.getRowCount(); row++) {
            NestedTreeNode node = (NestedTreeNode) tree.getValueAt(row, 0);
            if (targetPath.equals(node.getXPath()))
                return row;
        }
        throw new AssertionError("no row for " + targetPath);
    }

    /** Selects the target leaf the way a click on it does. */
    private void select(final String targetPath) throws Exception {
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                int row = rowOf(targetPath);
                // The table selection and the viewer's own selected row are both set, because a
                // click on a leaf changes both.
                model.getSchemaViewer().getTargetTree().changeSelection(row, 0, false, false);
                model.getSchemaViewer().setSelectedRow(row);
            }
        });
    }

    /**
     * Searches the menu tree depth first and returns the first plain item whose text matches, so
     * it finds items nested in submenus. A JMenu with the same title is skipped but still
     * searched. Returns null when nothing matches.
     */
    private static JMenuItem item(MenuElement menu, String text) {
        MenuElement[] items = menu.getSubElements();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof JMenuItem && text.equals(((JMenuItem) items[i]).getText())
                    && !(items[i] instanceof JMenu))
                return (JMenuItem) items[i];
            JMenuItem found = item(items[i], text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Chooses the item of the popup's Attribute Match menu for the selected target leaf. */
    private void attributeMatch(String targetPath, String command) throws Exception {
        select(targetPath);
        final JMenuItem item = item(model.getSchemaViewer().popUp, command);
        // Uses the command text as the failure message, so a missing menu item is reported by
        // name.
        assertNotNull(command, item);
        // Queued, because some commands open a modal dialog and a blocking click would wait for
        // that dialog to close.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item.doClick();
            }
        });
        // The empty task runs only after the queued click has been handled or has opened its
        // dialog, so the caller goes on after the command has started.
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    /** The source leaves suggested for the target leaf, best first. */
    private Vector suggested(final String targetPath) throws Exception {
        // waitFor keeps polling while the callable returns null; an empty vector is turned into
        // null, so this waits until there is at least one suggestion.
        Vector vcs = GuiTestSupport.waitFor("the suggestions for " + targetPath, new Callable<Vector>() {
            public Vector call() {
                Vector v = model.getSchemaViewer().getSuggestedCorrespondences(targetPath);
                return v != null && v.size() > 0 ? v : null;
            }
        });
        Vector sources = new Vector();
        // Keeps only the first source path of each suggestion and preserves the viewer's order, so
        // element 0 is the best one.
        for (int i = 0; i < vcs.size(); i++)
            sources.add(((SuggestedValueCorrespondence) vcs.elementAt(i)).getSourcePaths().elementAt(0));
        return sources;
    }

    /**
     * Polls the engine until some correspondence has this target path and returns the first one
     * found.
     */
    private ValueCorrespondence mapped(final String targetPath) throws Exception {
        return GuiTestSupport.waitFor("a correspondence to " + targetPath, new Callable<ValueCorrespondence>() {
            public ValueCorrespondence call() {
                // toArray gives a fresh array, so the loop does not walk the engine's collection
                // while it changes.
                Object[] vcs = model.getEngine().getValueCorrespondences().toArray();
                for (int i = 0; i < vcs.length; i++) {
                    if (targetPath.equals(((ValueCorrespondence) vcs[i]).getTargetPath()))
                        return (ValueCorrespondence) vcs[i];
                }
                return null;
            }
        });
    }

    /**
     * Depth-first search through the component tree. A null tooltip matches the first component of
     * the type. Otherwise the match is cast to JComponent to compare tooltips, so the type passed
     * must be a Swing component.
     */
    private static Component find(Container root, Class type, String toolTip) {
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]) && (toolTip == null
                    || toolTip.equals(((javax.swing.JComponent) children[i]).getToolTipText())))
                return children[i];
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], type, toolTip);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void everyValueOfALongFileCountsOnce() throws Exception {
        // the parser hands some values of a long file over in pieces
        withData();
        Signature sal = model.getMappingState().getSignature("/emps/emp/sal");
        // 120 values are expected for both sal and salary, one for each record of the data files.
        assertEquals(120, sal.numberOfValues());
        assertEquals(120, model.getMappingState().getSignature("/persons/person/salary").numberOfValues());
    }

    @Test
    public void showSampleValuesListsTheLeafsValues() throws Exception {
        withData();
        // The start leaf is used because its sample values are dates, which can be checked in the
        // table.
        attributeMatch("/persons/person/start", SchemaViewer.AMSHOWSAMPLES);
        Dlg_DataSamples dlg = GuiTestSupport.waitFor("the sample values", new Callable<Dlg_DataSamples>() {
            public Dlg_DataSamples call() {
                return GuiTestSupport.showing(Dlg_DataSamples.class);
            }
        });
        // The first table in the dialog, found without a tooltip, holds one row for each value:
        // 120 here, the first of them a date.
        JTable table = (JTable) find(dlg.getContentPane(), JTable.class, null);
        assertEquals(120, table.getRowCount());
        assertEquals("1995-12-26", table.getValueAt(0, 0).toString().trim());
    }

    @Test
    public void featuresSuggestTheLeafWithValuesLikeTheTargets() throws Exception {
        withData();
        attributeMatch("/persons/person/name", SchemaViewer.NAIVEBAYES);
        assertEquals("/emps/emp/ename", suggested("/persons/person/name").elementAt(0));
    }

    @Test
    public void nGramsSuggestTheLeafWithTheSameGrams() throws Exception {
        withData();
        attributeMatch("/persons/person/start", SchemaViewer.NGRAMS);
        assertEquals("/emps/emp/hired", suggested("/persons/person/start").elementAt(0));
    }

    @Test
    public void nameSuggestsTheLeafWithTheClosestName() throws Exception {
        // Name matching needs no instance data, so this test skips assigning data and building
        // signatures.
        attributeMatch("/persons/person/name", SchemaViewer.SIMILARNAME);
        assertEquals("/emps/emp/ename", suggested("/persons/person/name").elementAt(0));
    }

    @Test
    public void nameSuggestsTheTargetLeafForASourceLeaf() throws Exception {
        // Only the source tree's selection is changed here, to the sal leaf.
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                JTreeTable tree = model.getSchemaViewer().getSourceTree();
                for (int row = 0; row < tree.getRowCount(); row++) {
                    if ("/emps/emp/sal".equals(((NestedTreeNode) tree.getValueAt(row, 0)).getXPath()))
                        tree.changeSelection(row, 0, false, false);
                }
            }
        });
        final ClioPopupMenuItem item = (ClioPopupMenuItem) item(model.getSchemaViewer().popUp, SchemaViewer.SIMILARNAME);
        // The item's side is set before the click, because this test starts from a source leaf
        // rather than from a target leaf.
        item.setSide(1);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item.doClick();
            }
        });
        // The suggestion is stored under the target leaf salary, with sal as its source.
        assertEquals("/emps/emp/sal", suggested("/persons/person/salary").elementAt(0));
    }

    @Test
    public void numericalSamplesWithTooFewSourceValuesKeepTheProgramRunning() throws Exception {
        // every source leaf has only 40 values, so no source leaf can take part in the vote
        assignData("emp-swapped.xml");
        createSignatures();
        attributeMatch("/persons/person/salary", SchemaViewer.SIMILARNUMERICAL);
        // Passes as long as the main window is still showing after the click.
        assertTrue(gui.isShowing());
    }

    @Test
    public void numericalSamplesSuggestTheLeafWithTheSameSpread() throws Exception {
        withData();
        attributeMatch("/persons/person/salary", SchemaViewer.SIMILARNUMERICAL);
        assertEquals("/emps/emp/sal", suggested("/persons/person/salary").elementAt(0));
    }

    @Test
    public void matchAllMapsEveryLeafWhoseNameIsCloseEnough() throws Exception {
        // With an automatic acceptance rate of 0.85, only name reaches the rate here, so exactly
        // one correspondence is expected.
        model.getOptions().setAutomaticAcceptanceRate(0.85f);
        attributeMatch("/persons/person/name", "Match all automatically");
        assertEquals("/emps/emp/ename", mapped("/persons/person/name").getSourcePaths().elementAt(0));
        assertEquals(1, model.getEngine().getValueCorrespondences().size());
    }

    @Test
    public void acceptMatchTurnsTheSuggestionIntoACorrespondence() throws Exception {
        withData();
        attributeMatch("/persons/person/salary", SchemaViewer.NAIVEBAYES);
        suggested("/persons/person/salary");
        // Button 4 of the viewer's frame buttons is pressed as Accept; it is queued because the
        // mapping work it starts runs past the click.
        final JButton accept = (JButton) model.getSchemaViewer().getFrameButtons()[4];
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                accept.doClick();
            }
        });
        assertEquals("/emps/emp/sal", mapped("/persons/person/salary").getSourcePaths().elementAt(0));
        // Accepting the first match leaves the mapping state with a single query.
        assertEquals(1, model.getMappingState().numberOfQueries());
    }

    @Test
    public void acceptAllMatchesAcceptsTheSuggestionsOfTheRecord() throws Exception {
        withData();
        attributeMatch("/persons/person/salary", SchemaViewer.NAIVEBAYES);
        suggested("/persons/person/salary");
        attributeMatch("/persons/person/start", SchemaViewer.NGRAMS);
        suggested("/persons/person/start");
        // Button 5 is pressed as Accept All; both suggestions recorded above, salary and start,
        // are expected to become correspondences.
        final JButton acceptAll = (JButton) model.getSchemaViewer().getFrameButtons()[5];
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                acceptAll.doClick();
            }
        });
        assertEquals("/emps/emp/sal", mapped("/persons/person/salary").getSourcePaths().elementAt(0));
        assertEquals("/emps/emp/hired", mapped("/persons/person/start").getSourcePaths().elementAt(0));
        // The test ends only when the single query exists and no working dialog is showing, so
        // tearDown never disposes windows while the mapping is still being built.
        GuiTestSupport.waitFor("the mapping", new Callable<Boolean>() {
            public Boolean call() {
                return model.getMappingState().numberOfQueries() == 1
                    && GuiTestSupport.showing(JWorkingDialog.class) == null;
            }
        });
    }

    @Test
    public void doubleClickOnATargetLeafDrawsAllItsSuggestions() throws Exception {
        withData();
        mapNameByName();
        // An acceptance rate of 0 keeps every candidate, so the later count covers all suggestions
        // and not only the best one.
        model.getOptions().setAcceptanceRate(0.0f);
        attributeMatch("/persons/person/salary", SchemaViewer.NAIVEBAYES);
        final int pending = suggested("/persons/person/salary").size();
        final LPAbstractLinesPanel lines = model.getSchemaViewer().getSuggDrawPane();
        // next to a mapping only the first suggestion of each leaf is drawn
        assertEquals(1, lines.drawingList.size());
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                // Mouse events are sent to the header table of the target tree. Each of the three
                // event kinds is sent first with a click count of 1, then with 2, so the second
                // round is taken as a double click. The x offset of 60 places the point inside the
                // row's cell.
                JTreeTable rows = ((TargetTreeTable) model.getSchemaViewer().getTargetTree()).headerTable;
                Rectangle cell = rows.getCellRect(rowOf("/persons/person/salary"), 0, true);
                int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED };
                for (int clicks = 1; clicks <= 2; clicks++) {
                    for (int i = 0; i < ids.length; i++) {
                        rows.dispatchEvent(new MouseEvent(rows, ids[i], System.currentTimeMillis(), 0,
                            cell.x + 60, cell.y + cell.height / 2, clicks, false, MouseEvent.BUTTON1));
                    }
                }
            }
        });
        // The empty task runs after the events queued by the double click, so the line count below
        // is read once they are handled.
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
            }
        });
        // the double click adds a line for each of them, the first one included
        assertEquals(1 + pending, lines.drawingList.size());
    }

    /** Maps name by its suggestion, so the target shows a mapping column. */
    private void mapNameByName() throws Exception {
        // Mapping name first gives the target tree a mapping column, which the suggestion cell and
        // the drawing rule need.
        attributeMatch("/persons/person/name", SchemaViewer.SIMILARNAME);
        suggested("/persons/person/name");
        final JButton accept = (JButton) model.getSchemaViewer().getFrameButtons()[4];
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                accept.doClick();
            }
        });
        mapped("/persons/person/name");
    }

    /** Clicks a button of the suggestion panel in the target leaf's mapping cell. */
    private void cellButton(final String targetPath, final String toolTip) throws Exception {
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                ClioTreeTable tree = model.getSchemaViewer().getTargetTree();
                // Each query takes two columns after the schema columns. For example, with 1
                // schema column, query 0 uses column 1 and query 1 uses column 3.
                int col = tree.getSchemaColumnCount() + model.getMappingState().getCurrentQueryIndex() * 2;
                int row = rowOf(targetPath);
                tree.paintImmediately(tree.getVisibleRect());
                // editCellAt returns true only if editing started; only then does the editor
                // component hold the panel's buttons.
                assertTrue(tree.editCellAt(row, col));
                // Buttons are told apart by their tooltip text.
                JButton button = (JButton) find((Container) tree.getEditorComponent(), JButton.class, toolTip);
                assertNotNull(toolTip, button);
                button.doClick();
            }
        });
    }

    @Test
    public void theCellsAcceptButtonMapsTheShownSuggestion() throws Exception {
        withData();
        mapNameByName();
        attributeMatch("/persons/person/start", SchemaViewer.NAIVEBAYES);
        suggested("/persons/person/start");
        cellButton("/persons/person/start", "Accept Suggestion");
        assertEquals("/emps/emp/hired", mapped("/persons/person/start").getSourcePaths().elementAt(0));
    }

    @Test
    public void theCellsIgnoreAndNextButtonsMoveToAnotherSuggestion() throws Exception {
        withData();
        mapNameByName();
        model.getOptions().setAcceptanceRate(0.0f);
        attributeMatch("/persons/person/start", SchemaViewer.NAIVEBAYES);
        Vector sources = suggested("/persons/person/start");
        // With the rate at 0, all three source leaves are suggested for start.
        assertEquals(3, sources.size());
        cellButton("/persons/person/start", "Ignore Suggestion");
        cellButton("/persons/person/start", "Next Suggestion");
        cellButton("/persons/person/start", "Accept Suggestion");
        // After Ignore and then Next, Accept maps the third suggestion, element 2 of the list.
        assertEquals(sources.elementAt(2), mapped("/persons/person/start").getSourcePaths().elementAt(0));
    }

    @Test
    public void aLeafWithoutDataAsksForSamples() throws Exception {
        withData();
        // phone has no values in the data, so the features matcher has nothing to compare and
        // opens the samples dialog.
        assertEquals(0, model.getMappingState().getSignature("/persons/person/phone").numberOfValues());
        attributeMatch("/persons/person/phone", SchemaViewer.NAIVEBAYES);
        final Dlg_AttributeSamples dlg = GuiTestSupport.waitFor("the samples dialog", new Callable<Dlg_AttributeSamples>() {
            public Dlg_AttributeSamples call() {
                return GuiTestSupport.showing(Dlg_AttributeSamples.class);
            }
        });
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                JTextField sample = (JTextField) find(dlg.getContentPane(), JTextField.class, null);
                // the dialog has room for its fields
                assertTrue(sample.getWidth() >= sample.getPreferredSize().width);
                // A typed sample shaped like a department number leads to dept_no being suggested.
                sample.setText("D07");
                ((JButton) find(dlg.getContentPane(), JButton.class, null)).doClick();
            }
        });
        assertEquals("/emps/emp/dept_no", suggested("/persons/person/phone").elementAt(0));
    }

    @Test
    public void signaturesMadeAgainAfterNewDataGiveNewSuggestions() throws Exception {
        withData();
        attributeMatch("/persons/person/name", SchemaViewer.NAIVEBAYES);
        assertEquals("/emps/emp/ename", suggested("/persons/person/name").elementAt(0));
        assignData("emp-swapped.xml");
        createSignatures();
        // After the swapped file is assigned, the rebuilt signature of ename holds 40 values
        // instead of 120.
        assertEquals(40, model.getMappingState().getSignature("/emps/emp/ename").numberOfValues());
        attributeMatch("/persons/person/name", SchemaViewer.NAIVEBAYES);
        // the names are in dept_no now; the earlier suggestion stays with the others
        assertTrue(suggested("/persons/person/name").contains("/emps/emp/dept_no"));
    }

    @Test
    public void namesDifferingInCaseAndSeparatorsMatchBest() throws Exception {
        // Matches by name alone, without data: DeptNo is expected to get dept_no and nothing else.
        attributeMatch("/persons/person/DeptNo", SchemaViewer.SIMILARNAME);
        Vector sources = suggested("/persons/person/DeptNo");
        assertEquals("/emps/emp/dept_no", sources.elementAt(0));
        assertEquals(1, sources.size());
    }

    @Test
    public void aRecordIsMatchedWithTheRecordWhoseLeavesMatchItsLeaves() throws Exception {
        // the person record shows its parent's path; the suggestion names the emp record
        attributeMatch("/persons", SchemaViewer.SIMILARNAME);
        // The record's suggestion is looked up under /persons, the path the record row shows.
        assertEquals("/emps/emp", suggested("/persons").elementAt(0));
    }

    @Test
    public void aBetterSuggestionOfTheSameLeafReplacesTheEarlierOne() throws Exception {
        withData();
        attributeMatch("/persons/person/name", SchemaViewer.SIMILARNAME);
        suggested("/persons/person/name");
        SuggestedValueCorrespondence byName = (SuggestedValueCorrespondence)
            model.getSchemaViewer().getSuggestedCorrespondences("/persons/person/name").elementAt(0);
        // the features rate ename higher than its name does
        attributeMatch("/persons/person/name", SchemaViewer.NAIVEBAYES);
        SuggestedValueCorrespondence best = (SuggestedValueCorrespondence)
            model.getSchemaViewer().getSuggestedCorrespondences("/persons/person/name").elementAt(0);
        assertEquals("/emps/emp/ename", best.getSourcePaths().elementAt(0));
        // On failure the message shows both confidences.
        assertTrue(best.getConfidence() + " <= " + byName.getConfidence(), best.getConfidence() > byName.getConfidence());
    }
}
