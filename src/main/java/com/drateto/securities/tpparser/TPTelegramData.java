package com.drateto.securities.tpparser;

/** A trade server reply as TelegramDataParser reads it; tp holds the function's own reply object. */
public class TPTelegramData {
	public String funcID = "";
	public int gatewayCode;
	public int peterCode;
	/** The server's return code, "000" on success. */
	public String returnCode = "";
	public String message = "";
	public String checkCode = "";
	public String CACODE = "";
	public String getOtpGUID = "";
	public String loginGSTKS = "";
	public boolean isOtpVerificationSuccess;
	public Object tp;
	public String fileName;
	public byte[] version;
	public int fileSize;
	public byte[] data;

	public boolean isSuccess() {
		return gatewayCode == 0 && peterCode == 0 && "000".equals(returnCode);
	}
}
