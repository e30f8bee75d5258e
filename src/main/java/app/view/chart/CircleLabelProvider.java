package app.view.chart;

/** Gives a circle chart the labels beside its selected slice. */
public interface CircleLabelProvider {
	String getLeftLabel(int position);
	String getRightLabel(int position);
}
