package network;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

import app.net.TelegramResponse;

/** A query's reply as QueryCallback receives it; a search reply also carries its items once parsed. */
public class QueryResult extends TelegramResponse {
    public ArrayList<STKItem> items = new ArrayList<>();
    public int count, itemCount, totalCount;
}
