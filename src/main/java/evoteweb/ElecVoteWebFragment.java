package evoteweb;

import android.os.Bundle;

import com.drateto.trade.account.HtmlPageFragment;

/** Electronic voting as the broker's web page (config ELEC_VOTE_URL). */
public class ElecVoteWebFragment extends HtmlPageFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!arguments.containsKey("URL"))
			arguments.putString("URL", properties.getProperty("ELEC_VOTE_URL", "about:blank"));
	}
}
