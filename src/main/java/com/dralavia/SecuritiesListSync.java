/*
 * Synchronises the user's custom securities code list with the server in both directions. Upload
 * and download requests are published with synctAction set first, and every reply lands in
 * handleSyncResult, which branches on that field. A successful download starts a second request:
 * the cloud codes are merged after the local ones, and synctAction becomes ACTION_SYNC. That reply
 * applies the merged list and refreshes the top fragment. Upload results reach the caller's
 * listener through answerUpload, and bindMenuButton offers both actions from a dropdown behind
 * confirm dialogs.
 */
package com.dralavia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.BaseFragment;
import com.drateto.function.kernal.MainActivity;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.SyncTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramDataParser;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.SystemInfo;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.widget.DropDownList;
import com.drateto.widget.StyledDialog;

import app.util.ConfigLoader;
import feedback.ClickFeedback;
import function.FunctionConfig;
import menu.MenuHelper;
import request.RequestBuilder;
import session.SessionUtil;
import app.net.PacketListener;
import app.net.TelegramResponse;
import dialog.DialogUtil;

/**
 * Runs the upload and download of the custom securities list for the current user. The activity
 * must implement IFunction and be a MyDrateto, and for the refresh step a MainActivity, because the
 * code casts it to each.
 */
public class SecuritiesListSync {

	/**
	 * Current step, read by handleSyncResult to choose its branch; it is set before each publish
	 * and changed to ACTION_SYNC by the download step. One field serves every request, so the
	 * latest assignment decides where any reply is routed.
	 */
	String synctAction = "";
	/**
	 * strkey and strCloud carry the app key and merged code list from the download reply to the
	 * ACTION_SYNC branch that applies them.
	 */
	private String strkey = "";
	private String strLocal = "";
	private String strCloud = "";
	ACCInfo accInfo;
	UserInfo userInfo;
	Activity activity;
	private Toast toast;
	/**
	 * Listener from the latest upload call; the menu passes null, so uploads started from the menu
	 * report to no one.
	 */
	private ICloudSyncListener uploadListener;

	public SecuritiesListSync(Activity activity) {
		this.activity = activity;

		accInfo = ACCInfo.getInstance();
		userInfo = UserGroup.getInstance().getCurrentUser();
	}

