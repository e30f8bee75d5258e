package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralavia.R;

/** The views of layout video_channel_detail: the video page, whose player is the fragment youtube_player_fragment. */
public class VideoChannelDetailBinding {
	private final LinearLayout rootView;

	private VideoChannelDetailBinding(LinearLayout root) {
		rootView = root;
	}

	public LinearLayout getRoot() {
		return rootView;
	}

	public static VideoChannelDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return new VideoChannelDetailBinding((LinearLayout) inflater.inflate(R.layout.video_channel_detail, parent, attachToParent));
	}
}
