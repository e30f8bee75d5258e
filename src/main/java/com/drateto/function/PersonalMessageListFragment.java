/*
 * Shows a paged list of personal messages for one selectable message center, fetching pages
 * through telegrams sent to server "S" and rendering them with an inner adapter. Every list
 * request is sent with refreshCallback or loadMoreCallback, which hand the decoded body to
 * messageHandler. The handler parses it with parseListResult, updates the paging fields, and then
 * replaces or appends the adapter's rows. The loading flag and requestId are shared by the request
 * paths: loading makes refreshes and edit actions return early while a request is in flight, and
 * requestId lets refreshCallback drop replies older than the latest send. Center "01" turns the
 * action bar button into a mark-all-read command, while other centers use it to enter an edit mode
 * where rows carry checkboxes for deletion.
 */
package com.drateto.function;

import config.ConfigManager;

import util.LanguageManager;
import app.util.ViewUtil;


import app.ui.AlertHelper;
import app.net.ByteCodec;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import request.RequestBuilder;
import dialog.DialogUtil;
import app.net.PacketListener;
import network.TelegramEvent;
import app.net.TelegramResponse;
import app.ui.Analytics;
import app.util.ConfigLoader;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.PrefKeys;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.OnLoadMoreListener;
import com.drateto.widget.OnRefreshListener;
import com.drateto.widget.StyledDialog;
import com.drateto.widget.XListView;

import java.util.ArrayList;
import java.util.Vector;

public class PersonalMessageListFragment extends BaseFragment
{
	private final boolean isNewUi = false;
	private final String fragmentTag = "PersonalMessageList";
	
	/**
	 * What codes for messageHandler: MSG_REFRESH replaces the list with a fresh first page, and
	 * MSG_LOAD_MORE appends the next page.
	 */
	private final int MSG_REFRESH = 1;
	private final int MSG_LOAD_MORE = 2;
	private View contentView;
	private TextView titleView;
	private View editButton;
	private View progressBar;
	private View editBar;
	private DratetoTextView deleteAllButton;
	private XListView listView;
	private DratetoTextView deleteOkButton;
	private DratetoTextView cancelButton;
	private PublishTelegram publishTelegram;
	private RequestBuilder apiClient;
	private StyledDialog centerDialog;
	private String[] centerCodes;
	private String[] centerNames;
	private String currentCenterCode;
	private MessageListResult listResult;
	private MessageAdapter messageAdapter;
	/**
	 * Raw rows as parsed by parseListResult, each a String[] of at least six fields. onCreateView
	 * builds the adapter from it, and MSG_REFRESH replaces it with the newly parsed vector instead
	 * of refilling it.
	 */
	private Vector<String[]> messages = new Vector<String[]>();
	/**
	 * Paging state is copied from the header line of the latest non-empty response. pageSize
	 * starts at 50 and is sent with every list request; pageIndex is sent as-is by
	 * loadMoreListener.
	 */
	private int pageIndex = 1;
	private int pageSize = 50;
	private int totalPageCount = 0;
	private int totalCount = 0;
	/**
	 * Set before a first-page or mark-all-read request and cleared by the callbacks.
	 * refreshListener and editClickListener return early while it is set.
	 */
	private boolean loading;
	/**
	 * True while rows show checkboxes. It is kept across recreation through onSaveInstanceState
	 * and onCreate, and editButton stays disabled while it is set.
	 */
	private boolean editMode;
	/**
	 * Static, so the last chosen center index outlives this fragment instance; onCreate only
	 * recomputes it while it is still -1.
	 */
	private static int selectedCenterIndex = -1;
	
	/**
	 * Serial number returned by the most recent send. refreshCallback and the delete-all callback
	 * ignore replies whose serialNumber is lower.
	 */
	private int requestId;
	
