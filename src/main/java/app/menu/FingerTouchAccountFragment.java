/*
 * Shows one checkbox that reads and writes the fingerprint-login flag of the signed-in account in
 * the finance database. The same encoded account key serves both the lookup that sets the box and
 * the record saved on each change.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.function.BaseFragment;
import com.drateto.variable.object.AppConfig;

import action.ActionHub;
import app.sync.AutoSyncTask;
import app.util.TextCodec;

/**
 * The setting of fingerprint login for the signed-in account: on, the login goes on to the start page without
 * asking (the account's record in the FingerTouch table, as AlertHelper.checkFingerTouchLogin reads it).
 */
public class FingerTouchAccountFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The finance database helper must be an AutoSyncTask here, or the cast fails.
		final AutoSyncTask records = (AutoSyncTask) SQLiteHelperFactory.getHelper(getActivity(), SQLiteHelperFactory.Database.FinanceDatabase);
		// A sub-account gives branch-subaccount and sub-account mode gives branch-account (branch
		// 1234, account 567 gives "1234-567"); otherwise the key is the bare account number.
		String account = ActionHub.session.isSubAccount()
				? ActionHub.session.getBranchCode() + "-" + ActionHub.session.getSubAccountNo()
				: ActionHub.session.isSubAccountMode()
						? ActionHub.session.getBranchCode() + "-" + ActionHub.session.getAccountNo()
						: ActionHub.session.getAccountNo();
		final String accountId = TextCodec.encode(account);
		CheckBox fingerLogin = new CheckBox(getActivity());
		fingerLogin.setText("指紋登入");
		fingerLogin.setChecked(records.isEnabled(accountId, AppConfig.productCode));
		// Attached after setChecked, so the initial state is not written back.
		fingerLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Stores "1" or "0" with the encoded user id and the product code.
				records.saveRecord(accountId, TextCodec.encode(ActionHub.session.getUserId()), AppConfig.productCode,
						checked ? "1" : "0");
			}
		});
		return fingerLogin;
	}
}
