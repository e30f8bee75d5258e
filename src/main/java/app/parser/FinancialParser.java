package app.parser;

import com.drateto.variable.object.nativeafter.StockinfoFinancialObject;
import com.google.gson.Gson;

import org.json.JSONObject;

/** A financial report reply {"root":{"date":..,"item":[..]}} as a StockinfoFinancialObject; null when it has no root. */
public class FinancialParser {
    public static StockinfoFinancialObject parse(String content) {
        try {
            return new Gson().fromJson(new JSONObject(content).getJSONObject("root").toString(), StockinfoFinancialObject.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static StockinfoFinancialObject parseFinancial(String content) {
        return parse(content);
    }
}
