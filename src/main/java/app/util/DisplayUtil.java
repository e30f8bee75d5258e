/*
 * Turns dp, sp and sizes drawn for a screen 320 wide into pixels for the current display, reads
 * the screen and system bar sizes, and builds TextViews and sizes their text. Each dp, sp and
 * ratio conversion reads the DisplayMetrics from the context's resources at the moment of the
 * call, and nothing is cached between calls. fitText is the core of the text helpers. It measures
 * with a copy of the view's Paint and lowers the size one pixel at a time until the string's
 * measured width fits, then sets that size in px. The long run of one-line methods at the end are
 * other names that forward their arguments straight to these methods.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

/** Screen sizes, dp and sp conversions, and text that shrinks to fit a width. */
public class DisplayUtil {

	/**
	 * The metrics are fetched again on every call instead of being kept in a field, so each result
	 * follows the metrics the resources hold at that moment.
	 */
	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * The DIP unit multiplies by the display density, so at a density of 2.0 a value of 16 dp
	 * gives 32 px, and at 1.0 it stays the same.
	 */
	public static float dpToPx(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
	}

	/** For Kotlin callers, which pass whole dp without a conversion to float. */
	public static float dpToPx(Context context, int dp) {
		// The explicit cast is what makes this call reach the float overload; without it, the int
		// argument would pick this same method again and recurse without end.
		return dpToPx(context, (float) dp);
	}

	/**
	 * Rounds to the nearest pixel. At a density of 1.5, 10.5 dp gives 15.75, which rounds to 16.
	 */
	public static int dpToPxInt(Context context, float dp) {
		return Math.round(dpToPx(context, dp));
	}

	/** A text size in sp, so that it follows the user's font scale. */
	public static float getScaledSize(Context context, float sp) {
		// The SP unit also takes the user's font scale into account, unlike dpToPx. The same
		// number therefore grows when the system font is made larger.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
	}

	/**
	 * The cast steers the call to the float overload, in the same way as the int form of dpToPx.
	 */
	public static float getScaledSize(Context context, int sp) {
		return getScaledSize(context, (float) sp);
	}

	/** A size given for a portrait screen 320 dp wide, scaled to this screen's narrow side, in px. */
	public static float getRatioSize(Context context, float size) {
		// The narrow side is used so that the result is the same in portrait and landscape. On a
		// 1080 x 2340 px screen the narrow side is 1080, so a size of 20 gives 20 * 1080 / 320 =
		// 67.5 px.
		return size * Math.min(metrics(context).widthPixels, metrics(context).heightPixels) / 320f;
	}

	public static int getRatioSizeInt(Context context, float size) {
		// Math.round rounds halves upward, so the 67.5 from the example above becomes 68.
		return Math.round(getRatioSize(context, size));
	}

	/**
	 * Gives the current width in px as a float, so callers can divide it without a cast.
	 */
	public static float getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	/**
	 * Gives the current height in px, read from the same metrics as the width.
	 */
	public static float getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	/**
	 * This is 0 on a platform that has no status_bar_height resource. It is not the live inset of
	 * the current window.
	 */
	public static int statusBarHeight(Context context) {
		return dimenOf(context, "status_bar_height");
	}

	/**
	 * As with the status bar, this is 0 where the resource is missing, whether or not a navigation
	 * bar is actually shown.
	 */
	public static int navigationBarHeight(Context context) {
		return dimenOf(context, "navigation_bar_height");
	}

	/**
	 * Looks up the platform's own "android" dimens, so the app needs no resource of its own.
	 * getIdentifier returns 0 when the name is not found.
	 */
	private static int dimenOf(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "dimen", "android");
		// Only an id above 0 is passed on to getDimensionPixelSize, which gives the size as a
		// whole number of pixels.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * textSize is in px. A fresh Paint uses the default typeface, so this width can differ from
	 * what a TextView with another font or bold style shows.
	 */
	public static float measureTextWidth(String text, float textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		// A null text is measured as the empty string, which gives a width of 0.
		return paint.measureText(text == null ? "" : text);
	}

	/**
	 * Shows the text at textSize px, smaller where it would not fit in width px; a scroller's text (an article) keeps the
	 * size and wraps.
	 */
	public static void fitText(TextView view, String text, double width, double textSize) {
		// A null text is shown and measured as empty, so the rest of the method never touches
		// null.
		if (text == null) {
			text = "";
		}
		// Measuring a copy keeps the view's typeface and style but leaves the view's own Paint
		// unchanged while the size is tried out.
		Paint paint = new Paint(view.getPaint());
		// A room of 0 turns the shrinking loop off, so text inside a ScrollView keeps the
		// requested size. Otherwise both paddings are taken off the width. When the paddings are
		// as wide as the width or wider, room is 0 or less, and the text also keeps its size.
		float room = view.getParent() instanceof ScrollView ? 0 : (float) width - view.getPaddingLeft() - view.getPaddingRight();
		float size = (float) textSize;
		paint.setTextSize(size);
		// Steps down 1 px at a time and never goes below 1 px. For example, a width of 200 with
		// paddings of 10 on each side leaves a room of 180. If the text measures 240 at size 40
		// and its width scales with the size, it drops to about 180 near size 30, where the loop
		// stops.
		while (room > 0 && size > 1 && paint.measureText(text) > room) {
			size -= 1;
			paint.setTextSize(size);
		}
		// The size is set in px, the unit used to measure it, so the text is shown at exactly the
		// size that fit. With the default sp unit it would be scaled a second time.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		view.setText(text);
	}

