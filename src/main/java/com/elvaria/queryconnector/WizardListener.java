package com.elvaria.queryconnector;

/**
 * Receives the outcome of a DBConnectorWizard. The program that opens the wizard implements it.
 */
public interface WizardListener {

    /**
     * Called after End on the last page, once the wizard is disposed.
     */
    void wizardCompleted(String query, String driver, String jdbcUrl, String username, String password, boolean saveConnectionInfo);

    /**
     * Called after a confirmed Cancel, once the wizard is disposed.
     */
    void wizardAborted();
}
