/*
 * Extends the account screen so that both side buttons apply the CA code from the latest received
 * data. Each click posts a message, and the handler passes the stored code to the host's trade
 * controller.
 */
package com.dralavia;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.account.AccountFragment;

import trade.TradeHost;

public class CaAccountFragment extends AccountFragment {
	private final int MSG_APPLY_CA = 1;
	private String caCode;
	private Handler handler;

	public CaAccountFragment() {
		caCode = "";
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == MSG_APPLY_CA) {
					((TradeHost) getContext()).getTradeController().applyCaCode(caCode, false);
				}
			}
		};
	}

	@Override
	protected void initViews() {
		super.initViews();
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.sendEmptyMessage(MSG_APPLY_CA);
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.sendEmptyMessage(MSG_APPLY_CA);
			}
		});
	}

	@Override
	public void onDataReceived(Object data) {
		super.onDataReceived(data);
		// Each arrival overwrites the stored code, so a click uses the newest value; before any
		// data arrives the code is empty, and data must be a TPTelegramData or the cast throws.
		caCode = ((TPTelegramData) data).CACODE;
	}
}
