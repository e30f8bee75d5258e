package com.drateto.variable.object;

import java.util.Arrays;
import java.util.LinkedHashMap;

/** An option chain of one month: the underlying item, the strike prices with their call and put codes, and the quotes by code. */
public class OptionData extends FieldParcelable {
	public static final Creator<OptionData> CREATOR = creator(OptionData.class);

	/** True before the first match of the trading day. */
	public boolean beforeMatch;
	public String code, month;
	public String[] months, strikePrices, callCodes, putCodes;
	private STKItem underlying;
	private LinkedHashMap<String, STKItem> options = new LinkedHashMap<>();

	public STKItem getUnderlying() {
		return underlying;
	}

	public void setUnderlying(STKItem item) {
		underlying = item;
	}

	public String getCode() {
		return code;
	}

	public String getCurrentMonth() {
		return month;
	}

	public String[] getMonths() {
		return months;
	}

	public String[] getStrikePrices() {
		return strikePrices;
	}

	public String[] getCallCodes() {
		return callCodes;
	}

	public String[] getPutCodes() {
		return putCodes;
	}

	public int getStrikeCount() {
		return strikePrices == null ? 0 : strikePrices.length;
	}

	/** The position of a code among the calls, or -1. */
	public int getCallIndex(String optionCode) {
		return callCodes == null ? -1 : Arrays.asList(callCodes).indexOf(optionCode);
	}

	public int getPutIndex(String optionCode) {
		return putCodes == null ? -1 : Arrays.asList(putCodes).indexOf(optionCode);
	}

	/** Codes in pairs: the call at an even position, the put of the same strike after it. */
	public String getCodeAt(int position) {
		return position % 2 == 0 ? callCodes[position / 2] : putCodes[position / 2];
	}

	public LinkedHashMap<String, STKItem> getOptionMap() {
		return options;
	}

	public STKItem getOptionById(String optionCode) {
		return options.get(optionCode);
	}

	public void putItem(String optionCode, STKItem item) {
		options.put(optionCode, item);
	}
}
