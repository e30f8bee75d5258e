package com.drateto.variable.object;

import com.drateto.widget.DiagramPoint;

import java.util.ArrayList;

public class DiagramData {
	public int count;
	public double high1;
	public double high2;
	public double high3;
	public double high4;
	public double high5;
	public double high6;
	public double low1;
	public double low2;
	public double low3;
	public double low4;
	public double low5;
	public double low6;
	public String[] range;
	public ArrayList<DiagramPoint> times;
	public ArrayList<DiagramPoint> values;
	public ArrayList<DiagramPoint> values2;
}
