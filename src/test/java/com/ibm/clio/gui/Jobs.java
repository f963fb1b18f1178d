package com.ibm.clio.gui;

import com.ibm.clio.Clio;
import com.ibm.clio.ClioModel;
import com.ibm.clio.db.SchemaManager;
import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.nrengine.ValueCorrespondence;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Runs the program as its start command does and works it the way a user does: schemas are
 * registered for their sides, leaves are clicked in the Schema View and modal dialogs are answered.
 */
class Jobs {

    static final String SOURCE = "src/test/resources/jobs/company.xsd";
    static final String TARGET = "src/test/resources/jobs/staff.xsd";

    static final String ENAME = "/company/dept/emp/ename";
    static final String ENO = "/company/dept/emp/eno";
    static final String DNAME = "/company/dept/dname";
    static final String FULLNAME = "/staff/person/fullname";
    static final String NUMBER = "/staff/person/number";
    static final String SECTION = "/staff/person/section";

    final ClioGUI gui;
    final ClioModel model;

    private Jobs(ClioGUI gui) {
        this.gui = gui;
        this.model = gui.getModel();
    }

    /** Starts the program with the given arguments and waits for its window. */
    static Jobs start(String[] args) throws Exception {
        Clio.main(args);
        return new Jobs(GuiTestSupport.waitFor("the main window", new Callable<ClioGUI>() {
            public ClioGUI call() {
                return GuiTestSupport.showing(ClioGUI.class);
            }
        }));
    }

    /** Registers the company schema as source and the staff schema as target, as the tabs do. */
    Jobs withSchemas() throws Exception {
        register(SOURCE, "company", SchemaManager.SOURCE_SCHEMA);
        register(TARGET, "staff", SchemaManager.TARGET_SCHEMA);
        return this;
    }

