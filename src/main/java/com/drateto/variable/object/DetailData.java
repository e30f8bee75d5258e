package com.drateto.variable.object;

import android.os.Bundle;
import java.util.ArrayList;

public class DetailData {
	/** One row of the subscription detail and its alert. */
	public static class Item {
		public String title, alertKey, value;
		public boolean hasAlert;
	}

	public static String[] ALERT_KEYS;
	/** Built by the parser, not read from the reply. */
	public transient Bundle alertStates;
	public int count;
	public ArrayList<Item> items;
	/** The finance analysis' ranked stocks. */
	public ArrayList<DetailRow> rows;
}
