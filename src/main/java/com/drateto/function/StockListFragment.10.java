package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.widget.ScrollerCompat;
import callback.PageCallback;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.NoteEditPopup;
import dialog.DialogUtil;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import keys.BundleKeys;
import note.NoteRequest;
import observer.ObserverHub;
import app.ui.CustomStockChecker;
import app.ui.AlertHelper;
import app.ui.StockRowBinder;
import theme.ThemeAttr;

import java.util.ArrayList;

/**
 * Shows a list of stocks as rows of an expandable list, each row with a name column, scrolling
 * data columns and a sliding drawer of actions.
 */
public class StockListFragment extends BaseFragment implements PageCallback {
	// for custom
	private String[] customItemKeys;
	private Bundle customItemData;
	private String groupId;

	private ArrayList<STKItem> stockItems;

	private FinanceListExpanableListView listView;
	private MultipleOrientationSlidingDrawer drawer;
	private AlertExpandableAdapter listAdapter;

	private int columnWidth;
	private boolean hasCustomGroup;

	private int lastClickedRow;
	private int lastDrawerViewId;

	private boolean isScrolling;
	private boolean isPulling;
	private String[] currentItemCodes;

	private String[] columnNames2;
	private Bundle groupNames;

	private final int codeSix;
	private final int codeEight;
	private final int codeEighteen;
	private final int codeTwentyOne;
	private final int codeFourteenAlt;

	private int itemCount;

	private boolean dataLoaded;
	private boolean isOption;
	String[] hotCodes;

	private ArrayList<STKItem> stockItems2;

	private boolean isLandscape;

	private boolean dataReady2;
	private boolean detached;
	private double changeScale;
	private double highPrice;
	private String currentListKey;
	private View headerView;
	private boolean isRefreshRequested;
	private ScrollerCompat bodyScroller;
	private ScrollerCompat headerScroller;
	private final int dividerHeight;

	private RelativeLayout footerLayout;
	private boolean autoRefresh;

	/**
	 * Caches the row widgets so recycled views skip findViewById on every bind.
	 */
	private class ItemViewHolder {
		TextView description;
		DratetoTextView code;
		LinearLayout beforeMatch;
		KBar kBar;
		InOutBar inOutBar;
		TextView textBg;
		DratetoTextView name;
		TextView nameSub1;
		TextView nameSub2;
		ImageView horn;
		ImageView productState1;
		ImageView productState2;
		FinanceTextView financeText;
		MultipleOrientationSlidingDrawer drawer;
		View handle;
		ImageView closeButton;
		ImageView voiceButton;
		ImageView relatedButton;
		ImageView content3;
		ImageView noteButton;
		ImageView diagramButton;
		ImageView detailButton;
		TextView delayBubble;
		TextView errorText;
	}

	/**
	 * One group per STKItem; the group view builds and binds a full stock row.
	 */
	private class AlertExpandableAdapter extends BaseExpandableListAdapter {
		private ArrayList<STKItem> stkList; 

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v;
			final ItemViewHolder holder;
			final STKItem cStkItem = (STKItem) getGroup(groupPosition);

			// Sizing and wiring are done only when a view is inflated; recycled views keep them
			// and are only rebound below.
			if (convertView == null) {
				v = activity.getLayoutInflater().inflate(LayoutIds.list_item_v3, parent,
						false);
				FinanceRowLayout row = (FinanceRowLayout) v
						.findViewById(IdRes.finance_list_item_row_layout);
				row.setScroller(bodyScroller);
				row.setIsTitle(false);
				row.setIsV3Version(true);
				row.refreshLayout();
				holder = new ItemViewHolder();

				holder.description = (TextView) v.findViewById(IdRes.finance_list_item_description);
				holder.description.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.dpToPx(activity,
								getResources().getInteger(DimenIds2.list_two_line_font_size)));
				holder.description.setGravity(Gravity.LEFT);
				holder.description.setPadding((int) DisplayUtil.dpToPx(activity, 5), 0, (int) DisplayUtil.dpToPx(activity, 5), 0);