    void register(String file, String root, final int side) throws Exception {
        SchemaManager sm = model.getSchemaManager();
        SchemaWrapper sw = sm.addXMLSchema(new File(file).getAbsoluteFile().toURI().toString());
        sw.setRootName(root);
        if (side == SchemaManager.SOURCE_SCHEMA)
            sm.registerSourceSchema(sw, null);
        else
            sm.registerTargetSchema(sw, null);
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                ((ClioNestedGUI) gui).updateSchemas(side);
                gui.mainTabPane.setSelectedIndex(2);
            }
        });
    }

    SchemaViewer viewer() {
        return model.getSchemaViewer();
    }

    /** The row of the node with the path, with every row of the tree expanded. */
    static int rowOf(final JTree tree, String xpath) throws Exception {
        final int[] row = { -1 };
        final String path = xpath;
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                for (int r = 0; r < tree.getRowCount(); r++)
                    tree.expandRow(r);
                for (int r = 0; r < tree.getRowCount(); r++) {
                    Object node = tree.getPathForRow(r).getLastPathComponent();
                    if (node instanceof NestedTreeNode && path.equals(((NestedTreeNode) node).getXPath()))
                        row[0] = r;
                }
            }
        });
        if (row[0] < 0)
            throw new AssertionError("no row for " + xpath);
        return row[0];
    }

    /**
     * Clicks the row of the path in a tree table of the Schema View: on the node's label where the
     * table's first column is the tree, else 40 pixels into the first column.
     */
    void click(final JTreeTable table, String xpath, boolean control) throws Exception {
        final int row = rowOf(table.getTree(), xpath);
        final Point[] at = new Point[1];
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                Rectangle r = table.getCellRect(row, 0, false);
                table.scrollRectToVisible(r);
                Rectangle label = table.getTree().getRowBounds(row);
                boolean onTree = table.getColumnClass(0) == TreeTableModel.class;
                Point p = new Point(onTree ? r.x + label.x + label.width / 2 : r.x + 40, r.y + r.height / 2);
                SwingUtilities.convertPointToScreen(p, table);
                at[0] = p;
            }
        });
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        robot.mouseMove(at[0].x, at[0].y);
        if (control)
            robot.keyPress(KeyEvent.VK_CONTROL);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        if (control)
            robot.keyRelease(KeyEvent.VK_CONTROL);
        robot.waitForIdle();
        idle();
    }

    /**
     * Presses and releases the left or, as a popup trigger, the right button on the target leaf
     * of the row, in the fixed row header the target tree sits in once a mapping column exists.
     */
    static void pressOnRowHeader(SchemaViewer viewer, final int row, final boolean popup) throws Exception {
        final JTable header = ((TargetTreeTable) viewer.getTargetTree()).headerTable;
        final Rectangle leaf = viewer.getTargetTree().getTree().getRowBounds(row);
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                int x = leaf.x + 10, y = leaf.y + leaf.height / 2;
                long now = System.currentTimeMillis();
                int button = popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, now,
                    popup ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, popup, button));
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, now,
                    0, x, y, 1, false, button));
            }
        });
    }

    /** Clicks the source leaves, then the target leaf. */
    void select(String[] sources, String target) throws Exception {
        tab(2);
        for (int i = 0; i < sources.length; i++)
            click(viewer().getSourceTree(), sources[i], i > 0);
        click(viewer().getTargetTree(), target, false);
    }

    /**
     * Selects the leaves and presses the toolbar's map button; waits for the correspondence and
     * for the mapping column of the Schema View.
     */
    void map(String[] sources, String target) throws Exception {
        select(sources, target);
        final int before = model.getEngine().getValueCorrespondences().size();
        press(viewer().mapButton);
        GuiTestSupport.waitFor("the correspondence", new Callable<Boolean>() {
            public Boolean call() {
                return model.getEngine().getValueCorrespondences().size() > before
                    && viewer().getTargetTree().getDataColumnCount() > 0;
            }
        });
        idle();
    }

    void map(String source, String target) throws Exception {
        map(new String[] { source }, target);
    }

    static void press(final AbstractButton button) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Clicks the button on the event thread and waits for its handler. */
    static void click(final AbstractButton button) throws Exception {
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Waits until the event queue has run what is queued so far. */
    static void idle() throws Exception {
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    /** The option pane of the modal dialog that shows next. */
    static JOptionPane dialog() throws Exception {
        return GuiTestSupport.waitFor("a dialog", new Callable<JOptionPane>() {
            public JOptionPane call() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i] instanceof Dialog && windows[i].isShowing()) {
                        JOptionPane pane = GuiTestSupport.find((JDialog) windows[i], JOptionPane.class);
                        if (pane != null)
                            return pane;
                    }
                }
                return null;
            }
        });
    }

    /** Answers the next modal dialog with the button showing the text; returns its message. */
    static String answer(final String buttonText) throws Exception {
        final JOptionPane pane = dialog();
        final String message = String.valueOf(pane.getMessage());
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                JButton b = findButton(pane, buttonText);
                if (b == null)
                    throw new AssertionError("no button " + buttonText + " in " + message);
                b.doClick();
            }
        });
        return message;
    }

    /** The item with the text in the menu bar's menus and their submenus. */
    static JMenuItem item(MenuElement menu, String text) {
        MenuElement[] children = menu.getSubElements();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JMenuItem && text.equals(((JMenuItem) children[i]).getText()))
                return (JMenuItem) children[i];
            JMenuItem found = item(children[i], text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The target paths of the correspondence lines the Schema View draws. */
    Set lines() {
        Set paths = new HashSet();
        Vector drawn = viewer().getMainDrawPane().drawingList;
        for (int i = 0; i < drawn.size(); i++) {
            if (drawn.elementAt(i) instanceof LPVCLinesInfo)
                paths.add(((LPVCLinesInfo) drawn.elementAt(i)).targetXPath);
        }
        return paths;
    }

    /** The target paths of the engine's correspondences. */
    Set targets() {
        Set paths = new HashSet();
        Iterator vcs = model.getEngine().getValueCorrespondences().iterator();
        while (vcs.hasNext())
            paths.add(((ValueCorrespondence) vcs.next()).getTargetPath());
        return paths;
    }

    /** The correspondence whose target is the path. */
    ValueCorrespondence vc(String target) {
        Iterator vcs = model.getEngine().getValueCorrespondences().iterator();
        while (vcs.hasNext()) {
            ValueCorrespondence vc = (ValueCorrespondence) vcs.next();
            if (vc.getTargetPath().equals(target))
                return vc;
        }
        return null;
    }

    /** Selects the tab and waits for what its selection started on the event thread. */
    void tab(final int index) throws Exception {
        GuiTestSupport.onEdt(new Runnable() {
            public void run() {
                gui.mainTabPane.setSelectedIndex(index);
            }
        });
    }

    /** The toolbar button with the tooltip. */
    JButton toolbarButton(final String tooltip) {
        return findButton(gui.getContentPane(), new Predicate<JButton>() {
            public boolean test(JButton b) {
                return tooltip.equals(b.getToolTipText());
            }
        });
    }

    static JButton findButton(Container root, final String text) {
        return findButton(root, new Predicate<JButton>() {
            public boolean test(JButton b) {
                return text.equals(b.getText());
            }
        });
    }

    static JButton findButton(Container root, Predicate<JButton> which) {
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JButton && which.test((JButton) children[i]))
                return (JButton) children[i];
            if (children[i] instanceof Container) {
                JButton b = findButton((Container) children[i], which);
                if (b != null)
                    return b;
            }
        }
        return null;
    }
}
