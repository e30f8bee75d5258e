package app.view.chart;

/** Told of the selected slice of a chip circle. */
public interface ChipCircleListener {
}
