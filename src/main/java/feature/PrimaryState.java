package feature;

/** Whether the trade library's primary (securities) session is active. */
public class PrimaryState {
    public static boolean active;
}
