/*
 * Base list adapter that keeps two parallel lists, items and per-item selection flags, with the
 * same length so that selected index i belongs to item i. Each mutator adds unselected flags for
 * new items and calls notifyDataSetChanged so attached views refresh; concrete subclasses provide
 * the row views.
 */
package app.list;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class SelectableListAdapter<E> extends BaseAdapter {

    protected ArrayList<E> items;
    protected ArrayList<Boolean> selected;

    public SelectableListAdapter() {
        selected = new ArrayList<>();
        items = new ArrayList<>();
    }

    public void add(E item) {
        items.add(item);
        selected.add(false);
        notifyDataSetChanged();
    }

    /**
     * The item must be present, because a missing item makes indexOf return -1 and
     * ArrayList.remove(-1) throws.
     */
    public void remove(E item) {
        int index = items.indexOf(item);
        items.remove(index);
        selected.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list object itself rather than copying it, then rebuilds every flag as
     * unselected.
     */
    public void setItems(ArrayList<E> items) {
        this.items = items;
        selected.clear();
        for (int i = 0; i < items.size(); i++) {
            selected.add(false);
        }
        notifyDataSetChanged();
    }

    public void replaceAll(E[] items) {
        this.items.clear();
        this.selected.clear();
        for (E item: items) {
            this.items.add(item);
            this.selected.add(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public E getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are simply positions, so an item's id changes when items before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
