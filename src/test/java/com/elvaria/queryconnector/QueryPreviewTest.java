/*
 * Tests pages 2 to 4 against the people database. A preview fills the result table, and an empty
 * or failing query keeps the wizard on page 2 with an error. End passes every setting to the
 * listener. modifyQuery stays on the welcome page when the saved driver cannot load, and otherwise
 * opens on page 2 with the saved query.
 */
package com.elvaria.queryconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Pages 2 to 4: the query, its preview, the finish, and modifyQuery.
 */
class QueryPreviewTest extends WizardTestBase {

    /**
     * The query text, username and password are fixed; only the driver and URL come from the
     * arguments.
     */
    private static IQuery savedQuery(String driver, String url) {
        return new IQuery() {
            public String getQuery() {
                // The id > 1 filter makes the saved query's result recognisable: only Grace and
                // Linus.
                return "select id, name from person where id > 1";
            }

            public String getDriverClass() {
                return driver;
            }

            public String getJdbcUrl() {
                return url;
            }

            public String getUsername() {
                return "grace";
            }

            public String getPassword() {
                return "secret";
            }
        };
    }

    @Test
    void previewShowsTheResultsColumnsAndRows() throws Exception {
        connectJdbc(peopleDatabase(), "");
        preview("select id, name from person order by id");
        awaitPage(3);
        // The header comes first, then one comma-joined line per row, in the order the query
        // returns them.
        assertTable("id,name", "1,Ada", "2,Grace", "3,Linus");
    }

    @Test
    void emptyOrFailingQueryStaysOnTheQueryPage() throws Exception {
        connectJdbc(peopleDatabase(), "");
        // An empty query is refused at once with an error text, without the exception dialog that
        // the failing query below brings.
        preview("");
        assertEquals(TEXT.getString("QUERY_REQUIRED"), text("errorTextStep2"));
        assertEquals(2, page());

        preview("select * from missing_table");
        press(awaitDialog(TEXT.getString("EXCEPTION_DIALOG_TITLE")), TEXT.getString("CLOSE_BUTTON"));
        awaitPage(2);
        assertEquals(TEXT.getString("QUERY_FAILED"), text("errorTextStep2"));
    }

    @Test
    void endHandsTheOutcomeToTheListener() throws Exception {
        Path file = peopleDatabase();
        connectJdbc(file, "pw");
        preview("select name from person");
        awaitPage(3);
        click("toStep4Btn");
        // Ticking saveConnectionInfo makes the last field of the outcome true.
        click("saveConnectionInfo");
        click("confirmButton");

        assertFalse(wizard.isDisplayable());
        // Each event joins the outcome with bars: query, driver, URL, username, password, then the
        // save flag.
        assertEquals(List.of("completed|select name from person|org.sqlite.JDBC|jdbc:sqlite:" + file + "|ada|pw|true"), events);
    }

    @Test
    void modifyQueryOpensOnTheQueryPageWithTheSavedConnection() throws Exception {
        // Posted with invokeLater so the test thread stays free to close the modal exception
        // dialog that modifyQuery opens for the driver that cannot load.
        SwingUtilities.invokeLater(() -> wizard.modifyQuery(savedQuery("no.such.Driver", "jdbc:none")));
        press(awaitDialog(TEXT.getString("EXCEPTION_DIALOG_TITLE")), TEXT.getString("CLOSE_BUTTON"));
        // After the failure the wizard is still on the welcome page, with no query text and Back
        // to page 1 still enabled.
        assertEquals(0, page());
        assertEquals("", onEdt(() -> ((JTextArea) field("querySQL")).getText()));
        assertTrue(onEdt(() -> ((JButton) field("backToStep1Btn")).isEnabled()));

        String url = "jdbc:sqlite:" + peopleDatabase();
        onEdt(() -> {
            wizard.modifyQuery(savedQuery("org.sqlite.JDBC", url));
            return null;
        });
        // With a working saved connection, the wizard opens on page 2 and Back to page 1 is
        // disabled.
        assertEquals(2, page());
        assertFalse(onEdt(() -> ((JButton) field("backToStep1Btn")).isEnabled()));

        click("toStep3Btn");
        awaitPage(3);
        assertTable("id,name", "2,Grace", "3,Linus");
        click("toStep4Btn");
        click("confirmButton");
        // The saved username and password come through unchanged, and the save flag is false
        // because it was not ticked.
        assertEquals(List.of("completed|select id, name from person where id > 1|org.sqlite.JDBC|" + url + "|grace|secret|false"), events);
    }
}
