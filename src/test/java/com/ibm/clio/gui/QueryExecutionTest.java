/*
 * Loads a saved mapping into a fresh GUI, opens the Query tab and presses Execute for the XQuery
 * or for the XSLT with merge union. Along the way it answers the file and source chooser dialogs
 * the program shows when no data is assigned. result polls the bottom pane until its border title
 * names the expected run. flat strips the XML declaration and the whitespace between tags, so an
 * output can be compared with a fixed string such as ORG. Further tests cover cancelling the data
 * dialog, two sources, a document the engine rejects, and the result printer on its own.
 */
package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.ClioModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * P19, P20: the Query tab's Execute. The XQuery runs through the engine command of
 * clioconfig.txt (stubs/bin/QUIP, on the tests' PATH), the XSLT with merge union in-process;
 * either asks for the source data first when none is assigned.
 */
public class QueryExecutionTest {

    /** The nested mapping of company-org.clio on queryGeneration/company.xml. */
    static final String ORG = "<org><department><name>Sales</name><person><pname>Ann</pname></person>"
        + "<person><pname>Bob</pname></person><person><pname>Dan</pname></person></department>"
        + "<department><name>Labs</name><person><pname>Cid</pname></person></department></org>";

    /**
     * Set by open, which every GUI test calls first; the printer test uses neither field.
     */
    ClioModel model;
    JQueryPanel panel;

    /** Loads a state and opens the Query tab, which shows its XQuery. */
    void open(String state) throws Exception {
        // no result of an earlier run is read back as this one's
        new File("resultXQuery.xml").delete();
        model = new ClioModel();
        final ClioNestedGUI gui = GuiTestSupport.openGui(model);
        gui.loadFrom(new File("src/test/resources/queryExecution/" + state));
        // Waits until the mapping state has a query, so the Query tab has something to show and
        // execute.
        GuiTestSupport.waitFor("the mapping", new Callable<Boolean>() {
            public Boolean call() {
                return model.getMappingState().numberOfQueries() > 0;
            }
        });
        panel = gui.getQueryPanel();
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                gui.getTabbedPane().setSelectedComponent(panel);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    /**
     * Absolute, because the data lies outside the working directory and the chooser is answered
     * with a full path.
     */
    static File data(String name) {
        return new File("src/test/resources/queryGeneration/" + name).getAbsoluteFile();
    }

    /** Clicks without waiting for the handler, which may open a modal dialog. */
    static void click(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /**
     * The result pane's text once its title is the given one. Both are read together on the event
     * thread: Execute sets the title before the text.
     */
    String result(final String title) throws Exception {
        // Each poll reads the title and text in one event-thread run and returns null until the
        // title matches, which keeps the wait going.
        return GuiTestSupport.waitFor(title, new Callable<String>() {
            public String call() throws Exception {
                final String[] text = new String[1];
                GuiTestSupport.onEdt(new Runnable() {
                    public void run() {
                        if (title.equals(panel.botAreaBorder.getTitle()))
                            text[0] = panel.queryTextAreaBottom.getText();
                    }
                });
                return text[0];
            }
        });
    }

    static String flat(String xml) {
        // For example, an XML declaration followed by "<a>", a newline with spaces, "<b/>" and
        // "</a>" flattens to "<a><b/></a>". Whitespace inside text between tags is kept, since
        // only runs from ">" to "<" are removed.
        return xml.replaceAll("<\\?xml[^>]*\\?>", "").replaceAll(">\\s+<", "><").trim();
    }

    @Test
    public void xqueryExecuteAsksForTheSourceDataAndShowsTheTargetDocument() throws Exception {
        open("company-org.clio");
        click(panel.executeButton);
        // the data lies outside the working directory
        GuiTestSupport.chooseFile(data("company.xml"));
        assertEquals(ORG, flat(result("XQuery Result")));
        // The chosen file's absolute path must appear inside a doc("...") call in the query shown
        // on top, showing the choice was written into the XQuery.
        assertTrue(panel.queryTextAreaTop.getText(),
            panel.queryTextAreaTop.getText().indexOf("doc(\"" + data("company.xml").getPath() + "\")") >= 0);
    }

    @Test
    public void xsltWithMergeUnionExecuteAsksForTheSourceDataAndShowsTheTargetDocument() throws Exception {
        open("company-org.clio");
        // Pressing the XSLT with merge union button first switches the pane to that script type
        // before Execute runs it.
        click(panel.XSLwMUButton);
        click(panel.executeButton);
        GuiTestSupport.chooseFile(data("company.xml"));
        assertEquals(ORG, flat(result("XSLT Result")));
        assertEquals("XSLT Scripts", panel.topAreaBorder.getTitle());
    }

    @Test
    public void cancellingTheDataDialogLeavesThePaneAsItWas() throws Exception {
        open("company-org.clio");
        // The same cancel check runs once for each query type, selected by clicking its button.
        AbstractButton[] types = { panel.XQueryButton, panel.XSLwMUButton };
        for (int i = 0; i < types.length; i++) {
            click(types[i]);
            // Snapshot of both texts and both border titles, taken on the event thread, for
            // comparison after the cancel.
            final String[] before = new String[4];
            GuiTestSupport.onEdt(new Runnable() {
                public void run() {
                    before[0] = panel.queryTextAreaTop.getText();
                    before[1] = panel.queryTextAreaBottom.getText();
                    before[2] = panel.topAreaBorder.getTitle();
                    before[3] = panel.botAreaBorder.getTitle();
                }
            });
            click(panel.executeButton);
            // The file chooser is found inside whatever dialog is showing, rather than by its
            // title.
            final JFileChooser chooser = GuiTestSupport.waitFor("a file dialog", new Callable<JFileChooser>() {
                public JFileChooser call() {
                    Window w = GuiTestSupport.showing(javax.swing.JDialog.class);
                    return w == null ? null : GuiTestSupport.find(w, JFileChooser.class);
                }
            });
            GuiTestSupport.onEdt(new Runnable() {
                public void run() {
                    chooser.cancelSelection();
                }
            });
            // Waits until no dialog shows, so the pane is compared only after the cancel has been
            // fully handled.
            GuiTestSupport.waitFor("the dialog closed", new Callable<Boolean>() {
                public Boolean call() {
                    return GuiTestSupport.showing(javax.swing.JDialog.class) == null;
                }
            });
            GuiTestSupport.onEdt(new Runnable() {
                public void run() {
                    assertEquals(before[0], panel.queryTextAreaTop.getText());
                    assertEquals(before[1], panel.queryTextAreaBottom.getText());
                    assertEquals(before[2], panel.topAreaBorder.getTitle());
                    assertEquals(before[3], panel.botAreaBorder.getTitle());
                }
            });
        }
        // Cancelling in both runs assigned no source data to the schema manager.
        assertNull(model.getSchemaManager().getSourceData());
    }

    /** Execute asks for data until every source has some: here two sources, each chosen by name. */
    @Test
    public void xqueryAsksForTheDataOfEverySourceUntilAllAreAssigned() throws Exception {
        open("two-sources.clio");
        click(panel.executeButton);
        // Each pick in the source chooser is followed by the file for that source; the loop of
        // questions ends only once both have data.
        chooseSchema("dept");
        GuiTestSupport.chooseFile(data("dept.xml"));
        chooseSchema("company");
        GuiTestSupport.chooseFile(data("company.xml"));
        String result = flat(result("XQuery Result"));
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // match: "x<person>y<person>" gives 3 pieces, that is 2 persons.
        assertEquals(result, 6, result.split("<person>", -1).length - 1);
        assertTrue(result, result.indexOf("<name>Jones</name>") > 0 && result.indexOf("<name>Cid</name>") > 0);
    }

    @Test
    public void aDocumentTheEngineRejectsShowsTheEnginesMessage() throws Exception {
        open("company-org.clio");
        click(panel.executeButton);
        GuiTestSupport.chooseFile(new File("src/test/resources/queryExecution/broken.xml").getAbsoluteFile());
        String text = result("XQuery Result");
        // The engine's error reaches the result pane in place of a document, prefixed with the
        // query file's name.
        assertTrue(text, text.startsWith("XQuery error in query.xquery:"));
        assertTrue(text, text.indexOf("broken.xml") >= 0);
    }

    @Test
    public void theResultPrinterShowsAnEmptyChildWhoseNameStartsWithItsParents() {
        // Both children are empty elements whose names start with "org", like the parent's; flat
        // removes the printer's indentation before comparing.
        assertEquals("<org><orgname/><org/></org>", flat(JQueryPanel.prettyPrintXML("<org><orgname/><org/></org>")));
    }

    /** Picks a source schema in the Source Chooser and presses OK. */
    static void chooseSchema(final String name) throws Exception {
        // The Source Chooser is an option pane inside whichever dialog is showing.
        final JOptionPane pane = GuiTestSupport.waitFor("the source chooser", new Callable<JOptionPane>() {
            public JOptionPane call() {
                Window w = GuiTestSupport.showing(javax.swing.JDialog.class);
                return w == null ? null : GuiTestSupport.find(w, JOptionPane.class);
            }
        });
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                // The schema is picked by name in the pane's combo box and OK is pressed in the
                // same event-thread run.
                GuiTestSupport.find(pane, JComboBox.class).setSelectedItem(name);
                okButton(pane).doClick();
            }
        });
    }

    /**
     * Depth-first search for the first button labelled OK. When a child container holds one, the
     * search is run on that child a second time to return it.
     */
    static JButton okButton(Container c) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (child instanceof JButton && "OK".equals(((JButton) child).getText()))
                return (JButton) child;
            if (child instanceof Container && okButton((Container) child) != null)
                return okButton((Container) child);
        }
        return null;
    }
}
