package com.drateto.trade.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoTextView;

/** Marks the stocks the user can trade, and opens their order screen. */
public class AccountManager {
	public AccountManager(Activity activity) {
	}

	/** A signed-in user with a stock account can trade a stock that has a code. */
	public boolean isTradableItem(STKItem item) {
		return ACCInfo.getInstance().isLoggedIn() && item != null && !TextUtils.isEmpty(item.code)
				&& UserGroup.getInstance().getCurrentUser().getStkDetail() != null;
	}

	/** Opens the order screen ("SO_Order") of a tradable stock on the user's stock account; false when it can't. */
	public boolean matchTradeLabel(Context context, STKItem item, int tradeType, String price) {
		if (!isTradableItem(item) || !(context instanceof IFunction))
			return false;
		UserDetailInfo account = UserGroup.getInstance().getCurrentUser().getStkDetail();
		Bundle config = new Bundle();
		config.putString("code", item.code);
		config.putString("account", account.getBranch() + "-" + account.getAccount());
		Bundle event = new Bundle();
		event.putString("FunctionType", "EventManager");
		event.putString("FunctionEvent", "SO_Order");
		event.putBundle("Config", config);
		((IFunction) context).doFunctionEvent(event);
		return true;
	}

	public boolean matchTradeLabelStyled(Context context, STKItem item, int tradeType, String name, boolean underlineRed) {
		return matchTradeLabel(context, item, tradeType, null);
	}

	/** Shows the item's field named by the key, in the colour of its move. */
	public void bindTradeLabel(DratetoTextView view, STKItem item, String itemKey, int origin) {
		view.setStkItemKey(itemKey);
		view.setSTKItem(item);
	}
}
