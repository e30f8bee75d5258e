package webbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DeviceInfo;

/**
 * A web view whose pages talk back to the app: the page calls DratetoBridge.command(url, protocol)
 * and DratetoBridge.getChannel(). The page's address is the config's WEB_URL_ + channel plus the
 * parameters that a subclass builds from the fields below.
 */
public class BaseWebBridge extends DratetoWebViewExt {
	protected final Activity activity;
	protected String org = ACCInfo.getInstance().getBrokerId();
	protected String pid = AppConfig.appPid;
	protected String pidDesc = AppConfig.appName;
	protected String os = "Android";
	protected String hid = DeviceInfo.deviceId;
	protected String ver = android.os.Build.VERSION.RELEASE;
	protected String apName = AppConfig.appName;
	protected String apVer = AppConfig.getVersionName();
	protected String idNo = "";
	protected String pwd = "";
	protected String bid = ACCInfo.getInstance().getBranchId();
	protected String acc = "";
	protected String dsturl = "";
	protected String extra = "";
	protected String requestUrl = "";

	public BaseWebBridge(Activity activity) {
		super(activity);
		this.activity = activity;
		addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void command(final String url, final String protocol) {
				BaseWebBridge.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleCommand(url, protocol);
					}
				});
			}

			@JavascriptInterface
			public String getChannel() {
				return BaseWebBridge.this.getChannel();
			}
		}, "DratetoBridge");
	}

	/** A command from the page, e.g. "back" or "login". */
	public void handleCommand(String url, String protocol) {
	}

	public String getChannel() {
		return "";
	}

	/** The page the bridge came from, if the subclass keeps one. */
	public Object getPrevious() {
		return null;
	}

	public String getDsturl() {
		return dsturl;
	}

	public String getExtra() {
		return extra;
	}

	/** The request url becomes the channel's address followed by the given parameters. */
	protected void setHttpParameter(String parameters) {
		requestUrl = ACCInfo.getProperty("WEB_URL_" + getChannel(), "") + parameters;
	}
}
