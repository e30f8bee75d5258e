/*
 * Feeds a list with the OTP delivery options, building a new row of a check box and a title on
 * every getView call. The boxes take no clicks or focus, so a box only changes when getView runs
 * again with a new check state.
 */
package app.otp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** Rows of the ways to receive the one-time password; each row's check box has the row's position as id. */
public class ReceiveOtpAdapter extends BaseAdapter {
	private final Context context;
	private final List<ReceiveOTP> items;

	public ReceiveOtpAdapter(Context context, List<ReceiveOTP> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReceiveOTP item = items.get(position);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		CheckBox check = new CheckBox(context);
		// The view id is the row position, so the box of row n has id n.
		check.setId(position);
		check.setChecked(item.getCheckState() == 1);
		// The box is checked only when getCheckState() is 1, and it is disabled when the item is
		// not checkable.
		check.setEnabled(item.isCheckable());
		check.setClickable(false);
		check.setFocusable(false);
		TextView title = new TextView(context);
		title.setText(item.getTitle());
		row.addView(check);
		row.addView(title);
		return row;
	}
}
