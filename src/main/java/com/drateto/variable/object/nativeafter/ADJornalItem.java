/*
 * Holds one key with its content text.
 */
package com.drateto.variable.object.nativeafter;

public class ADJornalItem {
	public String content;
	public String key;
}
