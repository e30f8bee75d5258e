package com.drateto.variable.object;

import java.util.ArrayList;

public class RankingData {
	public String count;
	public ArrayList<String> leftItems;
	public ArrayList<String> rightItems;
}
