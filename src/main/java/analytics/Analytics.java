package analytics;

/** An activity whose screens and events the app's usage tracking (app.ui.Analytics) records. */
public interface Analytics {
}
