package theme;

/** ThemeAttr under the name some screens call it by. */
public class ThemeColors extends ThemeAttr {
}
