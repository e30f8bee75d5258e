package com.drateto.variable.object;

import android.os.Bundle;
import java.util.ArrayList;

public class DetailData {
	public static String[] ALERT_KEYS;
	public Bundle alertStates;
	public String count;
	public ArrayList<String> items;
	public ArrayList<String> rows;
}
