/*
 * One deal's price and volume, each as a number, a text and a value, plus the raw price.
 */
package com.drateto.variable.object;

public class DealRecord {
	public double price;
	public String priceText;
	public double priceValue;
	public String rawPrice;
	public long volume;
	public String volumeText;
	public long volumeValue;
}
