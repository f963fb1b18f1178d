/*
 * Exercises relational schemas against a live database. A class-wide setup builds two schemas: a
 * source with departments, employees, a keyless note table and a time-typed event table, and a
 * target with one empty staff table. Teardown drops both schemas and the files the tests leave
 * behind. Each test builds its own ClioModel and registers schemas through addSource and
 * addTarget, which fail the test at once if registration reports a show-stopper. The tests then
 * check the table types and foreign key read back, the XML written from the rows, the XSD types,
 * the SQL of a mapping run on the database, reloading a saved state through the connection dialog,
 * and the error box of a failed connection.
 */
package com.ibm.clio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.Clio;
import com.ibm.clio.ClioModel;
import com.ibm.clio.gui.RdbTestSupport;
import com.ibm.clio.nrengine.EngineCallBackInterface;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P4, P6, P18 (SQL 92) and reloading a state with relational schemas, on the PostgreSQL database
 * behind the DB2 driver stand-in: connections come from ConnectionManager through its dialog, the
 * schema and tables from Dlg_SelectRDBSchema, as the Source tab does.
 */
public class RDBSchemaTest {

    /**
     * Database schema names, used in the SQL below; Clio reports them with a "sample." prefix, and
     * their underscores are what theUnderscoreOfASchemaNameMatchesOnlyItself relies on.
     */
    static final String SRC = "clio_rdb_src";
    static final String TGT = "clio_rdb_tgt";
    /**
     * Temporary directory made once for the class; it holds the connection history and the saved
     * state file.
     */
    static File dir;

    @BeforeClass
    public static void createTables() throws Exception {
        // The rows are picked for later assertions: department 20 has a NULL budget, Bob and Cy
        // have NULL hire dates, and note has no primary key, so the written XML must show empty
        // elements and the keyless case.
        RdbTestSupport.createSchema(SRC, new String[] {
            "CREATE TABLE " + SRC + ".dept (deptno INT PRIMARY KEY, dname VARCHAR(20) NOT NULL, budget NUMERIC(10,2))",
            "CREATE TABLE " + SRC + ".emp (empno INT PRIMARY KEY, ename VARCHAR(20) NOT NULL,"
                + " deptno INT REFERENCES " + SRC + ".dept (deptno), hired DATE)",
            "CREATE TABLE " + SRC + ".note (msg VARCHAR(40))",
            "CREATE TABLE " + SRC + ".event (at TIMESTAMP, t TIME)",
            "INSERT INTO " + SRC + ".dept VALUES (10, 'Sales', 1000.50), (20, 'Research', NULL)",
            "INSERT INTO " + SRC + ".emp VALUES (1, 'Ann', 10, '2020-01-02'), (2, 'Bob', 20, NULL), (3, 'Cy', 10, NULL)",
            "INSERT INTO " + SRC + ".note VALUES ('first'), ('second')" });
        // The target table gets no rows, so its full instance is just an empty root element.
        RdbTestSupport.createSchema(TGT, new String[] {
            "CREATE TABLE " + TGT + ".staff (name VARCHAR(20), dept VARCHAR(20))" });
        dir = Files.createTempDirectory("clio-rdb").toFile();
        Clio.clioDir = dir.getPath() + File.separator; // the connection history goes there
    }

    @AfterClass
    public static void dropTables() throws Exception {
        // Generated files are deleted by relative path in the working directory, where the tests
        // expect createInstances and the XSD writer to put them; File.delete returns false without
        // failing when a file is absent.
        RdbTestSupport.dropSchema(SRC);
        RdbTestSupport.dropSchema(TGT);
        String[] names = { SRC, TGT };
        for (int i = 0; i < names.length; i++) {
            new File("sample." + names[i] + ".xml").delete();
            new File("Full_sample." + names[i] + ".xml").delete();
            new File("dbschemas/sample." + names[i] + ".xsd").delete();
        }
        new File("dbschemas").delete(); // only if empty
    }

    /**
     * Registers only the listed tables of the schema as a source of model; if showStopper is true
     * for the status, the test fails here rather than later.
     */
    static RDBSchemaWrapper addSource(ClioModel model, String schema, String[] tables) throws Exception {
        RDBSchemaWrapper sw = RdbTestSupport.addSchema(model, schema, tables);
        assertFalse(SchemaManager.showStopper(model.getSchemaManager().registerSourceSchema(sw, null)));
        return sw;
    }

