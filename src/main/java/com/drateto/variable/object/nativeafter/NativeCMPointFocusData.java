package com.drateto.variable.object.nativeafter;

public class NativeCMPointFocusData {
	public String[] focusAgents;
	public String status;
}
