package com.drateto.variable.object.trade;

/** Listener of a cloud sync of the custom stock lists. */
public interface ICloudSyncListener {
	/** What a sync request asks for. */
	enum ActionType {
		Edit, CtyDownload, SyncButtonState
	}

	/** The server's answer to the sync registration. */
	default void onRegResponse(boolean success, String message) {
	}
}
