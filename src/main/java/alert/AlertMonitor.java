package alert;

/** The stock list's alert watcher: a callback for alert hits, dropped when stopped. */
public class AlertMonitor {
	private Runnable callback;

	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	public void stop() {
		callback = null;
	}
}
