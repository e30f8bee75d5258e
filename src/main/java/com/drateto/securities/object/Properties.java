package com.drateto.securities.object;

/** Feature switches of the trade library that the app sets at start. */
public class Properties {
	private static Properties instance = new Properties();

	public static Properties getInstance() {
		return instance;
	}

	public boolean enableCustomFeature;
	public boolean enableExtraFeature;
	public boolean enableAdvancedFeature;
	public boolean customConnect;
	public boolean newStopOrder;
	public boolean newAccountsPage;
	public boolean accountsTabPage;
	public boolean newElecVote;
	public String primaryValue;
	public String secondaryValue;
}
