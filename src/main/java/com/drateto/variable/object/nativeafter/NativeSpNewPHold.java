package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeSpNewPHold {
	/** One holder's shares set and got, and their rates. */
	public static class Holder {
		public String title, name, setStockNumber, setStockRate, nowGetNumber, RelationshipGetNumber, RelationshipSetNumber, RelationshipSetRate;
	}

	public String RateSet;
	public String TotalGet;
	public String TotalRate;
	public String TotalSet;
	public ArrayList<Holder> items;
}
