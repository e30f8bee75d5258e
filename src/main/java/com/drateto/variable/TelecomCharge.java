package com.drateto.variable;

/** How the quote connection is charged: over the plain internet or through a telecom's billing (the charge spinner's order). */
public enum TelecomCharge {
	INTERNET, CHT_INTERNET, FET_INTERNET;

	/** The charge at a spinner index; an unknown index is the plain internet. */
	public static TelecomCharge fromIndex(int index) {
		return index >= 0 && index < values().length ? values()[index] : INTERNET;
	}
}
