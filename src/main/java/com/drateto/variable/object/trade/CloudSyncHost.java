package com.drateto.variable.object.trade;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/** An activity that syncs the custom stock lists with the cloud. */
public interface CloudSyncHost {
	/** Starts a sync of a list group; false when no sync was started. */
	boolean requestSync(String groupId, ICloudSyncListener.ActionType action, ICloudSyncListener listener);

	/** The group names an item may be added to. */
	ArrayList<String> filterGroups(ArrayList<String> groupNames, STKItem item);
}
