/*
 * Holds a dated event with its list of key and content items.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class ADJornal {
	public String date;
	public String event;
	public ArrayList<ADJornalItem> item;
}
