package com.ibm.clio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * P18: the Query tab shows the queries generated for the current cover: XQuery, XSLT with merge
 * union (two scripts) and SQL 92, chosen by its radio buttons; Refresh builds them again.
 */
public class QueryTabTest {

    @After
    public void tearDown() throws Exception {
        GuiTestSupport.disposeAll();
    }

    @Test
    public void theTabShowsEachKindOfQueryForTheMapping() throws Exception {
        Jobs j = Jobs.start(new String[0]).withSchemas();
        j.map(Jobs.ENAME, Jobs.FULLNAME);
        JQueryPanel panel = j.gui.queryPanel;

        j.tab(3); // choosing the tab builds the XQuery
        String xquery = panel.queryTextAreaTop.getText();
        assertTrue(xquery, xquery.contains("for $x0_0 in $doc0/company/dept,"));
        assertTrue(xquery, xquery.contains("<fullname>{ data($x0_1/ename) }</fullname>"));
        assertFalse(xquery, xquery.contains("dname"));

        Jobs.click(panel.XSLwMUButton);
        String first = panel.queryTextAreaTop.getText();
        String second = panel.queryTextAreaBottom.getText();
        assertTrue(first, first.contains("<xsl:stylesheet"));
        assertTrue(first, first.contains("ename"));
        assertTrue(second, second.contains("<xsl:key name=\"clio_set\""));
        assertEquals("Second Script", panel.botAreaBorder.getTitle());

        Jobs.press(panel.SQLXButton);
        assertEquals("SQL Generator should only be used with relational source and target schemas",
            Jobs.answer("OK"));
        Jobs.idle();
        String sql = panel.queryTextAreaTop.getText();
        assertTrue(sql, sql.contains("x0_1.ename AS fullname"));
        assertTrue(sql, sql.contains("FROM company.dept x0_0, x0_0.emp x0_1"));

        // back on the tab after a new correspondence, the XQuery maps it; Refresh follows an Undo
        j.map(Jobs.DNAME, Jobs.SECTION);
        j.tab(3);
        Jobs.click(panel.XQueryButton);
        String section = "<section>{ data($x0_0/dname) }</section>";
        assertTrue(panel.queryTextAreaTop.getText().contains(section));
        Jobs.click(Jobs.item(j.gui.getJMenuBar(), "Undo"));
        assertTrue(panel.queryTextAreaTop.getText().contains(section));
        Jobs.click(panel.refreshButton);
        assertFalse(panel.queryTextAreaTop.getText().contains(section));
    }
}
