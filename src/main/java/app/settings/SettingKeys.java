package app.settings;

/** Keys of runtime settings in ObserverHub.settingsStore. */
public class SettingKeys {
	public static final String ADS_ENABLED = "ADS_ENABLED";
	public static final String THEME_MODE = "THEME_MODE";
}
