package com.drateto.widget;

import org.json.JSONObject;

/**
 * a special observer for receiving JSONObject data
 */
public interface JsonCallback {

	/**
	 * Receives one JSONObject; the meaning of the result is left to callers.
	 */
	boolean accept(JSONObject data);
}
