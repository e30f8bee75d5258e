package app.feature;

/** Keys of the app's feature switches in ObserverHub.settingsStore. */
public class FeatureKeys {
    /** The login also signs in to the "braum" server. */
    public static final String braumLogin = "braumLogin";
}
