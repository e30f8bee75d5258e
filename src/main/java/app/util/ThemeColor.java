package app.util;

/** SkinUtility under the name some screens use. */
public class ThemeColor extends SkinUtility {
}
