package app.adapter;

/** Feeds yearly values to a trend chart and reports the selected bar. */
public class BalanceSheetAdapter {
}
