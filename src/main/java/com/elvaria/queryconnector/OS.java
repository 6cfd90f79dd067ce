package com.elvaria.queryconnector;

/**
 * Tells which operating system the program runs on, from the os.name property.
 */
public class OS {

    public static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }
}
