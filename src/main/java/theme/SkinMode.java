package theme;

/** The app's skins, as stored in the "SystemSettingTheme" preference. */
public class SkinMode {
	/** The dark skin, coloured from ColorPalette. */
	public static final int DARK = 0;
	/** The light skin, coloured from ColorThemeB. */
	public static final int LIGHT = 1;
	public static final int BLACK = DARK;
	public static final int NIGHT = DARK;
	public static final int WHITE = LIGHT;
	public static final int DEFAULT_MODE = BLACK;
}
