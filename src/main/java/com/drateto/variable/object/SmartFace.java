package com.drateto.variable.object;

public class SmartFace {
	public String conditionIds;
}
