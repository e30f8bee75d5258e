package login;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.AppConfig;

/** A long press on a login screen's title shows which app and broker the login is for. */
public class LoginLongClickListener implements View.OnLongClickListener {
	private final Activity activity;

	public LoginLongClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View view) {
		new AlertDialog.Builder(activity).setMessage(AppConfig.appName + " " + AppConfig.getVersionName() + "\n"
				+ ACCInfo.getInstance().getBrokerName() + " " + ACCInfo.getInstance().getBrokerId()).setPositiveButton(android.R.string.ok, null).show();
		return true;
	}
}
