package app.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.FunctionTestHost;
import com.dralavia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The guide to the custom home page: two hint pages, closed by the action bar's confirm. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModeSwitchFragmentTest {

	@Test
	public void showsBothHintPagesAndConfirmCloses() {
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Fragment()).commitNow();
		ModeSwitchFragment fragment = new ModeSwitchFragment();
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, ((ViewPager) fragment.requireView().findViewById(R.id.viewpager)).getAdapter().getCount());
		host.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount());
	}
}