	/** For Kotlin callers, which pass a whole width and a float size without conversions. */
	public static void fitText(TextView view, String text, int width, float textSize, int color) {
		// Casting width to double, with the float size widening to double, selects the double
		// overload below. Passing the int as it is would select this same method again and
		// recurse.
		fitText(view, text, (double) width, textSize, color);
	}

	public static void fitText(TextView view, String text, double width, double textSize, int color) {
		// The colour is set first, and the four-argument fitText then sets the size and the text.
		// The four-argument forms leave whatever colour the view already had.
		view.setTextColor(color);
		fitText(view, text, width, textSize);
	}

	/** A text view; a background of -999 leaves it transparent. */
	public static TextView createTextView(Context context, String text, float textSize, boolean bold, int maxLines,
			int color, boolean shadow, int background, int gravity) {
		// Every view is built new each time. Its text is set before the styling is applied.
		TextView view = new TextView(context);
		view.setText(text);
		// The size here is in dp, not sp, so these views do not follow the user's font scale,
		// unlike sizes from getScaledSize.
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		view.setTextColor(color);
		if (bold) {
			view.setTypeface(Typeface.DEFAULT_BOLD);
		}
		// A maxLines of 0 or less leaves the TextView's default line limit unchanged.
		if (maxLines > 0) {
			view.setMaxLines(maxLines);
		}
		if (shadow) {
			// The shadow has a radius of 2 px and is offset 1 px right and 1 px down, in black.
			view.setShadowLayer(2, 1, 1, Color.BLACK);
		}
		// Any value other than -999 is used as an ARGB background colour, so -999 itself can never
		// be applied as a colour.
		if (background != -999) {
			view.setBackgroundColor(background);
		}
		// The gravity is always set, so callers must pass the value they want, such as
		// Gravity.CENTER.
		view.setGravity(gravity);
		return view;
	}

	public static TextView createTextView(Context context, String text, float textSize, boolean bold, int color,
			boolean shadow, int background, int gravity) {
		// Passes a maxLines of 0, so the default line limit is kept.
		return createTextView(context, text, textSize, bold, 0, color, shadow, background, gravity);
	}

	public static TextView createTextView(Context context, String text, float textSize, int color, int background,
			int gravity) {
		// Also turns bold and the shadow off, leaving only the colour, background and gravity to
		// choose.
		return createTextView(context, text, textSize, false, 0, color, false, background, gravity);
	}

