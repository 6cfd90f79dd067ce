/*
 * STAND-IN for the JDBC-ODBC bridge, sun.jdbc.odbc.JdbcOdbcDriver, which left the JDK with Java 8
 * and which no package registry serves. It is on the example's and the tests' classpath only,
 * never in the library jar. It accepts jdbc:odbc:NAME, reads the Database of the data source NAME
 * from unixODBC (odbcinst -q -s -n NAME) and hands the connection on to the SQLite JDBC driver for
 * that file.
 */
package sun.jdbc.odbc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A java.sql.Driver for jdbc:odbc:NAME URLs whose data sources are SQLite files.
 */
public class JdbcOdbcDriver implements Driver {

    private static final String PREFIX = "jdbc:odbc:";

    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String name = url.substring(PREFIX.length());
        String database = database(name);
        if (database == null) {
            throw new SQLException("ODBC data source not found or without Database: " + name);
        }
        return DriverManager.getConnection("jdbc:sqlite:" + database);
    }

    /**
     * Returns the Database entry of the data source, or null when there is none.
     */
    private static String database(String name) throws SQLException {
        try {
            Process process = new ProcessBuilder("odbcinst", "-q", "-s", "-n", name).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    int equals = line.indexOf('=');
                    if (equals > 0 && line.substring(0, equals).trim().equalsIgnoreCase("Database")) {
                        return line.substring(equals + 1).trim();
                    }
                }
                return null;
            } finally {
                reader.close();
            }
        } catch (IOException ex) {
            throw new SQLException("odbcinst could not be run", ex);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
