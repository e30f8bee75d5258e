/*
 * Holds a status with an array of focus agents' figures.
 */
package com.drateto.variable.object.nativeafter;

public class NativeCMPointFocusData {
	public NativeCMPointAgentData[] focusAgents;
	public String status;
}
