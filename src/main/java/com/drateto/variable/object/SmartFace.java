/*
 * Carries condition ids as a parcelable through FieldParcelable's creator.
 */
package com.drateto.variable.object;

public class SmartFace extends FieldParcelable {
	public static final Creator<SmartFace> CREATOR = creator(SmartFace.class);

	public String conditionIds;
}
