package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import action.ActionHub;
import callback.PageCallback;
import app.popup.BaseCustomAddView;
import dialog.DialogUtil;
import finance.FinanceDataSource;
import listener.AddCustomListener;
import app.observer.ItemClickListener;
import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import app.ui.CustomStockChecker;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import app.ui.StockRowBinder;
import app.util.ByteUtil;
import app.util.DisplayUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import java.util.ArrayList;

// Stock list screen: list adapters, the push update thread, row holders and custom-group callbacks.
public class StockListFragment extends BaseFragment implements PageCallback
{
	private String[] childKeys;
	private Handler pushHandler;
	private FinanceListExpanableListView listView;
	private FinanceDataSource adapter;
	private FinanceDataLayout dataLayout;
	private LinearLayout bottomLayout;
	private RelativeLayout footerLayout;
	private String[] groupNames2;
	private Bundle groupNames;
	private Bundle customItemData;
	private Bundle itemIndexBundle;
	private ArrayList<STKItem> stockItems;
	private Bundle checkedStates;
	private String[] customItemKeys;
	private LinearLayout contentLayout;
	private String[] columnNames2;
	private ArrayList<STKItem> stockItems2;
	private ArrayList<STKItem> itemsCopy;
	private int columnWidth;
	private String groupId;
	private final String className;
	private final int codeZero;
	private final int codeThree;
	private final int codeFour;
	private final int codeSix;
	private final int codeFive;
	private final int codeFourteen;
	private final int codeFifteen;
	private final int codeEighteen;
	private int lastPosition;
	private boolean isExpanded;
	private int itemCount;
	private String groupNameResult;
	private boolean dataReady;
	private double highPrice;
	private double changeScale;
	private boolean autoRefresh;
	private boolean fadeEnabled;
	private boolean pushActive;
	private boolean isLandscape;
	private boolean isOption;
	private boolean dataLoaded;
	private boolean detached;
	private Handler uiHandler;
	private Handler delayHandler;

	private class AlertExpandableAdapter extends BaseExpandableListAdapter
	{

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

	}

		private class PreloadThread extends Thread
		{
			// Marks the fields of a row whose value differs between the pushed item and the stored one.
			private void markChangedFields(ItemViewHolder holder, STKItem received, STKItem stored) {
				// Both operands are int, so the division is whole before it becomes a float; a
				// columnWidth of 0 throws ArithmeticException, which the try block in the push
				// handler catches and drops.
				final float ratio = itemCount / columnWidth;
				int flag;
				if (ratio == (int) ratio) {
					flag = 0;
				} else {
					double value = ratio;
					if (0.0 < value) {
						int sign = value < 1.0 ? -1 : value == 1.0 ? 0 : 1;
					}
					flag = 1;
				}

				// The changed-column window runs from highPrice to changeScale inclusive. For
				// example, itemCount 6 and columnWidth 3 give columns 2 through 4.
				if (flag == 0) {
					highPrice = itemCount / columnWidth;
					changeScale = highPrice + 2;
				} else {
					highPrice = itemCount / columnWidth;
					changeScale = highPrice + 3;
				}
				for (int i = 0; i < columnNames2.length; i++) {
					if (ByteUtil.getFieldValue(received, columnNames2[i]) != null
							&& !ByteUtil.getFieldValue(received, columnNames2[i]).equals(ByteUtil.getFieldValue(stored, columnNames2[i]))) {
						// Any changed field sets isExpanded, even outside the window; this drives
						// the repeated repaint in the push handler.
						isExpanded = true;
						if (i >= highPrice && i <= changeScale) {
							// For "ZZ" rows, BUY and SELL changes are never marked.
							if (stored.type != null && stored.type.equals("ZZ")) {
								if (!columnNames2[i].equals("BUY") && !columnNames2[i].equals("SELL"))
									holder.financeText.markChanged(received.code, columnNames2[i]);
							} else {
								holder.financeText.markChanged(received.code, columnNames2[i]);
							}
						}
					}
				}
			}

