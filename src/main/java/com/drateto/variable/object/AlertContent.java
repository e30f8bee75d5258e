/*
 * A plain holder of one alert: its stock code, condition, content, function id and status.
 */
package com.drateto.variable.object;

public class AlertContent {
	public String stockCode;
	public String condition;
	public String content;
	public String functionId;
	public String status;
}
