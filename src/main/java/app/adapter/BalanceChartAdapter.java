package app.adapter;

/** Feeds values to a balance chart and reports the selected bar. */
public class BalanceChartAdapter {
}
