package app.view.chart;

/** Gives the labels of a circle chart. */
public interface CircleLabelProvider {
}
