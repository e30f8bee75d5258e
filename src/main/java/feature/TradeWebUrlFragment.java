package feature;

import com.drateto.trade.account.HtmlPageFragment;

/** A web page of the trade server (config "URL" or "HTML"), as HtmlPageFragment shows it. */
public class TradeWebUrlFragment extends HtmlPageFragment {
}
