/*
 * Holds one quote item's server texts in public String fields, plus its extra values, tick rows
 * and display flags, and turns the item into two forms. Reflection over the non-static String
 * fields builds the JSON text form (serialize, parse, parseList) and the first part of the Parcel
 * form, so a new String field joins both with no further code. The JSON form keeps only those text
 * fields. The Parcel form also carries the two bundles, the four row lists and the six flags, and
 * writeToParcel and the Parcel constructor must keep the same order. The static is* helpers
 * classify an item by its codes and return false for a null item.
 */
package com.drateto.variable.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/** A quote item: one stock, index, future or option with the fields of its latest quote; values are the server's texts. */
public class STKItem implements Parcelable {
	public String a, alertInfo, alertSetting, alertType, averagePrice, buy, buyAverage, buyValue, capital;
	public String category, change, changePercent, changeSum, classCode, closePrice, code, currentPrice, date;
	public String dateTime, day, deal, dealCount, dealPrice, dealVolume, denominator, descriptionData;
	public String displayText, downPrice, error, errorCode, errorInfo, errorMessage, errorText, exchange, extra;
	public String extraA, extraB, extraC, extraText, financeGroup, flag, flagType, flags, forecast, highPrice;
	public String holdVolume, hour, id, inside, lastBuy, lastPrice, lastSell, limitCode, limitDownPrice;
	public String limitUpPrice, linkCode, lowPrice, market, marketCode, marketType, message, minute, month, name;
	public String oddChangeSum, oddClosePrice, oddDealPrice, oddHighPrice, oddHour, oddLowPrice, oddMinute;
	public String oddOpenPrice, oddSecond, oddTotalVolume, openPrice, outside, pauseTime, piecemealBuy;
	public String piecemealDealCount, piecemealDealPrice, piecemealSell, prevClose, prevCloseText, price;
	public String priceAdjust, priceFlag, priceFormat, priceScale, productCode, productId, productName;
	public String productType, rangeValue, reckon, refPrice, referencePrice, referencePriceText, restriction;
	public String resumeTime, s, second, sell, sellAverage, seqCode, sessionCode, sign, stateFlag, statusFlag;
	public String statusFlags, statusFlagsAlt, stockCode, stockFlag, stockId, stockKind, stockName, stockType;
	public String subName, subType, t, totalAmount, totalVolume, totalVolumeText, tradeInfo, type, typeCode, u;
	public String unit, upDown, upDownFlag, upDownPercent, upDownPrice, upDownRate, upPrice, updnPrice, volume;
	public String warning, x, yClose, year, yesterdayClose;
	public String cbVolume, csVolume, extraInfo, financeData, flap, hi, internationalCode, label, low, open, range, startDay;
	public String stateCode, stockNo, symbol, upDnFlag, upDnPrice;
	/** Extra quote values by key, e.g. "I_E3" (the price denominator). */
	public Bundle extraData;
	/** Names of the fields ("DEAL", "RANGE", ...) that the last push changed; a view clears a name once it has shown it. */
	public Bundle changedFields;
	/** Ticks of the board lot, of the odd lot, received by push, and the deal records; each row is the tick's values. */
	public ArrayList<String[]> ticks, oddLotTicks, pushTicks, dealRecords;
	/**
	 * The Parcel form packs these six into one boolean array in this order, and the JSON form
	 * leaves them out.
	 */
	public boolean alertSet, delayShown, hasShown, customFlag, delayed, flagged;

	public STKItem() {
	}

	public STKItem(String code) {
		this.code = code;
	}

	/**
	 * An index is found by "ZZ" in either market or type, while the other is* tests look only at
	 * marketType.
	 */
	public static boolean isIndex(STKItem item) {
		return item != null && ("ZZ".equals(item.market) || "ZZ".equals(item.type));
	}

	public static boolean isFutures(STKItem item) {
		return item != null && "03".equals(item.marketType);
	}

	public static boolean isOption(STKItem item) {
		return item != null && "04".equals(item.marketType);
	}

	public static boolean isOverseasFutures(STKItem item) {
		return item != null && "05".equals(item.marketType);
	}

	public static boolean isChina(STKItem item) {
		return item != null && ("07".equals(item.marketType) || "08".equals(item.marketType));
	}

	public static boolean isHongKong(STKItem item) {
		return item != null && "09".equals(item.marketType);
	}

	public static boolean isUS(STKItem item) {
		return item != null && ("11".equals(item.marketType) || "12".equals(item.marketType) || "13".equals(item.marketType));
	}

