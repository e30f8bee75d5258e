/*
 * Holds related warrants with an option code and feature codes.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeRelateWarrantsList {
	public String Opt_code;
	public String[] feature_code;
	public ArrayList<NativeRelateWarrants> list;
}
