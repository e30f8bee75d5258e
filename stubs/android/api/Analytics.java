/*
 * Stand-in for the client of the sub-brokerage login service, whose server can't be had: it takes the request and
 * answers at once with an empty reply, that is, with no market that the account may see in real time.
 */
package api;

import android.content.Context;

import com.drateto.securities.phone.login.LoginConfig;

import java.util.List;

import app.net.DataRecord;
import app.net.MessageListener;

public class Analytics {
	/** What the service is asked with. */
	public static class Builder {
		String account, productId, uniqueId, deviceType, imei;

		public void setAccount(String value) { account = value; }
		public void setProductId(String value) { productId = value; }
		public void setUniqueId(String value) { uniqueId = value; }
		public void setDeviceType(String value) { deviceType = value; }
		public void setImei(String value) { imei = value; }
	}

	public Analytics(Context context) {
	}

	public void request(Builder builder, MessageListener listener) {
		DataRecord record = new DataRecord();
		record.code = 200;
		record.data = new byte[0];
		listener.onMessage(record);
	}

	public static List<LoginConfig> parse(byte[] data) {
		return LoginConfig.parseAll(data);
	}
}
