/*
 * Drives page 1 in ODBC mode against two SQLite databases listed as ODBC sources. Before each
 * test, a books database is created and an odbc.ini naming People and Books, in that order, is
 * written to the path in ODBCINI. The tests cover choosing a source with OK or Cancel, the message
 * on an unsupported system, and a full pass from connection to finish under the JDBC-ODBC driver
 * name.
 */
package com.elvaria.queryconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Page 1 with the ODBC radio: the source selector and the connection through the bridge stand-in.
 * The build points ODBCINI at the file that this test writes.
 */
class OdbcSourceTest extends WizardTestBase {

    /**
     * The second database, created afresh before each test.
     */
    private Path books;

    @BeforeEach
    void writeDataSources() throws Exception {
        books = dir.resolve("books.db");
        // One table, book, with the two rows Dune and Emma; the preview test expects them in this
        // order.
        try (Connection con = DriverManager.getConnection("jdbc:sqlite:" + books); Statement stmt = con.createStatement()) {
            stmt.executeUpdate("create table book (title text)");
            stmt.executeUpdate("insert into book values ('Dune'), ('Emma')");
        }
        // People comes first in the file, and selectSource expects the list in that same order.
        Files.writeString(Paths.get(System.getenv("ODBCINI")), "[People]\nDriver=SQLite3\nDatabase=" + peopleDatabase()
                + "\n\n[Books]\nDriver=SQLite3\nDatabase=" + books + "\n");
    }

    /**
     * Opens the selector, checks that it lists both sources, and closes it with button on source.
     */
    private void selectSource(String source, String button) {
        click("configODBC");
        Dialog selector = awaitDialog(TEXT.getString("ODBC_SELECTOR_TITLE"));
        onEdt(() -> {
            // The selector holds one list, and its first two entries must be People and then
            // Books.
            JList<?> list = find(selector, JList.class, null);
            ListModel<?> model = list.getModel();
            assertEquals(List.of("People", "Books"), List.of(model.getElementAt(0), model.getElementAt(1)));
            // false selects the value without scrolling the list to it.
            list.setSelectedValue(source, false);
            return null;
        });
        press(selector, button);
    }

    @Test
    void selectorOkSetsTheSourceAndCancelKeepsIt() {
        click("toStep1Btn");
        selectSource("Books", TEXT.getString("OK_BUTTON"));
        assertEquals("Books", text("odbcState"));

        // Cancel after choosing People keeps Books, because the selector's approved flag stays
        // false.
        selectSource("People", TEXT.getString("CANCEL_BUTTON"));
        assertEquals("Books", text("odbcState"));
    }

    @Test
    void unsupportedOsGetsOnlyAnInformationMessage() {
        click("toStep1Btn");
        String osName = System.getProperty("os.name");
        // An os.name that starts with neither Windows nor Linux makes isSupportedOS false; the
        // finally restores the real name for the other tests.
        System.setProperty("os.name", "Plan 9");
        try {
            click("configODBC");
            Dialog info = awaitDialog(TEXT.getString("INFO_DIALOG_TITLE"));
            assertEquals(TEXT.getString("ODBC_UNSUPPORTED_OS"), message(info));
            press(info, OK);
        } finally {
            System.setProperty("os.name", osName);
        }
        // No source is set, and no selector window is left displayable.
        assertEquals(TEXT.getString("NOT_SELECTED_ODBC_SOURCE_LABEL"), text("odbcState"));
        assertFalse(onEdt(() -> Arrays.stream(Window.getWindows()).anyMatch(window -> window instanceof ODBCSelectorDialog && window.isDisplayable())));
    }

    @Test
    void odbcSourceConnectsPreviewsAndFinishesThroughTheBridge() {
        click("toStep1Btn");
        click("toStep2Btn");
        // With no source chosen, going forward fails on page 1 with INVALID_ODBC_LABEL.
        assertEquals(TEXT.getString("INVALID_ODBC_LABEL"), text("errorTextStep1"));
        assertEquals(1, page());

        selectSource("Books", TEXT.getString("OK_BUTTON"));
        click("toStep2Btn");
        awaitPage(2);
        preview("select title from book");
        awaitPage(3);
        assertTable("title", "Dune", "Emma");
        click("toStep4Btn");
        click("confirmButton");

        // An ODBC connection has an empty username and password, shown as the two empty fields
        // between the bars; saveConnectionInfo stays false because it was never ticked.
        assertEquals(List.of("completed|select title from book|sun.jdbc.odbc.JdbcOdbcDriver|jdbc:odbc:Books|||false"), events);
    }
}
