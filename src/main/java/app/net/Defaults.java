/*
 * Holds two public constant arrays for the package: one of strings, and an int array with no
 * elements.
 */
package app.net;

public class Defaults {

    public static final String[] emptyStrings = {
        "", "", "", "", "",
        "", "", "", "", "",
        "", "", "", "", "",
        "", "", "", ""
    };

    public static final int[] emptyInts = {};

}
