package com.drateto.securities.accounts;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.phone.login.ITPLoginHelper;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns an account menu command into the text sent to the trade server: #NAME# placeholders are filled in. */
public class AccountCommandExecutor {
	private static final Pattern PLACEHOLDER = Pattern.compile("#([A-Z0-9_]+)#");

	/** Told of each decoded command; the second set of names is the one the home screen implements. */
	public interface AccountCommandListener {
		default void onCommandDecoded(String decodedCommand, String rawCommand) {
			onCommandReady(rawCommand, decodedCommand);
		}

		default void onCommandReplaced(String rawCommand, String decodedCommand) {
			onAccountChanged(rawCommand, decodedCommand);
		}

		default void onError(String message) {
			onMessage(message);
		}

		default void onCommandReady(String command, String telegram) {
		}

		default void onAccountChanged(String before, String after) {
		}

		default void onMessage(String message) {
		}
	}

	private final AccountVariable variable;
	private AccountCommandListener listener;

	public AccountCommandExecutor(ITPLoginHelper loginHelper, AccountsObject accounts, AccountVariable variable) {
		this.variable = variable;
	}

	public void setListener(AccountCommandListener listener) {
		this.listener = listener;
	}

	public void setAccountCommandListener(AccountCommandListener listener) {
		setListener(listener);
	}

	/** Fills each #NAME# from values, else from the account variables; an unknown name stays. */
	public String decodeCommand(String command, Map<?, ?> values) {
		Matcher m = PLACEHOLDER.matcher(command);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value = values == null ? null : values.get(m.group(1));
			if (value == null && variable != null)
				value = variable.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Hands a decoded command on to be sent; notify also reports it as a replacement. */
	public void executeCommand(String decodedCommand, boolean notify) {
		if (listener == null)
			return;
		if (decodedCommand.isEmpty()) {
			listener.onError("empty command");
			return;
		}
		if (notify)
			listener.onCommandReplaced(decodedCommand, decodedCommand);
		listener.onCommandDecoded(decodedCommand, decodedCommand);
	}

	/** An encoded command, "[header]text" or "{header}text", keeps its header for the listener to strip. */
	public void executeEncodedCommand(String commandCode, String command, Map<?, ?> values) {
		if (listener != null)
			listener.onCommandDecoded(decodeCommand(command, values), commandCode + "=" + command);
	}

	/** Asks for the detail of one account. */
	public void requestAccount(String branchCode, String account, Map<?, ?> values) {
		executeEncodedCommand("ACCOUNT", "[ACCOUNT]FUN=ACCOUNT;BRANCH=" + branchCode + ";ACCOUNT=" + account, values);
	}
}
