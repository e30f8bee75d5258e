package com.drateto.securities.object;

import android.app.Activity;

import cert.CertificateStatus;

/** When certificates are in use, shows the current user's certificate state: none (100), expiring (101) or expired (102). */
public class CertificateChecker {
	public static void check(Activity activity, CertificateStatus status, boolean enabled) {
		if (!enabled || !ACCInfo.getInstance().isCertEnabled() || status == null)
			return;
		String code = UserGroup.getInstance().getCurrentUser().getCaCode();
		if ("100".equals(code) || "101".equals(code) || "102".equals(code))
			status.showHtml(activity, ACCInfo.getMessageOrDefault("CA_STATUS_" + code, code));
	}
}
