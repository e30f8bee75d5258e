package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.LinearLayout;

import com.drateto.function.kernal.BaseActivity;
import com.drateto.variable.object.AppConfig;

/** Hands a phone number to the device's dialer, where the user places the call. */
public class PhoneDialer {

	public static boolean canDial(Activity activity) {
		return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static void dial(Activity activity, String tel) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}
	/** Shows the app's logo screen (the host's buildLogoLayout) over the activity for two seconds while it starts. */
	public static void call(Activity activity) {
		LinearLayout logo = new LinearLayout(activity);
		logo.setOrientation(LinearLayout.VERTICAL);
		((BaseActivity) activity).buildLogoLayout(logo, AppConfig.appName);
		final Dialog splash = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		splash.setContentView(logo);
		splash.show();
		logo.postDelayed(new Runnable() {
			@Override
			public void run() {
				splash.dismiss();
			}
		}, 2000);
	}
}
