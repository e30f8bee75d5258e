package app.observer;

/** Told which item of a popup menu was picked. */
public interface ItemClickListener {
    void onItemSelected(String code, int position);
}
