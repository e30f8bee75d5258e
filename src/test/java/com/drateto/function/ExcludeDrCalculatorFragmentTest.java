package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ex-rights calculator: the reference price is (close - cash) / (1 + stock / 10), rounded to the price's tick. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExcludeDrCalculatorFragmentTest {
	private static String calculate(String close, String stock, String cash) {
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		// the finance tools menu opens it by its event ExcludeDRCalculator
		androidx.fragment.app.Fragment fragment = FragmentLauncher.createScreen("ExcludeDRCalculator");
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		View root = fragment.requireView();
		((EditText) root.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_last_closing_price)).setText(close);
		((EditText) root.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_stock_dividends)).setText(stock);
		((EditText) root.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_cash_dividends)).setText(cash);
		root.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_calculating).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) root.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_reference_price)).getText().toString();
	}

	@Test
	public void referencePriceIsRoundedToTheTick() {
		// (100 - 2) / 1.1 = 89.09..., tick 0.1 in the 50-100 band
		assertEquals("89.1", calculate("100", "1", "2"));
	}

	@Test
	public void cashAboveTheCloseIsRefused() {
		assertEquals("", calculate("10", "", "11"));
	}
}
