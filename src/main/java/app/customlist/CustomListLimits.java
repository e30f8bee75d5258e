package app.customlist;

/**
 * 自選股分組上限，可由設定檔覆寫。
 */
public class CustomListLimits {

    // 一般自選股上限
    public static int maxCustomListCount = 50;

    // 證券自選股上限
    public static int maxSecuritiesListCount = 30;
}
