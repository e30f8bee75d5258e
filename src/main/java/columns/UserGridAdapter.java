package columns;

import android.content.Context;

import com.drateto.widget.gridview.ChannelItem;

import java.util.List;

/** Adapter of the shown columns grid; when limited, its first column (the name) stays in place. */
public class UserGridAdapter extends OtherGridAdapter {

	private final boolean limited;

	public UserGridAdapter(Context context, List<ChannelItem> items, boolean limited) {
		super(context, items);
		this.limited = limited;
	}

	@Override
	public boolean isEnabled(int position) {
		return !(limited && position == 0);
	}
}