				holder.code = (DratetoTextView) v
						.findViewById(IdRes.finance_list_item_code);
				holder.code.setTextColor(Color.WHITE);
				holder.code.setGravity(Gravity.CENTER);
				holder.code.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));
				holder.code.setTextMargin((int) DisplayUtil.dpToPx(activity, 10));

				holder.beforeMatch = (LinearLayout) v.findViewById(IdRes.view_before_match);
				holder.kBar = (KBar) v.findViewById(IdRes.view_kbar);
				holder.inOutBar = (InOutBar) v.findViewById(IdRes.view_inoutbar);
				holder.textBg = (TextView) v.findViewById(IdRes.text_bg);

				holder.name = (DratetoTextView) v.findViewById(IdRes.text_name);
				holder.name.setStkItemKey("NAME");
				holder.name.setGravity(Gravity.CENTER);
				holder.name.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));

				holder.nameSub1 = (TextView) v.findViewById(IdRes.text_name_sub_1);
				holder.nameSub2 = (TextView) v.findViewById(IdRes.text_name_sub_2);
				holder.horn = (ImageView) v.findViewById(IdRes.image_horn);
				holder.productState1 = (ImageView) v.findViewById(IdRes.image_product_states_1);
				holder.productState2 = (ImageView) v.findViewById(IdRes.image_product_states_2);
				
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.description
						.getLayoutParams();
				// The description spans two columns.
				params2.width = columnWidth * 2;
				holder.description.setLayoutParams(params2);

				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holder.code
						.getLayoutParams();
				params1.width = columnWidth;
				holder.code.setLayoutParams(params1);

				RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) holder.horn
						.getLayoutParams();
				params3.width = (int) DisplayUtil.dpToPx(activity, 12);
				params3.height = (int) DisplayUtil.dpToPx(activity, 12);
				holder.horn.setLayoutParams(params3);
				
				RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) holder.productState1
						.getLayoutParams();
				params4.width = (int) DisplayUtil.dpToPx(activity, 12);
				params4.height = (int) DisplayUtil.dpToPx(activity, 12);
				holder.productState1.setLayoutParams(params4);
				
				RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) holder.productState2
						.getLayoutParams();
				params5.width = (int) DisplayUtil.dpToPx(activity, 12);
				params5.height = (int) DisplayUtil.dpToPx(activity, 12);
				holder.productState2.setLayoutParams(params5);
				if(isLandscape){
					holder.horn.setVisibility(ImageView.VISIBLE);
					holder.productState1.setVisibility(ImageView.VISIBLE);
					holder.productState2.setVisibility(ImageView.VISIBLE);
				}else{
					holder.horn.setVisibility(ImageView.INVISIBLE);
					holder.productState1.setVisibility(ImageView.INVISIBLE);
					holder.productState2.setVisibility(ImageView.INVISIBLE);
				}

				RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) holder.name
						.getLayoutParams();
				// Name width is one column less 12 dp, the same size given to the horn and product
				// state icons above.
				params6.width = columnWidth
						- (int) DisplayUtil.dpToPx(activity, 12);
				params6.height = (int) (DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_data_height)) - (int) DisplayUtil
						.dpToPx(activity, 3));
				holder.name.setLayoutParams(params6);

				RelativeLayout.LayoutParams paramsForOne = (RelativeLayout.LayoutParams) v.findViewById(IdRes.view_name)
					.getLayoutParams();
					paramsForOne.width = columnWidth
							- (int) DisplayUtil.dpToPx(activity, 12);
					paramsForOne.height = (int) (DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_data_height)) - (int) DisplayUtil
							.dpToPx(activity, 3));
				v.findViewById(IdRes.view_name).setLayoutParams(paramsForOne);

				paramsForOne = (RelativeLayout.LayoutParams) v.findViewById(IdRes.text_name_sub_layout)
						.getLayoutParams();
						paramsForOne.width = columnWidth
								- (int) DisplayUtil.dpToPx(activity, 12);
						paramsForOne.height = (int) (DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_data_height)) - (int) DisplayUtil
								.dpToPx(activity, 3));
					v.findViewById(IdRes.text_name_sub_layout).setLayoutParams(paramsForOne);
					
				
				RelativeLayout.LayoutParams params13 = (RelativeLayout.LayoutParams) holder.inOutBar
						.getLayoutParams();
				params13.width = columnWidth - (int) DisplayUtil.dpToPx(activity, 12);
				holder.inOutBar.setLayoutParams(params13);
				FinanceDataLayout dataLayout = (FinanceDataLayout) v
						.findViewById(IdRes.right_data2);
				dataLayout.setScroller(headerScroller);
				dataLayout.initLayout();
				holder.financeText = (FinanceTextView) dataLayout
						.findViewById(IdRes.right_data_textview);
				holder.financeText.setStkItem(cStkItem);
				holder.financeText.setColumnWidth(columnWidth);
				holder.financeText.setStkCode(currentItemCodes);
				holder.financeText.setColumnKey(columnNames2);
				holder.financeText.setTotalAnimationTime(1500);
				
				View rightData = (RelativeLayout) v
						.findViewById(IdRes.right_data_relativy);
				LinearLayout.LayoutParams params7 = (LinearLayout.LayoutParams) rightData
						.getLayoutParams();
				// The data area is never narrower than three columns, e.g. 2 columns give 3 *
				// columnWidth and 5 give 5 * columnWidth; params8 below uses the same rule and the
				// two must stay in step.
				if(columnNames2.length < 3) {
					params7.width = columnWidth*3;
				} else {
					params7.width = columnWidth*columnNames2.length;
				}
				
				rightData.setLayoutParams(params7);

				RelativeLayout.LayoutParams params8 = (RelativeLayout.LayoutParams) dataLayout
						.getLayoutParams();
				if(columnNames2.length < 3) {
					params8.width = columnWidth*3;
				} else {
					params8.width = columnWidth*columnNames2.length;
				}
				dataLayout.setLayoutParams(params8);

				LinearLayout.LayoutParams params9 = (LinearLayout.LayoutParams) v
						.findViewById(IdRes.left_name).getLayoutParams();
				params9.width = columnWidth;
				v.findViewById(IdRes.left_name).setLayoutParams(params9);

				holder.drawer = (MultipleOrientationSlidingDrawer) v.findViewById(IdRes.finance_drawer);
				
				RelativeLayout.LayoutParams params10 = (RelativeLayout.LayoutParams) holder.drawer
						.getLayoutParams();
				// The drawer covers all but one column of the screen, e.g. 1080 px screen with 270
				// px columns gives 810.
				params10.width = (int) DisplayUtil.getScreenWidth(activity) - columnWidth;
				params10.height = (int) (DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_data_height)) - (int) DisplayUtil
						.dpToPx(activity, 3));
				holder.drawer.setLayoutParams(params10);
				holder.drawer.setVisibility(View.VISIBLE);
				
				holder.drawer.setContentSize(1);
				holder.drawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);
				holder.drawer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				holder.drawer.initDrawer();
				holder.handle = v.findViewById(IdRes.finance_handle);
				holder.handle.setVisibility(View.GONE);
				holder.closeButton = (ImageView) v.findViewById(IdRes.finance_content_0);
				ViewGroup.LayoutParams lp = holder.closeButton.getLayoutParams();
				// The close button takes a fifth of a column so that with a button of columnWidth
				// - columnWidth / 5 beside it the two fill one column, e.g. 54 + 216 for 270.
				lp.width = columnWidth / 5;
				holder.closeButton.setVisibility(View.INVISIBLE);
				holder.voiceButton = (ImageView) v.findViewById(IdRes.finance_content_1);
				holder.relatedButton = (ImageView) v.findViewById(IdRes.finance_content_2);
				// In a custom list the voice button fills the rest of the first column and the
				// related button gets a full column; otherwise the voice button is gone and the
				// related button takes the remainder.
				if (args.getBoolean("Custom", false)) {
					holder.voiceButton.setVisibility(View.VISIBLE);
					holder.voiceButton.getLayoutParams().width = columnWidth
							- columnWidth / 5;
					holder.relatedButton.getLayoutParams().width = columnWidth;
				} else {
					holder.voiceButton.setVisibility(View.GONE);
					holder.voiceButton.getLayoutParams().width = columnWidth;
					holder.relatedButton.getLayoutParams().width = columnWidth
							- columnWidth / 5;
				}
				holder.content3 = (ImageView) v.findViewById(IdRes.finance_content_3);
				holder.content3.getLayoutParams().width = columnWidth;
				holder.content3.setVisibility(View.GONE);
				holder.noteButton = (ImageView) v.findViewById(IdRes.finance_content_4);
				holder.noteButton.getLayoutParams().width = columnWidth;
				holder.noteButton.setVisibility(View.GONE);
				holder.diagramButton = (ImageView) v.findViewById(IdRes.finance_content_5);
				holder.diagramButton.getLayoutParams().width = columnWidth;
				holder.detailButton = (ImageView) v.findViewById(IdRes.finance_content_6);
				holder.detailButton.getLayoutParams().width = columnWidth;
				holder.detailButton.setVisibility(View.GONE);
				holder.drawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
					}
				});
				holder.drawer.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
					}
				});

				RelativeLayout.LayoutParams params11 = (RelativeLayout.LayoutParams) (holder.delayBubble = (TextView) v
						.findViewById(IdRes.text_delay_bubble))
				.getLayoutParams();
				// The delay bubble is three quarters of a column wide and of a row high;
				// multiplying before dividing keeps integer precision, e.g. 270 * 3 / 4 = 202.
				params11.width = (columnWidth * 3) / 4;
				params11.height = ((int) DisplayUtil.dpToPx(activity,  getResources().getInteger(DimenIds2.list_data_height))) * 3 / 4;
				holder.delayBubble.setLayoutParams(params11);

				holder.errorText = (TextView) v.findViewById(IdRes.text_error);
				holder.errorText.getLayoutParams().width = columnWidth * 3;

				v.setTag(holder);

			} else {
				v = convertView;
				holder = (ItemViewHolder) v.getTag();
			}
			// alternate row background
			((FinanceRowLayout) v.findViewById(IdRes.finance_list_item_row_layout)).setBackgroundColor(
							SkinUtility.getSkinColor(groupPosition % 2 == 0 ? ThemeAttr.listRowEven
									  : ThemeAttr.listRowOdd));
			String notes = null;
			if (((STKItem) listAdapter.getGroup(groupPosition)).linkCode != null) {
				notes = AlertHelper.getRelatedCode(activity, ((STKItem) listAdapter
						.getGroup(groupPosition)).linkCode);
			}
			// The related button shows only when the link code resolves to a related code and
			// AppConfig.appType is not 100003.
			if (notes != null && AppConfig.appType!=100003)
				holder.relatedButton.setVisibility(View.VISIBLE);
			else
				holder.relatedButton.setVisibility(View.GONE);

			if(args.getBoolean("Custom", false)) {
			if (CustomStockChecker.isChecked(
					activity, groupId, ((STKItem) listAdapter.getGroup(groupPosition)).code)) {
				holder.voiceButton
						.setImageResource(DrawableIds.btn_slide_vol_press);
			} else {
				holder.voiceButton.setImageResource(DrawableIds.btn_slide_vol_normal);
			}
			}
			// Listeners are set on every bind, not only on inflate, because recycled views would
			// otherwise keep callbacks bound to the earlier groupPosition and holder.
			holder.closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDrawer();
				}
			});

			holder.voiceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					ImageView imageView = null;
					// The horn belongs to a recycled holder and may by now show another stock, so
					// it is changed only while this row is on screen; otherwise a throwaway
					// ImageView takes the updates and the code below needs no branches.
					if (groupPosition >= listView.getFirstVisiblePosition()
							&& groupPosition < listView.getFirstVisiblePosition()
							+ listView.getChildCount()) {
						imageView = holder.horn;
					} else {
						imageView = new ImageView(activity);
					}
					if (CustomStockChecker.isChecked(activity, groupId,
							((STKItem) listAdapter.getGroup(groupPosition)).code)) {
						imageView.setVisibility(View.INVISIBLE);
						((ImageView) vv).setImageResource(DrawableIds.btn_slide_vol_normal);
						CustomStockChecker.setChecked(activity, groupId,
								((STKItem) listAdapter.getGroup(groupPosition)).code,
								false);
					} else {
						// TTS_Max_Limit must hold a decimal integer, since Integer.parseInt throws
						// on anything else; a stock is checked only while the checked count is
						// below it.
						if (CustomStockChecker.getCheckedCount(activity, groupId) 
							    < Integer.parseInt(configProperties.getProperty("TTS_Max_Limit"))) {
							((ImageView) vv)
									.setImageResource(DrawableIds.btn_slide_vol_press);
							if(AppConfig.voiceOn)
								imageView.setImageResource(DrawableIds.ic_voice_on);
							else
								imageView.setImageResource(DrawableIds.ic_voice_off);
						    imageView.setVisibility(View.VISIBLE);
							CustomStockChecker.setChecked(activity, groupId,
									cStkItem.code, true);
						} else {
							DialogUtil.createMessageDialog(activity,
								    String.format(messageProperties.getProperty("TTS_REACH_MAX_LIMIT"), configProperties.getProperty("TTS_Max_Limit")),null).show();
						}
					}

				}
			});

			holder.relatedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRelatedItem((STKItem) listAdapter.getGroup(groupPosition));
				}
			});

			holder.noteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final NoteEditPopup note = new NoteEditPopup(activity);
					NoteRequest data = new NoteRequest();
					data.setCode(
							((STKItem) listAdapter.getGroup(groupPosition)).code);
					data.setUserId(
							AppConfig.userId);
					data.setUserKey(
							AppConfig.userKey);
					note.showEditor(data,
							new NoteEditPopup.NoteSaveCallback() {

								@Override
								public void onResult(Boolean result) {
									if (!result) {
										Toast.makeText(
												activity,
												messageProperties.getProperty("ERROR_ADD_NOTE"),
												Toast.LENGTH_SHORT).show();
									}
								}
							}, true);
					note.showAtLocation(v);
				}
			});

			holder.diagramButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The technique diagram flag is placed in the shared bundle before the event
					// is dispatched.
					ObserverHub.settingsStore.putBoolean(
							BundleKeys.TECHNIQUE_DIAGRAM_FLAG, true);
					Bundle content = new Bundle();
					content.putString("FunctionType",
							"EventManager");
					content.putString("FunctionEvent",
							"TechniqueDiagram");

					Bundle eventBundle = new Bundle();
					// A custom list rebuilds ItemSet in customItemKeys order from customItemData;
					// other lists pass stockItems2 as it stands.
					if (args.getBoolean(
							"Custom", false)) {
						ArrayList<STKItem> list = new ArrayList<STKItem>();
						for (String key : customItemKeys) {
							list.add((STKItem) customItemData.getParcelable(key));
						}
						eventBundle.putParcelableArrayList(
								"ItemSet", list);
						eventBundle.putBoolean("Custom", true);
					} else {
						eventBundle.putParcelableArrayList(
								"ItemSet", stockItems2);
					}
					eventBundle.putParcelable("stkItem",
							(STKItem) listAdapter.getGroup(groupPosition));
					eventBundle.putInt("ItemPosition", groupPosition);

					eventBundle.putBoolean(
							"IsStockDetailFrame", true);
					// The event bundle is pushed through AlertHelper before it is attached
					// and dispatched.
					AlertHelper
							.pushStockItemBundle(eventBundle);

					content.putBundle("Config", eventBundle);
					eventHandler.doFunctionEvent(content);
				}
			});

			holder.detailButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle content = new Bundle();
							content.putString("FunctionType",
									"EventManager");
							content.putString("FunctionEvent",
									"StockDetail");

							Bundle eventBundle = new Bundle();
							if (args
									.getBoolean(
											"Custom", false)) {
								ArrayList<STKItem> list = new ArrayList<STKItem>();
								for (String key : customItemKeys) {
									list.add((STKItem) customItemData
											.getParcelable(key));
								}
								eventBundle
										.putParcelableArrayList(
												"ItemSet", list);
								eventBundle
										.putBoolean(
												"Custom", true);
							} else {
								eventBundle.putParcelableArrayList(
										"ItemSet", stockItems2);
							}
							eventBundle.putInt("ItemPosition",
									groupPosition);
							content.putBundle("Config", eventBundle);
							eventHandler.doFunctionEvent(content);
						}
					});

			// The view id carries the adapter position so the touch listener can record which row
			// was touched in lastClickedRow.
			v.setId(groupPosition);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap that closes an open drawer is consumed and does not open the detail
					// page.
					if (closeDrawer()) {
						return;
					}
					// autoRefresh gates the detail page: it is cleared before opening so further
					// taps do nothing until it is set true again, and restored at once when the
					// row has an error because no page opens then.
					if(autoRefresh) {
						autoRefresh = false;
						// items with an error message do not open the detail page
						if(((STKItem) listAdapter.getGroup(groupPosition)).errorMessage != null)
						{
							autoRefresh = true;
							return;	
						}
						Bundle content = new Bundle();
						content.putString("FunctionType", "EventManager");
						content.putString("FunctionEvent", "StockDetail");
						
						Bundle eventBundle = new Bundle();
						if(args.getBoolean("Custom",false)) {
							ArrayList<STKItem> list = new ArrayList<STKItem>(); 
							for(String key : customItemKeys) {
								list.add((STKItem)customItemData.getParcelable(key));
							}
							eventBundle.putParcelableArrayList("ItemSet", list);
							eventBundle.putBoolean("Custom", true);
						} else {
							eventBundle.putParcelableArrayList("ItemSet", stockItems2);
						}
						eventBundle.putInt("ItemPosition", groupPosition);
						content.putBundle("Config", eventBundle);
						eventHandler.doFunctionEvent(content);
					}
				}
			});
			v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Long press acts only when the list is not scrolling or being pulled and
					// bodyScroller has finished; returning false lets the event go on to other
					// handlers.
					if (!isScrolling && !isPulling
							&& bodyScroller.isFinished()) {
						ImageView qq = null;
						if (groupPosition >= listView.getFirstVisiblePosition()
								&& groupPosition < listView.
								getFirstVisiblePosition()
								+ listView.getChildCount()) {
							qq = ((ItemViewHolder) v.getTag()).horn;
						} else {
							qq = new ImageView(activity);
						}
						new ItemLongClickListener((STKItem) listAdapter.getGroup
								(groupPosition),
								qq, groupPosition).onLongClick(v);
						return true;
					} else {
						return false;
					}
				}
			});
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					lastClickedRow = view.getId();
					// A touch on a different row from the one whose drawer is open closes that
					// drawer and consumes the touch, so the row does not also react to it.
					if (drawer != null && lastDrawerViewId != lastClickedRow) {
						closeDrawer();
						return true;
					}
					return false;
				}
			});
			((FinanceRowLayout) v.findViewById(IdRes.finance_list_item_row_layout))
				.scrollTo(
					hasCustomGroup ? 0 : (int) (DisplayUtil.getScreenWidth(activity) * 3 / 4), 0);
			
			// Every bound widget is tagged with the current position so it can tell which row it
			// shows after recycling.
			holder.beforeMatch.setTag(groupPosition);
			holder.description.setTag(groupPosition);
			holder.code.setTag(groupPosition);
			holder.kBar.setTag(groupPosition);
			holder.inOutBar.setTag(groupPosition);
			holder.textBg.setTag(groupPosition);
			holder.name.setTag(groupPosition);
			holder.nameSub1.setTag(groupPosition);
			holder.nameSub2.setTag(groupPosition);
			holder.productState1.setTag(groupPosition);
			holder.productState2.setTag(groupPosition);
			holder.delayBubble.setTag(groupPosition);
			holder.errorText.setTag(groupPosition);
			holder.financeText.setTag(groupPosition);
			// Views are recycled, so text, visibility and animations left over from the previous
			// row are reset before binding.
			v.findViewById(IdRes.right_data_textview).setVisibility(View.VISIBLE);
			holder.errorText.setText("");
			holder.errorText.setVisibility(View.GONE);
			holder.description.setText("");
			holder.description.invalidate();
			holder.code.setText("");
			holder.code.invalidate();
			holder.delayBubble.setVisibility(View.GONE);
			if (holder.textBg.getAnimation() != null)
				holder.textBg.clearAnimation();
			holder.textBg.setVisibility(View.INVISIBLE);
			// The name cell shows the code instead of the name while a refresh is requested or for
			// codes containing ".US".
			if(isRefreshRequested || cStkItem.code.contains(".US")) {
				holder.name.setStkItemKey("CODE");
			} else {
				holder.name.setStkItemKey("NAME");
			}
			holder.name.setSTKItem(cStkItem);
			holder.name.invalidate();
			if(AppConfig.useStyledRow) {
				StockRowBinder.bindKBar(activity, cStkItem, holder.kBar, holder.beforeMatch,
						holder.name, holder.nameSub1, holder.nameSub1, holder.productState2);
			} else {
				StockRowBinder.bindKBar(activity, cStkItem, holder.kBar, holder.beforeMatch);
				StockRowBinder.bindStates(
						activity, cStkItem, holder.name, holder.nameSub1, holder.nameSub1,
						holder.productState1, holder.productState2, isLandscape);
			}
			StockRowBinder.bindInOutBar(activity, holder.inOutBar, cStkItem);
			// The horn is visible only when TTS is enabled, the list is custom and the stock is
			// checked; every other case hides it.
			if(AppConfig.ttsEnabled) {
				if (args.getBoolean("Custom")) {
					if (CustomStockChecker.isChecked(
							activity,
							groupId, cStkItem.code)) {
						holder.horn.setVisibility(View.VISIBLE);
						if (AppConfig.voiceOn)
							holder.horn.setImageResource(DrawableIds.ic_voice_on);
						else
							holder.horn.setImageResource(DrawableIds.ic_voice_off);
					} else {
						holder.horn.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.horn.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.horn.setVisibility(View.INVISIBLE);
			}
			holder.code.setTextColor(Color.WHITE);
			holder.code.setText(cStkItem.code);
			holder.code.setTextSize(DisplayUtil.dpToPx(
					activity, getResources().getInteger(DimenIds2.list_font_size)));
			holder.code.invalidate();
			if(cStkItem.descriptionData!=null){
				holder.description.setText(AlertHelper.getStatusSpannable(cStkItem,messageProperties));
				holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.dpToPx(
						activity, getResources().getInteger(DimenIds2.list_two_line_font_size)));
				holder.description.invalidate();
			}
			if (cStkItem.errorMessage == null) {
				holder.financeText.setStkItem(cStkItem);
				holder.financeText.invalidate();
				// A bubble still animating from when the item was delayed is cleared once the item
				// is no longer delayed.
				if (holder.delayBubble != null
						&& !AppConfig.isDelayItem(cStkItem)
						&& holder.delayBubble
						.getAnimation() != null)
					holder.delayBubble.clearAnimation();
				if (AppConfig.isDelayItem(cStkItem) && args.getBoolean("Custom", false)) {
					// hasShown is set true at the end of every bind, so the delay bubble appears
					// only on the first bind of a delayed item and never while a bubble animation
					// is already running.
					if(!cStkItem.hasShown && holder.delayBubble.getAnimation() ==null) {
					StockRowBinder.showDelayBubble(
							cStkItem,
							holder.delayBubble, messageProperties.getProperty("DELAY_TEXT",""), 3000);
					}
				} else {
					holder.delayBubble.setVisibility(View.GONE);
				}
			} else {
				v.findViewById(IdRes.right_data_textview).setVisibility(View.GONE);
				holder.delayBubble.setVisibility(View.GONE);
				// An item with an error hides the data column and shows the message fitted to
				// three quarters of the screen width.
				DisplayUtil.fitText(holder.errorText, cStkItem.errorMessage,
						(int) DisplayUtil.getScreenWidth(activity) * 3 / 4,
						DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));
				holder.errorText.setVisibility(View.VISIBLE);
			}
			cStkItem.hasShown = true;
			// A nonzero itemCount is used as the horizontal data offset; otherwise the row follows
			// headerScroller so newly bound rows line up with the scrolled header.
			if(itemCount!=0){
				((FinanceDataLayout) v.findViewById(IdRes.right_data2))
				.scrollTo(itemCount, 0);
			}else{
				((FinanceDataLayout) v.findViewById(IdRes.right_data2))
				.scrollTo(headerScroller.getCurrX(), 0);
			}
			return v;
		}
	}
}
