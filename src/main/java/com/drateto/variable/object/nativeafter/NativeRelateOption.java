/*
 * Holds one related option entry, which carries only its month.
 */
package com.drateto.variable.object.nativeafter;

public class NativeRelateOption {
	public String month;
}