	final void showErrorDialog(final String string) {
		// Posted to the UI thread so the network callbacks can call it whatever thread they run
		// on.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogUtil.createMessageDialog(activity, string).show();
			}
		});
	}
	
	/**
	 * Handles every sync reply by parsing it. On success it acts according to synctAction; on
	 * failure it reports the error, hides the progress bar and tells the upload listener. A null
	 * parse result does nothing.
	 */
	final void handleSyncResult(final TelegramResponse response) {
		TPTelegramData tpdata = new TelegramDataParser().parse(activity,
				response);
		if (tpdata != null) {
			// Success needs both gatewayCode and peterCode to be 0; any other value is a failure.
			if (tpdata.gatewayCode == 0 && tpdata.peterCode == 0) {
				// Final step of a download: stores the key and merged codes in the function config
				// and opens the menu with them. It then marks the top fragment for refresh before
				// refreshing it.
				if (synctAction.equals("ACTION_SYNC")) {
					((IFunction) activity).getFunctionConfig().changeNewUserKeyAndSpecies(activity,
							strkey, strCloud, null);
					MenuHelper.openMenu(activity, strkey, strCloud);
					showToast(ConfigLoader.load(activity).getProperty("FINANCE_SYNC_SUCCESSFUL"));
					BaseFragment topFragment = getTopFragment();
					if (topFragment != null) {
							topFragment.needRefresh = true;
							topFragment.refresh();
					}
				} else if (synctAction.equals("SYNC_DOWNLOAD")) {
					// Download step: reads the app key from the session, converts the server's
					// codes to cloud form and loads the local codes for the current user key.
					strkey = SessionUtil
							.getSessionValue(AppConfig.APP_KEY);
					strCloud = ((IFunction) activity)
							.convertCodes(activity, tpdata.loginGSTKS, "Cloud", true);
					strLocal = ((IFunction) activity)
							.getCodes(activity, ((IFunction) activity)
									.getUserKey(activity), "Local");
					
					// Local codes, in original format, go first and are joined with @. For
					// example, local A@B and cloud C give A@B@C, while local A@ and cloud C give
					// A@C.
					if (!TextUtils.isEmpty(strLocal)) {
						strLocal = ((IFunction) activity).convertFormat(activity, strLocal, "Original");
						if (strLocal.endsWith("@")) {
							strCloud = strLocal + strCloud;
						} else {
							strCloud = strLocal + "@" + strCloud;
						}
					}
					// Guarantees a trailing @, so A@B@C becomes A@B@C@; with no local codes and an
					// empty cloud list the result is just @.
					if (!strCloud.endsWith("@")) {
						strCloud = strCloud + "@";
					}
					// Switched before sending so this second reply is handled by the ACTION_SYNC
					// branch.
					synctAction = "ACTION_SYNC";
					RequestBuilder option = RequestBuilder.getInstance();
					// The request carries the server id, the key, the merged list and a verify
					// code computed from that same list.
					String requestData = option.buildRequest(activity,
							accInfo.getServerId(), strkey, strCloud,
							(((IFunction) activity).getVerifyCode(activity, strCloud)));

					// The reply re-enters handleSyncResult, and then the progress bar shown for
					// the download is hidden.
					PublishTelegram.getInstance().send("S", requestData, new PacketListener() {
						@Override
						public void onResponse(TelegramResponse response) {
							handleSyncResult(response);
							((MyDrateto) activity).hideActivityProgressBar();
						}

						@Override
						public void onClosed() {
							showErrorDialog(ConfigLoader.load(activity).getProperty("ERROR_PUBLISH_TIMEOUT"));
							((MyDrateto) activity).hideActivityProgressBar();
						}
					});
				} else {
					// Reached on success for SYNC_UPLOAD, or for any other value synctAction
					// holds.
					showToast(ConfigLoader.load(activity).getProperty("FINANCE_UPD_SYNC_SUCCESSFUL"));
					((MyDrateto) activity).hideActivityProgressBar();
					answerUpload(true, "");
				}
			} else {
				// A server message is shown as a dialog. Without one, a toast names the failed
				// upload or, for every other action, the failed sync.
				if (!TextUtils.isEmpty(tpdata.message)) {
					showErrorDialog(tpdata.message);
				} else {
					if (synctAction.equals("SYNC_UPLOAD")) {
						showToast(ConfigLoader.load(activity).getProperty("FINANCE_UPD_SYNC_FAILED"));
					} else {
						showToast(ConfigLoader.load(activity).getProperty("FINANCE_SYNC_FAILED"));
					}
				}
				((MyDrateto) activity).hideActivityProgressBar();
				// Reports failure with the server's message; answerUpload passes it on only while
				// synctAction is SYNC_UPLOAD.
				answerUpload(false, tpdata.message);
			}
		}
	}
	/**
	 * Dismisses the StyledDialog carried in msg.obj. It is created without a looper argument, so
	 * it runs on the looper of the thread that builds this object.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			StyledDialog dlg = (StyledDialog) msg.obj;
			dlg.dismiss();
			return true;
		}
	});
	final void scheduleDismiss(StyledDialog dialog) {
		Message message = new Message();
		message.what = 0;
		message.obj = dialog;
		handler.sendMessageDelayed(message, 1500);
	}
	/*
	 * 沒有畫面的 toast，加入Thread
	 */
	private void showToast(final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// One Toast is reused, so a new message replaces the text of the current one.
				if (toast == null)
					toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
				else {
					toast.setText(msg);
				}
				toast.show();
			}
		});
	}
	public BaseFragment getTopFragment(){
		// Returns null when the back stack is empty. Otherwise it looks up the fragment whose tag
		// equals the name of the newest entry, which is null if no fragment carries that tag.
		if (((MainActivity) activity).getSupportFragmentManager()
				.getBackStackEntryCount() == 0) {
			return null;
		}
		String name = ((MainActivity) activity).getSupportFragmentManager()
				.getBackStackEntryAt(((MainActivity) activity).getSupportFragmentManager()
						.getBackStackEntryCount()-1)
				.getName();
		BaseFragment fragment = (BaseFragment) ((MainActivity)activity).getSupportFragmentManager()
				.findFragmentByTag(name);
		return fragment;
	}
	/**
	 * Uploads the codes of the user's groups, as the menu's upload row does; the listener, when
	 * given, gets the server's answer.
	 */
	public void upload(String codes, ICloudSyncListener listener) {
		// A later call replaces the listener, so only the newest upload is answered.
		uploadListener = listener;
		String requestData = SyncTelegram.buildSyncRequest(userInfo.getId(), "U",
				accInfo.getBrokerId(), accInfo.getBranchId(),
				userInfo.getAccount(), codes, userInfo.getCustomerNo(),
				userInfo.getCustomerType(), AppConfig.getAppVersion(),
				SystemInfo.PLATFORM, AppConfig.APP_KEY);
		// Set before publishing so the reply is routed to the upload branch.
		synctAction = "SYNC_UPLOAD";
		PublishTelegram.getInstance().publish("p", "TP_SERVER",
				accInfo.getServerId(), requestData, new PacketListener() {

					@Override
					public void onResponse(TelegramResponse response) {
						handleSyncResult(response);
					}

					@Override
					public void onClosed() {
						showErrorDialog(ConfigLoader.load(activity)
								.getProperty("ERROR_PUBLISH_TIMEOUT"));
						((MyDrateto) activity).hideActivityProgressBar();
					}
				});
		((MyDrateto) activity).showActivityProgressBar();
	}

	/** Hands the upload's answer to its listener, on the UI thread. */
	private void answerUpload(final boolean success, final String message) {
		final ICloudSyncListener listener = uploadListener;
		// Copied into a final local for the Runnable; nothing is sent when there is no listener or
		// when the finished step was not an upload.
		if (listener != null && synctAction.equals("SYNC_UPLOAD")) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onRegResponse(success, message);
				}
			});
		}
	}

	public void bindMenuButton(final StyledDialog builder)
	{
		// The sync button opens a dropdown with upload, download and back rows; the first two ask
		// for confirmation before sending.
		builder.setSyncListener(new StyledDialog.OnSyncClickListener() {

			@Override
			public void onClick(Button button) {
				new ClickFeedback(activity).play();
				String[] items = {ConfigLoader.load(activity).getProperty("SECURITIES_CUSTOME_LIST_UPLOAD"),
						ConfigLoader.load(activity).getProperty("SECURITIES_CUSTOME_LIST_DOWNLOAD"),
						ConfigLoader.load(activity).getProperty("BACK")};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>((Context) activity,
						android.R.layout.simple_dropdown_item_1line, items) {

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						TextView textView = (TextView) super.getView(position, convertView, parent);
						textView.setTextColor(Color.BLACK);
						return textView;
					}
				};
				DropDownList list = new DropDownList(activity, true);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new DropDownList.OnItemClickListener() {

					@Override
					public void onItemClick(final DropDownList dialog, int position) {
						if (position == 0) {
							// 上傳
							FunctionConfig config = ((IFunction) activity).getFunctionConfig();
							// Codes are read when the row is picked, using the user key from the
							// function config.
							final String codes = ((IFunction) activity).getCodes(activity,
									config.getUserData(activity).userKey, "Cloud");
							DialogUtil.createConfirmDialog(activity,
									ConfigLoader.load(activity).getProperty("FINANCE_SYNC_UPL_MSG"),
									ConfigLoader.load(activity).getProperty("YES"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface di, int which) {
											upload(codes, null);
											dialog.dismiss();
										}
									},
									ConfigLoader.load(activity).getProperty("NO"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface di, int which) {
											dialog.dismiss();
										}
									}).show();
							// Closes the menu dialog 1.5 s after the confirm dialog opens,
							// whatever the answer.
							scheduleDismiss(builder);
						} else if (1 == position) {
							// 下載
							final String codes = ((IFunction) activity).getCodes(activity,
									((IFunction) activity).getUserKey(activity), "Cloud");
							DialogUtil.createConfirmDialog(activity,
									ConfigLoader.load(activity).getProperty("FINANCE_SYNC_DWN_MSG"),
									ConfigLoader.load(activity).getProperty("YES"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface di, int which) {
											// Built like the upload request but with D, so the
											// reply takes the SYNC_DOWNLOAD branch once
											// synctAction is set below.
											String requestData = SyncTelegram.buildSyncRequest(userInfo.getId(), "D",
													accInfo.getBrokerId(), accInfo.getBranchId(),
													userInfo.getAccount(), codes, userInfo.getCustomerNo(),
													userInfo.getCustomerType(), AppConfig.getAppVersion(),
													SystemInfo.PLATFORM, AppConfig.APP_KEY);
											synctAction = "SYNC_DOWNLOAD";
											PublishTelegram.getInstance().publish("p", "TP_SERVER",
													accInfo.getServerId(), requestData, new PacketListener() {

														@Override
														public void onResponse(TelegramResponse response) {
															handleSyncResult(response);
														}

														@Override
														public void onClosed() {
															showErrorDialog(ConfigLoader.load(activity)
																	.getProperty("ERROR_PUBLISH_TIMEOUT"));
															((MyDrateto) activity).hideActivityProgressBar();
														}
													});
											dialog.dismiss();
											((MyDrateto) activity).showActivityProgressBar();
										}
									},
									ConfigLoader.load(activity).getProperty("NO"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface di, int which) {
											dialog.dismiss();
										}
									}).show();
							scheduleDismiss(builder);
						} else {
							// The back row only closes the dropdown.
							dialog.dismiss();
						}
					}
				});
				list.showAsDropDown(button);
			}
		});
	}
}
