/*
 * Base for Swing tests that build a DBConnectorWizard on the event dispatch thread before each
 * test, record every listener call as a string in events, and dispose all open windows afterwards.
 * Helpers read the wizard's private fields by reflection and run all component access through
 * onEdt. Pages and dialogs are polled every 50 ms for up to 15 seconds. The database helpers make
 * a SQLite file in the per-test directory and walk the wizard from its welcome page to the query
 * page.
 */
package com.elvaria.queryconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens a real DBConnectorWizard for each test and drives it through its buttons and dialogs,
 * as a user would. The listener's calls are recorded in events.
 */
abstract class WizardTestBase {

    static final ResourceBundle TEXT = ResourceBundle.getBundle("com/elvaria/queryconnector/languages");
    /**
     * These are the texts JOptionPane puts on its buttons under the current look and feel, so
     * press can find dialog buttons by them.
     */
    static final String YES = UIManager.getString("OptionPane.yesButtonText");
    static final String NO = UIManager.getString("OptionPane.noButtonText");
    static final String OK = UIManager.getString("OptionPane.okButtonText");

    /**
     * JUnit makes a fresh directory for each test, so every test's database file starts new.
     */
    @TempDir
    Path dir;
    DBConnectorWizard wizard;
    /**
     * The listener adds on the event dispatch thread while the test thread reads, hence a
     * thread-safe list.
     */
    final List<String> events = new CopyOnWriteArrayList<String>();

    @BeforeEach
    void openWizard() {
        onEdt(() -> {
            wizard = new DBConnectorWizard(new WizardListener() {
                public void wizardCompleted(String query, String driver, String jdbcUrl, String username, String password, boolean saveConnectionInfo) {
                    // Joined with '|' in argument order, e.g.
                    // "completed|QUERY|DRIVER|URL|USER|PASS|true"; a null argument appears as
                    // "null".
                    events.add(String.join("|", "completed", query, driver, jdbcUrl, username, password, String.valueOf(saveConnectionInfo)));
                }

                public void wizardAborted() {
                    events.add("aborted");
                }
            });
            wizard.setVisible(true);
            return null;
        });
    }

