/*
 * Holds one integer identifier constant, url_linkout, for widget code.
 */
package com.drateto.widget;

public final class UrlLinkoutIds
{
    public static final int url_linkout = 2130903063;
}
