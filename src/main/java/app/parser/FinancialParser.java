package app.parser;

import com.drateto.variable.object.nativeafter.StockinfoFinancialCMChipObject;
import com.drateto.variable.object.nativeafter.StockinfoFinancialObject;
import com.google.gson.Gson;

import org.json.JSONObject;

/** A financial report reply {"root":{"date":..,"item":[..]}} as a StockinfoFinancialObject (with the chip lists daylist, ywlist and ymlist of a chip ranking); null when it has no root. */
public class FinancialParser {
    public static StockinfoFinancialObject parse(String content) {
        try {
            return new Gson().fromJson(new JSONObject(content).getJSONObject("root").toString(), StockinfoFinancialCMChipObject.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static StockinfoFinancialObject parseFinancial(String content) {
        return parse(content);
    }
}
