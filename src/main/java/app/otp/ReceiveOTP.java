/*
 * Holds one option of the one-time-password delivery list and carries it between components as a
 * Parcelable. writeToParcel writes the title, the check state, checkable as 1 or 0, and the type.
 * The Parcel constructor reads them back in that same order, so the two must change together.
 */
package app.otp;

import android.os.Parcel;
import android.os.Parcelable;

/** One way to receive the one-time password: its title, type ("P" phone, "E" e-mail) and check state. */
public class ReceiveOTP implements Parcelable {
	private final String title;
	private int checkState;
	private final boolean checkable;
	private final String type;

	public ReceiveOTP(String title, int checkState, boolean checkable, String type) {
		this.title = title;
		this.checkState = checkState;
		this.checkable = checkable;
		// A null type becomes "", so getType never returns null.
		this.type = type == null ? "" : type;
	}

	protected ReceiveOTP(Parcel in) {
		// Java evaluates arguments left to right, which matches the write order. Any value other
		// than 1 reads back as not checkable.
		this(in.readString(), in.readInt(), in.readInt() == 1, in.readString());
	}

	public String getTitle() {
		return title;
	}

	/** 1 checked, 0 not. */
	public int getCheckState() {
		return checkState;
	}

	/**
	 * checkState is the only field that can change after construction.
	 */
	public void setCheckState(int checkState) {
		this.checkState = checkState;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public String getType() {
		return type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(checkState);
		dest.writeInt(checkable ? 1 : 0);
		dest.writeString(type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ReceiveOTP> CREATOR = new Creator<ReceiveOTP>() {
		@Override
		public ReceiveOTP createFromParcel(Parcel in) {
			return new ReceiveOTP(in);
		}

		@Override
		public ReceiveOTP[] newArray(int size) {
			return new ReceiveOTP[size];
		}
	};
}
