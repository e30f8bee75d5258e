package parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stockoption.StockOptionDataSet;

/**
 * The warrant list reply: {"root":{"total":N,"item":[{"code","name","displayName","underlyingCode","c1".."c17"}]}},
 * c1 the warrant type, c7 the underlying's name, the other cN the columns of StockOptionColumns in order.
 */
public class StockOptionListParser {
	private final StockOptionDataSet dataSet = new StockOptionDataSet();
	private int totalCount;

	public StockOptionListParser(String content) {
		try {
			JSONObject root = new JSONObject(content).getJSONObject("root");
			JSONArray rows = root.optJSONArray("item");
			totalCount = root.optInt("total", rows == null ? 0 : rows.length());
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				String[] values = new String[18];
				values[0] = row.optString("name");
				for (int column = 1; column < values.length; column++) values[column] = row.optString("c" + column);
				dataSet.add(new StockOptionDataSet.Item(row.optString("code"), row.optString("displayName", values[0]),
						row.optString("underlyingCode"), values));
			}
		} catch (JSONException e) {
			// not a list reply: no rows
		}
	}

	public StockOptionDataSet getDataSet() { return dataSet; }

	/** The number of warrants that match, of which this page holds getDataSet().getCount(). */
	public int getTotalCount() { return totalCount; }
}
