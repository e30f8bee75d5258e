package com.drateto.variable.object.nativeafter;

public class NativeRelateWarrantsList {
	public String Opt_code;
	public String feature_code;
	public String list;
}
