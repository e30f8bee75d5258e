package app.util;

import android.content.Context;
import java.util.Properties;

/** ConfigLoader under the name some screens use. */
public class DeviceUtil extends ConfigLoader {
	public static Properties getConfigProperties(Context context) { return getProperties(context); }
	public static Properties getMessageProperties(Context context) { return getProperties(context); }
}
