/*
 * Callback reporting a selection type code with zero or more list positions.
 */
package app.list;

public interface SelectionListener {
    void onSelect(int type, int... positions);
}