    /**
     * The target is always TGT with its staff table.
     */
    static RDBSchemaWrapper addTarget(ClioModel model) throws Exception {
        RDBSchemaWrapper sw = RdbTestSupport.addSchema(model, TGT, new String[] { "staff" });
        assertFalse(SchemaManager.showStopper(model.getSchemaManager().registerTargetSchema(sw, null)));
        return sw;
    }

    /**
     * Column names of a table type, in field order, read from its labels; the tests compare them
     * with the CREATE TABLE column order.
     */
    static Vector columns(RecordType table) {
        Vector names = new Vector();
        for (int i = 0; i < table.getFields().size(); i++)
            names.add(((Label) table.getKey(i)).getName());
        return names;
    }

    /**
     * Whole file decoded as UTF-8.
     */
    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * Each test is given two minutes, since every one talks to the database.
     */
    @Test(timeout = 120000)
    public void readsTheChosenTablesTheirColumnsAndTheForeignKey() throws Exception {
        ClioModel model = new ClioModel();
        RDBSchemaWrapper sw = addSource(model, SRC, new String[] { "dept", "emp" });

        assertEquals("sample." + SRC, sw.getActualSchemaName());
        assertEquals("sample." + SRC, sw.getSelectedRoot());
        AssociativeArray tables = sw.getSelectedTableNamesWithTypes();
        // The table keys come back in the order they were selected.
        assertEquals(Arrays.asList(new Object[] { "dept", "emp" }), new Vector(tables.getKeys()));
        assertEquals(Arrays.asList(new Object[] { "deptno", "dname", "budget" }), columns((RecordType) tables.getElement("dept")));
        assertEquals(Arrays.asList(new Object[] { "empno", "ename", "deptno", "hired" }), columns((RecordType) tables.getElement("emp")));
        // Only emp references dept, so there is exactly one foreign key, running from emp.deptno
        // to dept.deptno.
        Vector fks = sw.getFKsForSelectedTables();
        assertEquals(1, fks.size());
        RelationalFK fk = (RelationalFK) fks.elementAt(0);
        assertEquals("emp", fk.getSrcTable());
        assertEquals("dept", fk.getTrgTable());
        assertEquals(Arrays.asList(new Object[] { "deptno" }), fk.getSrcAttributes());
        assertEquals(Arrays.asList(new Object[] { "deptno" }), fk.getTrgAttributes());
    }

    @Test(timeout = 120000)
    public void writesTheRowsOfTheSourceAndTargetTablesToXMLFiles() throws Exception {
        ClioModel model = new ClioModel();
        RDBSchemaWrapper src = addSource(model, SRC, new String[] { "dept", "emp" });
        addTarget(model);
        final Vector reports = new Vector();
        // Collects progress messages; the assertion below expects one per schema, source first,
        // each being the schema name.
        EngineCallBackInterface cb = new EngineCallBackInterface() {
            public void progressReport(String infoMesg) {
                reports.add(infoMesg);
            }
        };

        // false asks for full instances, named Full_sample.<schema>.xml, source then target.
        Vector full = model.getSchemaManager().createInstances(false, cb);
        assertEquals(Arrays.asList(new Object[] { SRC, TGT }), reports);
        assertEquals(Arrays.asList(new Object[] { new File("Full_sample." + SRC + ".xml"), new File("Full_sample." + TGT + ".xml") }), full);
        String xml = read((File) full.elementAt(0));
        assertTrue(xml, xml.contains("<sample." + SRC + ">"));
        // The NULL budget is written as an empty budget element; the expected text also fixes the
        // indentation and line breaks of the writer.
        assertTrue(xml, xml.contains("<dept>\n    <deptno>20</deptno><dname>Research</dname><budget></budget>\n  </dept>"));
        assertTrue(xml, xml.contains("<empno>3</empno><ename>Cy</ename><deptno>10</deptno><hired></hired>"));
        assertTrue(read((File) full.elementAt(1)).contains("<sample." + TGT + ">\n</sample." + TGT + ">"));

        // a sample at least as large as the tables holds every row and becomes the source data
        Vector sample = model.getSchemaManager().createInstances(true, cb);
        File file = (File) sample.elementAt(0);
        // The sampled file drops the Full_ prefix, is set as the source wrapper's data file, and,
        // holding every row, has exactly the full file's text.
        assertEquals(new File("sample." + SRC + ".xml"), file);
        assertEquals(file, src.getDataFile());
        assertEquals(xml, read(file));
        assertTrue(model.getSchemaManager().instancesCreated());

        // a sample size of 0 gives a sampling rate of 0: the rand() predicate selects no row
        model.getOptions().setDesiredSampleSize(0);
        xml = read((File) model.getSchemaManager().createInstances(true, cb).elementAt(0));
        assertFalse(xml, xml.contains("<emp>"));
    }

