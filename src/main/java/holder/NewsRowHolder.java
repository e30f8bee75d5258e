/*
 * Finds a row's time and title TextViews by id once and keeps them; calling bindView again points
 * the holder at another row's views.
 */
package holder;

import android.view.View;
import android.widget.TextView;

import com.drateto.function.IdRes;

/** The time and title views of one news row. */
public class NewsRowHolder {

	private TextView timeView;
	private TextView titleView;

	public NewsRowHolder(View row) {
		bindView(row);
	}

	public void bindView(View row) {
		timeView = (TextView) row.findViewById(IdRes.time);
		titleView = (TextView) row.findViewById(IdRes.title);
	}

	public TextView getTimeView() {
		return timeView;
	}

	public TextView getTitleView() {
		return titleView;
	}
}
