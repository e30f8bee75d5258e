/*
 * Maps a theme colour key to an int colour for the active skin, and picks one entry from a
 * two-element array by skin mode. getSkinColor reads shared static state from AppConfig, the
 * skinName field and getSkinMode(), on every call. It then walks one of three if-else chains of
 * String.equals tests against ThemeColors2 constants and returns the matching ColorPalette or
 * ColorThemeB constant. Nothing is cached, so a change to AppConfig takes effect on the next
 * lookup. The one-line methods at the end hand their key straight to getSkinColor, so they share
 * its precedence, null rules and fallbacks.
 */
package app.util;

import android.graphics.Color;
import android.util.Log;
import com.drateto.variable.object.AppConfig;
import theme.ColorPalette;
import app.theme.ColorThemeB;
import theme.SkinMode;
import app.theme.SkinPrefix;
import theme.ThemeColors2;

/**
 * Holds no instance state: both fields and every method are static, so callers use the class name
 * and every caller shares the same LOG_TAG and debugEnabled values.
 */
public class SkinUtility {
	/**
	 * Evaluates to the class's simple name, "SkinUtility", and tags both the debug line and the
	 * error line below. It is not final, so an assignment to it would retag all later log output
	 * from this class.
	 */
	private static String LOG_TAG = SkinUtility.class.getSimpleName();
	/**
	 * Gates every Log call in this class. With the initializer's false, getSkinColor builds no log
	 * string and writes nothing, and the unknown-mode branch returns black without any trace in
	 * the log.
	 */
	private static boolean debugEnabled = false;


