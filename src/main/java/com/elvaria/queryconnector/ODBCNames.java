package com.elvaria.queryconnector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the ODBC data sources of the system: on Windows from the registry, on Linux from
 * unixODBC's odbcinst, which reads the user's and the system's odbc.ini (and honours ODBCINI).
 */
public class ODBCNames {

    /**
     * True where the data sources can be listed: Windows and Linux.
     */
    public static boolean isSupportedOS() {
        return OS.isWindows() || System.getProperty("os.name").startsWith("Linux");
    }

    /**
     * Returns the names of the user's and the system's data sources, the user's first.
     */
    public static List<String> getNames() throws IOException {
        List<String> names = new ArrayList<String>();
        if (OS.isWindows()) {
            for (String hive : new String[]{"HKCU", "HKLM"}) {
                // Each source is a line "    NAME    REG_SZ    DRIVER"; a missing key prints nothing.
                for (String line : run("reg", "query", hive + "\\Software\\ODBC\\ODBC.INI\\ODBC Data Sources")) {
                    int type = line.indexOf("REG_SZ");
                    if (type > 0) {
                        names.add(line.substring(0, type).trim());
                    }
                }
            }
        } else {
            // odbcinst prints each source as a line "[NAME]".
            for (String line : run("odbcinst", "-q", "-s")) {
                if (line.startsWith("[") && line.endsWith("]")) {
                    names.add(line.substring(1, line.length() - 1));
                }
            }
        }
        return names;
    }

    /**
     * Runs command and returns the lines of its standard output.
     */
    private static List<String> run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }
}
