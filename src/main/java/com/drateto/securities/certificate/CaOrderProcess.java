package com.drateto.securities.certificate;

import android.os.Handler;
import android.os.Looper;

import com.drateto.securities.object.TelegramBuilder;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramDataParser;

import app.net.PacketListener;
import app.net.TelegramResponse;
import cert.CaOrderParams;

/**
 * Applies for (orderType 1) or renews (orderType 3) the user's signing certificate through the trade
 * server: the callback is first asked for the input (inputValue), then the order is sent.
 */
public class CaOrderProcess implements ICAOrder {
	public static final int APPLY = 1;
	public static final int RENEW = 3;

	private final ICACallBack.CAType caType;
	public UserInfo userInfo;
	public CaOrderParams params;
	public String inputValue = "";
	public int orderType = APPLY;
	private CaOrderCallback callback;
	private CAOrderRequest request;

	public CaOrderProcess(ICACallBack.CAType caType) {
		this.caType = caType;
	}

	/** The CA configuration is the certificate authority's; this process needs only the user and params. */
	public CaOrderProcess init(Object caConfig, UserInfo userInfo, CaOrderParams params) {
		this.userInfo = userInfo;
		this.params = params;
		return this;
	}

	public CaOrderProcess setCallback(CaOrderCallback callback) {
		this.callback = callback;
		return this;
	}

	public CaOrderProcess setRequest(CAOrderRequest request) {
		this.request = request;
		return this;
	}

	public void apply() {
		orderType = APPLY;
		askInput();
	}

	/** Renews once the input is there; until then asks for it. */
	public void renew() {
		orderType = RENEW;
		if (inputValue.isEmpty())
			askInput();
		else
			send("CARENEW");
	}

	public void submit() {
		send(orderType == RENEW ? "CARENEW" : "CAAPPLY");
	}

	private void askInput() {
		if (callback == null || !callback.onCaEvent(Status.showCaDateInputDialog, this, null))
			submit();
	}

	private void send(String function) {
		String order = TelegramBuilder.build(function, "ID", userInfo.getId(), "CATYPE", caType.name(),
				"BROKER", params.brokerId, "BRIDGE", params.bridgeId, "CHANNEL", params.channel,
				"DEVICE", params.deviceId, "SERIAL", params.serialNo, "INPUT", inputValue);
		// the callback's and request's steps touch their screens: they run on the main thread
		Handler main = new Handler(Looper.getMainLooper());
		PublishTelegram.getInstance().send("p", "TP_SERVER", params.brokerId, order, new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {
				TPTelegramData reply = TelegramDataParser.parse(null, response);
				main.post(() -> answer(reply));
			}

			@Override
			public void onClosed() {
				main.post(() -> {
					if (request != null && !request.onStatusError(Status.onCaTelegramCallback))
						request.onFinish();
				});
			}
		});
	}

	private void answer(TPTelegramData reply) {
		if (callback != null)
			callback.onCaEvent(Status.onCaTelegramCallback, this, null);
		if (request != null)
			request.onTelegram(reply, this);
		if (reply.isSuccess() && callback != null)
			callback.onCaEvent(Status.caRegSuccess, this, null);
		else if (!reply.isSuccess() && request != null)
			request.onStatusMessage(Status.onCaTelegramCallback, reply.message);
		if (request != null)
			request.onFinish();
	}
}
