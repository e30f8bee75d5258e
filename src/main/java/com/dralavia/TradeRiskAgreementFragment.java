/*
 * Shows the trade risk agreement with its own action bar and two choices. Agreeing writes a read
 * flag to file storage and opens the charge function in the content frame. Rejecting asks for
 * confirmation, then tears down the connection and cache and ends the app. onCreateView must find
 * the text view and both buttons before setupContent runs, since that method uses all three.
 */
package com.dralavia;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.FunctionRouter;
import com.drateto.function.util.OnFinishService;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;

import java.util.Properties;

import cache.CacheManager;
import app.util.ConfigLoader;
import connection.ConnectionManager;
import storage.FileStorage;
import dialog.DialogUtil;

public class TradeRiskAgreementFragment extends BaseFragment {
	private Button rejectButton;
	private Button agreeButton;
	private TextView titleText;
	private TextView contentText;
	private View rootView = null;
	private View actionBarView = null;

	/**
	 * Hides both side buttons of the bar, leaving the agreement's buttons as the only actions, and
	 * shows the title in white over the charge background.
	 */
	private void setupActionBar(LayoutInflater inflater, ViewGroup group) {
		(actionBarView = inflater.inflate(R.layout.actionbar_normal, group, false))
				.setBackgroundResource(R.drawable.bg_title_charge);
		actionBarView.findViewById(R.id.BtnLeft).setVisibility(View.INVISIBLE);
		actionBarView.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
		(titleText = (TextView) actionBarView.findViewById(R.id.headerName)).setTextColor(Color.WHITE);
		titleText.setText(getString(R.string.usage_permission_descriptionfo_msg_title));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		getSupportActionBar().setCustomView(actionBarView);
	}

	private void setupContent() {
		String string = getString(R.string.usage_permission_descriptionfo_msg_content);
		// The content string is HTML, rendered through Html.fromHtml.
		contentText.setText(Html.fromHtml(string));
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// '1' marks the agreement as read
				byte[] value = {49};
				FileStorage.write(activity, "IsReadTradeRiskAgreement", value);
				Bundle bundle = new Bundle();
				// Back set to false is passed to the charge function in its arguments.
				bundle.putBoolean("Back", false);
				FunctionRouter.open(getActivity(), getActivity().getSupportFragmentManager(),
						EnumSet.EventType.CHARGE, bundle, R.id.content_frame);
			}
		});
		rejectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Properties properties = ConfigLoader.load(activity);
				DialogUtil.createCancelableConfirmDialog(activity, properties.getProperty("EXIT_APP_ASK"),
						properties.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						// Teardown order: disconnect and release the connection, clear the cache,
						// start the finish service when enabled, finish the activity, and then
						// System.exit ends the process.
						ConnectionManager.getInstance().disconnect();
						ConnectionManager.getInstance().release();
						CacheManager.getInstance().clear();
						if (AppConfig.USE_FINISH_SERVICE) {
							activity.startService(new Intent(activity, OnFinishService.class));
						}
						activity.finish();
						System.exit(0);
					}
				}, properties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						// Cancel and back-press only dismiss, leaving the agreement on screen.
						di.dismiss();
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface di) {
						di.dismiss();
					}
				}).show();
			}
		});
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		// Inflated without attaching to group; the action bar is built next from the same
		// inflater.
		rootView = inflater.inflate(R.layout.trade_risk_agreement, group, false);
		setupActionBar(inflater, group);
		contentText = (TextView) rootView.findViewById(R.id.textView01);
		agreeButton = (Button) rootView.findViewById(R.id.button01);
		(rejectButton = (Button) rootView.findViewById(R.id.button02)).setText("拒絕");
		setupContent();
		return rootView;
	}
}
