package com.elvaria.queryconnector;

/**
 * A saved query with its connection settings, handed to DBConnectorWizard.modifyQuery by the
 * program that stored it.
 */
public interface IQuery {

    String getQuery();

    String getDriverClass();

    String getJdbcUrl();

    String getUsername();

    String getPassword();
}
