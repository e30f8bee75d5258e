package feature;

import android.os.Bundle;

import com.drateto.trade.account.HtmlPageFragment;

import org.greenrobot.eventbus.EventBus;

import launch.WebAuctionEvent;

/** The securities auction as the broker's web page (config WEB_AUCTION_URL), for the branch the trade menu posted. */
public class WebAuctionFragment extends HtmlPageFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!arguments.containsKey("URL")) {
			String url = properties.getProperty("WEB_AUCTION_URL", "about:blank");
			WebAuctionEvent event = EventBus.getDefault().removeStickyEvent(WebAuctionEvent.class);
			if (event != null)
				url += (url.contains("?") ? "&" : "?") + "branch=" + event.branchNo;
			arguments.putString("URL", url);
		}
	}
}
