package com.drateto.variable.object;

import java.util.ArrayList;

public class AbilityDiagramData {
	public String diagramRange;
	public ArrayList<String> firstSeries;
	public ArrayList<String> secondSeries;
	public ArrayList<String> thirdSeries;
}
