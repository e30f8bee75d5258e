package listener;

import com.drateto.variable.object.STKItem;

/** Told when a stock was added to a custom group: the group, its index, the stock, the group's count and its limit. */
public interface AddCustomListener {
    void onCustomAdded(String groupName, int groupIndex, STKItem item, String itemCount, String maxCount);
}
