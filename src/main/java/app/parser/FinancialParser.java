package app.parser;

import com.drateto.variable.object.nativeafter.StockinfoFinancialCMChipObject;
import com.drateto.variable.object.nativeafter.StockinfoFinancialObject;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A financial report reply {"root":{"date":..,"item":[..]}} as a StockinfoFinancialObject (with the chip lists daylist,
 * ywlist and ymlist of a chip ranking); null when it has no root. The report's rows are those with a period (yq) or a
 * name: the stock pages' rows of the same reply (a date alone) are left out, and a reply of those alone has no rows.
 */
public class FinancialParser {
    public static StockinfoFinancialObject parse(String content) {
        try {
            JSONObject root = new JSONObject(content).getJSONObject("root");
            JSONArray items = root.optJSONArray("item"), rows = new JSONArray();
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject row = items.getJSONObject(i);
                if (!row.has("date") || row.has("yq") || row.has("name")) rows.put(row);
            }
            if (items != null && rows.length() < items.length()) {
                if (rows.length() > 0) root.put("item", rows);
                else root.remove("item");
            }
            return new Gson().fromJson(root.toString(), StockinfoFinancialCMChipObject.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static StockinfoFinancialObject parseFinancial(String content) {
        return parse(content);
    }
}
