package com.elvaria.queryconnector;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The settings of one database connection: a JDBC driver class, URL, username and password.
 * getConnection opens a new connection with them each time it is called.
 */
public class DBConnection {

    private final String driver;
    private final String jdbcUrl;
    private final String username;
    private final String password;

    public DBConnection(String driverClass, String jdbcUrl, String username, String password) {
        this.driver = driverClass;
        this.jdbcUrl = jdbcUrl;
        this.username = username;
        this.password = password;
    }

    /**
     * A connection to an ODBC data source through the JDBC-ODBC bridge, with no username or
     * password.
     */
    public DBConnection(ODBCSource source) {
        this("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:" + source, "", "");
    }

    /**
     * The connection that a saved query was made with.
     */
    public DBConnection(IQuery query) {
        this(query.getDriverClass(), query.getJdbcUrl(), query.getUsername(), query.getPassword());
    }

    /**
     * Loads the driver class and opens a new connection; the caller closes it.
     */
    public Connection getConnection() throws ClassNotFoundException, SQLException {
        Class.forName(driver);
        return DriverManager.getConnection(jdbcUrl, username, password);
    }

    public String getDriver() {
        return driver;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
