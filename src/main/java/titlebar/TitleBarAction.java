package titlebar;

import android.view.View;

/** Actions of a title bar's buttons. */
public class TitleBarAction {

	/** Told which button (by the type it was added with) was tapped. */
	public interface OnActionListener {
		void onAction(View v, int type);
	}
}
