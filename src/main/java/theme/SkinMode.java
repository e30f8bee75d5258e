package theme;

/** The app's skins, as stored in the "SystemSettingTheme" preference. */
public class SkinMode {
	/** The dark skin, coloured from ColorPalette. */
	public static final int modeA = 0;
	/** The light skin, coloured from ColorThemeB. */
	public static final int modeB = 1;
	public static final int BLACK = modeA;
	public static final int NIGHT = modeA;
	public static final int WHITE = modeB;
	public static final int DEFAULT_MODE = BLACK;
}
