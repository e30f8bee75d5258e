package feature;

import android.os.Bundle;

import com.drateto.trade.account.HtmlPageFragment;

/** A channel of the menu (MENU_CHANNEL...) as the broker's web page: config DRATETO_CHANNEL_URL followed by the channel's code. */
public class ChannelFragment extends HtmlPageFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!arguments.containsKey("URL"))
			arguments.putString("URL", properties.getProperty("DRATETO_CHANNEL_URL", "about:blank") + arguments.getString("code", ""));
	}
}
