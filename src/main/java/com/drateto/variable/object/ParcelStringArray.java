package com.drateto.variable.object;

/** A row of texts (a news entry's fields) that can go into a Bundle. */
public class ParcelStringArray extends FieldParcelable {
	public static final Creator<ParcelStringArray> CREATOR = creator(ParcelStringArray.class);
	private String[] values;

	public ParcelStringArray() {
	}

	public ParcelStringArray(String[] values) {
		this.values = values;
	}

	public String[] getValues() {
		return values;
	}
}
