package charge;

import android.content.Context;

/** The telecom charge mode the user chose (0 internet, 1 CHT, 2 FET, 4 QMA, 5 TCC) and what it enables. */
public class ChargeManager {
	private static ChargeManager instance = new ChargeManager();
	private static int charge;
	private static int chargeType;

	public static ChargeManager getInstance() {
		return instance;
	}

	public static int getCharge() {
		return charge;
	}

	public static void setCharge(int value) {
		charge = value;
		chargeType = value;
	}

	public static int getChargeType() {
		return chargeType;
	}

	public static void setChargeType(int value) {
		chargeType = value;
		charge = value;
	}

	/** 0 while no telecom charge is in force. */
	public static int getChargeState() {
		return charge == 0 ? 0 : 1;
	}

	public static void resetCharge(Context context, boolean all) {
		charge = 0;
		if (all)
			chargeType = 0;
	}

	/** Re-applies the charge type as the charge in force; with reset, the charge goes back to internet. */
	public static void updateCharge(Context context, boolean reset) {
		if (reset)
			resetCharge(context, true);
		else
			charge = chargeType;
	}

	public static boolean isChargeEnabled() {
		return charge != 0;
	}

	/** True once a charge mode has been chosen in this run. */
	public static boolean isChargeValid(Context context) {
		return charge != 0;
	}

	public static boolean needChargeSelection(Context context) {
		return charge == 0;
	}

	public static boolean isHami() {
		return charge == 1;
	}

	/** The telecom code of the charge mode, the key of its features in the config. */
	public static String getChargeCode() {
		switch (chargeType) {
			case 1:
				return "CHT";
			case 2:
				return "FET";
			case 4:
				return "QMA";
			case 5:
				return "TCC";
			default:
				return "INTERNET";
		}
	}

	@Override
	public String toString() {
		return getChargeCode();
	}
}
