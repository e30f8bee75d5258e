package com.drateto.function.news;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drateto.variable.object.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.customlist.CustomStockUtility;
import app.util.PrefUtil;

/** The stocks whose news the user follows, kept in the "NewChannel" settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsChannelViewModelTest {

	@Test
	public void aSubscriptionChangeOutlivesTheScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// the login names the custom groups
		PrefUtil.putString(app, "LIST_NAME_" + AppConfig.appId + "_" + AppConfig.appVersion, "1:Tech");
		// and loads their stocks, which the screen's quote request reads once the session offers the custom list
		CustomStockUtility.getStockData(app);
		new NewsChannelViewModel(app).updateSubscription("2330", false);
		new NewsChannelViewModel(app).updateSubscription("2317", false);
		NewsChannelViewModel reopened = new NewsChannelViewModel(app);
		assertFalse(reopened.isUnsubscribed("2330"));
		assertFalse(reopened.isUnsubscribed("2317"));

		reopened.updateSubscription("2330", true);
		reopened = new NewsChannelViewModel(app);
		assertTrue(reopened.isUnsubscribed("2330"));
		assertFalse(reopened.isUnsubscribed("2317"));
	}
}
