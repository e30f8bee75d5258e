/*
 * Holds one financial row, every field a String: code, name, key, type, close and changeRate, plus
 * yq and the lettered fields a to u.
 */
package com.drateto.variable.object.nativeafter;

public class FinancialItem {
	public String a;
	public String b;
	public String c;
	public String changeRate;
	public String close;
	public String code;
	public String d;
	public String e;
	public String f;
	public String g;
	public String h;
	public String i;
	public String j;
	public String k;
	public String key;
	public String l;
	public String m;
	public String n;
	public String name;
	public String o;
	public String p;
	public String q;
	public String r;
	public String s;
	public String t;
	public String type;
	public String u;
	public String yq;
}
