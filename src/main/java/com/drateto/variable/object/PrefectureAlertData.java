/*
 * Holds alert groups as lists of AlertContent, with a code, count, message and service flag.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class PrefectureAlertData {
	public ArrayList<ArrayList<AlertContent>> alertGroups;
	public String code;
	public int count;
	public String message;
	public boolean serviceOn;
}
