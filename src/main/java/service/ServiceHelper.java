package service;

import android.content.Context;
import app.net.NetworkManager;

/** Reconnects the quote servers for an activity that comes back after an earlier, initialized run. */
public class ServiceHelper {
	private static final ServiceHelper instance = new ServiceHelper();
	private Context context;

	public static ServiceHelper getInstance() {
		return instance;
	}

	public void bind(Context context) {
		this.context = context.getApplicationContext();
	}

	public void start() {
		if (context != null) {
			NetworkManager.getInstance().connectAll();
		}
	}
}