    @Test(timeout = 120000)
    public void theUnderscoreOfASchemaNameMatchesOnlyItself() throws Exception {
        // "_" is a one-character wildcard in metadata searches
        RdbTestSupport.createSchema("clio0rdb0src", new String[] {
            "CREATE TABLE clio0rdb0src.dept (other INT)", "CREATE TABLE clio0rdb0src.stray (x INT)" });
        try {
            // The decoy schema clio0rdb0src would match clio_rdb_src if "_" were a wildcard;
            // asking SRC for dept and stray must yield only dept with SRC's own columns, so
            // neither the decoy's stray table nor its column leaks in.
            RDBSchemaWrapper sw = addSource(new ClioModel(), SRC, new String[] { "dept", "stray" });
            assertEquals(Arrays.asList(new Object[] { "dept" }), sw.getSelectedCollections());
            assertEquals(Arrays.asList(new Object[] { "deptno", "dname", "budget" }),
                columns((RecordType) sw.getSelectedTableNamesWithTypes().getElement("dept")));
        } finally {
            // Dropped in finally so a failed assertion cannot leave the decoy to disturb other
            // tests.
            RdbTestSupport.dropSchema("clio0rdb0src");
        }
    }

    @Test(timeout = 120000)
    public void aTableWithoutPrimaryKeyIsReadAndWritten() throws Exception {
        ClioModel model = new ClioModel();
        RDBSchemaWrapper sw = addSource(model, SRC, new String[] { "note" });

        // note neither has a key nor references one, so no foreign key is found.
        assertEquals(0, sw.getFKsForSelectedTables().size());
        assertEquals(Arrays.asList(new Object[] { "msg" }),
            columns((RecordType) sw.getSelectedTableNamesWithTypes().getElement("note")));
        // createXMLFile(false) writes from the wrapper directly; each row becomes its own note
        // element, in insertion order.
        String xml = read(sw.createXMLFile(false));
        assertTrue(xml, xml.contains("<note>\n    <msg>first</msg>\n  </note>\n  <note>\n    <msg>second</msg>\n  </note>"));
    }

    @Test(timeout = 120000)
    public void aTimestampColumnIsTypedDateTimeAndATimeColumnTime() throws Exception {
        // Registering the source alone must write the XSD under dbschemas, which the test then
        // reads.
        addSource(new ClioModel(), SRC, new String[] { "event" });
        String xsd = read(new File("dbschemas/sample." + SRC + ".xsd"));
        // The expected text fixes the XSD writer's spacing too: three spaces before type.
        assertTrue(xsd, xsd.contains("name=\"at\"   type=\"xs:dateTime\""));
        assertTrue(xsd, xsd.contains("name=\"t\"   type=\"xs:time\""));
    }

