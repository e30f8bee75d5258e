package com.drateto.variable.object;

public class AnalysisItem {
	public String name;
	public String ratio;
	public String value;
	public String weight;
}
