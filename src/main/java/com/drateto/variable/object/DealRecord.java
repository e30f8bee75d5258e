package com.drateto.variable.object;

public class DealRecord {
	public boolean price;
	public String priceText;
	public String priceValue;
	public String rawPrice;
	public String volume;
	public String volumeText;
	public String volumeValue;
}
