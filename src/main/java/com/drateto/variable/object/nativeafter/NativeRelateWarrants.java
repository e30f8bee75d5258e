/*
 * Holds one related warrant: code, name, type, price and expire date.
 */
package com.drateto.variable.object.nativeafter;

public class NativeRelateWarrants {
	public String expire_date;
	public String price;
	public String stock_code;
	public String stock_name;
	public String type;
}