	// The same conversions and text fitting under the names that the screens call them by.
	public static float dp(Context context, float dp) { return dpToPx(context, dp); }
	/**
	 * From here on, each method only forwards its arguments to the conversion or fitText overload
	 * whose parameter types match. In the fitting methods, v is the view, t the text, w the width
	 * in px, s the size in px and c the text colour.
	 */
	public static float dpToPixel(Context context, float dp) { return dpToPx(context, dp); }
	public static float toPixels(Context context, float dp) { return dpToPx(context, dp); }
	public static float toPixel(Context context, float dp) { return dpToPx(context, dp); }
	public static float toPxFloat(Context context, float dp) { return dpToPx(context, dp); }
	public static float getDpSize(Context context, float dp) { return dpToPx(context, dp); }
	public static float getPixelSize(Context context, float dp) { return dpToPx(context, dp); }
	public static float scale(Context context, float dp) { return dpToPx(context, dp); }
	public static float convertDpToPixel(Context context, float dp) { return dpToPx(context, dp); }
	public static float dipToPixel(Context context, float dp) { return dpToPx(context, dp); }
	/**
	 * These five round through dpToPxInt, so for the same dp they return the float helpers' result
	 * rounded to the nearest pixel.
	 */
	public static int dpInt(Context context, float dp) { return dpToPxInt(context, dp); }
	public static int toPixelInt(Context context, float dp) { return dpToPxInt(context, dp); }
	public static int scaleSizeInt(Context context, float dp) { return dpToPxInt(context, dp); }
	public static int toPx(Context context, float dp) { return dpToPxInt(context, dp); }
	public static int scaledPixels(Context context, float dp) { return dpToPxInt(context, dp); }
	public static float scaledSize(Context context, float sp) { return getScaledSize(context, sp); }
	public static float scaleSize(Context context, float sp) { return getScaledSize(context, sp); }
	public static float getScaledDimen(Context context, float sp) { return getScaledSize(context, sp); }
	public static float spToPx(Context context, float sp) { return getScaledSize(context, sp); }
	/**
	 * The int argument here reaches the int overload of getScaledSize, which casts it to float.
	 */
	public static float spToPx(Context context, int sp) { return getScaledSize(context, sp); }
	/**
	 * The int argument calls the int overload of dpToPx, so the value is treated as dp.
	 */
	public static float dimension(Context context, int dp) { return dpToPx(context, dp); }
	/**
	 * Despite the dp in its name, this method and the three after it use the sp unit, so their
	 * results follow the font scale.
	 */
	public static float scaleDp(Context context, float sp) { return getScaledSize(context, sp); }
	public static float getScaled(Context context, float sp) { return getScaledSize(context, sp); }
	public static float toScaledPixels(Context context, float sp) { return getScaledSize(context, sp); }
	public static float getTextSize(Context context, float sp) { return getScaledSize(context, sp); }
	/**
	 * The sp conversion is rounded to a whole pixel, so at a scaled density of 2.0, 14.3 sp gives
	 * 28.6, which rounds to 29.
	 */
	public static int scaleTextSize(Context context, float sp) { return Math.round(getScaledSize(context, sp)); }
	public static float screenWidth(Context context) { return getScreenWidth(context); }
	/**
	 * Returns the screen width in px, the same value as getScreenWidth.
	 */
	public static float getMaxTextSize(Context context) { return getScreenWidth(context); }
	public static float screenHeight(Context context) { return getScreenHeight(context); }
	/**
	 * In each pair below, the four-argument form keeps the view's current colour, and the
	 * five-argument form sets colour c first.
	 */
	public static void applyText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void applyText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void fitColorText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void fitColorText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void fitColoredText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void fitColoredText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void fitTextKeepColor(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void fitTextKeepColor(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void fitTextNoColor(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void fitTextNoColor(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void fitTextSize(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void fitTextSize(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void fitTextWithColor(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void fitTextWithColor(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setAutoFitButton(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setAutoFitButton(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setAutoFitText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setAutoFitText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	/**
	 * This int width and float size form goes through the int overload of fitText, which casts the
	 * width to double.
	 */
	public static void setAutoFitText(TextView v, String t, int w, float s, int c) { fitText(v, t, w, s, c); }
	public static void setAutoFitTextColor(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setAutoFitTextColor(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setAutoSizeText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setAutoSizeText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setAutoSizeTextWithColor(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setAutoSizeTextWithColor(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setAutoText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setAutoText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setAutoTextWithColor(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setAutoTextWithColor(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setButtonText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setButtonText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setColoredLabel(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setColoredLabel(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setColoredText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setColoredText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setColoredTextFitWidth(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setColoredTextFitWidth(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setFitColorText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setFitColorText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setFitColoredText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setFitColoredText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setFitText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setFitText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setFitTextColor(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setFitTextColor(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setFitTextSize(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setFitTextSize(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setFitTextWithColor(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setFitTextWithColor(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setFittedColorText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setFittedColorText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setFittedColoredText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setFittedColoredText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setFittedText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setFittedText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setFittedTextWithColor(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setFittedTextWithColor(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setLabel(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setLabel(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setLabelColored(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setLabelColored(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setScaledText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setScaledText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setSizedText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setSizedText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setStyledText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setStyledText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	/**
	 * These are static and take the view first, so they never clash with TextView's own setText
	 * and can be called without a view instance.
	 */
	public static void setText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setTextAutoFit(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setTextAutoFit(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setTextFit(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setTextFit(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setTextFitColor(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setTextFitColor(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setTextFitWidth(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setTextFitWidth(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setTextPlain(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setTextPlain(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setTextStyle(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setTextStyle(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setTextStyled(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setTextStyled(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setTextView(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setTextView(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setTextWithWidth(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setTextWithWidth(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setTextWithWidthAndColor(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setTextWithWidthAndColor(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setTextWithinWidth(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setTextWithinWidth(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setTitle(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setTitle(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setTitleStyle(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setTitleStyle(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setTitleText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setTitleText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setValueText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setValueText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setupEditText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setupEditText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void setupTextView(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void setupTextView(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void styleLabel(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void styleLabel(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	public static void styleText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
	public static void styleText(TextView v, String t, double w, double s, int c) { fitText(v, t, w, s, c); }
	/**
	 * This last name has only a four-argument form, so it always keeps the view's colour.
	 */
	public static void setAutoFitButtonText(TextView v, String t, double w, double s) { fitText(v, t, w, s); }
}
