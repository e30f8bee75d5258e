package app.util;

/** DisplayUtil under the name some screens use. */
public class ViewUtil extends DisplayUtil {
}
