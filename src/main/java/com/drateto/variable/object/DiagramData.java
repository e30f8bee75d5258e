package com.drateto.variable.object;

import java.util.ArrayList;

public class DiagramData {
	public int count;
	public String high1;
	public String high2;
	public String high3;
	public String high4;
	public String high5;
	public String high6;
	public String low1;
	public String low2;
	public String low3;
	public String low4;
	public String low5;
	public String low6;
	public String[] range;
	public ArrayList<String> times;
	public ArrayList<String> values;
	public ArrayList<String> values2;
}