	/**
	 * Opens a menu of centerNames. Choosing one switches currentCenterCode, empties the visible
	 * list, relabels editButton and requests the first page of the new center.
	 */
	private View.OnClickListener centerClickListener = new View.OnClickListener()
	{
		@Override

		public void onClick(View v)
		{
			// slect center and refresh list
			Bundle bundle = new Bundle();
			bundle.putString("title", properties.getProperty("PERSONAL_MESSAGE_DIALOG_TITLE", ""));
			bundle.putStringArray("menu", centerNames);
			
			centerDialog = DialogUtil.createMenuDialog(activity, bundle, true, new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
				{
					centerDialog.dismiss();
					// The chosen position indexes both centerNames, shown in the menu, and
					// centerCodes, so the two property lists must have the same order and length.
					selectedCenterIndex = position;
					currentCenterCode = centerCodes[position];
					
					titleView.setText(getCenterName(centerCodes[position]));
					
					// Clearing before the request makes the old center's rows and checks vanish at
					// once, even if the new request later fails.
					if (messageAdapter != null) 
					{
						messageAdapter.clearSelection();
						messageAdapter.replaceMessages(null);
					}
					
					// Center "01" also leaves edit mode and hides editBar, because its button
					// marks everything read instead of starting a selection.
					if (centerCodes[position].equals("01")) 
					{
						if(AppConfig.platform == 3) {
							// editButton is a Button when platform is 3 and a
							// DratetoActionBarButton otherwise. Every cast must follow the same
							// check.
							Button buttonTmp = (Button)editButton;
							buttonTmp.setText(properties.getProperty("SET_ALL_MSG_READ"));
						}
						else {
							DratetoActionBarButton buttonTmp = (DratetoActionBarButton)editButton;
							buttonTmp.setText(properties.getProperty("SET_ALL_MSG_READ"));
							buttonTmp.invalidate();
						}
						
						editButton.setEnabled(true);
						editMode = false;
						editBar.setVisibility(View.GONE);
					}
					else
					{
						// Other centers keep the current editMode and editBar state; only the
						// button label changes.
						if(AppConfig.platform == 3) {
							((Button)editButton).setText(properties.getProperty("EDIT"));
						}
						else {
							DratetoActionBarButton buttonTmp = (DratetoActionBarButton)editButton;
							
							buttonTmp.setText(properties.getProperty("EDIT"));
							buttonTmp.invalidate();
						}
					}
					
					// Page "0" is sent for a fresh first page, as on every other refresh path. The
					// new serial number replaces requestId, so late replies for the previous
					// center are dropped in refreshCallback.
					loading = true;
					baseActivity.showProgressDialog();
					String telegram = apiClient.buildMessageListTelegram(
							AppConfig.userId,
							currentCenterCode,
							"0",
							String.valueOf(pageSize),
							DeviceInfo.deviceId);
					requestId = publishTelegram.send("S", telegram, refreshCallback);
				}
			});
			
			centerDialog.show();
		}
	};
	
	/**
	 * Asks for confirmation before deleting every message of currentCenterCode; nothing happens
	 * while the adapter has no rows.
	 */
	private View.OnClickListener deleteAllClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			if (messageAdapter == null || messageAdapter.getCount() <= 0) 
			{
				return;
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("message", properties.getProperty("CONFIRM_DELETE_ALL"));
			bundle.putString("negative", "取消");
			
			DialogUtil.createConfirmDialog(activity, bundle,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// deleteMessages sends the center-wide delete; the dialog is dismissed
							// right after the send, not after the reply.
							deleteMessages(currentCenterCode);
							dialog.dismiss();
						}
					},
					new DialogInterface.OnClickListener() 
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).show();
		}
	};
	
	/**
	 * Requests the page numbered by the current pageIndex, which is whatever the last response
	 * header reported, and sends the answer to loadMoreCallback to be appended. Unlike a refresh,
	 * it neither checks nor sets loading.
	 */
	private OnLoadMoreListener loadMoreListener  = new OnLoadMoreListener() {
		
		@Override
		public void onLoadMore() 
		{
			String telegram = apiClient.buildMessageListTelegram(
					AppConfig.userId,
					currentCenterCode,
					String.valueOf(pageIndex),
					String.valueOf(pageSize),
					DeviceInfo.deviceId);
			requestId = publishTelegram.send("S", telegram, loadMoreCallback);
		}
	};
	
	private OnRefreshListener refreshListener = new OnRefreshListener() {
		
		@Override
		public void onRefresh() 
		{
			// A pull-to-refresh while another first-page or mark-all-read request is in flight is
			// ignored rather than queued.
			if (true == loading)
				return;
			
			loading = true;
			
			String telegram = apiClient.buildMessageListTelegram(
					AppConfig.userId,
					currentCenterCode,
					"0",
					String.valueOf(pageSize),
					DeviceInfo.deviceId);
			requestId = publishTelegram.send("S", telegram, refreshCallback);
		}
	};
	
	
	/**
	 * Handler(Callback) binds to the looper of the thread that creates the fragment, so parsing
	 * and adapter changes run on that looper whatever thread the network callbacks use.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch (msg.what) {
			case MSG_REFRESH: 
				// The shared vector is cleared first, so an empty reply leaves no old rows behind
				// in the field.
				messages.clear();
				listResult = parseListResult((String) msg.obj);
				if (false == listResult.messages.isEmpty())
				{
					// Paging fields change only for a non-empty page. parseInt reads the header
					// fields, which parseListResult fills only when the first line is longer than
					// three characters.
					pageIndex = Integer.parseInt(listResult.pageIndex);
					pageSize = Integer.parseInt(listResult.pageSize);
					totalPageCount = Integer.parseInt(listResult.totalPageCount);
					totalCount = Integer.parseInt(listResult.totalCount);
					messages = listResult.messages;
									
					// A full page suggests more may follow: with pageSize 50, a reply of 50 rows
					// enables pull-to-load, while 12 rows hides it.
					if (listResult.messages.size() >= pageSize)
					{
						listView.setPullLoadEnable(loadMoreListener);
					}
					else
					{
						listView.hidePullLoad();
					}
				}
				else
				{
					listView.hidePullLoad();
				}
				// Runs on empty replies too, so an empty body such as the "" posted by
				// deleteMessages clears the visible list.
				messageAdapter.replaceMessages(listResult.messages);
				
				return true;
			case MSG_LOAD_MORE:
				listResult = parseListResult((String) msg.obj);
				if (false == listResult.messages.isEmpty())
				{
					pageIndex = Integer.parseInt(listResult.pageIndex);
					pageSize = Integer.parseInt(listResult.pageSize);
					totalPageCount = Integer.parseInt(listResult.totalPageCount);
					totalCount = Integer.parseInt(listResult.totalCount);
					// messages grows by appending, as the adapter does below, so the two keep the
					// same row order.
					messages.addAll(listResult.messages);
					
					// Load-more stays enabled only while the reported page is below the total; for
					// example, page 2 of 3 keeps it and page 3 of 3 hides it.
					if (Integer.parseInt(listResult.pageIndex) < Integer.parseInt(listResult.totalPageCount))
					{
						listView.setPullLoadEnable(loadMoreListener);
					}
					else
					{
						listView.hidePullLoad();
					}
				}
				else
				{
					listView.hidePullLoad();
				}
				messageAdapter.addMessages(listResult.messages);
				
				return true;
			}
			
			return false;
		}
	});
	
	/**
	 * Receives replies to first-page requests, mark-all-read and post-delete reloads. It clears
	 * loading and stops the refresh header before the stale check, so an outdated reply still ends
	 * the spinner.
	 */
	private PacketListener refreshCallback = new PacketListener()
	{
		@Override
		public void onResponse(final TelegramResponse resp)
		{
			//重新整理的callback，存取都用loading flag
			loading = false;
			baseActivity.dismissProgressDialog();
			
			activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					listView.stopRefresh("");
				}
			});
			
			// A reply to a request older than requestId is dropped, so its rows can't overwrite a
			// newer center or refresh result.
			if (resp.serialNumber < requestId)
			{
				baseActivity.dismissProgressDialog();
				return;
			}
			
			if (resp.status == 0 && resp.code == 0) 
			{	
				// The body is extracted from the raw content and decoded by LanguageManager before
				// being posted as the Message object that parseListResult later splits.
				String msg = LanguageManager.decode(LanguageManager.extractBody(resp.content));
				messageHandler.obtainMessage(MSG_REFRESH, msg).sendToTarget();
				baseActivity.dismissProgressDialog();
			} 
			else 
			{
				ToastUtil.show(activity, resp.message);
				baseActivity.dismissProgressDialog();
			}
		}
		
		// On a closed exchange it shows the timeout text and unwinds the same UI state as a reply:
		// loading, progress dialog and refresh header.
		@Override
		public void onClosed()
		{
			loading = false;
			
			ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			baseActivity.dismissProgressDialog();
			
			activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					listView.stopRefresh("");
				}
			});
		}
	};
	
	/**
	 * Works like refreshCallback but for appended pages: it stops the load-more footer and posts
	 * MSG_LOAD_MORE, with no requestId check.
	 */
	private PacketListener loadMoreCallback = new PacketListener()
	{
		@Override
		public void onResponse(TelegramResponse resp)
		{
			//載入更多的callback
			loading = false;
			baseActivity.dismissProgressDialog();
			
			activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					listView.stopLoadMore();
				}
			});
			
			if (resp.status == 0 && resp.code == 0) 
			{
				String msg = LanguageManager.decode(LanguageManager.extractBody(resp.content));
				messageHandler.obtainMessage(MSG_LOAD_MORE, msg).sendToTarget();
			} 
			else 
			{
				ToastUtil.show(activity, resp.message);
			}
		}
		
		@Override
		public void onClosed()
		{
			loading = false;
			
			ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			baseActivity.dismissProgressDialog();
			
			activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					listView.stopLoadMore();
				}
			});
		}
	};
	
	// center "01" marks all messages as read, other centers switch to edit mode
	private View.OnClickListener editClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (true == loading)
				return;
			
			if (currentCenterCode.equals("01"))
			{
				loading = true;
				baseActivity.showProgressDialog();
				
				// The OS release string has ';' replaced by '@' before it goes into the telegram.
				// The reply goes to refreshCallback, so its decoded body is handled as a list page
				// by MSG_REFRESH.
				String telegram = apiClient.buildMarkAllReadTelegram(
						AppConfig.clientId,
						AppConfig.productCode,
						AppConfig.userId,
						Build.VERSION.RELEASE.replaceAll(";", "@"),
						DeviceInfo.deviceId,
						AppConfig.getPhoneNumber(),
						activity.getString(StringIds.app_name),
						AppConfig.getDeviceCode(),
						"01");
				requestId = publishTelegram.send("S", telegram, refreshCallback);
			}
			else
			{
				// Entering edit mode disables the button until cancel resets it, shows editBar,
				// and redraws rows so getView swaps the icons for checkboxes.
				editMode = true;
				editButton.setEnabled(false);
				editBar.setVisibility(View.VISIBLE);
				messageAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * After a successful event from server "S" it reloads the first page of the current center; a
	 * non-zero status only hides the progress dialog.
	 */
	@Override
	protected void onRequestResult(TelegramEvent evt) 
	{
		if (evt.status == 0) 
		{
			if (evt.server.equals("S")) 
			{
				String telegram = apiClient.buildMessageListTelegram(
						AppConfig.userId,
						currentCenterCode,
						"0",
						String.valueOf(pageSize),
						DeviceInfo.deviceId);
				requestId = publishTelegram.send("S", telegram, refreshCallback);
			}
		} 
		else 
		{
			baseActivity.dismissProgressDialog();
		}
	}
	
	/**
	 * Loads the first page once the activity exists; onCreate must already have set apiClient,
	 * publishTelegram and currentCenterCode.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		baseActivity.showProgressDialog();
		loading = true;
		String telegram = apiClient.buildMessageListTelegram(
				AppConfig.userId,
				currentCenterCode,
				"0",
				String.valueOf(pageSize),
				DeviceInfo.deviceId);
		requestId = publishTelegram.send("S", telegram, refreshCallback);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		apiClient = ConfigManager.getInstance();
		publishTelegram = PublishTelegram.getInstance();
		
		// Codes and names come from comma-separated properties and are treated as parallel arrays
		// by getCenterName and the center menu.
		centerCodes = properties.getProperty("Mail_Center_Code").split(",");
		centerNames = properties.getProperty("Mail_Center_Name").split(",");
		
		String Act = arguments.getString("Act", "");
		if (!Act.equals(""))
		{
			// An "Act" argument picks the center by case-insensitive code match. For example,
			// codes "01,02,03" with Act "02" give index 1; no match leaves the static index as it
			// was.
			for (int i = 0; i < centerCodes.length; i++)
			{
				if (centerCodes[i].equalsIgnoreCase(Act))
				{
					selectedCenterIndex = i;
					break;
				}
			}
		}
		
		// Runs only when no center is known yet: it defaults to index 0, then prefers the first
		// code listed under the saved preference key if that code matches one of centerCodes.
		if (selectedCenterIndex == -1)
		{
			selectedCenterIndex = 0;
			if (true == properties.containsKey(PrefKeys.messageCenterKey))
			{
				String[] prefCenterCodes = properties.getProperty(PrefKeys.messageCenterKey).split(",");
				for (int i = 0; i < centerCodes.length; i++)
				{
					if (centerCodes[i].equalsIgnoreCase(prefCenterCodes[0]))
					{
						selectedCenterIndex = i;
						break;
					}
				}
			}
		}
		currentCenterCode = centerCodes[selectedCenterIndex];
		
		if (null != savedInstanceState)
		{
			// The editMode restored here is applied in onCreateView to the button and editBar.
			editMode = savedInstanceState.getBoolean("IsEditMode");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		hasActionBar = true;
		
		super.onCreateView(inflater, container, savedInstanceState);
		baseActivity.setEnabledSideMenu(true);
		
		// Platform 3 uses a Button-based bar whose left button opens the side menu. The other
		// layout uses DratetoActionBarButton views and a back button that calls goBack.
		if(AppConfig.platform == 3) {
			View customActionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
			Button leftBtn = (Button)customActionBarView.findViewById(IdRes.left);
			leftBtn.setBackgroundResource(DrawableIds.btn_menu);
			
			((ViewGroup.MarginLayoutParams) leftBtn.getLayoutParams()).leftMargin = (int)ViewUtil.dpToPx(activity, 5);
			((ViewGroup.MarginLayoutParams) leftBtn.getLayoutParams()).width = (int)ViewUtil.dpToPx(activity, 30);
			((ViewGroup.MarginLayoutParams) leftBtn.getLayoutParams()).height = (int)ViewUtil.dpToPx(activity, 30);
			
			leftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					baseActivity.showSlideMenuLayout();
				}
			});
		
			titleView = (TextView) customActionBarView.findViewById(IdRes.text);
			Drawable iconDrawable = activity.getResources().getDrawable(DrawableIds.btn_more_down_v3);
			iconDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 15), (int) ViewUtil.dpToPx(activity, 15));
			
			titleView.setText(getCenterName(currentCenterCode));
			titleView.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
			titleView.setCompoundDrawables(null, null, iconDrawable, null);
			titleView.setOnClickListener(centerClickListener);
			
			editButton = (Button)customActionBarView.findViewById(IdRes.right);
			
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setBackgroundDrawable(null);
			getSupportActionBar().setCustomView(customActionBarView);	
		}
		else {
			View customActionBarView = inflater.inflate(LayoutIds.actionbar_personal_message_list, container, false);
			
			titleView = (TextView) customActionBarView.findViewById(IdRes.actionbar_title);
			Drawable iconDrawable = activity.getResources().getDrawable(DrawableIds.ic_link);
			iconDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 25), (int) ViewUtil.dpToPx(activity, 25));
			
			titleView.setText(getCenterName(currentCenterCode));
			titleView.setContentDescription("標題點選");
			titleView.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
			titleView.setCompoundDrawables(null, null, iconDrawable, null);
			titleView.setOnClickListener(centerClickListener);
			
			DratetoActionBarButton leftButton = (DratetoActionBarButton) customActionBarView.findViewById(IdRes.actionbar_left);
			leftButton.setText(properties.getProperty("BACK", ""));
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					goBack();
				}
			});
			
			editButton = (View)customActionBarView.findViewById(IdRes.actionbar_right);
			
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(customActionBarView);
		}
		
		// The generic edit label is overwritten just below by the center-specific label; each
		// branch casts editButton to the type its layout uses.
		if(AppConfig.platform == 3) {
			Button buttonTemp = (Button)editButton;
			buttonTemp.setText(properties.getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
		}
		else {
			
			DratetoActionBarButton buttonTemp = (DratetoActionBarButton)editButton;
			buttonTemp.setText(properties.getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
		}
		
		if (currentCenterCode.equals("01"))
		{
			if(AppConfig.platform == 3) {
				Button buttonTmp = (Button)editButton;
				buttonTmp.setText(properties.getProperty("SET_ALL_MSG_READ", ""));
			}
			else {
				DratetoActionBarButton buttonTmp = (DratetoActionBarButton)editButton;
				buttonTmp.setText(properties.getProperty("SET_ALL_MSG_READ", ""));
			}
		}
		else
		{
			if(AppConfig.platform == 3) {
				Button buttonTmp = (Button)editButton;
				buttonTmp.setText(properties.getProperty("EDIT", ""));
			}
			else {
				DratetoActionBarButton buttonTmp = (DratetoActionBarButton)editButton;
				buttonTmp.setText(properties.getProperty("EDIT", ""));
			}
		}
		
		editButton.setOnClickListener(editClickListener);
		// A view rebuilt during edit mode keeps the button disabled.
		editButton.setEnabled(!editMode);
		
		contentView = inflater.inflate(LayoutIds.fragment_personal_message_list, container, false);
		progressBar = contentView.findViewById(IdRes.progress_bar);
		
		editBar = (View) contentView.findViewById(IdRes.personal_message_edit_bar);
		// Fixed at 48 dp, converted to pixels by ViewUtil.dpToPx.
		editBar.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 48);
		
		listView = (XListView) contentView.findViewById(IdRes.personal_message_listview);
		listView.setPullRefreshEnable(refreshListener);
		
		deleteOkButton = (DratetoTextView) editBar.findViewById(IdRes.personal_message_delete_ok);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) deleteOkButton.getLayoutParams();
		layoutParams.leftMargin = (int) ViewUtil.dpToPx(activity, 5);
		layoutParams.topMargin = (int) ViewUtil.dpToPx(activity, 5);
		layoutParams.bottomMargin = (int) ViewUtil.dpToPx(activity, 5);
		deleteOkButton.setLayoutParams(layoutParams);
		
		deleteOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				
			}
		});
		
		cancelButton = (DratetoTextView) editBar.findViewById(IdRes.personal_message_cancel);
		layoutParams = (ViewGroup.MarginLayoutParams) cancelButton.getLayoutParams();
		layoutParams.leftMargin = (int) ViewUtil.dpToPx(activity, 5);
		layoutParams.rightMargin = (int) ViewUtil.dpToPx(activity, 5);
		layoutParams.topMargin = (int) ViewUtil.dpToPx(activity, 5);
		layoutParams.bottomMargin = (int) ViewUtil.dpToPx(activity, 5);
		cancelButton.setLayoutParams(layoutParams);
		
		deleteAllButton = (DratetoTextView) editBar.findViewById(IdRes.personal_message_delete_all);
		
		layoutParams = (ViewGroup.MarginLayoutParams) deleteAllButton.getLayoutParams();
		layoutParams.rightMargin = (int) ViewUtil.dpToPx(activity, 5);
		layoutParams.topMargin = (int) ViewUtil.dpToPx(activity, 5);
		layoutParams.bottomMargin = (int) ViewUtil.dpToPx(activity, 5);
		deleteAllButton.setLayoutParams(layoutParams);
		
		deleteOkButton.setText(properties.getProperty("PERSONAL_MESSAGE_DELETE_OK", ""));
		deleteOkButton.setTextSize(ViewUtil.dpToPx(activity, 18));
		deleteOkButton.setTextColor(Color.WHITE);
		deleteOkButton.setGravity(Gravity.CENTER);
		deleteOkButton.invalidate();
		// This listener replaces the empty one set above, so a tap reaches deleteOkAction.
		deleteOkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteOkAction();
			}
		});
		cancelButton.setText(properties.getProperty("PERSONAL_MESSAGE_CANCEL", ""));
		cancelButton.setTextSize(ViewUtil.dpToPx(activity, 18));
		cancelButton.setTextColor(Color.WHITE);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.invalidate();
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel undoes edit mode fully: it re-enables the button, hides editBar and
				// clears every item's selected flag before redrawing.
				editMode = false;
				editButton.setEnabled(true);
				editBar.setVisibility(View.GONE);
				messageAdapter.clearSelection();
				messageAdapter.notifyDataSetChanged();
			}
		});
		
		deleteAllButton.setText(properties.getProperty("PERSONAL_MESSAGE_DELETE_ALL", ""));
		deleteAllButton.setTextSize(ViewUtil.dpToPx(activity, 18));
		deleteAllButton.setTextColor(Color.WHITE);
		deleteAllButton.setGravity(Gravity.CENTER);
		deleteAllButton.invalidate();
		
		deleteAllButton.setOnClickListener(deleteAllClickListener);
		
		// editBar is shown only for a restored edit mode outside center "01", the same rule the
		// center menu applies.
		if (true == editMode && false == currentCenterCode.equals("01"))
		{
			editBar.setVisibility(View.VISIBLE);
		}
		else
		{
			editBar.setVisibility(View.GONE);
		}
		
		// The adapter converts the rows in messages into its own MessageItem list, so a recreated
		// view starts from the rows already fetched.
		messageAdapter = new MessageAdapter(messages);
		
		listView.setAdapter(messageAdapter);
		
		return contentView;
	}
	
	/**
	 * The back key is consumed and routed through goBack.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("IsEditMode", editMode);
	}
	
	/**
	 * With an empty back stack, or when the caller passed BackToMessageList, it opens "Menu" with
	 * Back=false; otherwise it pops the back stack.
	 */
	private void goBack()
	{
		if (getFragmentManager().getBackStackEntryCount() == 0)
		{
			Bundle bundle = new Bundle();
			bundle.putBoolean("Back", false);
			openFragment("Menu", bundle);
		}
		else if (arguments.getBoolean("BackToMessageList", false))
		{
			Bundle bundle = new Bundle();
			bundle.putBoolean("Back", false);
			openFragment("Menu", bundle);
		}
		else
		{
			getFragmentManager().popBackStack();
		}
	}
	
	/**
	 * Deletes the checked rows when at least one is selected; with none selected it shows the
	 * PERSONAL_MESSAGE_DELETE_ALERT message.
	 */
	private void deleteOkAction()
	{
		if (messageAdapter == null || messageAdapter.getCount() <= 0)
		{
			return;
		}
		
		if (messageAdapter.getSelectedCount() >= 1)
		{
			deleteSelected();
		}
		else
		{
			if (messageAdapter.getSelectedCount() > 1)
			{
				DialogUtil.createAlertDialog(activity, properties.getProperty("PERSONAL_MESSAGE_DELETE_CHECK"), properties.getProperty("CONFIRM"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						deleteSelected();
					}
				}, properties.getProperty("CANCEL"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).show();
			}
			else
			{
				DialogUtil.createMessageDialog(getActivity(), properties.getProperty("PERSONAL_MESSAGE_DELETE_ALERT")).show();
			}
		}
	}
	
	/**
	 * getSelectedIds yields serial numbers each followed by a comma, so rows 12 and 15 give
	 * "12,15,". The center is passed as null, so only these ids are named. A successful reply
	 * triggers a first-page reload through refreshCallback, whose serial number becomes requestId,
	 * while a failed reply shows the server message.
	 */
	private void deleteSelected()
	{
		String ids = messageAdapter.getSelectedIds();
		String telegram = apiClient.buildDeleteTelegram(
				activity.getString(StringIds.app_name),
				null,
				ids,
				DeviceInfo.deviceId);
		baseActivity.showProgressDialog();
		int ret = publishTelegram.send("S", telegram, new PacketListener()
		{
			@Override
			public void onResponse(TelegramResponse resp) 
			{
				if (resp.code == 0 && resp.status == 0) 
				{
					String loadMessage = apiClient.buildMessageListTelegram(
							AppConfig.userId,
							currentCenterCode,
							"0",
							String.valueOf(pageSize),
							DeviceInfo.deviceId);
					requestId = publishTelegram.send("S", loadMessage, refreshCallback);
				} 
				else 
				{
					ToastUtil.show(activity, resp.message);
					baseActivity.dismissProgressDialog();
				}
			}
			
			@Override
			public void onClosed() {
				ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				baseActivity.dismissProgressDialog();
			}
		});
		
		// A negative return means the send itself failed; AlertHelper turns the code into text and
		// the progress dialog is hidden.
		if (ret < 0)
		{
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, ret));
			baseActivity.dismissProgressDialog();
		}
	}
	
	/**
	 * Deletes all messages of one center by passing the center code with null ids. A success posts
	 * MSG_REFRESH with an empty body, which parses to zero rows and clears the list without
	 * reloading from the server.
	 */
	private void deleteMessages(String centerCode)
	{
		String telegram = apiClient.buildDeleteTelegram(
				activity.getString(StringIds.app_name),
				centerCode,
				null,
				DeviceInfo.deviceId);
		baseActivity.showProgressDialog();
		int ret = publishTelegram.send("S", telegram, new PacketListener()
		{
			@Override
			public void onResponse(TelegramResponse resp)
			{
				baseActivity.dismissProgressDialog();
				if (resp.serialNumber < requestId) {
					return;
				}
				if (resp.code == 0 && resp.status == 0) 
				{
					ToastUtil.show(activity, "所有訊息已刪除。");
					messageHandler.obtainMessage(MSG_REFRESH, "").sendToTarget();
				}
				else 
				{
					ToastUtil.show(activity, resp.message);
				}
			}
			
			@Override
			public void onClosed() 
			{
				ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				baseActivity.dismissProgressDialog();
			}
		});
		// Storing this serial number lets the callback's stale check compare the reply against
		// this same send.
		requestId = ret;
		
		if (ret < 0)
		{
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, ret));
			baseActivity.dismissProgressDialog();
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Bundle bundle = new Bundle();
			MessageItem lastItem = (MessageItem) messageAdapter.getItem(position - 1);
			bundle.putString("Act", lastItem.action);
			bundle.putString("Sn", lastItem.serialNo);
			openFragment("PersonalMessageDetail", bundle);
		}
	};
	
	/**
	 * Holds MessageItem rows converted from the raw String[] rows and tracks each row's selected
	 * flag; getView renders checkboxes or icons depending on editMode.
	 */
	private class MessageAdapter extends BaseAdapter 
	{
		private ArrayList<MessageItem> items;
		
		public MessageAdapter(Vector<String[]> messages) 
		{
			items = toMessageItems(messages);
		}
		
		/**
		 * The fields in each row are, in order: action, serial number, date, title, important
		 * flag, read flag, and an optional extra. Any flag other than "0", such as "1", counts as
		 * true. Rows need at least six fields.
		 */
		private ArrayList<MessageItem> toMessageItems(Vector<String[]> messages) 
		{
			ArrayList<MessageItem> messageItems = new ArrayList<MessageItem>();
			if (null == messages || messages.isEmpty())
				return messageItems;
			
			int size = messages.size();
			MessageItem item;
			for (int i = 0; i < size; i++) 
			{
				item = new MessageItem();
				item.action = messages.get(i)[0];
				item.serialNo = messages.get(i)[1];
				item.date = messages.get(i)[2];
				item.title = messages.get(i)[3];
				item.isImportant = messages.get(i)[4].equals("0") ? false : true;
				item.isRead = messages.get(i)[5].equals("0") ? false : true;
				
				if (messages.get(i).length > 6)
				{
					item.extra = messages.get(i)[6];
				}
				else
				{
					item.extra = "";
				}
				
				item.selected = false;
				
				messageItems.add(item);
			}
			
			return messageItems;
		}
		
		public void addMessages(Vector<String[]> messages) 
		{
			items.addAll(toMessageItems(messages));
			notifyDataSetChanged();
		}
		
		public int getSelectedCount() 
		{
			int result = 0;
			for (MessageItem item : items) 
			{
				if (item.selected)
					result++;
			}
			return result;
		}
		
		public String getSelectedIds() 
		{
			StringBuffer result = new StringBuffer();
			for (MessageItem item : items) 
			{
				if (item.selected) 
				{
					result.append(item.serialNo);
					result.append(",");
				}
			}
			return result.toString();
		}
		
		public void clearSelection() 
		{
			if (null == items || items.isEmpty())
				return;
			
			for (MessageItem item : items) 
			{
				if (item.selected) 
				{
					item.selected = false;
				}
			}
		}
		
		/**
		 * null means clear only, as used when switching centers before the new page arrives.
		 */
		public void replaceMessages(Vector<String[]> messages) 
		{
			items.clear();
			if (null != messages)
			{
				items.addAll(toMessageItems(messages));
			}
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() 
		{
			return items.size();
		}
		
		@Override
		public Object getItem(int position) 
		{
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		/**
		 * Reuses convertView with its MessageViewHolder tag and rebinds every field and listener,
		 * since a recycled view may have shown another item.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			final MessageItem item = items.get(position);
			MessageViewHolder clickHolder;
			
			if (null == convertView) 
			{
				convertView = LayoutInflater.from(activity).inflate(LayoutIds.ui_mail_center_item, parent, false);
				clickHolder = new MessageViewHolder();
				clickHolder.dateView = (TextView) convertView.findViewById(IdRes.mail_date);
				clickHolder.typeView = (TextView) convertView.findViewById(IdRes.mail_type);
				clickHolder.titleView = (TextView) convertView.findViewById(IdRes.mail_title);
				clickHolder.checkBox = (DratetoCheckBox) convertView.findViewById(IdRes.checkbox01);
				clickHolder.iconView = (ImageView) convertView.findViewById(IdRes.image01);
				convertView.setTag(clickHolder);
			} 
			else
			{
				clickHolder = (MessageViewHolder) convertView.getTag();
			}
			
			// date is yyyyMMddHHmmss
			String dateText = item.date;
			// Needs at least 14 characters: chars 0-7 become the slash-separated date and chars
			// 8-13 the colon-separated time, joined by two spaces.
			dateText = dateText.substring(0, 4) + "/" + dateText.substring(4, 6) + "/" + dateText.substring(6, 8);
			String timeText = item.date;
			timeText = timeText.substring(8, 10) + ":" + timeText.substring(10, 12) + ":" + timeText.substring(12, 14);
			clickHolder.dateView.setText(dateText + "  " + timeText);
			clickHolder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
			
			// The type column appears only in center "01", where item.action is shown as a center
			// name through getCenterName.
			if (false == currentCenterCode.equals("01"))
			{
				clickHolder.typeView.setVisibility(View.GONE);
			}
			else
			{
				clickHolder.typeView.setVisibility(View.VISIBLE);
				clickHolder.typeView.setText(getCenterName(item.action));
				clickHolder.typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
			}
			
			if (!item.isRead) 
			{
				clickHolder.titleView.setTextColor(Color.WHITE);
			} 
			else 
			{
				clickHolder.titleView.setTextColor(Color.DKGRAY);
			}
			clickHolder.titleView.setText(item.title);
			clickHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 14));
			
			if (editMode) 
			{
				clickHolder.checkBox.setVisibility(View.VISIBLE);
				clickHolder.iconView.setVisibility(View.GONE);
				clickHolder.checkBox.setChecked(item.selected);
				// A new ToggleSelectListener is bound each time, so the checkbox flips the
				// selected flag of the item now shown in this row.
				clickHolder.checkBox.setOnClickListener(new ToggleSelectListener(item));
			} 
			else 
			{
				clickHolder.checkBox.setVisibility(View.GONE);
				clickHolder.iconView.setVisibility(View.VISIBLE);
			}
			
			final MessageViewHolder tempHolder = clickHolder;
			convertView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// In edit mode, a tap on the row flips both the checkbox display and
					// item.selected, keeping the two in step; otherwise it logs event "02" and
					// opens the detail fragment.
					if (editMode) 
					{
						tempHolder.checkBox.setChecked(!tempHolder.checkBox.isChecked());
						new ToggleSelectListener(item).onClick(v);
					} 
					else 
					{
						Bundle bundle = new Bundle();
						MessageItem lastItem = (MessageItem) MessageAdapter.this.getItem(position);
						bundle.putString("Act", lastItem.action);
						bundle.putString("Sn", lastItem.serialNo);
						Analytics.getInstance().logEvent("02", lastItem.serialNo, lastItem.action, "");
						openFragment("PersonalMessageDetail", bundle);
					}
				}
			});
			
			convertView.setBackgroundResource(android.R.drawable.list_selector_background);
			return convertView;
		}
	}
	
	/**
	 * One parsed row; selected is used only for edit-mode deletion and starts false.
	 */
	private class MessageItem 
	{
		String action;
		String serialNo;
		String date;
		String title;
		boolean isImportant;
		boolean isRead;
		String extra;
		boolean selected;
	}
	
	/**
	 * Cached child views of one row layout, stored as the row's tag.
	 */
	private class MessageViewHolder 
	{
		TextView dateView;
		TextView typeView;
		TextView titleView;
		DratetoCheckBox checkBox;
		ImageView iconView;
	}
	
	// first line: pageIndex,pageSize,totalPageCount,totalCount; following lines: fields separated by "@@"
	private MessageListResult parseListResult(String msg) 
	{
		MessageListResult result = new MessageListResult();
		// With a body whose first line is "2,50,3,120", the header gives pageIndex 2, pageSize 50,
		// totalPageCount 3 and totalCount 120, and each later line becomes one String[] split on
		// "@@".
		String[] messages = msg.split("\r\n");
		
		// A first line of three characters or fewer leaves all four header fields null. An empty
		// body gives a single empty line and no rows.
		if (messages[0].length() > 3)
		{
			result.pageIndex = messages[0].split(",")[0];
			result.pageSize = messages[0].split(",")[1];
			result.totalPageCount = messages[0].split(",")[2];
			result.totalCount = messages[0].split(",")[3];
		}
		
		for (int i = 1; i < messages.length; i++) 
		{
			result.messages.add(messages[i].split("@@"));
		}
		return result;
	}
	
	/**
	 * Header fields stay as strings until messageHandler converts them with Integer.parseInt.
	 */
	private class MessageListResult 
	{
		public String pageIndex;
		public String pageSize;
		public String totalPageCount;
		public String totalCount;
		public Vector<String[]> messages = new Vector<String[]>();
	}
	
	/**
	 * Flips the selected flag of the item captured at bind time; it does not redraw the row.
	 */
	private class ToggleSelectListener implements View.OnClickListener 
	{
		MessageItem item;
		
		public ToggleSelectListener(MessageItem item) 
		{
			this.item = item;
		}
		
		@Override
		public void onClick(View v) 
		{
			item.selected = !item.selected;
		}
	}
	
	/**
	 * Looks up code in centerCodes one entry at a time and returns the name at the same index, or
	 * "" when the code is unknown.
	 */
	private String getCenterName(String code)
	{
		String centerName = "";
		
		for (int i = 0; i < centerCodes.length; i++)
		{
			if (code.equals(centerCodes[i]))
			{
				centerName = centerNames[i];
				break;
			}
		}
		
		return centerName;
	}
}
