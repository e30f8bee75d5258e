package security;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the certificate authority's library that keeps trading certificates on the device, which
 * can't be had: no certificate is installed, so none has an expiry date and each counts as expired.
 */
public class CertUtil {

	/** What the library tells of a user's certificate. */
	public static class CertInfo {
		/** yyyyMMdd, or null when no certificate is installed. */
		public String expireDate;
	}

	public static CertInfo getCertInfo(Context context, String caCode, String userId) {
		return new CertInfo();
	}

	/** Days from today to expireDate (both yyyyMMdd); negative once expired, and when there is no date. */
	public static long getDaysLeft(String today, String expireDate) {
		if (expireDate == null) return -1;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		try {
			return TimeUnit.MILLISECONDS.toDays(format.parse(expireDate).getTime() - format.parse(today).getTime());
		} catch (ParseException e) {
			return -1;
		}
	}
}