	/**
	 * Collects only the String fields declared on STKItem itself. toJson, fromJson, writeToParcel
	 * and STKItem(Parcel) all walk this list, so the parcel layout follows its order.
	 */
	private static ArrayList<Field> textFields() {
		ArrayList<Field> fields = new ArrayList<>();
		for (Field field : STKItem.class.getDeclaredFields()) {
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * Field names become JSON keys. putOpt skips null values, so a null field leaves no key and
	 * reads back as null.
	 */
	private JSONObject toJson() throws JSONException, IllegalAccessException {
		JSONObject json = new JSONObject();
		for (Field field : textFields()) {
			json.putOpt(field.getName(), field.get(this));
		}
		return json;
	}

	/**
	 * Sets only the keys that are present, and absent ones stay null. optString gives the text of
	 * a non-string value, so 12 becomes "12".
	 */
	private static STKItem fromJson(JSONObject json) throws IllegalAccessException {
		STKItem item = new STKItem();
		for (Field field : textFields()) {
			if (json.has(field.getName())) {
				field.set(item, json.optString(field.getName()));
			}
		}
		return item;
	}

	/** The item's text fields as a string for saved state; {@link #parse} reads it back. */
	public String serialize() {
		// Gives null instead of throwing, and leaves out extraData, changedFields, the row lists
		// and the flags.
		try {
			return toJson().toString();
		} catch (JSONException | IllegalAccessException e) {
			return null;
		}
	}

	/**
	 * Null text gives null, and so does text that is not a JSON object.
	 */
	public static STKItem parse(String text) {
		try {
			return text == null ? null : fromJson(new JSONObject(text));
		} catch (JSONException | IllegalAccessException e) {
			return null;
		}
	}

	/**
	 * A failure on any item makes the whole result null rather than a partial array.
	 */
	public static String serialize(ArrayList<STKItem> items) {
		JSONArray array = new JSONArray();
		try {
			for (STKItem item : items) {
				array.put(item.toJson());
			}
		} catch (JSONException | IllegalAccessException e) {
			return null;
		}
		return array.toString();
	}

	/**
	 * Never returns null. A failure at entry i keeps entries 0 to i-1, so a three-entry array
	 * whose second entry is not an object gives a list of one item.
	 */
	public static ArrayList<STKItem> parseList(String text) {
		ArrayList<STKItem> items = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				items.add(fromJson(array.getJSONObject(i)));
			}
		} catch (JSONException | IllegalAccessException | NullPointerException e) {
			return items;
		}
		return items;
	}

	/**
	 * Same text as serialize(), so it is null when that fails.
	 */
	public String toLogString() {
		return serialize();
	}

	/**
	 * Writes the row count, or -1 for a null list, so that readRows gives back null rather than an
	 * empty list.
	 */
	private static void writeRows(Parcel dest, ArrayList<String[]> rows) {
		dest.writeInt(rows == null ? -1 : rows.size());
		if (rows != null) {
			for (String[] row : rows) {
				dest.writeStringArray(row);
			}
		}
	}

	/**
	 * A negative count restores null; otherwise it reads exactly size rows, as writeRows wrote
	 * them.
	 */
	private static ArrayList<String[]> readRows(Parcel in) {
		int size = in.readInt();
		if (size < 0) {
			return null;
		}
		ArrayList<String[]> rows = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			rows.add(in.createStringArray());
		}
		return rows;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is the wire format: text fields in textFields() order, extraData,
	 * changedFields, ticks, oddLotTicks, pushTicks, dealRecords, then the flag array.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			for (Field field : textFields()) {
				dest.writeString((String) field.get(this));
			}
		} catch (IllegalAccessException e) {
			// writeToParcel declares no checked exceptions, so a reflection failure is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
		dest.writeBundle(extraData);
		dest.writeBundle(changedFields);
		writeRows(dest, ticks);
		writeRows(dest, oddLotTicks);
		writeRows(dest, pushTicks);
		writeRows(dest, dealRecords);
		dest.writeBooleanArray(new boolean[] {alertSet, delayShown, hasShown, customFlag, delayed, flagged});
	}

	/**
	 * Reads back exactly the sequence writeToParcel wrote. The bundles are given STKItem's class
	 * loader.
	 */
	protected STKItem(Parcel in) {
		try {
			for (Field field : textFields()) {
				field.set(this, in.readString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		extraData = in.readBundle(getClass().getClassLoader());
		changedFields = in.readBundle(getClass().getClassLoader());
		ticks = readRows(in);
		oddLotTicks = readRows(in);
		pushTicks = readRows(in);
		dealRecords = readRows(in);
		// Positions 0 to 5 follow the order of the array built in writeToParcel.
		boolean[] marks = in.createBooleanArray();
		alertSet = marks[0];
		delayShown = marks[1];
		hasShown = marks[2];
		customFlag = marks[3];
		delayed = marks[4];
		flagged = marks[5];
	}

	public static final Creator<STKItem> CREATOR = new Creator<STKItem>() {
		@Override
		public STKItem createFromParcel(Parcel in) {
			return new STKItem(in);
		}

		@Override
		public STKItem[] newArray(int size) {
			return new STKItem[size];
		}
	};
}
