/*
 * Inflates the video player's action bar layout and looks up its four views once, so callers can
 * use the fields instead of calling findViewById.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dralavia.R;

/** The views of layout video_channel_action_bar: the video player's action bar. */
public class VideoChannelActionBarBinding {
	private final LinearLayout rootView;
	public final TextView actionBarBackButton;
	public final TextView actionBarTitle;
	public final Button actionBarPreviousButton;
	public final Button actionBarNextButton;

	private VideoChannelActionBarBinding(View root) {
		// The cast needs the inflated root to be a LinearLayout. When attachToParent is true,
		// inflate returns the parent, so the parent is cast and all lookups search inside it.
		rootView = (LinearLayout) root;
		// Each lookup gives null if the layout lacks that id.
		actionBarBackButton = root.findViewById(R.id.action_bar_back_button);
		actionBarTitle = root.findViewById(R.id.action_bar_title);
		actionBarPreviousButton = root.findViewById(R.id.action_bar_previous_button);
		actionBarNextButton = root.findViewById(R.id.action_bar_next_button);
	}

	public LinearLayout getRoot() {
		return rootView;
	}

	public static VideoChannelActionBarBinding inflate(LayoutInflater inflater, ViewGroup parent,
			boolean attachToParent) {
		return new VideoChannelActionBarBinding(
				inflater.inflate(R.layout.video_channel_action_bar, parent, attachToParent));
	}
}
