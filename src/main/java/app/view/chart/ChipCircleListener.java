package app.view.chart;

/** Gives the chip circle the name and value of each slice. */
public interface ChipCircleListener {
	String getName(int position);
	String getValue(int position);
}
