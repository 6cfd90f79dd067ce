/*
 * Builds and shows the wizard on the Swing event thread, then leaves control to it: the process
 * ends only when one of the listener's two methods runs and calls System.exit. The arguments are
 * read only through the anonymous IQuery, which hands them to modifyQuery before the window first
 * appears.
 */
package com.elvaria.queryconnector.example;

import javax.swing.SwingUtilities;

import com.elvaria.queryconnector.DBConnectorWizard;
import com.elvaria.queryconnector.IQuery;
import com.elvaria.queryconnector.WizardListener;

/**
 * Opens a DBConnectorWizard and prints its outcome, then ends. With five arguments (driver class,
 * JDBC URL, username, password, query) it opens the wizard on that saved query through modifyQuery.
 */
public class WizardExample {

    public static void main(final String[] args) {
        // Swing components must be created and shown on the event dispatch thread, so main only
        // posts this task and returns; the open window keeps the JVM running.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DBConnectorWizard wizard = new DBConnectorWizard(new WizardListener() {
                    // Prints every value it is given, then exits, because the remaining Swing
                    // threads would otherwise keep the process alive.
                    public void wizardCompleted(String query, String driver, String jdbcUrl, String username, String password, boolean saveConnectionInfo) {
                        System.out.println("Completed");
                        System.out.println("query: " + query);
                        System.out.println("driver: " + driver);
                        System.out.println("jdbcUrl: " + jdbcUrl);
                        System.out.println("username: " + username);
                        System.out.println("password: " + password);
                        System.out.println("saveConnectionInfo: " + saveConnectionInfo);
                        System.exit(0);
                    }

                    public void wizardAborted() {
                        System.out.println("Aborted");
                        // Aborting also exits with status 0, so the exit status does not tell a
                        // completed wizard from an aborted one.
                        System.exit(0);
                    }
                });
                // Any other count, such as four or six arguments, skips modifyQuery and opens the
                // wizard from its start.
                if (args.length == 5) {
                    // args is final so the anonymous IQuery can read it; each getter reads the
                    // array on every call.
                    wizard.modifyQuery(new IQuery() {
                        public String getDriverClass() {
                            return args[0];
                        }

                        public String getJdbcUrl() {
                            return args[1];
                        }

                        public String getUsername() {
                            return args[2];
                        }

                        public String getPassword() {
                            return args[3];
                        }

                        public String getQuery() {
                            return args[4];
                        }
                    });
                }
                // Shown only after modifyQuery has been given the saved connection, so the window
                // first appears in that state.
                wizard.setVisible(true);
            }
        });
    }
}