    @Test(timeout = 120000)
    public void theSQL92QueryOfAMappingBetweenTwoSchemasRunsOnTheDatabase() throws Exception {
        ClioModel model = new ClioModel();
        addSource(model, SRC, new String[] { "dept", "emp" });
        addTarget(model);
        // s is the source root path; t is the target staff path with a trailing slash, so column
        // names append to it.
        String s = "/sample." + SRC, t = "/sample." + TGT + "/staff/";
        // Maps emp.ename to staff.name and dept.dname to staff.dept; each call must return a
        // non-null result.
        assertNotNull(model.getMappingState().addValueCorrespondence(new Vector(Arrays.asList(new Object[] { s + "/emp/ename" })), t + "name", null));
        assertNotNull(model.getMappingState().addValueCorrespondence(new Vector(Arrays.asList(new Object[] { s + "/dept/dname" })), t + "dept", null));
        model.getMappingState().updateCover(-1);

        String sql = model.getMappingState().getUnionSQLQueries();
        assertTrue(sql, sql.contains("-- CREATE VIEW staff AS"));
        Connection conn = RdbTestSupport.connect();
        try {
            Statement stmt = conn.createStatement();
            // Comment lines, the CREATE VIEW one among them, are blanked with a multiline pattern
            // so the query can run as a subquery; ordering by name makes the row order fixed.
            ResultSet rs = stmt.executeQuery("SELECT name, dept FROM (" + sql.replaceAll("(?m)^--.*$", "") + ") q ORDER BY name");
            Vector rows = new Vector();
            while (rs.next())
                rows.add(rs.getString(1) + "/" + rs.getString(2));
            // Three rows, each employee with its own department, e.g. Ann in 10 gives Ann/Sales:
            // the query joins emp and dept on deptno, where a cross product would give six rows.
            assertEquals(sql, Arrays.asList(new Object[] { "Ann/Sales", "Bob/Research", "Cy/Sales" }), rows);
        } finally {
            conn.close();
        }
    }

    @Test(timeout = 120000)
    public void aSavedStateReconnectsThroughTheDialogAndRegistersTheSchemas() throws Exception {
        ClioModel model = new ClioModel();
        addSource(model, SRC, new String[] { "dept", "emp" });
        addTarget(model);
        File state = new File(dir, "rdb.state");
        model.saveState(state);
        // Closing every open connection after saving makes loadState connect anew through the
        // dialog; the loop walks a copied array, not the live list.
        ConnectionManager cm = model.getSchemaManager().getConnectionManager();
        Object[] open = cm.getConnectionsList().toArray();
        for (int i = 0; i < open.length; i++)
            cm.closeConnection((ConnectionWrapper) open[i]);

        // the dialog comes with the saved URL and driver; only the user and password are given
        Future answer = RdbTestSupport.later(new Callable() {
            public Object call() throws Exception {
                RdbTestSupport.answerConnect(null, RdbTestSupport.USER, RdbTestSupport.PASSWORD);
                return null;
            }
        });
        model.loadState(state);
        answer.get();

        SchemaManager sm = model.getSchemaManager();
        // One source and one target after loading into the same model, so the reload does not
        // duplicate the registered schemas.
        assertEquals(1, sm.getSourceSchemas().size());
        assertEquals(1, sm.getTargetSchemas().size());
        RDBSchemaWrapper src = (RDBSchemaWrapper) sm.getSourceSchemas().elementAt(0);
        assertEquals("sample." + SRC, src.getActualSchemaName());
        assertEquals(Arrays.asList(new Object[] { "dept", "emp" }), src.getSelectedCollections());
        assertEquals("sample." + TGT, ((SchemaWrapper) sm.getTargetSchemas().elementAt(0)).getActualSchemaName());
        // both schemas share the one connection made again
        assertEquals(1, cm.getConnectionsCount());
    }

    @Test(timeout = 120000)
    public void aWrongPasswordOrAnUnknownDatabaseShowsTheConnectionError() throws Exception {
        SchemaManager sm = new ClioModel().getSchemaManager();
        // First the right URL with a wrong password, then a database name that does not exist;
        // each attempt must end in an error box whose title and text failedConnect returns.
        String[] box = failedConnect(sm, RdbTestSupport.URL, "wrong");
        assertEquals("Connection Error", box[0]);
        assertTrue(box[1], box[1].contains("password authentication failed"));

        box = failedConnect(sm, "jdbc:db2:nosuchdb9", RdbTestSupport.PASSWORD);
        assertEquals("Connection Error", box[0]);
        assertTrue(box[1], box[1].contains("\"nosuchdb9\" does not exist"));
    }

    /**
     * Runs addRDBSchema on the test thread, which must return false, while a second task fills in
     * the connection dialog and then reads the message box shown, returning its title and text as
     * a two-element array.
     */
    static String[] failedConnect(SchemaManager sm, final String url, final String password) throws Exception {
        Future answer = RdbTestSupport.later(new Callable() {
            public Object call() throws Exception {
                RdbTestSupport.answerConnect(url, RdbTestSupport.USER, password);
                return RdbTestSupport.answerMessage();
            }
        });
        assertFalse(sm.addRDBSchema());
        return (String[]) answer.get();
    }
}
