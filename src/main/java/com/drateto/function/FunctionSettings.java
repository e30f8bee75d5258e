package com.drateto.function;

/** Switches of the app's functions, set by the app before its first screen. */
public class FunctionSettings {
    /** Whether the user may edit the home menu. */
    public static boolean menuEditEnabled;
    /** Which home menus may be edited ("both", ...). */
    public static String menuEditMode;
}
