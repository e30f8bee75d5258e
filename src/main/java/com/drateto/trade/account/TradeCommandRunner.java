/*
 * init stores a context and an account, and run then asks the context to open the "SO_Order" event
 * with that account in its Config.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.os.Bundle;

import com.drateto.variable.object.IFunction;

/** Opens the stock order screen for an account. */
public class TradeCommandRunner {
	private Context context;
	private String account;

	public void init(Context context, int direction, String account) {
		this.context = context;
		this.account = account;
	}

	public void run() {
		// Before init the context is null, so the instanceof test fails and run returns without
		// doing anything.
		if (!(context instanceof IFunction))
			return;
		Bundle config = new Bundle();
		config.putString("account", account);
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "SO_Order");
		bundle.putBundle("Config", config);
		((IFunction) context).doFunctionEvent(bundle);
	}
}
