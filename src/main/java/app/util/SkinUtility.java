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
 * Maps a theme colour key to an int colour for the active skin. It keeps no skin state of its own
 * and reads AppConfig on every call, so a skin change applies at the next lookup.
 */
public class SkinUtility {
	private static String LOG_TAG = SkinUtility.class.getSimpleName();
	/**
	 * Gates both log calls in getSkinColor, including the error for an unknown skin mode.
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
		// String concatenation accepts a null skinName or skinKey, so this log line does not throw
		// even when the lookup below would.
		if (debugEnabled) {
			Log.d(LOG_TAG, AppConfig.getSkinMode() + "=" + AppConfig.skinName + "=skinKey=" + skinKey);
		}

		// A null skinName skips this branch rather than reaching startsWith, and the mode checks
		// below decide instead.
		if (AppConfig.skinName != null && AppConfig.skinName.startsWith(SkinPrefix.prefix) == false) {
			// The tests run top to bottom and the first equal key returns. Their order matters
			// only if two ThemeColors2 constants hold the same string. themeKeyd returns
			// ColorThemeB.colorThemeBa in all three tables, so changing that one constant changes
			// this colour for every skin.
			if (skinKey.equals(ThemeColors2.themeKeyd)) {
				return ColorThemeB.colorThemeBa;
			}
			else if (skinKey.equals(ThemeColors2.themeKeye)) {
				return ColorPalette.paletteb;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyf)) {
				return ColorPalette.palettec;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyg)) {
				return ColorPalette.paletted;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyh)) {
				return ColorPalette.palettee;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyi)) {
				return ColorPalette.palettef;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyj)) {
				return ColorPalette.paletteg;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyk)) {
				return ColorPalette.paletteh;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyl)) {
				return ColorPalette.palettei;
			}
			else if (skinKey.equals(ThemeColors2.themeKeym)) {
				return ColorPalette.palettej;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyn)) {
				return ColorPalette.palettek;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyo)) {
				return ColorPalette.palettel;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyp)) {
				return ColorPalette.palettem;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyq)) {
				return ColorPalette.paletten;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyr)) {
				return ColorPalette.paletteo;
			}
			else if (skinKey.equals(ThemeColors2.themeKeys)) {
				return ColorPalette.palettep;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyt)) {
				return ColorPalette.paletteq;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyu)) {
				return ColorPalette.paletter;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyv)) {
				return ColorPalette.palettes;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyw)) {
				return ColorPalette.palettet;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyx)) {
				return ColorPalette.paletteu;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyy)) {
				return ColorPalette.palettev;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyz)) {
				return ColorPalette.palettew;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyA)) {
				return ColorPalette.palettex;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyB)) {
				return ColorPalette.palettey;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyC)) {
				return ColorPalette.palettez;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyD)) {
				return ColorPalette.paletteA;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyE)) {
				return ColorPalette.paletteB;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyF)) {
				return ColorPalette.paletteC;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyG)) {
				return ColorPalette.paletteD;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyH)) {
				return ColorPalette.paletteE;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyI)) {
				return ColorPalette.paletteF;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyK)) {
				return ColorPalette.paletteH;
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
				// From here the key and colour suffixes no longer follow one pattern. themeKeyJ0
				// is tested between D0 and E0 and yields paletteG0, while E0 through I0 yield B0
				// through F0. Move a key and its returned value together when reordering or
				// inserting entries.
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
				// The three single-letter keys are tested last, with b before a: b gives
				// paletteI0, a gives paletteH0 and c gives paletteJ0.
				return ColorPalette.paletteI0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeya)) {
				return ColorPalette.paletteH0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyc)) {
				return ColorPalette.paletteJ0;
			}
		}
		else if (AppConfig.getSkinMode() == SkinMode.DARK) {
			// DARK reads ColorPalette like the branch above, but as a separate list. A key added
			// or changed in one list is not seen by the other.
			if (skinKey.equals(ThemeColors2.themeKeyd)) {
				return ColorThemeB.colorThemeBa;
			}
			else if (skinKey.equals(ThemeColors2.themeKeye)) {
				return ColorPalette.paletteb;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyf)) {
				return ColorPalette.palettec;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyg)) {
				return ColorPalette.paletted;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyh)) {
				return ColorPalette.palettee;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyi)) {
				return ColorPalette.palettef;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyj)) {
				return ColorPalette.paletteg;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyk)) {
				return ColorPalette.paletteh;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyl)) {
				return ColorPalette.palettei;
			}
			else if (skinKey.equals(ThemeColors2.themeKeym)) {
				return ColorPalette.palettej;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyn)) {
				return ColorPalette.palettek;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyo)) {
				return ColorPalette.palettel;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyp)) {
				return ColorPalette.palettem;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyq)) {
				return ColorPalette.paletten;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyr)) {
				return ColorPalette.paletteo;
			}
			else if (skinKey.equals(ThemeColors2.themeKeys)) {
				return ColorPalette.palettep;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyt)) {
				return ColorPalette.paletteq;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyu)) {
				return ColorPalette.paletter;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyv)) {
				return ColorPalette.palettes;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyw)) {
				return ColorPalette.palettet;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyx)) {
				return ColorPalette.paletteu;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyy)) {
				return ColorPalette.palettev;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyz)) {
				return ColorPalette.palettew;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyA)) {
				return ColorPalette.palettex;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyB)) {
				return ColorPalette.palettey;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyC)) {
				return ColorPalette.palettez;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyD)) {
				return ColorPalette.paletteA;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyE)) {
				return ColorPalette.paletteB;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyF)) {
				return ColorPalette.paletteC;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyG)) {
				return ColorPalette.paletteD;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyH)) {
				return ColorPalette.paletteE;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyI)) {
				return ColorPalette.paletteF;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyJ)) {
				return ColorPalette.paletteG;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyK)) {
				return ColorPalette.paletteH;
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
				return ColorPalette.paletteJ0;
			}
		}
		else if (AppConfig.getSkinMode() == SkinMode.LIGHT) {
			// The ColorThemeB values' suffixes do not follow the keys' letters: for example
			// themeKeyL gives colorThemeBH, themeKeyJ has no entry here, and colorThemeBN serves
			// both themeKeyR and themeKeyW. Look up each value by its own key, not
			// by the pattern.
			if (skinKey.equals(ThemeColors2.themeKeyd)) {
				return ColorThemeB.colorThemeBa;
			}
			else if (skinKey.equals(ThemeColors2.themeKeye)) {
				return ColorThemeB.colorThemeBb;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyf)) {
				return ColorThemeB.colorThemeBc;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyg)) {
				return ColorThemeB.colorThemeBd;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyh)) {
				return ColorThemeB.colorThemeBe;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyi)) {
				return ColorThemeB.colorThemeBf;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyj)) {
				return ColorThemeB.colorThemeBg;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyk)) {
				return ColorThemeB.colorThemeBh;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyl)) {
				return ColorThemeB.colorThemeBi;
			}
			else if (skinKey.equals(ThemeColors2.themeKeym)) {
				return ColorThemeB.colorThemeBj;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyn)) {
				return ColorThemeB.colorThemeBk;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyo)) {
				return ColorThemeB.colorThemeBl;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyp)) {
				return ColorThemeB.colorThemeBm;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyq)) {
				return ColorThemeB.colorThemeBn;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyr)) {
				return ColorThemeB.colorThemeBo;
			}
			else if (skinKey.equals(ThemeColors2.themeKeys)) {
				return ColorThemeB.colorThemeBp;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyt)) {
				return ColorThemeB.colorThemeBq;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyu)) {
				return ColorThemeB.colorThemeBr;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyv)) {
				return ColorThemeB.colorThemeBs;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyw)) {
				return ColorThemeB.colorThemeBt;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyx)) {
				return ColorThemeB.colorThemeBu;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyy)) {
				return ColorThemeB.colorThemeBv;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyz)) {
				return ColorThemeB.colorThemeBw;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyA)) {
				return ColorThemeB.colorThemeBx;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyB)) {
				return ColorThemeB.colorThemeBy;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyC)) {
				return ColorThemeB.colorThemeBz;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyD)) {
				return ColorThemeB.colorThemeBA;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyE)) {
				return ColorThemeB.colorThemeBB;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyF)) {
				return ColorThemeB.colorThemeBC;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyG)) {
				return ColorThemeB.colorThemeBD;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyH)) {
				return ColorThemeB.colorThemeBE;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyI)) {
				return ColorThemeB.colorThemeBF;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyK)) {
				return ColorThemeB.colorThemeBG;
			}

			else if (skinKey.equals(ThemeColors2.themeKeyL)) {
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
				return ColorThemeB.colorThemeBS;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyY)) {
				return ColorThemeB.colorThemeBT;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyZ)) {
				return ColorThemeB.colorThemeBU;
			}

			else if (skinKey.equals(ThemeColors2.themeKeya0)) {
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
				// As in the ColorPalette tables, b is tested before a: b gives colorThemeBG0, a
				// gives colorThemeBF0 and c gives colorThemeBH0.
				return ColorThemeB.colorThemeBG0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeya)) {
				return ColorThemeB.colorThemeBF0;
			}
			else if (skinKey.equals(ThemeColors2.themeKeyc)) {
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
		return AppConfig.getSkinMode() == SkinMode.LIGHT ? values[1] : values[0];
	}

	// The same lookup under the names that the screens call it by.
	public static int getColor(String skinKey) { return getSkinColor(skinKey); }
	public static int getValue(String skinKey) { return getSkinColor(skinKey); }
	public static int resolve(String skinKey) { return getSkinColor(skinKey); }
	public static int getDrawableResource(String skinKey) { return getSkinColor(skinKey); }
	public static int getAttrValue(String skinKey) { return getSkinColor(skinKey); }
	public static int getResourceId(String skinKey) { return getSkinColor(skinKey); }
	public static int getSkinValue(String skinKey) { return getSkinColor(skinKey); }
}
