/*
 * Builds a horizontal bar of buttons followed by a title that takes the rest of the width. The
 * Builder owns the layout until create() appends the title and wraps the bar in a TitleBar. Each
 * button's click handler reads the builder's listener field at the moment of the tap, so the
 * listener can be set before or after the buttons are added. Call create() once, after the last
 * button: it adds the same title view each time it runs.
 */
package titlebar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Title bar of a title and buttons; a tapped button is reported to the listener with its type. */
public class TitleBar {

	/**
	 * The bar's root layout, built and filled by Builder.
	 */
	private final LinearLayout view;

	private TitleBar(LinearLayout view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public ViewGroup.LayoutParams getLayoutParams() {
		// A new params object on each call: full width, height of the content, meant for a
		// LinearLayout parent.
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** Builds a title bar: buttons on the left in the order added, then the title. */
	public static class Builder {

		private final Context context;
		private final LinearLayout bar;
		private final TextView titleView;
		private TitleBarAction.OnActionListener listener;

		public Builder(Context context) {
			this.context = context;
			bar = new LinearLayout(context);
			// Centers buttons and title vertically, so children of different heights line up.
			bar.setGravity(Gravity.CENTER_VERTICAL);
			bar.setBackgroundColor(0xFF20272A);
			titleView = new TextView(context);
			titleView.setTextColor(Color.WHITE);
			titleView.setTextSize(18);
			titleView.setGravity(Gravity.CENTER);
		}

		public Builder setTitle(String title) {
			titleView.setText(title);
			return this;
		}

		public Builder setOnActionListener(TitleBarAction.OnActionListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder addButton(final int type, String text) {
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps made while no listener is set are dropped.
					if (listener != null) {
						listener.onAction(v, type);
					}
				}
			});
			bar.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return this;
		}

		public TitleBar create() {
			// Width 0 with weight 1 gives the title all the space the buttons leave. It is added
			// last, so it sits to the right of every button.
			bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			return new TitleBar(bar);
		}
	}
}
