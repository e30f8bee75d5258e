/*
 * Describes one trade account as fourteen text fields. It travels as a single string of those
 * fields joined by a separator: toDetailString writes that string and the string constructor reads
 * it back. The Parcel form reuses the same pair with a tab separator. Accounts sort by type,
 * account code and sub-account code. getDetailType turns the type letter into the number of its
 * group.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** One trade account of a user: its market type, broker, branch and account numbers. */
public class UserDetailInfo implements Serializable, Parcelable, Comparable<UserDetailInfo> {
	private static final long serialVersionUID = 1L;

	private String typeCode = "";
	private String accountCode = "";
	private String subAccountCode = "";
	private String branch = "";
	private String account = "";
	private String accountId = "";
	private String name = "";
	private String identity = "";
	private String birthday = "";
	private String brokerType = "";
	private String tradeNo = "";
	private String investCode = "";
	private String astStatus = "";
	private String hiddenFlag = "N";

	/** Reads the fields that toDetailString wrote, in the same order: type, account code, sub-account, branch, account, ... */
	public UserDetailInfo(String detail, String separator) {
		// The separator is quoted so it is matched as literal text: "|" splits on bars, not as a
		// regex. The -1 limit keeps trailing empty fields in place.
		String[] f = detail.split(java.util.regex.Pattern.quote(separator), -1);
		String[] v = new String[14];
		// Missing trailing fields become empty and fields past the fourteenth are ignored, so a
		// short string such as "S|A" still builds.
		for (int i = 0; i < v.length; i++)
			v[i] = i < f.length ? f[i] : "";
		typeCode = v[0];
		accountCode = v[1];
		subAccountCode = v[2];
		branch = v[3];
		account = v[4];
		accountId = v[5];
		name = v[6];
		identity = v[7];
		birthday = v[8];
		brokerType = v[9];
		tradeNo = v[10];
		investCode = v[11];
		astStatus = v[12];
		// An empty hidden flag is read as "N", which matches the field's default.
		hiddenFlag = v[13].isEmpty() ? "N" : v[13];
	}

	protected UserDetailInfo(Parcel in) {
		// This round trip holds only while no field contains a tab; a tab inside a name would
		// shift every later field.
		this(in.readString(), "\t");
	}

	public static final Creator<UserDetailInfo> CREATOR = new Creator<UserDetailInfo>() {
		@Override
		public UserDetailInfo createFromParcel(Parcel in) {
			return new UserDetailInfo(in);
		}

		@Override
		public UserDetailInfo[] newArray(int size) {
			return new UserDetailInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toDetailString("\t"));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String toDetailString(String separator) {
		// The order must match the constructor's indexes. A null field is written as the text
		// "null".
		return String.join(separator, typeCode, accountCode, subAccountCode, branch,
				account, accountId, name, identity, birthday, brokerType, tradeNo, investCode, astStatus, hiddenFlag);
	}

	/** Ordered by type code, then account code, then sub-account code. */
	@Override
	public int compareTo(UserDetailInfo other) {
		// Strings compare character by character, so sub-account "10" sorts before "2". Accounts
		// that differ only in branch or account compare as equal.
		int c = typeCode.compareTo(other.typeCode);
		if (c == 0)
			c = accountCode.compareTo(other.accountCode);
		return c != 0 ? c : subAccountCode.compareTo(other.subAccountCode);
	}

	/** Branch and account, followed by the given user name when it is not empty. */
	public String getDisplayText(String userName) {
		// For example, branch "9A00" and account "123" with the name "Lee" give "9A00-123 Lee". A
		// null or empty name gives "9A00-123".
		String text = branch + "-" + account;
		return userName == null || userName.isEmpty() ? text : text + " " + userName;
	}

	public String getTypeCode() {
		return typeCode;
	}

	/** The account group of the type code, as UserInfo files it: 0 S, 1 F, 2 G, 3 E, 6 I, 7 T, else 5. */
	public int getDetailType() {
		// Upper-casing lets "s" match "S". An empty or unknown code falls to 5.
		switch (typeCode.toUpperCase()) {
			case "S":
				return 0;
			case "F":
				return 1;
			case "G":
				return 2;
			case "E":
				return 3;
			case "I":
				return 6;
			case "T":
				return 7;
			default:
				return 5;
		}
	}

	public String getAccountCode() {
		return accountCode;
	}

	public String getSubAccountCode() {
		return subAccountCode;
	}

	public String getBranch() {
		return branch;
	}

	public String getAccount() {
		return account;
	}

	public String getAccountNo() {
		// Joined with no separator: branch "9A00" and account "123" give "9A00123".
		return branch + account;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getName() {
		return name;
	}

	public String getIdentity() {
		return identity;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getBrokerType() {
		return brokerType;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public String getInvestCode() {
		return investCode;
	}

	public String getAstStatus() {
		return astStatus;
	}

	public boolean isHidden() {
		// Only "Y", in either case, hides the account; a null flag reads as not hidden.
		return "Y".equalsIgnoreCase(hiddenFlag);
	}

	public void setHiddenFlag(String flag) {
		hiddenFlag = flag;
	}
}
