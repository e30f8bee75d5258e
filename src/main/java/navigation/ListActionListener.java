package navigation;

/** Pages through the items of a list, one at a time. */
public interface ListActionListener {
    void showPrevious();

    void showNext();
}
