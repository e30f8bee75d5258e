package com.drateto.variable.object;

public class ParcelStringArray {
	public String[] getValues() {
		return null;
	}
}
