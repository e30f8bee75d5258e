package app.menu;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.drateto.function.FunctionTestHost;
import com.dralavia.MyDrateto;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ui.MenuClickHandler;

/** After the login the app fetches the server's files: the alert screens' condition file and the bottom bar's icons, which the bar shows. */
@RunWith(RobolectricTestRunner.class)
public class TradeFilesTest {
	@After
	public void closeQuoteServers() {
		FunctionTestHost.endStart(null);
	}

	@Test
	public void theLoginFetchesTheAlertConditionsAndTheBarsIcons() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			FunctionTestHost.waitFor(() -> new File(main.getFilesDir(), "ALERT_STOCK.xml").exists() && new File(main.getFilesDir(), "BUTTOM_B4.png").exists());
			assertTrue(new File(main.getFilesDir(), "ALERT_STOCK.xml").length() > 0);
			// the watch list shows the bottom bar, each button its icon
			MenuClickHandler.handleMenuClick(main, "MENU_I3", "", main, null);
			ShadowLooper.idleMainLooper();
			ImageView first = (ImageView) main.getBottomMenuLayout().getChildAt(0);
			assertTrue(String.valueOf(first.getDrawable()), first.getDrawable() instanceof BitmapDrawable);
		} finally {
			server.destroy();
		}
	}
}
