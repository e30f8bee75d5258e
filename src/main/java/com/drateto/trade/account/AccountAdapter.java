package com.drateto.trade.account;

import android.app.Activity;

import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActionListener;
import com.drateto.securities.object.TelegramBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;

import java.util.Hashtable;

import app.net.PacketListener;
import app.net.TelegramResponse;

/**
 * Keeps the trade accounts in step with the trade server: the sign-in with the user's id and password (ACCOUNTS),
 * the certificate request (CAAPPLY) and the server's account pushes. Replies go to the listener's onTelegram.
 */
public class AccountAdapter {
	private Activity activity;
	private final ActionListener listener;
	/** When false, the certificate request goes out without the password check of the certificate key. */
	public boolean checkEnabled = true;

	public AccountAdapter(Activity activity, ActionListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Signs the user in: on success the session token is kept and the reply's accounts are filed under a user who has none yet. */
	public void updateCA(String id, String password, String brokerId) {
		send(TelegramBuilder.build("ACCOUNTS", "ID", id, "PWD", password, "BROKER", brokerId), brokerId, true, listener);
	}

	public void getCA(ActionListener callback, String id, String password, String caKey, String brokerId) {
		send(TelegramBuilder.build("CAAPPLY", "ID", id, "PWD", password, "KEY", checkEnabled ? caKey : "", "BROKER", brokerId),
				brokerId, false, callback);
	}

	/** A push of the trade server for this user (ID, MSG): its message is passed on. */
	public void onServerUpdate(Hashtable<String, String> push) {
		UserInfo user = UserGroup.getInstance().getCurrentUser();
		if (user != null && user.getId().equals(push.get("ID")))
			listener.onNotify(push.get("MSG"));
	}

	private void send(String request, String brokerId, final boolean signIn, final ActionListener target) {
		PublishTelegram.getInstance().send("p", "TP_SERVER", brokerId, request, new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {
				TPTelegramData reply = TelegramDataParser.parse(activity, response);
				String data = TelegramDataParser.fields(response.content).get("DATA");
				if (signIn && reply.isSuccess()) {
					ACCInfo.getInstance().setLoginToken(TelegramDataParser.fields(response.content).get("TOKEN"));
					UserInfo user = UserGroup.getInstance().getCurrentUser();
					// the signed-in user is the app's user (AppConfig.userId), whom the message center and account queries name
					AppConfig.userId = user.getId();
					if (data != null && !data.isEmpty() && user.getDetailList().isEmpty())
						for (String account : data.split("\\|"))
							user.addDetail(new UserDetailInfo(account, ","));
					// the user's account query menu and account lists
					UserGroup.getInstance().setAccountsObject((AccountsObject) reply.tp);
					// the host checks the user's certificate by the reply's CACODE (100 none, 102 one to check on the device)
					Activity host = TPLibAdapter.getInstance(activity).getActivity();
					if (host instanceof TradeMainActivity)
						((TradeMainActivity) host).checkCaStatus(reply);
				} else if (!reply.isSuccess()) {
					target.onNotify(reply.message);
				}
				target.onTelegram(reply);
			}

			@Override
			public void onClosed() {
				target.onNotify(ACCInfo.getMessageOrDefault("CONNECT_TIMEOUT", "連線逾時"));
			}
		});
	}
}
