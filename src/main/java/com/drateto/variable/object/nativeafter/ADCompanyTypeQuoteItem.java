/*
 * Holds one market's name with type names and type quote codes.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class ADCompanyTypeQuoteItem {
	public String marketName;
	public ArrayList<String> typeNames;
	public ArrayList<String> typeQuoteCodes;
}
