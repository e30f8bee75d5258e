/*
 * Builds ExpiredPwdLoginView with its login and fingerprint helpers as dynamic proxies, then works
 * with the dialog's new-password row. It checks that the input's first filter caps length at
 * ACCInfo.LOGIN_PW_LIMIT_MAX and that the row's last child toggles the input between visible and
 * hidden password types. It then checks that cancelling sends exactly one toast. One handler
 * serves both proxies, and it records showToast messages in shown, which is how the notice is
 * observed.
 */
package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.FingerTouchHelper;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TPLoginInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The password-change dialog for an expired password: the show/hide eye on each field, the length cap and the cancel notice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExpiredPwdLoginViewTest {

	@Test
	public void eyeShowsAndHidesThePasswordAndCancelAfterAChangeTellsTheUser() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> shown = new ArrayList<>();
		// the login and fingerprint helpers are handed in by the trade library; only the activity and messages matter here
		java.lang.reflect.InvocationHandler handler = (proxy, method, args) -> {
			if (method.getName().equals("getActivity")) return activity;
			if (method.getName().equals("showToast")) shown.add((String) args[0]);
			Class<?> type = method.getReturnType();
			// Every other call returns a default: false for boolean, 0 for int and null otherwise,
			// since null returned for a primitive type would fail when unboxed.
			return type == boolean.class ? false : type == int.class ? 0 : null;
		};
		ITPLoginHelper helper = (ITPLoginHelper) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ITPLoginHelper.class}, handler);
		FingerTouchHelper finger = (FingerTouchHelper) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {FingerTouchHelper.class}, handler);
		// These are static settings read when the view is built, so they are set first for the
		// filter to take 12 as its maximum.
		ACCInfo.LOGIN_PW_LIMIT = true;
		ACCInfo.LOGIN_PW_LIMIT_MAX = 12;
		ExpiredPwdLoginView view = new ExpiredPwdLoginView(helper, new TPLoginInfo(), new UserInfo(), finger);
		Dialog dialog = view.getView();

		LinearLayout row = dialog.findViewById(R.id.layout_new_pw);
		// The input is expected at index 1 of the row, and the eye toggle at the row's last index.
		EditText edit = (EditText) row.getChildAt(1);
		assertEquals(12, ((InputFilter.LengthFilter) edit.getFilters()[0]).getMax());
		row.getChildAt(row.getChildCount() - 1).performClick();
		// One click gives TYPE_TEXT_VARIATION_VISIBLE_PASSWORD and the next restores
		// TYPE_TEXT_VARIATION_PASSWORD, so the toggle is checked in both directions.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit.getInputType());
		row.getChildAt(row.getChildCount() - 1).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());

		dialog.cancel();
		// Draining the main looper runs anything the cancel posted before shown is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The recorded list is the failure message, so a failing run shows what was toasted.
		assertTrue(shown.toString(), shown.size() == 1 && shown.get(0).startsWith("密碼變更取消"));
	}
}
