package logging;

/** Logger under the name some classes use. */
public class EventTracker extends Logger {
	public static void track(String message) { log(message); }
}