	/**
	 * Precedence: a non-null skinName that does not start with SkinPrefix.prefix selects the
	 * ColorPalette table whatever getSkinMode() returns. Only otherwise does the mode choose:
	 * DARK uses ColorPalette, LIGHT uses ColorThemeB, and any other mode gives black. skinKey
	 * must be non-null whenever one of the three tables is searched, because each test calls
	 * skinKey.equals and a null key throws NullPointerException at the first test. A key that
	 * matches no entry gives black from the ColorPalette tables and white from the ColorThemeB
	 * table.
	 */
	public static int getSkinColor(String skinKey) {
		// The flag is tested before the message is built, so the string concatenation and the
		// extra getSkinMode() call are skipped entirely when logging is off.
		if (debugEnabled) {
			// Joins the mode's string form, skinName and the key with "=" separators. The mode
			// printed here comes from its own getSkinMode() call, separate from the calls that the
			// branch tests below make.
			Log.d(LOG_TAG, AppConfig.getSkinMode() + "=" + AppConfig.skinName + "=skinKey=" + skinKey);
		}

		// The null check runs first and && short-circuits, so a null skinName never reaches
		// startsWith and falls through to the mode tests. For a non-null skinName,
		// SkinPrefix.prefix must be non-null, because String.startsWith throws
		// NullPointerException on a null argument. Example: a skinName made of SkinPrefix.prefix
		// plus any suffix starts with it, fails this test and leaves the choice to getSkinMode();
		// any other non-null name is handled by this branch.
		if (AppConfig.skinName != null && AppConfig.skinName.startsWith(SkinPrefix.prefix) == false) {
			// The tests run top to bottom and the first equal key returns. Their order matters
			// only if two ThemeColors2 constants hold the same string. ACTION_BAR_BACKGROUND_KEY returns
			// ColorThemeB.ACTION_BAR_BACKGROUND in all three tables, so changing that one constant changes
			// this colour for every skin.
			if (skinKey.equals(ThemeColors2.ACTION_BAR_BACKGROUND_KEY)) {
				return ColorThemeB.ACTION_BAR_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.PAGE_BACKGROUND_KEY)) {
				// From here on, the named keys return the ColorPalette constant of the same name;
				// the action bar entry above is the only one in this list that reads ColorThemeB.
				return ColorPalette.PAGE_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.EVEN_ROW_BACKGROUND_KEY)) {
				return ColorPalette.EVEN_ROW_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.ODD_ROW_BACKGROUND_KEY)) {
				return ColorPalette.ODD_ROW_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.PRIMARY_TEXT_KEY)) {
				return ColorPalette.PRIMARY_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.SECONDARY_TEXT_KEY)) {
				return ColorPalette.SECONDARY_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.TITLE_TEXT_KEY)) {
				return ColorPalette.TITLE_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.SELECTED_TEXT_KEY)) {
				return ColorPalette.SELECTED_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.PRICE_UP_KEY)) {
				return ColorPalette.PRICE_UP;
			}
			else if (skinKey.equals(ThemeColors2.PRICE_DOWN_KEY)) {
				return ColorPalette.PRICE_DOWN;
			}
			else if (skinKey.equals(ThemeColors2.PRICE_FLAT_KEY)) {
				return ColorPalette.PRICE_FLAT;
			}
			else if (skinKey.equals(ThemeColors2.BUTTON_BACKGROUND_KEY)) {
				return ColorPalette.BUTTON_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.BUTTON_TEXT_KEY)) {
				return ColorPalette.BUTTON_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.HEADER_BACKGROUND_KEY)) {
				return ColorPalette.HEADER_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.INPUT_BACKGROUND_KEY)) {
				return ColorPalette.INPUT_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.EDIT_TEXT_KEY)) {
				return ColorPalette.EDIT_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.ERROR_TEXT_KEY)) {
				return ColorPalette.ERROR_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.DIVIDER_LINE_KEY)) {
				return ColorPalette.DIVIDER_LINE;
			}
			else if (skinKey.equals(ThemeColors2.DIALOG_TITLE_BACKGROUND_KEY)) {
				return ColorPalette.DIALOG_TITLE_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.CONTENT_BACKGROUND_KEY)) {
				return ColorPalette.CONTENT_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.HINT_TEXT_KEY)) {
				return ColorPalette.HINT_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.ACCENT_COLOR_KEY)) {
				return ColorPalette.ACCENT_COLOR;
			}
			else if (skinKey.equals(ThemeColors2.IPO_NOT_STARTED_KEY)) {
				return ColorPalette.IPO_NOT_STARTED;
			}
			else if (skinKey.equals(ThemeColors2.IPO_BUYING_KEY)) {
				return ColorPalette.IPO_BUYING;
			}
			else if (skinKey.equals(ThemeColors2.IPO_ENDED_KEY)) {
				return ColorPalette.IPO_ENDED;
			}
			else if (skinKey.equals(ThemeColors2.TEXT_ON_LIGHT_KEY)) {
				return ColorPalette.TEXT_ON_LIGHT;
			}
			else if (skinKey.equals(ThemeColors2.LIST_BAR_BACKGROUND_KEY)) {
				return ColorPalette.LIST_BAR_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.TAB_STRIP_SELECTED_KEY)) {
				return ColorPalette.TAB_STRIP_SELECTED;
			}
			else if (skinKey.equals(ThemeColors2.UP_ON_DARK_KEY)) {
				return ColorPalette.UP_ON_DARK;
			}
			else if (skinKey.equals(ThemeColors2.TEXT_ON_DARK_KEY)) {
				return ColorPalette.TEXT_ON_DARK;
			}
			else if (skinKey.equals(ThemeColors2.DARK_BAND_BACKGROUND_KEY)) {
				return ColorPalette.DARK_BAND_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.HIGHLIGHT_ON_DARK_KEY)) {
				return ColorPalette.HIGHLIGHT_ON_DARK;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyJ)) {
				// themeKeyJ is tested between two named keys rather than with the other themeKey
				// tests. It still follows the same three-letter offset as the rest of this list,
				// with J giving paletteG.
				return ColorPalette.paletteG;
			}
			else if (skinKey.equals(ThemeColors2.DATE_HIGHLIGHT_KEY)) {
				return ColorPalette.DATE_HIGHLIGHT;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyL)) {
				// From here through themeKeyZ, each key letter maps to the palette letter three
				// places earlier in the alphabet, so themeKeyL gives paletteI and themeKeyZ gives
				// paletteW. No key in this list returns paletteH.
				return ColorPalette.paletteI;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyM)) {
				return ColorPalette.paletteJ;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyN)) {
				return ColorPalette.paletteK;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyO)) {
				return ColorPalette.paletteL;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyP)) {
				return ColorPalette.paletteM;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyQ)) {
				return ColorPalette.paletteN;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyR)) {
				return ColorPalette.paletteO;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyS)) {
				return ColorPalette.paletteP;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyT)) {
				return ColorPalette.paletteQ;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyU)) {
				return ColorPalette.paletteR;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyV)) {
				return ColorPalette.paletteS;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyW)) {
				return ColorPalette.paletteT;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyX)) {
				return ColorPalette.paletteU;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyY)) {
				return ColorPalette.paletteV;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyZ)) {
				return ColorPalette.paletteW;
			}

			else if (skinKey.equals(ThemeColors2.themeKeya0)) {
				// The keys with a zero suffix continue the same count across the change of case.
				// themeKeya0 gives paletteX, b0 gives paletteY and c0 gives paletteZ, and then d0
				// wraps to palettea0.
				return ColorPalette.paletteX;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyb0)) {
				return ColorPalette.paletteY;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyc0)) {
				return ColorPalette.paletteZ;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyd0)) {
				return ColorPalette.palettea0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeye0)) {
				return ColorPalette.paletteb0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyf0)) {
				return ColorPalette.palettec0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyg0)) {
				return ColorPalette.paletted0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyh0)) {
				// The three-back rule holds after the wrap: themeKeyh0 gives palettee0, just as
				// d0, e0 and f0 give a0, b0 and c0.
				return ColorPalette.palettee0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyi0)) {
				return ColorPalette.palettef0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyj0)) {
				return ColorPalette.paletteg0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyk0)) {
				return ColorPalette.paletteh0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyl0)) {
				return ColorPalette.palettei0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeym0)) {
				return ColorPalette.palettej0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyn0)) {
				return ColorPalette.palettek0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyo0)) {
				return ColorPalette.palettel0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyp0)) {
				return ColorPalette.palettem0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyq0)) {
				return ColorPalette.paletten0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyr0)) {
				return ColorPalette.paletteo0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeys0)) {
				return ColorPalette.palettep0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyt0)) {
				return ColorPalette.paletteq0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyu0)) {
				return ColorPalette.paletter0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyv0)) {
				return ColorPalette.palettes0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyw0)) {
				return ColorPalette.palettet0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyx0)) {
				return ColorPalette.paletteu0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyy0)) {
				return ColorPalette.palettev0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyz0)) {
				return ColorPalette.palettew0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyA0)) {
				// The count runs on from the lowercase names into the uppercase ones: z0 gives
				// palettew0, so A0 gives palettex0 and D0 gives paletteA0.
				return ColorPalette.palettex0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyB0)) {
				return ColorPalette.palettey0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyC0)) {
				return ColorPalette.palettez0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyD0)) {
				return ColorPalette.paletteA0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyJ0)) {
				// themeKeyJ0 is tested between D0 and E0 instead of after I0, yet it still maps
				// three letters back, to paletteG0.
				return ColorPalette.paletteG0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyE0)) {
				return ColorPalette.paletteB0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyF0)) {
				return ColorPalette.paletteC0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyG0)) {
				return ColorPalette.paletteD0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyH0)) {
				return ColorPalette.paletteE0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyI0)) {
				return ColorPalette.paletteF0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyb)) {
				// The last three keys have no digit and return the palette names that follow
				// paletteF0: themeKeya gives paletteH0, themeKeyb gives paletteI0 and themeKeyc
				// gives paletteJ0, even though b is tested before a.
				return ColorPalette.paletteI0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeya)) {
				return ColorPalette.paletteH0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyc)) {
				// Every test is an else-if, so a match returns at once and later tests never see
				// the key. A lookup therefore costs up to one equals call per entry, and the keys
				// near the end pay for every test above them.
				return ColorPalette.paletteJ0;
			}
		}
		else if (AppConfig.getSkinMode() == SkinMode.DARK) {
			// DARK reads ColorPalette like the branch above, but as a separate list. A key added
			// or changed in one list is not seen by the other.
			if (skinKey.equals(ThemeColors2.ACTION_BAR_BACKGROUND_KEY)) {
				// As written, this list returns the same constants in the same order as the
				// prefix-less list. For example, themeKeyJ0 yields paletteG0 and themeKeyc yields
				// paletteJ0 by either path.
				return ColorThemeB.ACTION_BAR_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.PAGE_BACKGROUND_KEY)) {
				return ColorPalette.PAGE_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.EVEN_ROW_BACKGROUND_KEY)) {
				return ColorPalette.EVEN_ROW_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.ODD_ROW_BACKGROUND_KEY)) {
				return ColorPalette.ODD_ROW_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.PRIMARY_TEXT_KEY)) {
				return ColorPalette.PRIMARY_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.SECONDARY_TEXT_KEY)) {
				return ColorPalette.SECONDARY_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.TITLE_TEXT_KEY)) {
				return ColorPalette.TITLE_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.SELECTED_TEXT_KEY)) {
				return ColorPalette.SELECTED_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.PRICE_UP_KEY)) {
				return ColorPalette.PRICE_UP;
			}
			else if (skinKey.equals(ThemeColors2.PRICE_DOWN_KEY)) {
				return ColorPalette.PRICE_DOWN;
			}
			else if (skinKey.equals(ThemeColors2.PRICE_FLAT_KEY)) {
				return ColorPalette.PRICE_FLAT;
			}
			else if (skinKey.equals(ThemeColors2.BUTTON_BACKGROUND_KEY)) {
				return ColorPalette.BUTTON_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.BUTTON_TEXT_KEY)) {
				return ColorPalette.BUTTON_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.HEADER_BACKGROUND_KEY)) {
				return ColorPalette.HEADER_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.INPUT_BACKGROUND_KEY)) {
				return ColorPalette.INPUT_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.EDIT_TEXT_KEY)) {
				return ColorPalette.EDIT_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.ERROR_TEXT_KEY)) {
				return ColorPalette.ERROR_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.DIVIDER_LINE_KEY)) {
				return ColorPalette.DIVIDER_LINE;
			}
			else if (skinKey.equals(ThemeColors2.DIALOG_TITLE_BACKGROUND_KEY)) {
				return ColorPalette.DIALOG_TITLE_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.CONTENT_BACKGROUND_KEY)) {
				return ColorPalette.CONTENT_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.HINT_TEXT_KEY)) {
				return ColorPalette.HINT_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.ACCENT_COLOR_KEY)) {
				return ColorPalette.ACCENT_COLOR;
			}
			else if (skinKey.equals(ThemeColors2.IPO_NOT_STARTED_KEY)) {
				return ColorPalette.IPO_NOT_STARTED;
			}
			else if (skinKey.equals(ThemeColors2.IPO_BUYING_KEY)) {
				return ColorPalette.IPO_BUYING;
			}
			else if (skinKey.equals(ThemeColors2.IPO_ENDED_KEY)) {
				return ColorPalette.IPO_ENDED;
			}
			else if (skinKey.equals(ThemeColors2.TEXT_ON_LIGHT_KEY)) {
				return ColorPalette.TEXT_ON_LIGHT;
			}
			else if (skinKey.equals(ThemeColors2.LIST_BAR_BACKGROUND_KEY)) {
				return ColorPalette.LIST_BAR_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.TAB_STRIP_SELECTED_KEY)) {
				return ColorPalette.TAB_STRIP_SELECTED;
			}
			else if (skinKey.equals(ThemeColors2.UP_ON_DARK_KEY)) {
				return ColorPalette.UP_ON_DARK;
			}
			else if (skinKey.equals(ThemeColors2.TEXT_ON_DARK_KEY)) {
				return ColorPalette.TEXT_ON_DARK;
			}
			else if (skinKey.equals(ThemeColors2.DARK_BAND_BACKGROUND_KEY)) {
				return ColorPalette.DARK_BAND_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.HIGHLIGHT_ON_DARK_KEY)) {
				return ColorPalette.HIGHLIGHT_ON_DARK;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyJ)) {
				// Under DARK, themeKeyJ is answered here with paletteG. The LIGHT list below has
				// no test for it, so the same key gives a different colour once the mode changes.
				return ColorPalette.paletteG;
			}
			else if (skinKey.equals(ThemeColors2.DATE_HIGHLIGHT_KEY)) {
				return ColorPalette.DATE_HIGHLIGHT;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyL)) {
				return ColorPalette.paletteI;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyM)) {
				return ColorPalette.paletteJ;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyN)) {
				return ColorPalette.paletteK;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyO)) {
				return ColorPalette.paletteL;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyP)) {
				return ColorPalette.paletteM;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyQ)) {
				return ColorPalette.paletteN;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyR)) {
				return ColorPalette.paletteO;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyS)) {
				return ColorPalette.paletteP;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyT)) {
				return ColorPalette.paletteQ;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyU)) {
				return ColorPalette.paletteR;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyV)) {
				return ColorPalette.paletteS;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyW)) {
				return ColorPalette.paletteT;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyX)) {
				return ColorPalette.paletteU;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyY)) {
				return ColorPalette.paletteV;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyZ)) {
				return ColorPalette.paletteW;
			}

			else if (skinKey.equals(ThemeColors2.themeKeya0)) {
				return ColorPalette.paletteX;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyb0)) {
				return ColorPalette.paletteY;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyc0)) {
				return ColorPalette.paletteZ;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyd0)) {
				return ColorPalette.palettea0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeye0)) {
				return ColorPalette.paletteb0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyf0)) {
				return ColorPalette.palettec0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyg0)) {
				return ColorPalette.paletted0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyh0)) {
				return ColorPalette.palettee0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyi0)) {
				return ColorPalette.palettef0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyj0)) {
				return ColorPalette.paletteg0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyk0)) {
				return ColorPalette.paletteh0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyl0)) {
				return ColorPalette.palettei0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeym0)) {
				return ColorPalette.palettej0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyn0)) {
				return ColorPalette.palettek0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyo0)) {
				return ColorPalette.palettel0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyp0)) {
				return ColorPalette.palettem0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyq0)) {
				return ColorPalette.paletten0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyr0)) {
				return ColorPalette.paletteo0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeys0)) {
				return ColorPalette.palettep0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyt0)) {
				return ColorPalette.paletteq0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyu0)) {
				return ColorPalette.paletter0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyv0)) {
				return ColorPalette.palettes0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyw0)) {
				return ColorPalette.palettet0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyx0)) {
				return ColorPalette.paletteu0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyy0)) {
				return ColorPalette.palettev0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyz0)) {
				return ColorPalette.palettew0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyA0)) {
				return ColorPalette.palettex0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyB0)) {
				return ColorPalette.palettey0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyC0)) {
				return ColorPalette.palettez0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyD0)) {
				return ColorPalette.paletteA0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyJ0)) {
				return ColorPalette.paletteG0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyE0)) {
				return ColorPalette.paletteB0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyF0)) {
				return ColorPalette.paletteC0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyG0)) {
				return ColorPalette.paletteD0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyH0)) {
				return ColorPalette.paletteE0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyI0)) {
				return ColorPalette.paletteF0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyb)) {
				return ColorPalette.paletteI0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeya)) {
				return ColorPalette.paletteH0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyc)) {
				// A DARK key that matches nothing leaves this chain without returning and falls
				// through to the black return at the end of the method.
				return ColorPalette.paletteJ0;
			}
		}
		else if (AppConfig.getSkinMode() == SkinMode.LIGHT) {
			// The ColorThemeB values' suffixes do not follow the keys' letters: for example
			// themeKeyL gives colorThemeBH, themeKeyJ has no entry here, and colorThemeBN serves
			// both themeKeyR and themeKeyW. Look up each value by its own key, not
			// by the pattern.
			if (skinKey.equals(ThemeColors2.ACTION_BAR_BACKGROUND_KEY)) {
				return ColorThemeB.ACTION_BAR_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.PAGE_BACKGROUND_KEY)) {
				// The named keys from here to DATE_HIGHLIGHT return the ColorThemeB constant with
				// the same name as the one that the ColorPalette lists return.
				return ColorThemeB.PAGE_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.EVEN_ROW_BACKGROUND_KEY)) {
				return ColorThemeB.EVEN_ROW_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.ODD_ROW_BACKGROUND_KEY)) {
				return ColorThemeB.ODD_ROW_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.PRIMARY_TEXT_KEY)) {
				return ColorThemeB.PRIMARY_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.SECONDARY_TEXT_KEY)) {
				return ColorThemeB.SECONDARY_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.TITLE_TEXT_KEY)) {
				return ColorThemeB.TITLE_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.SELECTED_TEXT_KEY)) {
				return ColorThemeB.SELECTED_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.PRICE_UP_KEY)) {
				return ColorThemeB.PRICE_UP;
			}
			else if (skinKey.equals(ThemeColors2.PRICE_DOWN_KEY)) {
				return ColorThemeB.PRICE_DOWN;
			}
			else if (skinKey.equals(ThemeColors2.PRICE_FLAT_KEY)) {
				return ColorThemeB.PRICE_FLAT;
			}
			else if (skinKey.equals(ThemeColors2.BUTTON_BACKGROUND_KEY)) {
				return ColorThemeB.BUTTON_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.BUTTON_TEXT_KEY)) {
				return ColorThemeB.BUTTON_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.HEADER_BACKGROUND_KEY)) {
				return ColorThemeB.HEADER_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.INPUT_BACKGROUND_KEY)) {
				return ColorThemeB.INPUT_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.EDIT_TEXT_KEY)) {
				return ColorThemeB.EDIT_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.ERROR_TEXT_KEY)) {
				return ColorThemeB.ERROR_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.DIVIDER_LINE_KEY)) {
				return ColorThemeB.DIVIDER_LINE;
			}
			else if (skinKey.equals(ThemeColors2.DIALOG_TITLE_BACKGROUND_KEY)) {
				return ColorThemeB.DIALOG_TITLE_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.CONTENT_BACKGROUND_KEY)) {
				return ColorThemeB.CONTENT_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.HINT_TEXT_KEY)) {
				return ColorThemeB.HINT_TEXT;
			}
			else if (skinKey.equals(ThemeColors2.ACCENT_COLOR_KEY)) {
				return ColorThemeB.ACCENT_COLOR;
			}
			else if (skinKey.equals(ThemeColors2.IPO_NOT_STARTED_KEY)) {
				return ColorThemeB.IPO_NOT_STARTED;
			}
			else if (skinKey.equals(ThemeColors2.IPO_BUYING_KEY)) {
				return ColorThemeB.IPO_BUYING;
			}
			else if (skinKey.equals(ThemeColors2.IPO_ENDED_KEY)) {
				return ColorThemeB.IPO_ENDED;
			}
			else if (skinKey.equals(ThemeColors2.TEXT_ON_LIGHT_KEY)) {
				return ColorThemeB.TEXT_ON_LIGHT;
			}
			else if (skinKey.equals(ThemeColors2.LIST_BAR_BACKGROUND_KEY)) {
				return ColorThemeB.LIST_BAR_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.TAB_STRIP_SELECTED_KEY)) {
				return ColorThemeB.TAB_STRIP_SELECTED;
			}
			else if (skinKey.equals(ThemeColors2.UP_ON_DARK_KEY)) {
				return ColorThemeB.UP_ON_DARK;
			}
			else if (skinKey.equals(ThemeColors2.TEXT_ON_DARK_KEY)) {
				return ColorThemeB.TEXT_ON_DARK;
			}
			else if (skinKey.equals(ThemeColors2.DARK_BAND_BACKGROUND_KEY)) {
				return ColorThemeB.DARK_BAND_BACKGROUND;
			}
			else if (skinKey.equals(ThemeColors2.HIGHLIGHT_ON_DARK_KEY)) {
				return ColorThemeB.HIGHLIGHT_ON_DARK;
			}
			else if (skinKey.equals(ThemeColors2.DATE_HIGHLIGHT_KEY)) {
				// DATE_HIGHLIGHT follows HIGHLIGHT_ON_DARK directly. Because there is no themeKeyJ
				// test, that key runs past every test in this list and gets white, where DARK
				// gives paletteG.
				return ColorThemeB.DATE_HIGHLIGHT;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyL)) {
				// Here a key maps four letters back: themeKeyL gives colorThemeBH, and so on
				// through themeKeyV, which gives colorThemeBR.
				return ColorThemeB.colorThemeBH;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyM)) {
				return ColorThemeB.colorThemeBI;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyN)) {
				return ColorThemeB.colorThemeBJ;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyO)) {
				return ColorThemeB.colorThemeBK;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyP)) {
				return ColorThemeB.colorThemeBL;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyQ)) {
				return ColorThemeB.colorThemeBM;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyR)) {
				return ColorThemeB.colorThemeBN;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyS)) {
				return ColorThemeB.colorThemeBO;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyT)) {
				return ColorThemeB.colorThemeBP;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyU)) {
				return ColorThemeB.colorThemeBQ;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyV)) {
				return ColorThemeB.colorThemeBR;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyW)) {
				return ColorThemeB.colorThemeBN;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyX)) {
				// Because themeKeyW reuses colorThemeBN, the keys after it map five letters back,
				// so themeKeyX gives colorThemeBS and themeKeyZ gives colorThemeBU.
				return ColorThemeB.colorThemeBS;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyY)) {
				return ColorThemeB.colorThemeBT;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyZ)) {
				return ColorThemeB.colorThemeBU;
			}

			else if (skinKey.equals(ThemeColors2.themeKeya0)) {
				// The five-back count continues into the keys with a zero suffix. themeKeya0 gives
				// colorThemeBV, and themeKeyf0 wraps to colorThemeBa0.
				return ColorThemeB.colorThemeBV;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyb0)) {
				return ColorThemeB.colorThemeBW;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyc0)) {
				return ColorThemeB.colorThemeBX;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyd0)) {
				return ColorThemeB.colorThemeBY;
			}

			else if (skinKey.equals(ThemeColors2.themeKeye0)) {
				return ColorThemeB.colorThemeBZ;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyf0)) {
				return ColorThemeB.colorThemeBa0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyg0)) {
				return ColorThemeB.colorThemeBb0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyh0)) {
				return ColorThemeB.colorThemeBc0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyi0)) {
				return ColorThemeB.colorThemeBd0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyj0)) {
				return ColorThemeB.colorThemeBe0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyk0)) {
				return ColorThemeB.colorThemeBf0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyl0)) {
				return ColorThemeB.colorThemeBg0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeym0)) {
				return ColorThemeB.colorThemeBh0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyn0)) {
				return ColorThemeB.colorThemeBi0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyo0)) {
				return ColorThemeB.colorThemeBj0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyp0)) {
				return ColorThemeB.colorThemeBk0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyq0)) {
				return ColorThemeB.colorThemeBl0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyr0)) {
				return ColorThemeB.colorThemeBm0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeys0)) {
				return ColorThemeB.colorThemeBn0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyt0)) {
				return ColorThemeB.colorThemeBo0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyu0)) {
				return ColorThemeB.colorThemeBp0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyv0)) {
				return ColorThemeB.colorThemeBq0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyw0)) {
				return ColorThemeB.colorThemeBr0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyx0)) {
				return ColorThemeB.colorThemeBs0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyy0)) {
				return ColorThemeB.colorThemeBt0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyz0)) {
				return ColorThemeB.colorThemeBu0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyA0)) {
				return ColorThemeB.colorThemeBv0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyB0)) {
				return ColorThemeB.colorThemeBw0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyC0)) {
				return ColorThemeB.colorThemeBx0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyD0)) {
				return ColorThemeB.colorThemeBy0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyJ0)) {
				// themeKeyJ0 gives colorThemeBE0, which fits the count for F0 to I0 (F0 gives
				// colorThemeBA0 and I0 gives colorThemeBD0), while the keys tested on either side
				// of it, D0 and E0, give colorThemeBy0 and colorThemeBz0.
				return ColorThemeB.colorThemeBE0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyE0)) {
				return ColorThemeB.colorThemeBz0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyF0)) {
				return ColorThemeB.colorThemeBA0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyG0)) {
				return ColorThemeB.colorThemeBB0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyH0)) {
				return ColorThemeB.colorThemeBC0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyI0)) {
				return ColorThemeB.colorThemeBD0;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyb)) {
				// themeKeya gives colorThemeBF0, themeKeyb gives colorThemeBG0 and themeKeyc gives
				// colorThemeBH0, so the three keys sit one letter apart like their results.
				return ColorThemeB.colorThemeBG0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeya)) {
				return ColorThemeB.colorThemeBF0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyc)) {
				// A LIGHT key that matches none of these tests goes to the white return just
				// below, never to the method's last line.
				return ColorThemeB.colorThemeBH0;
			}

			// This is reached only when no LIGHT key matches. Only this branch falls back to
			// white; every other miss returns black.
			return Color.WHITE;
		}
		else {
			// This branch handles any mode other than DARK or LIGHT. It is reached only when
			// skinName is null or starts with SkinPrefix.prefix. skinKey is never read here, so
			// even a null key returns black without throwing.
			if (debugEnabled) {
				// Error-level line, written only when debugEnabled is true. With the default
				// setting, an unrecognised mode gives black with nothing logged.
				Log.e(LOG_TAG, "不屬於任何主題，請重新設定或新增SkinMode，請參閱SkinMode.class");
			}

			return Color.BLACK;
		}

		// This is reached only when the prefix-less table or the DARK table finds no match,
		// because the LIGHT branch and the unknown-mode branch always return before this point.
		return Color.BLACK;
	}

	/** The active skin's value of a per-skin pair, dark skin first. */
	public static int getSkinValue(int[] values) {
		// The choice depends on getSkinMode() alone and ignores skinName. With a non-null skinName
		// outside SkinPrefix.prefix in LIGHT mode, getSkinColor reads ColorPalette while this
		// method still returns values[1]. Example: values {A, B} gives B under LIGHT and A under
		// DARK or any other mode. A null array throws NullPointerException. Under LIGHT, a
		// one-element array throws ArrayIndexOutOfBoundsException, and an empty array throws in
		// every mode.
		return AppConfig.getSkinMode() == SkinMode.LIGHT ? values[1] : values[0];
	}

	// The same lookup under the names that the screens call it by.
	public static int getColor(String skinKey) { return getSkinColor(skinKey); }
	/**
	 * None of these methods adds a check or a default of its own; each passes the key through and
	 * returns getSkinColor's int unchanged. Any change to getSkinColor's tables or fallbacks
	 * therefore changes every one of them at once.
	 */
	public static int getValue(String skinKey) { return getSkinColor(skinKey); }
	public static int resolve(String skinKey) { return getSkinColor(skinKey); }
	/**
	 * Returns the same colour int that getColor returns for the same key; no separate lookup
	 * happens here.
	 */
	public static int getDrawableResource(String skinKey) { return getSkinColor(skinKey); }
	public static int getAttrValue(String skinKey) { return getSkinColor(skinKey); }
	/**
	 * Same pass-through: the int returned is the colour from getSkinColor, identical to what
	 * getValue or resolve give for that key.
	 */
	public static int getResourceId(String skinKey) { return getSkinColor(skinKey); }
	/**
	 * This overload shares its name with getSkinValue(int[]), and Java picks between them by
	 * argument type. A bare null argument matches both and does not compile without a cast. Unlike
	 * the array form, this one checks skinName before the mode.
	 */
	public static int getSkinValue(String skinKey) { return getSkinColor(skinKey); }
}
