package com.drateto.variable.object;

import java.util.ArrayList;

public class DetailResponse {
	public ArrayList<String> alertRows;
	public String code;
	public String message;
}