			@Override
			public void run()
			{
				// The handler is bound to this thread's Looper, so pushed items are processed off
				// the UI thread and views are touched only through uiHandler.
				Looper.prepare();
				pushHandler = new Handler(new Handler.Callback()
				{

					@Override
					public boolean handleMessage(Message msg)
					{
						// Pushes that arrive while push is inactive are consumed and ignored.
						if (!pushActive)
							return true;

						if (checkedStates == null)
						{
							checkedStates = new Bundle();
						}

						boolean deleteStatus = false;
						int position = msg.what;
						STKItem stock = (STKItem) msg.obj;
						// Records that this code has received a push; DeleteResultCallback removes
						// the entry after a successful delete.
						checkedStates.putBoolean(stock.code, true);

						if (args.getBoolean("Custom", false))
						{
							if (AppConfig.customEnabled)
							{
								// In custom mode, the stored item is flagged only if it is still
								// in the group and its stateCode has changed.
								if (CustomStockChecker
										.isChecked(activity, groupId, ((STKItem) customItemData
												.getParcelable(customItemKeys[position])).code)
										&& !stock.stateCode.equals(((STKItem) customItemData
												.getParcelable(customItemKeys[position])).stateCode))
								{
									deleteStatus = true;
									((STKItem) customItemData
											.getParcelable(customItemKeys[position])).flagged = true;
								}
							}

							if (deleteStatus)
							{
								adapter.updateItem(position,((STKItem) customItemData
								.getParcelable(customItemKeys[position])));
							}
						}

						ItemViewHolder holder;
						STKItem oldItem;
						long packedPosition;
						int flatPosition;

						// The group index is converted to a flat list position; the row is visible
						// only if that position lies between the first visible row and the first
						// visible row plus getChildCount().
						packedPosition = ExpandableListView.getPackedPositionForGroup(position);
						flatPosition = listView.getFlatListPosition(packedPosition);

						try
						{
							if (flatPosition < listView.getFirstVisiblePosition()
									|| flatPosition >= listView.getFirstVisiblePosition()
											+ listView.getChildCount())
							{
								holder = null;
							}
							else
							{
								// The visible child's tag is the holder reused for this row.
								holder = (ItemViewHolder) listView.getChildAt(
										flatPosition - listView.getFirstVisiblePosition()).getTag();
								oldItem = args.getBoolean("Custom", false)
										? (STKItem) customItemData
												.getParcelable(customItemKeys[position])
										: stockItems2.get(position);

								if (fadeEnabled)
									AlertHelper.playHideAnimation(activity, holder.fadeText, AnimIds.push_fade_in_out);

								// Each tag is compared with position because recycled views may
								// now show another row, and binding then would draw the wrong
								// stock.
								if ((Integer) holder.inOutBar.getTag() == position)
								{
									StockRowBinder.bindInOutBar(activity, holder.inOutBar, oldItem);
								}

								if (AppConfig.kBarCombined)
								{
									if ((Integer) holder.kBar.getTag() == position
											&& (Integer) holder.priceText.getTag() == position
											&& (Integer) holder.changeText.getTag() == position
											&& (Integer) holder.changeText.getTag() == position
											&& (Integer) holder.trendIcon.getTag() == position
											&& (Integer) holder.limitIcon.getTag() == position)
									{
										StockRowBinder
												.bindKBar(activity, oldItem, holder.kBar, holder.kBarLayout, holder.priceText, holder.changeText, holder.changeText, holder.limitIcon);
									}
								}
								else
								{
									if ((Integer) holder.kBar.getTag() == position)
									{
										StockRowBinder.bindKBar(activity, oldItem, holder.kBar, holder.kBarLayout);
									}

									if ((Integer) holder.priceText.getTag() == position
											&& (Integer) holder.changeText.getTag() == position
											&& (Integer) holder.changeText.getTag() == position
											&& (Integer) holder.trendIcon.getTag() == position
											&& (Integer) holder.limitIcon.getTag() == position)
									{
										StockRowBinder
												.bindStates(activity, oldItem, holder.priceText, holder.changeText, holder.changeText, holder.trendIcon, holder.limitIcon, isLandscape);
									}
								}

								// The pushed item is decoded and compared before merging, so
								// oldItem still holds the previous values during the comparison.
								ByteUtil.bytesToString(stock);
								markChangedFields(holder,stock,oldItem);
							}

							// The merge runs even when the row is off screen, so stored items stay
							// current for the next bind.
							if (args.getBoolean("Custom", false))
							{
								ByteUtil.merge(
                                    (STKItem)customItemData.getParcelable(customItemKeys[position])
                                        , stock);
							}
							else
							{
                                ByteUtil.merge(stockItems2.get(position), stock);
							}

							if (holder != null)
							{
								Message message = null;
								lastPosition = 0;
								// Queues one 0x0c message every 250 ms while lastPosition < 1500:
								// delays 0, 250, … 1250, six messages in all. isExpanded is
								// cleared afterwards so the next push starts fresh.
								while (isExpanded == true && lastPosition < 1500)
								{
									holder.financeText
											.setStkItem(args.getBoolean("Custom", false)
													? (STKItem) customItemData
															.getParcelable(customItemKeys[position])
													: stockItems2.get(position));
									message = Message.obtain();
									message.what = 0x0c;
									message.obj = holder;
									uiHandler.sendMessageDelayed(message, lastPosition);
									lastPosition += 250;
								}
								isExpanded = false;
							}

						}
						catch (Exception e)
						{

						}
						return true;
					}
				});

				// Blocks this thread and dispatches pushHandler messages until the Looper quits.
				Looper.loop();
			}
		}

