package parse;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/** The quote items of a parsed query reply or push. */
public class ParseResult {
    public ArrayList<STKItem> items = new ArrayList<>();
    /** The same list as items. */
    public ArrayList<STKItem> list = items;
    public int count;
    public int totalCount, total;
    public int pageCount;
    /** The same list as items. */
    public ArrayList<STKItem> stockList = items;
}
