package app.listener;

/** Receives the indices picked in a column-selection popup. */
public interface IndexSelectListener {
    void onIndexSelected(int[] indexes);
}
