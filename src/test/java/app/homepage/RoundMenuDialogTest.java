/*
 * Builds the round menu dialog on a Robolectric activity with two items and a click listener, and
 * shows it. It reaches the list as the first child of the menuTitle container. It checks the
 * adapter's row count and the second row's label, then clicks that row and reads back the position
 * the listener recorded.
 */
package app.homepage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.dralavia.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoundMenuDialogTest {

	@Test
	public void listsTheChoicesAndReportsTheOneTapped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-slot array, because the lambda may only write through an effectively final local;
		// -1 means no click has arrived yet.
		int[] tapped = {-1};
		Dialog dialog = new RoundMenuDialog.DialogBuilder(activity)
				.setItems(new String[]{"Edit", "Reset"}, (parent, view, position, id) -> tapped[0] = position)
				.create();
		dialog.show();
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(R.id.menuTitle)).getChildAt(0);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Reset", ((TextView) row.findViewById(R.id.textview_item)).getText().toString());

		list.performItemClick(row, 1, 1);
		assertEquals(1, tapped[0]);
	}
}
