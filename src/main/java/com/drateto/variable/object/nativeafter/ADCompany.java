/*
 * Holds communication and company text lists and per-market quote type groups.
 */
package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

public class ADCompany {
	public ArrayList<String> item_communication;
	public ArrayList<String> item_company;
	public ArrayList<ADCompanyTypeQuoteItem> item_type_quote;
}