    @AfterEach
    void closeWindows() {
        onEdt(() -> {
            // Disposing dialogs as well keeps a modal dialog left open by one test from blocking
            // the next.
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
    }

    // --- Reaching into the wizard

    static <T> T onEdt(Callable<T> task) {
        // Carries the task's result from the event dispatch thread back to the calling thread.
        AtomicReference<T> result = new AtomicReference<T>();
        try {
            // invokeAndWait throws an Error when called on the event dispatch thread, so onEdt
            // must be called from the test thread.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(task.call());
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            });
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return result.get();
    }

    @SuppressWarnings("unchecked")
    <T> T field(String name) {
        try {
            // Only fields declared by DBConnectorWizard itself are found, not inherited ones; a
            // wrong T fails with ClassCastException at the caller's assignment.
            Field field = DBConnectorWizard.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(wizard);
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Clicks the button without waiting on a modal dialog that it opens.
     */
    static void click(AbstractButton button) {
        // Queued rather than run directly, so a modal dialog opened by the click does not block
        // the test thread.
        SwingUtilities.invokeLater(button::doClick);
        // Returns once the queued click has run, or has reached a modal dialog, because that
        // dialog's own event loop still runs this empty task.
        onEdt(() -> null);
    }

    void click(String buttonField) {
        click((AbstractButton) field(buttonField));
    }

    void type(String textField, String text) {
        onEdt(() -> {
            ((JTextComponent) field(textField)).setText(text);
            return null;
        });
    }

    String text(String labelField) {
        return onEdt(() -> ((JLabel) field(labelField)).getText());
    }

    /**
     * The page on show: 0 to 4, or -1 for the waiting card.
     */
    int page() {
        return onEdt(() -> {
            JPanel cards = field("wizardContainer");
            for (int i = 0; i < cards.getComponentCount(); i++) {
                if (cards.getComponent(i).isVisible()) {
                    // Card 0 is the waiting card, so component 3 showing gives page 2; -2 means no
                    // card is visible.
                    return i - 1;
                }
            }
            return -2;
        });
    }

    void awaitPage(int expected) {
        long end = System.currentTimeMillis() + 15000;
        while (page() != expected) {
            if (System.currentTimeMillis() > end) {
                // page() is read again so the message names the page showing at the deadline.
                fail("page " + expected + " not shown, page " + page() + " is");
            }
            pause();
        }
    }

    static Dialog awaitDialog(String title) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Dialog found = onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    // isShowing skips dialogs already disposed or hidden; the title must match
                    // exactly.
                    if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
                        return (Dialog) window;
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            pause();
        }
        // fail always throws; its generic return type lets it stand as the return value.
        return fail("no dialog titled " + title);
    }

    static void press(Container container, String buttonText) {
        click(onEdt(() -> find(container, AbstractButton.class, buttonText)));
    }

    static String message(Dialog dialog) {
        return onEdt(() -> String.valueOf(find(dialog, JOptionPane.class, null).getMessage()));
    }

    static <T extends Component> T find(Container container, Class<T> type, String buttonText) {
        for (Component child : container.getComponents()) {
            // With a button text, the type must be a button type because of the cast; the search
            // is depth-first and returns the first match in component order.
            if (type.isInstance(child) && (buttonText == null || buttonText.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, buttonText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    // --- Databases and the usual path through the wizard

    /**
     * Makes a SQLite file with a table person of three rows.
     */
    Path peopleDatabase() throws Exception {
        Path file = dir.resolve("people.db");
        // Try-with-resources closes the connection before the wizard opens the same file.
        try (Connection con = DriverManager.getConnection("jdbc:sqlite:" + file); Statement stmt = con.createStatement()) {
            stmt.executeUpdate("create table person (id integer, name text)");
            stmt.executeUpdate("insert into person values (1, 'Ada'), (2, 'Grace'), (3, 'Linus')");
        }
        return file;
    }

    void chooseJdbcDriver(String label) {
        click("chooseJDBCDriver");
        onEdt(() -> {
            JComboBox<?> combo = field("jdbcDriver");
            for (int i = 0; i < combo.getItemCount(); i++) {
                // Items match on a label followed by " (", e.g. "SQLite (..."; the loop does not
                // stop, so the last match is selected.
                if (combo.getItemAt(i).toString().startsWith(label + " (")) {
                    combo.setSelectedIndex(i);
                }
            }
            return null;
        });
    }

    /**
     * From the welcome page to the query page through a JDBC connection to file.
     */
    void connectJdbc(Path file, String password) {
        click("toStep1Btn");
        chooseJdbcDriver("SQLite");
        type("jdbcUrl", "jdbc:sqlite:" + file);
        type("username", "ada");
        type("password", password);
        click("toStep2Btn");
        // Connecting may pass through the waiting card, so this polls until page 2 shows.
        awaitPage(2);
    }

    void preview(String query) {
        type("querySQL", query);
        // Does not wait; callers await the next page or a dialog themselves.
        click("toStep3Btn");
    }

    /**
     * Columns and each row are comma-joined, e.g. assertTable("id,name", "1,Ada", "2,Grace",
     * "3,Linus"); null cells read as "null".
     */
    void assertTable(String columns, String... rows) {
        onEdt(() -> {
            TableModel model = ((JTable) field("queryResult")).getModel();
            StringBuilder header = new StringBuilder();
            for (int c = 0; c < model.getColumnCount(); c++) {
                header.append(c == 0 ? "" : ",").append(model.getColumnName(c));
            }
            assertEquals(columns, header.toString());
            // The row count is checked before the cells, so a short table fails on the count
            // instead of on a row index.
            assertEquals(rows.length, model.getRowCount());
            for (int r = 0; r < rows.length; r++) {
                StringBuilder row = new StringBuilder();
                for (int c = 0; c < model.getColumnCount(); c++) {
                    row.append(c == 0 ? "" : ",").append(model.getValueAt(r, c));
                }
                assertEquals(rows[r], row.toString());
            }
            return null;
        });
    }
}
