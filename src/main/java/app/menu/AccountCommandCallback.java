/*
 * Receives the outcome of a menu account command run by AccountCommandExecutor and turns a decoded
 * command into a request to the trade server. The menu context captured at construction (function
 * host, activity, command code, raw command, menu item, its row index and the full menu table) is
 * read later by AccountDetailCallback when the server replies. Errors appear as a message dialog,
 * and replaced commands are only logged.
 */
package app.menu;

import android.app.Activity;
import android.text.TextUtils;

import com.drateto.securities.accounts.AccountCommandExecutor;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper.MenuItem;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;

import common.AppLogger;

import dialog.DialogUtil;

class AccountCommandCallback implements
		AccountCommandExecutor.AccountCommandListener {
	final AccountMenuHandler handle;
	final IFunction function;
	final Activity activity;
	final String commandCode;
	final String command;
	final MenuItem menuItem;
	final int index;
	final String[][] commands;

	AccountCommandCallback(
			AccountMenuHandler handler,
			IFunction function,
			Activity activity,
			String commandCode,
			String command,
			MenuItem menuItem,
			int index,
			String[][] commands) {
		this.handle = handler;
		this.function = function;
		this.activity = activity;
		this.commandCode = commandCode;
		this.command = command;
		this.menuItem = menuItem;
		this.index = index;
		this.commands = commands;
	}

	@Override
	public void onCommandDecoded(String decompressedCommand, String rawCommand) {
		// TextUtils.isEmpty also covers null, so an empty decoded command sends nothing and opens
		// no progress dialog.
		if (!TextUtils.isEmpty(decompressedCommand)) {
			// 去掉 ] 或 } 之前的前綴後再送出
			String strippedCommand = decompressedCommand;
			// The first ']' is checked before any '}', so "[k]ABC" sends "ABC"; the full,
			// unstripped text still goes to AccountDetailCallback.
			if (decompressedCommand.contains("]"))
				strippedCommand = decompressedCommand
						.substring(decompressedCommand.indexOf("]") + 1);
			else if (decompressedCommand.contains("}"))
				strippedCommand = decompressedCommand
						.substring(decompressedCommand.indexOf("}") + 1);

			function.showProgressDialog();
			// The progress dialog opened just above is closed by AccountDetailCallback in both
			// onResponse and onClosed.
			PublishTelegram.getInstance().send("p", "TP_SERVER",
					ACCInfo.getInstance().getBrokerId(),
					strippedCommand, new AccountDetailCallback(this, decompressedCommand));
		}
	}

	@Override
	public void onCommandReplaced(String originalRawCommand,
			String replacedDecompressedCommand) {
		AppLogger.debug("MainUtility.doMenuAction()::onCommandReplaced("
				+ originalRawCommand + "," + replacedDecompressedCommand + ")");
	}

	@Override
	public void onError(String errorMessage) {
		DialogUtil.createMessageDialog(activity, errorMessage)
				.show();
	}
}
