package feature;

/** Whether the trade library's secondary (futures) session is active. */
public class SecondaryState {
    public static boolean active;

    public static boolean isActive() {
        return active;
    }
}
