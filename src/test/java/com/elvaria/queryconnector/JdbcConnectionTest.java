/*
 * Drives page 1 of the wizard in JDBC mode; each test first presses toStep1Btn. The tests check
 * which fields the JDBC radio enables and which drivers the combo offers. They then check the
 * three outcomes of the driver test button and the order in which URL and username are validated
 * before connecting. The last test checks how a connection that hangs until its timeout is
 * reported.
 */
package com.elvaria.queryconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Page 1 with the JDBC radio: the driver list, the driver test and the connection test.
 */
class JdbcConnectionTest extends WizardTestBase {

    @Test
    void jdbcRadioEnablesTheFieldsAndTheComboListsTheFilesDrivers() {
        click("toStep1Btn");
        // Before any driver is chosen, the URL field is disabled.
        assertFalse(onEdt(() -> ((JTextField) field("jdbcUrl")).isEnabled()));

        chooseJdbcDriver("SQLite");

        assertTrue(onEdt(() -> ((JTextField) field("jdbcUrl")).isEnabled() && ((JTextField) field("username")).isEnabled()));
        // In JDBC mode the ODBC configuration button is disabled.
        assertFalse(onEdt(() -> ((JButton) field("configODBC")).isEnabled()));
        List<String> items = onEdt(() -> {
            JComboBox<?> combo = field("jdbcDriver");
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < combo.getItemCount(); i++) {
                names.add(combo.getItemAt(i).toString());
            }
            return names;
        });
        // The combo holds exactly these five entries in this order, each shown as a name followed
        // by its driver class in parentheses.
        assertEquals(List.of("PostgreSQL (org.postgresql.Driver)", "MariaDB (org.mariadb.jdbc.Driver)", "MySQL (com.mysql.cj.jdbc.Driver)",
                "SQLite (org.sqlite.JDBC)", "Microsoft SQL Server (com.microsoft.sqlserver.jdbc.SQLServerDriver)"), items);
        // Choosing SQLite also fills the URL field with that driver's sample URL.
        assertEquals("jdbc:sqlite:database.db", onEdt(() -> ((JTextField) field("jdbcUrl")).getText()));
    }

    @Test
    void testButtonTellsLoadedMissingAndNoDriver() {
        click("toStep1Btn");
        chooseJdbcDriver("SQLite");
        click("testDriverClass");
        Dialog info = awaitDialog(TEXT.getString("INFO_DIALOG_TITLE"));
        assertEquals("The driver class org.sqlite.JDBC was loaded correctly.", message(info));
        press(info, OK);

        // The test expects this driver class not to load here, giving the error case.
        chooseJdbcDriver("MySQL");
        click("testDriverClass");
        Dialog error = awaitDialog(TEXT.getString("ERROR_DIALOG_TITLE"));
        assertEquals(TEXT.getString("DRIVER_LOADING_ERROR"), message(error));
        press(error, OK);

        // Index -1 clears the selection, which is the third case: no driver at all.
        onEdt(() -> {
            ((JComboBox<?>) field("jdbcDriver")).setSelectedIndex(-1);
            return null;
        });
        click("testDriverClass");
        error = awaitDialog(TEXT.getString("ERROR_DIALOG_TITLE"));
        assertEquals(TEXT.getString("SELECT_DRIVER"), message(error));
        press(error, OK);
    }

    @Test
    void forwardChecksUrlAndUsernameBeforeConnecting() throws Exception {
        click("toStep1Btn");
        chooseJdbcDriver("SQLite");
        // An empty URL is reported before the username is checked.
        type("jdbcUrl", "");
        click("toStep2Btn");
        assertEquals(TEXT.getString("JDBC_URL_REQUIRED"), text("errorTextStep1"));

        type("jdbcUrl", "jdbc:sqlite:" + peopleDatabase());
        // An empty username and one containing a space are both refused with the same message, and
        // the wizard stays on page 1.
        for (String username : new String[]{"", "ada lovelace"}) {
            type("username", username);
            click("toStep2Btn");
            assertEquals(TEXT.getString("INVALID_OR_REQUIRED_USERNAME"), text("errorTextStep1"));
            assertEquals(1, page());
        }

        // awaitPage rather than page is used, because the move to page 2 follows the connection
        // attempt.
        type("username", "ada");
        click("toStep2Btn");
        awaitPage(2);
    }

    @Test
    void failedConnectionTestShowsWaitingThenReturnsWithItsMessage() throws Exception {
        // A local server that accepts and never answers keeps the test waiting until its timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Accepts one connection and holds it open without replying for up to ten seconds,
            // longer than the two-second socketTimeout in the URL.
            Thread acceptor = new Thread(() -> {
                try (Socket ignored = silent.accept()) {
                    Thread.sleep(10000);
                } catch (Exception ex) {
                    // closed with the test
                }
            });
            // Daemon, so an acceptor that is still sleeping cannot keep the JVM alive after the
            // test.
            acceptor.setDaemon(true);
            acceptor.start();
            click("toStep1Btn");
            chooseJdbcDriver("PostgreSQL");
            // Port 0 in the ServerSocket made the system pick a free port; socketTimeout=2 makes
            // the PostgreSQL driver give up after two seconds without a reply.
            type("jdbcUrl", "jdbc:postgresql://localhost:" + silent.getLocalPort() + "/db?sslmode=disable&socketTimeout=2");
            type("username", "ada");
            click("toStep2Btn");

            // While the attempt runs, page reports -1, the waiting state; only after the failure
            // does the wizard return to page 1.
            assertEquals(-1, page());
            // The exception dialog comes first, and the page and its error text are checked only
            // after it is closed.
            press(awaitDialog(TEXT.getString("EXCEPTION_DIALOG_TITLE")), TEXT.getString("CLOSE_BUTTON"));
            assertEquals(1, page());
            assertEquals(TEXT.getString("CONNECTION_FAILED"), text("errorTextStep1"));
        }
    }
}
