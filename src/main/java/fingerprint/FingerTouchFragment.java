/*
 * Builds a vertical screen in code with a question and two buttons. Each button stores its answer
 * under LoginKeys.FINGER_TOUCH in PreferenceStore, sets FingerAuth to match, then goes to the
 * start page.
 */
package fingerprint;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.variable.object.LoginKeys;

import app.ui.AlertHelper;
import biometric.FingerAuth;
import storage.PreferenceStore;

/** After the login, offers fingerprint sign-in for the next logins; either answer goes on to the start page. */
public class FingerTouchFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		TextView question = new TextView(getActivity());
		question.setText("是否使用指紋登入？");
		root.addView(question);
		root.addView(answer("使用", true));
		root.addView(answer("暫不使用", false));
		return root;
	}

	/**
	 * Both buttons share this listener and differ only by useFinger. So yes and no write the same
	 * key, keeping the stored flag and FingerAuth in step.
	 */
	private Button answer(String text, final boolean useFinger) {
		Button button = new Button(getActivity());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceStore store = new PreferenceStore(getActivity());
				store.load();
				store.putBoolean(LoginKeys.FINGER_TOUCH, useFinger);
				FingerAuth.setEnabled(useFinger);
				// Navigation comes last, only after the choice has been stored and applied.
				AlertHelper.navigateStartPage(getActivity());
			}
		});
		return button;
	}
}
