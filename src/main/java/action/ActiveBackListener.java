package action;

/** The order-report ("active back") push service of the trade library. */
public interface ActiveBackListener {

    /** Drops the registration, as after a reconnect. */
    void reset();

    /** Registers again, for the given reason. */
    void dispatch(int reason, Object data);

    /** The user changed the report settings. */
    void onActiveBackChanged(String settings);

    /** The same, with the settings one per entry. */
    default void onActiveBackChanged(String[] settings) {
        onActiveBackChanged(String.join(",", settings));
    }
}
