package parse;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/** The quote items of a parsed query reply or push. */
public class ParseResult {
    public ArrayList<STKItem> items = new ArrayList<>();
    public int count;
    public int totalCount;
    public int pageCount;
}
