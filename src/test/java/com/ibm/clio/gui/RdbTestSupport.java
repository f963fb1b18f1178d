package com.ibm.clio.gui;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import com.ibm.clio.ClioModel;
import com.ibm.clio.db.ConnectionWrapper;
import com.ibm.clio.db.RDBSchemaWrapper;
import com.ibm.clio.db.SchemaManager;

/**
 * For the relational tests: tables of their own in the PostgreSQL database behind the DB2 driver
 * stand-in (the database .ci/run creates, role clio/clio), and answers to the program's modal
 * dialogs (Dlg_JDBCConnect, Dlg_SelectRDBSchema, message boxes) as a user gives them.
 */
public class RdbTestSupport extends GuiTestSupport {

    public static final String DB = "sample";
    public static final String URL = "jdbc:db2:" + DB;
    public static final String DRIVER = "COM.ibm.db2.jdbc.app.DB2Driver";
    public static final String USER = "clio";
    public static final String PASSWORD = "clio";

    static final ExecutorService answers = Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "dialog answers");
            t.setDaemon(true);
            return t;
        }
    });

    /** Runs the answer on another thread while the caller waits for a modal dialog. */
    public static Future later(Callable answer) {
        return answers.submit(answer);
    }

    /**
     * Connects through the connection dialog and adds the schema with the tables chosen in
     * Dlg_SelectRDBSchema, as the Source and Target tabs do.
     */
    public static RDBSchemaWrapper addSchema(ClioModel model, final String schema, final String[] tables)
        throws Exception {
        SchemaManager sm = model.getSchemaManager();
        Future answer = later(new Callable() {
            public Object call() throws Exception {
                answerConnect(URL, USER, PASSWORD);
                answerSelectRDBSchema(schema, tables);
                return null;
            }
        });
        ConnectionWrapper cw = sm.getConnectionManager().createConnection();
        if (cw == null)
            throw new AssertionError("not connected");
        Dlg_SelectRDBSchema dlg = new Dlg_SelectRDBSchema(model, cw, SchemaManager.SOURCE_SCHEMA);
        dlg.setVisible(true);
        answer.get();
        return sm.addRDBSchema(cw, dlg.getSelectedSchemaName(), new Vector(Arrays.asList(dlg.getSelectedTableNames())));
    }

    /** Runs the statements in the database, after dropping and creating the schema. */
    public static void createSchema(String schema, String[] statements) throws Exception {
        Connection conn = connect();
        try {
            Statement stmt = conn.createStatement();
            stmt.execute("DROP SCHEMA IF EXISTS " + schema + " CASCADE");
            stmt.execute("CREATE SCHEMA " + schema);
            for (int i = 0; i < statements.length; i++)
                stmt.execute(statements[i]);
            stmt.close();
        } finally {
            conn.close();
        }
    }

    public static void dropSchema(String schema) throws Exception {
        Connection conn = connect();
        try {
            Statement stmt = conn.createStatement();
            stmt.execute("DROP SCHEMA IF EXISTS " + schema + " CASCADE");
            stmt.close();
        } finally {
            conn.close();
        }
    }

    public static Connection connect() throws Exception {
        Class.forName(DRIVER);
        return DriverManager.getConnection(URL, USER, PASSWORD);
    }

    public static <T extends Window> T waitShowing(final Class<T> type) throws Exception {
        return waitFor(type.getName(), new Callable<T>() {
            public T call() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    if (type.isInstance(windows[i]) && windows[i].isShowing())
                        return type.cast(windows[i]);
                return null;
            }
        });
    }

    /** Fills in the connection dialog that is showing and presses Connect. */
    public static void answerConnect(final String url, final String user, final String password)
        throws Exception {
        final Dlg_JDBCConnect dlg = waitShowing(Dlg_JDBCConnect.class);
        onEdt(new Runnable() {
            public void run() {
                if (url != null)
                    dlg.jdbcURLChooser.setSelectedItem(url);
                dlg.driverChooser.setSelectedItem(DRIVER);
                dlg.loginTextField.setText(user);
                dlg.passwdTextField.setText(password);
                dlg.OkBtn.doClick();
            }
        });
    }

    /** Chooses the schema and the tables in the schema selection that is showing, then Done. */
    public static void answerSelectRDBSchema(final String schema, final String[] tables) throws Exception {
        final Dlg_SelectRDBSchema dlg = waitShowing(Dlg_SelectRDBSchema.class);
        onEdt(new Runnable() {
            public void run() {
                dlg.schemaNameComboBox.setSelectedItem(schema);
                for (int t = 0; t < tables.length; t++) {
                    for (int i = 0; i < dlg.sourceList.getModel().getSize(); i++) {
                        if (tables[t].equals(((Dlg_SelectRDBSchema.TableInfo) dlg.sourceList.getModel()
                            .getElementAt(i)).tableName)) {
                            dlg.sourceList.setSelectedIndex(i);
                            dlg.addButton.doClick();
                            break;
                        }
                    }
                }
                dlg.doneButton.doClick();
            }
        });
    }

    /** The title and message of the message box that is showing; it is closed. */
    public static String[] answerMessage() throws Exception {
        final JDialog box = waitFor("a message box", new Callable<JDialog>() {
            public JDialog call() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    if (windows[i] instanceof JDialog && windows[i].isShowing()
                        && find(windows[i], JOptionPane.class) != null)
                        return (JDialog) windows[i];
                return null;
            }
        });
        final String[] text = new String[2];
        onEdt(new Runnable() {
            public void run() {
                JOptionPane pane = find(box, JOptionPane.class);
                text[0] = box.getTitle();
                text[1] = String.valueOf(pane.getMessage());
                pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
            }
        });
        return text;
    }
}
