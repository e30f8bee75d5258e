package page;

/** A screen told of the activity's life: 0 create, 1 restart, 2 start, 3 resume, 4 pause, 5 stop, 6 destroy. */
public interface PageFragment {
    void setPage(int event);
}
