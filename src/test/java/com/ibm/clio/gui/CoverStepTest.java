package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;

import com.ibm.clio.ClioModel;
import com.ibm.clio.covers.CoverManager;

import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The toolbar's Previous / Next Cover buttons: a worker joined to a unit twice (home and office)
 * has two covers, one query and two queries; the buttons step through them, the Query tab shows
 * the selected cover's queries, and stepping past the first cover asks to rotate to the last.
 */
public class CoverStepTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    private static int members(String query) {
        return query.split("return <clio_member>", -1).length - 1;
    }

    private String queryTab(final ClioNestedGUI gui) throws Exception {
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                gui.mainTabPane.setSelectedComponent(gui.schemaViewer);
                gui.mainTabPane.setSelectedComponent(gui.queryPanel);
            }
        });
        return gui.queryPanel.queryTextAreaTop.getText();
    }

    @Test
    public void coverButtonsStepThroughTheCoversAndTheQueryTabFollows() throws Exception {
        final ClioModel model = new ClioModel();
        final ClioNestedGUI gui = GuiTestSupport.openLoaded(model, "src/test/resources/states/works-staff.clio");
        GuiTestSupport.waitFor("the cover buttons", new Callable<Boolean>() {
            public Boolean call() {
                return model.getSchemaViewer().coverNextButton.isEnabled();
            }
        });
        final SchemaViewer viewer = model.getSchemaViewer();
        CoverManager covers = model.getEngine().getCoverManager();
        assertEquals(0, covers.getCurrentCoverIndex());
        assertEquals(1, members(queryTab(gui)));

        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                viewer.coverNextButton.doClick();
            }
        });
        assertEquals(1, covers.getCurrentCoverIndex());
        assertEquals(2, model.getMappingState().numberOfQueries());
        assertEquals(2, members(queryTab(gui)));

        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                viewer.coverPrevButton.doClick();
            }
        });
        assertEquals(0, covers.getCurrentCoverIndex());
        assertEquals(1, members(queryTab(gui)));

        // before the first cover: the user is asked, and Yes rotates to the last one
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                viewer.coverPrevButton.doClick();
            }
        });
        OptionPanes.answer("No more covers available", Integer.valueOf(JOptionPane.YES_OPTION));
        GuiTestSupport.waitFor("the last cover", new Callable<Boolean>() {
            public Boolean call() {
                return model.getEngine().getCoverManager().getCurrentCoverIndex() == 1;
            }
        });
        assertEquals(2, members(queryTab(gui)));
    }
}
