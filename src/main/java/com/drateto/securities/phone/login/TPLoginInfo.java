package com.drateto.securities.phone.login;

/** What the trade server's login needs to know of this device and session. */
public class TPLoginInfo {
	/** Session serial, "G:" + broker code + the app's unique id. */
	public String SN = "";
	public String brokerTag = "";
	public String TimeMargin = "";
	public String PhoneModel = "";
	public String PhoneIMEI = "";
	public String GetServerBackString = "";
}
