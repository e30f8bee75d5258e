package com.drateto.trade.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.object.EnumSet;

/** The order screen of a user with an account of the market: the event it opens for names the market and kind. */
public class NewOrderFrame extends BaseTrade {
	public NewOrderFrame() {
		super("SO", "ROD");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		switch (EnumSet.EventType.values()[requireArguments().getInt("EventType", EnumSet.EventType.SO_ORDER.ordinal())]) {
			case ODDLOT_ORDER:
				orderKind = "ODD";
				break;
			case FO_ORDER_FUTURE:
				market = "FO";
				break;
			case FO_ORDER_OPTION:
				market = "OP";
				break;
			case GO_ORDER:
				market = "GO";
				break;
			case EO_ORDER_FUTURE:
				market = "EO";
				break;
			default:
				break;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
