package com.drateto.function.mtksmart;

import com.drateto.variable.object.StockExtraInfo;

import java.util.Hashtable;

/** What the smart-pick screens share: the extra info (other prices) of a screening or a stock by its id, and the session. */
public class StockCache {
    public static Hashtable<String, StockExtraInfo> stockInfos = new Hashtable<>();
    /** The same table under the name the cross-day screen reads. */
    public static Hashtable<String, StockExtraInfo> cache = stockInfos;
    public static String userName, token;

    /** Keeps the user name and token that the pages are asked under. */
    public static void save(String userName, String token) {
        StockCache.userName = userName;
        StockCache.token = token;
    }
}
