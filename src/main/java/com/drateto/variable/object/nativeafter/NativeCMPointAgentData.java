/*
 * Holds one agent's trading figures as display strings: code and name, buy and sell prices,
 * volumes and averages, total prices, transaction counts and weights, plus the net buy-sell and
 * net profit values.
 */
package com.drateto.variable.object.nativeafter;

public class NativeCMPointAgentData {
	public String agentCode;
	public String agentName;
	public String averageBuyDataStr;
	public String averageBuyPriceStr;
	public String averageBuyVolStr;
	public String averageSellDataStr;
	public String averageSellPriceStr;
	public String averageSellVolStr;
	public String buySellTotalPriceStr;
	public String buyStr;
	public String buyTotalPriceStr;
	public String buyTransctionCountStr;
	public String buyWeightStr;
	public String dealWeightStr;
	public String netBuySellStr;
	public String netProfitStr;
	public String sellStr;
	public String sellTotalPriceStr;
	public String sellTransctionCountStr;
	public String sellWeightStr;
	public String volumeStr;
}
