package skin;

import theme.ThemeAttr;

/** ThemeAttr under the name some screens call it by. */
public class SkinAttr extends ThemeAttr {
}
