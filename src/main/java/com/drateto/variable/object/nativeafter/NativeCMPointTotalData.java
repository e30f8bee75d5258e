/*
 * Holds a dated, titled summary: agent figures, deal volume, turnover, capital weight, concentrate
 * days and main buy-sell values.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class NativeCMPointTotalData {
	public ArrayList<NativeCMPointAgentData> agentDatas;
	public String captialWeight;
	public String concentrateDay;
	public String date;
	public String dealVol;
	public String mainBuySellPage;
	public String mainBuySellPercent;
	public String title;
	public String turnover;
}
