package com.drateto.function;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;

import app.net.PacketListener;
import app.net.TelegramResponse;
import app.util.PrefUtil;
import app.util.ViewUtil;
import request.RequestBuilder;

/**
 * One news item of a channel's list (event FinanceNewsDetail, from FinanceNewsListFragment): its title and time
 * from the list's reply ("rawData", row "newsIndex": 0 the time yyyyMMddHHmm, 1 the id, 4 the title), its text
 * asked for by its id (the reply is the text itself, as NewsFrame shows it). Its bar is the list's kind: 返回, the list's
 * title, and 縮小 / 放大, which step the news lists' zoom (NEWS_FONT_SIZE, by 2 on the rows' 18 dp) for this text too.
 */
public class FinanceNewsDetailFragment extends BaseFragment {
	private TextView titleText, contentText, smaller, larger;
	private int fontSize, zoomMin, zoomMax;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.news_details, container, false);
		String[] row = ParserTelegram.parseNewsList(arguments.getByteArray("rawData"))[arguments.getInt("newsIndex")];
		titleText = (TextView) root.findViewById(IdRes.news_details_title);
		titleText.setText(row[0].substring(0, 4) + "/" + row[0].substring(4, 6) + "/"
				+ row[0].substring(6, 8) + " " + row[0].substring(8, 10) + ":" + row[0].substring(10, 12) + " " + row[4]);
		contentText = (TextView) root.findViewById(IdRes.news_details_content);
		setZoomBar(inflater, container);
		PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().getNewsContentTelegram(arguments.getString("functionID"), row[1]),
				new PacketListener() {
					@Override
					public void onResponse(TelegramResponse response) {
						// the item's text, or an error reply's message
						final String text = response.isSuccess() ? response.content : response.message;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								contentText.setText(text);
							}
						});
					}

					@Override
					public void onClosed() {
					}
				});
		return root;
	}

	private void setZoomBar(LayoutInflater inflater, ViewGroup container) {
		View bar = inflater.inflate(LayoutIds.actionbar_style_zoom, container, false);
		TextView back = (TextView) bar.findViewById(IdRes.actionbar_left);
		back.setText(properties.getProperty("BACK", ""));
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		TextView title = (TextView) bar.findViewById(IdRes.actionbar_title);
		title.setTextSize(ViewUtil.dpToPx(activity, 20));
		title.setText(arguments.getString("TitleName"));
		smaller = (TextView) bar.findViewById(IdRes.actionbar_zoom_left);
		larger = (TextView) bar.findViewById(IdRes.actionbar_zoom_right);
		smaller.setText(StringIds.BtnZoomDown);
		larger.setText(StringIds.BtnZoomUp);
		View.OnClickListener zoom = new View.OnClickListener() {
			public void onClick(View v) {
				fontSize += v == larger ? 2 : -2;
				PrefUtil.saveString(activity, "NEWS_FONT_SIZE", String.valueOf(fontSize));
				showFontSize();
			}
		};
		smaller.setOnClickListener(zoom);
		larger.setOnClickListener(zoom);
		zoomMax = Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MAX", "10"));
		zoomMin = Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MIN", "-10"));
		try {
			fontSize = Integer.parseInt(PrefUtil.getString(activity, "NEWS_FONT_SIZE"));
		} catch (Exception e) {
			fontSize = 0;
		}
		showFontSize();
		getSupportActionBar().setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(bar);
	}

	/** The title and text at the rows' 18 dp and the zoom; a button stops at the zoom's end. */
	private void showFontSize() {
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18 + fontSize);
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18 + fontSize);
		smaller.setEnabled(fontSize > zoomMin);
		larger.setEnabled(fontSize < zoomMax);
	}
}
