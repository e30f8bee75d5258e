package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.drateto.function.kernal.MainActivity;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.ResponseCallback;

import action.ActionHub;
import app.login.LoginController;
import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.ValueRecord;
import app.util.ConfigLoader;

/**
 * The login manager screen (event LOGIN_MANAGER, and the charge screen's LoginManager event "GetServer"): shows the
 * host's splash while LoginController logs in to the quote server "S", then opens the main menu with an empty back
 * stack, as the re-login of the mobile-authorization screens does. It logs in once "S" is connected (its event
 * "ConnetServer"); a server not connected within a request's time ends in the controller's timeout dialog, whose button
 * leaves the app. A refused login stays here, with the controller's dialog.
 */
public class LoginManagerFragment extends BaseFragment {
	/** How long the login waits for "S": as long as a request of "S" waits for its reply (ServerConnection.readTimeout). */
	private static final long CONNECT_TIMEOUT = 30000;
	private boolean loginRequested;
	private boolean waiting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout splash = new LinearLayout(activity);
		splash.setOrientation(LinearLayout.VERTICAL);
		if (activity instanceof TradeMainActivity) {
			((TradeMainActivity) activity).setupSplashView(splash, AppConfig.appName);
		}
		return splash;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (loginRequested) {
			return;
		}
		loginRequested = true;
		final LoginController controller = new LoginController(activity, ConfigLoader.loadLanguage(activity), ConfigLoader.loadConfig(activity),
				new ResponseCallback() {
					@Override
					public void onSuccess(int functionId, Bundle bundle) {
						// after its login the trade library has the host fetch its files (alert conditions, the bar's icons)
						ActionHub.dispatcher.reload(activity);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								openMenu();
							}
						});
					}

					@Override
					public void onFailure(int functionId, Bundle bundle) {
						activity.finish();
					}
				});
		final NetworkManager net = NetworkManager.getInstance();
		if (net.isSocketConnected("S")) {
			controller.requestLogin();
			return;
		}
		// both run on the main thread: whichever comes first ends the wait
		final Runnable timeout = new Runnable() {
			@Override
			public void run() {
				if (waiting) {
					waiting = false;
					net.removeConnectionListener("LoginManager");
					controller.onClosed();
				}
			}
		};
		waiting = true;
		net.addConnectionListener("LoginManager", new ConnectionListener() {
			@Override
			public void onStatusChanged(ValueRecord record) {
				if ("S".equals(record.label) && record.count == 0) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (waiting) {
								waiting = false;
								net.removeConnectionListener("LoginManager");
								view.removeCallbacks(timeout);
								controller.requestLogin();
							}
						}
					});
				}
			}
		});
		view.postDelayed(timeout, CONNECT_TIMEOUT);
	}

	private void openMenu() {
		if (!isAdded()) {
			return;
		}
		getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// the start page's launch mode, which the screens read (AlertHelper.navigateStartPage sets it before it navigates)
		AppConfig.setLaunchMode(3);
		Bundle config = new Bundle();
		config.putBoolean("Back", false);
		Bundle event = new Bundle();
		event.putString("FunctionType", "EventManager");
		event.putString("FunctionEvent", "Menu");
		event.putBundle("Config", config);
		loadingIndicator.doFunctionEvent(event);
		// what started the app waited for the login (MainActivity.onResume acts on it only once the app is ready)
		if (activity instanceof MainActivity) {
			((MainActivity) activity).handleIntents();
		}
	}
}
