package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;

import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;

/**
 * One news item of a channel's list (event FinanceNewsDetail, from FinanceNewsListFragment): its title and time
 * from the list's reply ("rawData", row "newsIndex": 0 the time yyyyMMddHHmm, 1 the id, 4 the title), its text
 * asked for by its id (the reply is the text itself, as NewsFrame shows it).
 */
public class FinanceNewsDetailFragment extends BaseFragment {
	private TextView contentText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.news_details, container, false);
		String[] row = ParserTelegram.parseNewsList(arguments.getByteArray("rawData"))[arguments.getInt("newsIndex")];
		((TextView) root.findViewById(IdRes.news_details_title)).setText(row[0].substring(0, 4) + "/" + row[0].substring(4, 6) + "/"
				+ row[0].substring(6, 8) + " " + row[0].substring(8, 10) + ":" + row[0].substring(10, 12) + " " + row[4]);
		contentText = (TextView) root.findViewById(IdRes.news_details_content);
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
}
