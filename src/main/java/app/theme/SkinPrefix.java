package app.theme;

/** The start of the names of the skins that SkinMode chooses; a skin named otherwise is coloured from ColorPalette. */
public class SkinPrefix {
	public static final String prefix = "Skin";
}
