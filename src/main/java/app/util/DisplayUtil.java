package app.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/** Screen sizes, dp and sp conversions, and text that shrinks to fit a width. */
public class DisplayUtil {

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static float dpToPx(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
	}

	public static int dpToPxInt(Context context, float dp) {
		return Math.round(dpToPx(context, dp));
	}

	/** A text size in sp, so that it follows the user's font scale. */
	public static float getScaledSize(Context context, float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
	}

	public static float getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static float getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	public static int statusBarHeight(Context context) {
		return dimenOf(context, "status_bar_height");
	}

	public static int navigationBarHeight(Context context) {
		return dimenOf(context, "navigation_bar_height");
	}

	private static int dimenOf(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static float measureTextWidth(String text, float textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		return paint.measureText(text == null ? "" : text);
	}

	/** Shows the text at textSize px, smaller where it would not fit in width px. */
	public static void fitText(TextView view, String text, double width, double textSize) {
		if (text == null) {
			text = "";
		}
		Paint paint = new Paint(view.getPaint());
		float room = (float) width - view.getPaddingLeft() - view.getPaddingRight();
		float size = (float) textSize;
		paint.setTextSize(size);
		while (room > 0 && size > 1 && paint.measureText(text) > room) {
			size -= 1;
			paint.setTextSize(size);
		}
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		view.setText(text);
	}

	public static void fitText(TextView view, String text, double width, double textSize, int color) {
		view.setTextColor(color);
		fitText(view, text, width, textSize);
	}

	/** A text view; a background of -999 leaves it transparent. */
	public static TextView createTextView(Context context, String text, float textSize, boolean bold, int maxLines,
			int color, boolean shadow, int background, int gravity) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		view.setTextColor(color);
		if (bold) {
			view.setTypeface(Typeface.DEFAULT_BOLD);
		}
		if (maxLines > 0) {
			view.setMaxLines(maxLines);
		}
		if (shadow) {
			view.setShadowLayer(2, 1, 1, 0xFF000000);
		}
		if (background != -999) {
			view.setBackgroundColor(background);
		}
		view.setGravity(gravity);
		return view;
	}

	public static TextView createTextView(Context context, String text, float textSize, boolean bold, int color,
			boolean shadow, int background, int gravity) {
		return createTextView(context, text, textSize, bold, 0, color, shadow, background, gravity);
	}

	public static TextView createTextView(Context context, String text, float textSize, int color, int background,
			int gravity) {
		return createTextView(context, text, textSize, false, 0, color, false, background, gravity);
	}
}
