/*
 * Holds a platform string in one mutable static field, null until set.
 */
package com.drateto.variable.object;

public class SystemInfo {
	public static String PLATFORM;
}
