/*
 * Handles the trade server's reply to a menu account command and, on success, opens the account
 * detail screen. When the status code and the error code are both zero, the reply is parsed into
 * an AccountsObject. That object is combined with a newly built AccountVariable and with a
 * Parameter that describes the originating menu entry, and all three go to the function host as an
 * EventManager event named AccountsDetail. Any other reply shows the server message on the UI
 * thread, and a closed connection shows a configured timeout text.
 */
package app.menu;

import android.os.Bundle;

import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.account.PassArguments;
import com.drateto.trade.account.TelegramDataParser;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DeviceInfo;

import app.net.PacketListener;
import app.net.TelegramResponse;

import app.util.ConfigLoader;
import app.util.ToastUtil;

class AccountDetailCallback implements PacketListener {
	final AccountCommandCallback commandCallback;
	final String commandText;

	AccountDetailCallback(AccountCommandCallback commandCallback,
			String commandText) {
		this.commandCallback = commandCallback;
		this.commandText = commandText;
	}

	@Override
	public void onResponse(TelegramResponse response) {
		// This runs first, so the dialog opened before sending is closed on both the success path
		// and the error path.
		commandCallback.function.dismissProgressDialog();
		if (response.statusCode == 0 && response.errorCode == 0) {
			new TelegramDataParser();
			TPTelegramData tpTelegramData = TelegramDataParser
					.parse(commandCallback.activity, response);
			// Expects the parsed payload to be an AccountsObject, and the cast throws for any
			// other type.
			AccountsObject accountsObject = (AccountsObject) tpTelegramData.tp;
			AccountVariable accountVariable = new AccountVariable(
					ACCInfo.getInstance().getBrokerId(), ACCInfo
							.getInstance().getBrokerId(),
					AppConfig.getProductName(),
					AppConfig.appCode,
					DeviceInfo.deviceId, "G:"
							+ AppConfig.getAppId(), ACCInfo
							.getInstance().getBrokerName(),
					AppConfig.appMode == 100001);
			// The constructor receives "code=raw menu command", while parameter.command below
			// receives "code=decoded text"; with code A1 they read "A1=<raw>" and "A1=<decoded>".
			com.drateto.trade.account.AccountsDetail.Parameter parameter = new com.drateto.trade.account.AccountsDetail.Parameter(
					new StringBuilder()
							.append(commandCallback.commandCode)
							.append("=")
							.append(commandCallback.command)
							.toString());
			parameter.fromMenu = true;
			parameter.title = commandCallback.menuItem.itemName;
			parameter.position = commandCallback.index;
			parameter.menuItems = commandCallback.commands;
			parameter.command = new StringBuilder()
					.append(commandCallback.commandCode)
					.append("=").append(commandText)
					.toString();
			PassArguments passArguments = new PassArguments(accountsObject,
					accountVariable, parameter);
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "AccountsDetail");
			Bundle config = new Bundle();
			// The detail arguments travel nested as Config → args inside the event bundle that the
			// function host receives.
			config.putBundle("args", passArguments.toBundle());
			bundle.putBundle("Config", config);
			commandCallback.function.doFunctionEvent(bundle);
		} else {
			// Dialogs must be created on the UI thread, so the error message is posted through
			// runOnUiThread.
			commandCallback.activity.runOnUiThread(new ErrorToastRunnable(this, response));
		}
	}

	@Override
	public void onClosed() {
		// Shows the WITH_SERVER_EXCHANGE_DATA_TIMEOUT text from the configuration properties, then
		// closes the progress dialog.
		ToastUtil
				.show(commandCallback.activity,
						ConfigLoader
								.getProperties(commandCallback.activity)
								.getProperty(
										"WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		commandCallback.function.dismissProgressDialog();
	}
}
