/*
 * Maps code names to R.bool ids. Each field holds a resource id, not the boolean itself, so the
 * value has to be read through Resources.
 */
package com.drateto.function;

/** The app's booleans, as the code names them. */
public final class BoolRes {

	public static final int IsAlertEnableCN = R.bool.IsAlertEnableCN;
	public static final int IsAlertEnableHK = R.bool.IsAlertEnableHK;
	public static final int IsAlertEnableOversea = R.bool.IsAlertEnableOversea;
	public static final int IsAlertEnableUS = R.bool.IsAlertEnableUS;
	public static final int IsCloudPortfolioGroupOnly = R.bool.IsCloudPortfolioGroupOnly;
	public static final int IsOpenEditGroupName = R.bool.IsOpenEditGroupName;
	public static final int is_pad = R.bool.is_pad;
}
