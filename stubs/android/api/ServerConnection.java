/*
 * Stand-in for the client of the sub-brokerage login-info service, whose server can't be had: as Analytics, it
 * answers at once with an empty reply.
 */
package api;

import android.content.Context;

import com.drateto.securities.phone.login.LoginConfig;

import java.util.List;

public class ServerConnection extends Analytics {
	public static class Builder extends Analytics.Builder {
	}

	public ServerConnection(Context context) {
		super(context);
	}

	public static List<LoginConfig> parse(byte[] data) {
		return LoginConfig.parseAll(data);
	}
}
