/*
 * Holds one tick's price and volume, each as three strings.
 */
package com.drateto.variable.object;

public class TickItem {
	public String price;
	public String priceText;
	public String priceValue;
	public String volume;
	public String volumeText;
	public String volumeValue;
}
