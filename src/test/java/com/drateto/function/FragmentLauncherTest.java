package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavia.MyDrateto;
import com.dralavia.R;
import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** A screen opened for a result hands it back to the screen that asked. */
@RunWith(RobolectricTestRunner.class)
public class FragmentLauncherTest {
	@After
	public void closeQuoteServers() {
		FunctionTestHost.closeQuoteServers();
	}

	/** The alert editor's condition page opens from the editor, and the condition picked there is the editor's. */
	@Test
	public void theConditionPickedOnTheConditionPageIsTheAlertEditors() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		ShadowLooper.idleMainLooper();
		// the stock conditions file, as the app keeps the server's files
		Files.copy(new File("stubs/quoteserver/files/ALERT_STOCK.xml").toPath(), new File(main.getFilesDir(), "ALERT_STOCK.xml").toPath());
		STKItem item = new STKItem();
		item.code = "2330";
		item.marketType = "01";
		Bundle config = new Bundle();
		config.putParcelable("stkItem", item);
		Bundle request = new Bundle();
		request.putString("FunctionType", "EventManager");
		request.putString("FunctionEvent", "AlertNotification");
		request.putBundle("Config", config);
		main.doFunctionEvent(request);
		ShadowLooper.idleMainLooper();
		Fragment editor = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);

		editor.requireView().findViewById(IdRes.TextConditionSelect).performClick();
		ShadowLooper.idleMainLooper();
		Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(String.valueOf(page), page instanceof AlertConditionFragment);
		ListView conditions = page.requireView().findViewWithTag("Listview");
		String[] first = (String[]) conditions.getAdapter().getItem(0);
		conditions.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();

		assertEquals(editor, main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		assertEquals(first[3], ((TextView) editor.requireView().findViewById(IdRes.TextConditionSelect)).getText().toString());
		// the reminder count stays the default the editor showed (the rebuilt view switched it to 不限次數)
		assertEquals("提醒1次", ((TextView) editor.requireView().findViewById(IdRes.TextConditionCountSelect)).getText().toString());
	}
}
