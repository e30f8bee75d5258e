package com.drateto.variable.object;

import java.util.ArrayList;

public class RankingData {
	public int count;
	public ArrayList<String> leftItems;
	public ArrayList<String> rightItems;
}
