package app.adapter;

/** Feeds values to a bar chart and reports the selected bar. */
public class BarChartAdapter {
}
