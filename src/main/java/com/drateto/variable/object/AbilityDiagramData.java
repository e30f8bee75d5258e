package com.drateto.variable.object;

import com.drateto.telegram.parser.ParserTelegram;

import java.util.ArrayList;

public class AbilityDiagramData {
	public String[] diagramRange;
	public ArrayList<String> firstSeries;
	public ArrayList<String> secondSeries;
	public ArrayList<String> thirdSeries;

	/** The diagram of a buy/sell ability reply: per row, the circle value of the average, total and number tabs. */
	public AbilityDiagramData(String content) {
		firstSeries = new ArrayList<>();
		secondSeries = new ArrayList<>();
		thirdSeries = new ArrayList<>();
		for (AbilityRow row : ParserTelegram.parseAbilityList(content).rows) {
			firstSeries.add(row.avgCircle);
			secondSeries.add(row.totalCircle);
			thirdSeries.add(row.numCircle);
		}
	}
}