	private class CustomGroupAdapter extends BaseExpandableListAdapter
	{

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			// getChildrenCount is fixed at 5, so childKeys needs at least five entries.
			return groupNames.getString(childKeys[childPosition]);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent)
		{
			// Styling is applied only when inflating a new view; recycled views keep it, and only
			// the text is reset.
			if (convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(
						LayoutIds.list_finance_list_manager_group, parent, false);
				((TextView) convertView.findViewWithTag("Text")).setTextColor(Color.BLACK);
				((TextView) convertView.findViewWithTag("Text")).setTextSize(
						TypedValue.COMPLEX_UNIT_SP, 20f);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(
								activity, 48)));
			}
			((TextView) convertView.findViewWithTag("Text")).setText((String) getChild(
					groupPosition, childPosition));
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// The menu always shows one group with five children.
			return 5;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return null;
		}

		@Override
		public int getGroupCount()
		{
			return 1;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(
						LayoutIds.list_finance_list_manager_group, parent, false);

				((TextView) convertView.findViewWithTag("Text"))
						.setBackgroundResource(android.R.drawable.title_bar);
				((TextView) convertView.findViewWithTag("Text")).setTextColor(Color.WHITE);
				((TextView) convertView.findViewWithTag("Text")).setTextSize(
						TypedValue.COMPLEX_UNIT_SP, 24f);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(
								activity, 48)));
			}
			((TextView) convertView.findViewWithTag("Text")).setText("自選群組選單");
			return convertView;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

	}

	private class ItemViewHolder
	{
		TextView nameText;
		DratetoTextView codeText;
		LinearLayout kBarLayout;
		KBar kBar;
		InOutBar inOutBar;
		TextView fadeText;
		DratetoTextView priceText;
		TextView changeText;
		TextView volumeText;
		ImageView stateIcon;
		ImageView trendIcon;
		ImageView limitIcon;
		FinanceTextView financeText;
		MultipleOrientationSlidingDrawer detailDrawer;
		View detailView;
		ImageView alertIcon;
		ImageView noteIcon;
		ImageView diagramIcon;
		ImageView removeListIcon;
		ImageView favoriteIcon;
		ImageView flagIcon;
		ImageView askIcon;
		TextView detailText;
		TextView delayBubble;
	}

    public class DeleteResultCallback implements PacketListener {
        private String newName;
        private String gsn;
        private STKItem stockItem;

		public DeleteResultCallback(String newName, String gsn, STKItem stockItem) {
            this.newName = newName;
            this.gsn = gsn;
            this.stockItem = stockItem;
		}

		@Override
		public void onResponse(TelegramResponse result)
		{
            // Only a response with resultCode and statusCode both 0 clears the flag and sends the
            // follow-up message; other responses do nothing.
            if ((result.resultCode) == 0 && (result.statusCode) == 0)
            {
            	if(arguments.getBoolean("Custom"))
            	{
					// The row index comes from itemIndexBundle keyed by stock code; Bundle.getInt
					// returns 0 for a missing key.
					STKItem stockItem = (STKItem)customItemData
							.getParcelable(customItemKeys[itemIndexBundle.getInt(this.stockItem.code)]);
				
            		stockItem.flagged = false;
					if(adapter != null) {
						adapter.updateItem(itemIndexBundle
								.getInt(this.stockItem.code), stockItem);
					}
            	}

				if(checkedStates != null) {
					checkedStates.remove(((STKItem)customItemData
							.getParcelable(customItemKeys[itemIndexBundle
									.getInt(this.stockItem.code)])).code);
				}

                // Array order is stock number, newName, group id; gsn travels separately in the
                // "GSN" data entry of the 0x66 message.
                String[] stockNoWithGroupGsn = new String[3];
                stockNoWithGroupGsn[0] = stockItem.stockNo;
                stockNoWithGroupGsn[1] = newName;
                stockNoWithGroupGsn[2] = groupId;

                Message decodeMessage = new Message();
                decodeMessage.what = 0x66;
                decodeMessage.obj = stockNoWithGroupGsn;

                Bundle b = new Bundle();
                b.putString("GSN", gsn);
                decodeMessage.setData(b);

                delayHandler.sendMessage(decodeMessage);
            }
		}

		@Override
		public void onClosed()
		{
			// A closed connection dismisses the loading indicator and shows the timeout dialog.
			loadingIndicator.dismissProgressDialog();
			DialogUtil.createMessageDialog(activity,
				props.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
		}

    }

	class ItemLongClickListener implements View.OnLongClickListener
	{
		private String updateTime = "";
		STKItem stock;
		ImageView iconView;
		private int index;

		public ItemLongClickListener(STKItem stock, ImageView iconView, int index)
		{
			this.stock = stock;
			this.iconView = iconView;
			this.index = index;
		}

		@Override
		public boolean onLongClick(View v)
		{
			// "N" disables the submenu; returning true still consumes the long click.
			if (uiProps.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N"))
			{
				return true;
			}

			StockPopup.show(activity, stock, loadingIndicator, arguments);

			StockPopup.setItemClickListener(new ItemClickListener()
			{
				@Override
				public void onItemSelected(String idToSearch, int pos)
				{
					if (idToSearch.equals("CUSTOM_DELETE"))
					{
						/*
						 * 刪除自選股的處理
						 */
						String[] stocks = customGroups.getStocks(activity, groupId);
						// Every kept code is followed by a comma. For example, keeping A and C
						// yields "A,C,"; removing the only stock yields "".
						StringBuilder sb = new StringBuilder("");
						for (String temp : stocks)
						{
							if (!temp.equals(stock.code))
							{
								sb.append(temp);
								sb.append(",");
							}
						}

						// The local group is saved and the page reloaded before the delete
						// telegram is sent.
						String gsn = customGroups.saveStocks(activity, groupId, sb.toString());
						pageNavigator.reloadPage();
						updateTime = AlertHelper.formatTimeOffset(NetworkManager.getInstance().timeInfo);

						// 以"@"串接所有群組名稱
						StringBuilder groupsName = new StringBuilder("");
						// Each group name is followed by "@". For example, names X and Y give
						// "X@Y@"; with no groups the string is empty.
						if (customGroups.hasGroups(activity))
						{
							groupNames2 = customGroups.getGroupData(activity).getGroupNames(false).split("@");
							for (String groupName : groupNames2)
							{
								groupsName.append(groupName);
								groupsName.append("@");
							}
						}
						else
						{
							groupsName.append("");
						}
						// The non-short-circuit & evaluates both conditions.
						groupNameResult = AlertHelper.appendSuffix(activity
								.getResources().getBoolean(BoolRes.IsOpenEditGroupName)
								& !AppConfig.isEditGroupName, gsn, groupsName.toString());

						final String groupNameInCustomData = groupNameResult;
						String mappedName = ActionHub.dispatcher
								.resolveGroupData(groupNameInCustomData);
						// A resolved alias replaces both the group name sent in the request and
						// the gsn passed to the callback.
						if (mappedName != null)
						{
							groupNameResult = mappedName;
							gsn = mappedName;
						}

						// The callback receives gsn as its first argument and updateTime as its
						// second.
						PublishTelegram.getInstance().sendTelegram("S",
								RequestBuilder.create().buildRequest(
										activity,
										AppConfig.userId,
										updateTime,
										groupNameResult, customGroups.getDeleteData(
														activity, groupId, stock.code)),
								new DeleteResultCallback(gsn, updateTime, stock));
					}
					else
					{
						AlertHelper.handleItemMenuAction(
								activity, groupId, idToSearch, index, 
								args, customItemKeys, customItemData,
								stockItems2 , pageNavigator, stock, iconView);
					}
				}
			});
			
			// The listener is re-registered on every long click; it updates the header tagged
			// "Custom" plus groupId to show name(stockNum/groupNum), and only in custom mode.
			BaseCustomAddView.setOnAddCustomListener(new AddCustomListener() {
				@Override
				public void onCustomAdded(String stkNo, int groupId, STKItem stkItem,
						String stockNum, String groupNum) {
					
					if(args.getBoolean("Custom", false))
					{
						((TextView)contentLayout.findViewWithTag("Custom" + groupId)).setText
								(groupNames.getString(childKeys[groupId]) + "(" + stockNum + "/" + groupNum + ")");
					}
				}
			});
			return true;
		}
		
	}

	private class AlertViewHolder
	{
		DratetoTextView name;
		DratetoTextView status;
		DratetoTextView date;
	}
	
}
