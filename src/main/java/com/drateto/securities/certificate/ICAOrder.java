package com.drateto.securities.certificate;

import android.os.Bundle;

import com.drateto.securities.tpparser.TPTelegramData;

/** A certificate (CA) order: applying for or renewing the user's signing certificate. */
public interface ICAOrder {
	enum Status {
		showCaDateInputDialog, onCaTelegramCallback, caRegSuccess
	}

	/** Told of each step of a CA order. */
	interface CaOrderCallback {
		boolean onCaEvent(Status status, Object arg, Bundle bundle);
	}

	/** Holds the callback that CA orders report to. */
	interface CaOrderCallbackHolder {
		CaOrderCallback getCaOrderCallback();
	}

	/** The screen's side of a CA order: sees its telegrams, statuses and end. */
	interface CAOrderRequest {
		boolean onTelegram(TPTelegramData tpTelegramData, ICAOrder icaOrder);

		boolean onStatus(Status status);

		void onFinish();

		boolean onStatusError(Status status);

		boolean onStatusMessage(Status status, String message);
	}
}
