package com.elvaria.queryconnector;

/**
 * An ODBC data source, known by its name.
 */
public class ODBCSource {

    private final String name;

    /**
     * name may be null or empty for a source that is not chosen yet.
     */
    public ODBCSource(String name) {
        this.name = name;
    }

    public boolean isValid() {
        return name != null && !name.equals("");
    }

    @Override
    public String toString() {
        return name;
    }
}
