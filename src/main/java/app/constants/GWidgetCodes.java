/*
 * Holds a public, non-final static prefix string, GWIDGET, that any code can read or reassign.
 */
package app.constants;

public class GWidgetCodes {
    public static String prefix = "GWIDGET";
}
