package com.drateto.function.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.FunctionTestHost;
import com.dralavia.MyDrateto;
import com.dralavia.R;
import com.drateto.variable.object.news.GetVideoData;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** The news channel's video event opens the video page through the main activity, which steps through the channel's videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoChannelDetailV2Test {

	@After
	public void closeQuoteServers() {
		FunctionTestHost.closeQuoteServers();
	}

	private static GetVideoData video(String id, String title) {
		GetVideoData data = new GetVideoData();
		data.videoId = id;
		data.urlId = id;
		data.title = title;
		return data;
	}

	@Test
	public void theVideoEventShowsTheTappedVideoAndStepsBack() {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		ShadowLooper.idleMainLooper();
		ArrayList<GetVideoData> videos = new ArrayList<>();
		videos.add(video("v1", "First"));
		videos.add(video("v2", "Second"));
		Bundle config = new Bundle();
		config.putParcelableArrayList("VideoData", videos);
		config.putInt("VideoPosition", 1);
		Bundle event = new Bundle();
		event.putString("FunctionType", "EventManager");
		event.putString("FunctionEvent", "VideoChannelDetail");
		event.putBundle("Config", config);
		main.doFunctionEvent(event);
		ShadowLooper.idleMainLooper();

		Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(String.valueOf(page), page instanceof VideoChannelDetailV2);
		android.view.View bar = main.getSupportActionBar().getCustomView();
		TextView title = bar.findViewById(R.id.action_bar_title);
		assertEquals("Second", title.getText().toString());
		assertFalse(bar.findViewById(R.id.action_bar_next_button).isEnabled());
		assertTrue(bar.findViewById(R.id.action_bar_previous_button).isEnabled());

		bar.findViewById(R.id.action_bar_previous_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("First", title.getText().toString());
		assertFalse(bar.findViewById(R.id.action_bar_previous_button).isEnabled());
	}
}
