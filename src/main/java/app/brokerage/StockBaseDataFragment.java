/*
 * Shows a stock's basic data as a list under three tabs (company data, contact information and
 * industry classification), all filled from one parsed ADCompany object. refreshData sends one of
 * two query formats, chosen by AppConfig.useDirectQuery. The matching callback parses the reply
 * into companyData, hands it to the adapter and posts MSG_UPDATE_DATA to uiHandler, which switches
 * between the list and the no-data text. The chosen tab lives in selectedTab and is saved under
 * logTag + "upTabIndex". The adapter reads selectedTab and dataItems (the row titles for the tab)
 * straight from the fragment. Tapping a phone row places a call once CALL_PHONE is granted.
 * Tapping an industry cell opens a finance list event for that industry's code.
 */
package app.brokerage;

import app.ui.AlertHelper;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import dialog.DialogUtil;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.ui.PermissionHelper;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.ADCompany;
import com.drateto.variable.object.nativeafter.ADCompanyTypeQuoteItem;
import com.drateto.widget.DratetoButton;

public class StockBaseDataFragment extends BaseStockFragment {
    	/**
    	 * Gates every Log.d call in this class. It is static, so one value covers all instances.
    	 */
    	private static boolean debugEnabled = false;
    	/**
    	 * Used as the log tag and also as the prefix of the saved tab key. Changing it means a tab
    	 * stored under the old key is no longer found.
    	 */
    	private static String logTag = "NativeStockBaseData";
    	/**
    	 * The only message code that aCallback handles; any other what value makes handleMessage
    	 * return false.
    	 */
    	private static final int MSG_UPDATE_DATA = 0;
		/**
		 * Request code passed to every CALL_PHONE permission request. onPermissionsResult uses it
		 * to recognise results that belong to this fragment.
		 */
		private static final int REQ_CALL_PERMISSION = 0x1f5;
    	private View rootView;
        private ListView listView;
        private LinearLayout contentLayout;
        private DratetoButton companyButton;
        private DratetoButton contactButton;
        private DratetoButton industryButton;
        /**
         * One fifth of the screen width in pixels, set in onCreateView; for example, a 1080 px
         * screen gives 216.
         */
        private int tabWidth;
        /**
         * Stock code inserted into both query strings. It comes from the arguments, the saved
         * state or setStockItem, and becomes "" when the item has no code.
         */
        private String stockId;
        /**
         * Row titles for the current tab, split on commas from a config entry. getView indexes it
         * by row position. An empty entry still yields one element, because "".split(",") returns
         * [""].
         */
        private String[] dataItems;
        /**
         * Holds one "--" per title, sized to match dataItems in onCreateView.
         */
        private String[] placeholderValues;
        
        /**
         * Latest parsed reply. Null means nothing has loaded yet, or the type query failed.
         * aCallback combines it with loading to decide between waiting, showing the no-data text
         * and showing the list.
         */
        private ADCompany companyData;


        /**
         * ARGB colours. The normal colour is used for unselected tabs and row titles; the selected
         * colour is used for the active tab and for phone numbers.
         */
        private static final int normalTextColor = -6050126;
        private static final int selectedTextColor = -1973791;
	
        /**
         * The "tel:"-prefixed number from the last phone tap. onPermissionsResult dials it once
         * the system grants CALL_PHONE.
         */
        private String pendingPhoneUri;
        
        
        /**
         * Current tab: 0 is company data, 1 is contact information, 2 is industry classification.
         * The adapter and the view setup branch on this value.
         */
        private int selectedTab = 0;
        /**
         * Passed to loadInt together with maxTabIndex when the saved tab is read in onCreate.
         */
        private int defaultTab = 0;
		private int maxTabIndex = 2;
        private final int fallbackTab = 0;

		/**
		 * Created anew in each onCreateView. The network callbacks and the tab listeners call
		 * setData on it before refreshing.
		 */
		private CompanyDataAdapter adapter;
     
     /**
      * 執行打電話
      * @param phone  電話號碼
      */
     private void dialPhone(String phone){
         // Null or empty numbers return without starting any activity.
         if (TextUtils.isEmpty(phone)) return;
        // Adds the scheme only when it is missing. For example, "0212345678" becomes
        // "tel:0212345678", while "tel:0212345678" is left unchanged.
        if(phone != null && !phone.startsWith("tel:")){
            phone = "tel:" + phone;
        }
        Uri uri = Uri.parse(phone);
        // ACTION_CALL places the call directly instead of opening the dialer, so the app must
        // already hold CALL_PHONE; the callers route through the permission flow first.
        Intent i = new Intent("android.intent.action.CALL" , uri);
        startActivity(i);

     }

     /**
      * On API 23 and above, when the system says a rationale should be shown, a confirm dialog
      * comes first, and only its apply button sends the request. Otherwise the request is sent at
      * once. Any result comes back through onPermissionsResult with REQ_CALL_PERMISSION.
      */
     private void requestCallPermission() {
         if (Build.VERSION.SDK_INT >= 23) {
             if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                 DialogUtil.createConfirm(activity, "需要允許撥打電話權限才可以撥話。", "申請",
                         new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int which) {
                                 ActivityCompat.requestPermissions(activity,
                                         new String[] { Manifest.permission.CALL_PHONE }, REQ_CALL_PERMISSION);
                             }
                         }, "取消", new DialogInterface.OnClickListener() {
                             // Cancel only closes the dialog. No request is sent, so no permission
                             // result follows.
                             public void onClick(DialogInterface dialog, int which) {
                             }
                         }).show();
             } else {
                 ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CALL_PHONE },
                         REQ_CALL_PERMISSION);
             }
         } else {
             ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CALL_PHONE },
                     REQ_CALL_PERMISSION);
         }
     }

     /**
      * Connects PermissionHelper's outcomes to dialing. Granted dials this handler's own phoneUri
      * right away. Both the rationale path and the request path go through requestCallPermission,
      * whose result is handled by onPermissionsResult with pendingPhoneUri instead. For that
      * reason the click handlers set both to the same "tel:" value.
      */
     private class PhoneCallHandler implements PermissionHelper.PermissionCallback {
         private String phoneUri;
         private Context context;
         public PhoneCallHandler(Context context, String phoneUri) {
             this.phoneUri = phoneUri;
             this.context = context;
         }
 
         @Override
         public void onBlocked() {
             // Blocked only shows an alert pointing to system settings; nothing is requested or
             // dialed.
             DialogUtil.createAlert(context, "未允許撥打電話權限，無法提供撥打電話服務，請至系統設定中開啟APP權限！").show();
         }
 
         @Override
         public void onShowRationale() {
             requestCallPermission();
         }
 
         @Override
         public void onGranted() {
             dialPhone(phoneUri);
         }
 
         @Override
         public void onRequest() {
             requestCallPermission();
         }
 
     }
 
     /**
      * 接收權限請求的結果值
      * @return  是否由StockBaseData這支程式來處理這個requestCode
      * 
      */
     @Override
     public boolean onPermissionsResult(int requestCode, @NonNull String[] permissions,
                                        @NonNull int[] grantResults) {
         // Returns false for other request codes, so another handler can claim them. It also
         // returns false when grantResults is empty, as happens when the request is interrupted.
         if(requestCode != REQ_CALL_PERMISSION || grantResults.length < 1 ) return false;
 
         // Only the first entry is checked, because each request here asks for CALL_PHONE alone.
         if(grantResults[0] == PackageManager.PERMISSION_GRANTED ){
             dialPhone(pendingPhoneUri);
         }else{
 
             DialogUtil.createAlert(activity,"未允許撥打電話權限，無法提供撥打電話服務，請至系統設定中開啟APP權限！").show();
         }
         return true;
     }
 
     public  View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState)
     {
     	// properties supplies the title lists and the no-data text. It must be loaded before
     	// dataItems is split below.
     	properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);
        tabWidth = (int) DisplayUtil.getScreenWidth(activity) / 5;

		// Picks the titles for the tab restored in onCreate. The final else covers tab 2 and any
		// other value.
		if (selectedTab == 0) {
			dataItems = properties.getProperty("STOCK_DATABASE_COMPANY_DATA", "").split(",");
		} else if (selectedTab == 1) {
			dataItems = properties.getProperty("STOCK_DATABASE_CONTACT_INFO", "").split(",");
		} else {
			dataItems = properties.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "").split(",");
		}
		
		// One "--" per title. For example, five titles give five placeholders.
		placeholderValues = new String[dataItems.length];
		for (int i = 0; i < placeholderValues.length; i++) {
			placeholderValues[i] = "--";
		}

       rootView = inflater.inflate(LayoutIds.native_stockbasedata, container, false);
       LinearLayout tabLayout = rootView.findViewById(IdRes.tab_layout);
       // Forces the tab strip to 30 dp, converted to pixels for the current density.
       tabLayout.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 30);

       companyButton = (DratetoButton) rootView.findViewById(IdRes.company_data);
       contactButton = (DratetoButton) rootView.findViewById(IdRes.commun_info);
       industryButton = (DratetoButton) rootView.findViewById(IdRes.industry_type);

       companyButton.setText("公司資料");
       companyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
       companyButton.setTextColor(selectedTextColor);
       companyButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
       // Each tab listener follows the same steps: it highlights its own button, dims the other
       // two, swaps dataItems to its title list, sets and saves selectedTab, and rebinds the
       // adapter only when data has loaded. selectedTab and dataItems must change before
       // notifyDataSetChanged, because getCount and getView read both.
       companyButton.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               companyButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
               companyButton.setTextColor(selectedTextColor);
               contactButton.setTextColor(normalTextColor);
               contactButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
               industryButton.setTextColor(normalTextColor);
               industryButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

               // Here the titles come from stockConfig, while onCreateView and refreshData read
               // them from properties.
               dataItems = stockConfig.getProperty("STOCK_DATABASE_COMPANY_DATA", "").split(",");
				selectedTab = 0;
               saveInt(logTag + "upTabIndex", selectedTab);
               if (companyData != null) {
                   adapter.setData(companyData);
                   adapter.notifyDataSetChanged();
               }
           }
       });

       contactButton.setText("聯絡資訊");
       contactButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
       contactButton.setTextColor(normalTextColor);
       contactButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
       contactButton.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               contactButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
               contactButton.setTextColor(selectedTextColor);
               companyButton.setTextColor(normalTextColor);
               companyButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
               industryButton.setTextColor(normalTextColor);
               industryButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
               dataItems = stockConfig.getProperty("STOCK_DATABASE_CONTACT_INFO", "").split(",");
				selectedTab = 1;
               saveInt(logTag + "upTabIndex", selectedTab);
               if (companyData != null) {
                   adapter.setData(companyData);
                   adapter.notifyDataSetChanged();
               }
           }
       });

       industryButton.setText("產業分類");
       industryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
       industryButton.setTextColor(normalTextColor);
       industryButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
       industryButton.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               industryButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
               industryButton.setTextColor(selectedTextColor);
               companyButton.setTextColor(normalTextColor);
               companyButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
               contactButton.setTextColor(normalTextColor);
               contactButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

               dataItems = stockConfig.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "").split(",");
				selectedTab = 2;
               saveInt(logTag + "upTabIndex", selectedTab);
               if (companyData != null) {
                   adapter.setData(companyData);
                   adapter.notifyDataSetChanged();
               }
           }
       });

		// Resets all three buttons, then highlights only the tab restored in onCreate. This
		// overrides the selected style given to companyButton above when another tab was saved.
		companyButton.setTextColor(normalTextColor);
		companyButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		industryButton.setTextColor(normalTextColor);
		industryButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		contactButton.setTextColor(normalTextColor);
		contactButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		
		if (selectedTab == 0) {
			companyButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
			companyButton.setTextColor(selectedTextColor);
		}else if (selectedTab ==1) {
			contactButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
			contactButton.setTextColor(selectedTextColor);
		}else if (selectedTab ==2) {
			industryButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
			industryButton.setTextColor(selectedTextColor);
		}

       // setData runs only when data is already held, for example after a reply that arrived
       // before the view was recreated.
       listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
       adapter = new CompanyDataAdapter();
       if (companyData != null)
           adapter.setData(companyData);
       listView.setAdapter(adapter);

       contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
       // noDataText is inherited. aCallback toggles it against contentLayout.
       this.noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
       noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
       this.noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

       return rootView;
     }
     
//listRow   物件群
private class RowHolder
{
	/**
	 * Caches a row's three TextViews. It is stored as the row view's tag, and the row click
	 * listener reads it back from the clicked view.
	 */
	TextView titleView;

	TextView contentView;
	TextView secondContentView;
}

     @Override
     public void setStockItem(STKItem item)
     {
        // Switching to another stock marks loading and drops the old data. The handler then keeps
        // the current views instead of showing the no-data text until a reply arrives.
        super.setStockItem(item);

        if (debugEnabled)
            Log.d(logTag, "setSTKItem");

        // A null code becomes "", so the query carries an empty stk value rather than the text
        // "null" that string concatenation would produce.
        if (item.code != null)
            this.stockId = item.code;
        else
            this.stockId = "";

        loading = true;
        companyData = null;
     }

     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         // On a fresh start, stkID and an optional moveTabTo come from the arguments, with -1
         // meaning moveTabTo is absent. A requested tab is saved first, so the loadInt below picks
         // it up.
         if (savedInstanceState == null)
         {
             this.stockId = this.getArguments().getString("stkID", "");

             if(this.getArguments().getInt("moveTabTo", -1) != -1){
                 this.selectedTab = this.getArguments().getInt("moveTabTo", -1);
                 saveInt( logTag + "upTabIndex", selectedTab);
             }
         }
         else
         {
             // Reads the key written in onSaveInstanceState.
             this.stockId = savedInstanceState.getString("stkID");
         }

		// The tab always comes from the stored value, read by loadInt with defaultTab and
		// maxTabIndex. Arguments only take effect through the save above.
		selectedTab = loadInt( logTag + "upTabIndex", defaultTab, maxTabIndex);
     }

     public void onResume() {
         super.onResume();

         // Loads only while the inherited initialized flag is false.
         if(!initialized){
             this.refreshData();
         }


     }

     public void onDestroyView() {
         super.onDestroyView();

         // Drops queued MSG_UPDATE_DATA messages, so none of them reaches views that belong to the
         // destroyed layout.
         uiHandler.removeCallbacksAndMessages(null);
     }

     public void onSaveInstanceState(Bundle outState)
     {
        super.onSaveInstanceState(outState);

        // Uses the same key that onCreate reads when savedInstanceState is not null.
        outState.putString("stkID", this.stockId);
     }

     @Override
	public void refreshData(){
		super.refreshData();

		// Direct query mode uses the plain query string; otherwise the GFQS server query is sent.
		// Each mode has its own callback.
		if (AppConfig.useDirectQuery())
			requestCompanyData();
		else
			requestTypeData();

       // performClick runs the matching tab listener: it restyles the buttons, reloads the titles
       // from stockConfig and saves the tab again.
       if(selectedTab == 0){
           companyButton.performClick();
       }else if(selectedTab == 1){
           contactButton.performClick();
       }else if(selectedTab == 2){
           industryButton.performClick();
       }

		// dataItems is then set again from properties for the same tab, after the click above.
		if (selectedTab == 0) {
			dataItems = properties.getProperty("STOCK_DATABASE_COMPANY_DATA", "").split(",");
		} else if (selectedTab == 1) {
			dataItems = properties.getProperty("STOCK_DATABASE_CONTACT_INFO", "").split(",");
		} else {
			dataItems = properties.getProperty("STOCK_DATABASE_INDUSTRY_INFO", "").split(",");
		}

       if (companyData != null)
           adapter.setData(companyData);

       // Queues an immediate refresh. With the data cleared and loading still set, the handler
       // only notifies the adapter and leaves the visibility alone.
       uiHandler.sendEmptyMessage(MSG_UPDATE_DATA);
   }
     
     @Override
     protected void requestCompanyData()
     {
        // For example, stockId "2330" gives "SpNewCompany?stk=2330&Type=1".
        String sendTelegram = "SpNewCompany?stk=" + stockId + "&Type=1";

        int result = PublishTelegram.getInstance().publishQuery(sendTelegram, companyCallback);

        // A negative result means the query was not published. The mapped error is shown as a
        // toast and the progress dialog is closed here.
        if (result < 0)
        {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
            loadingIndicator.dismissProgressDialog();
        }
     }

     private void requestTypeData(){
       // The same request in semicolon-separated GFQS form; for "2330" it is
       // "FUN=GFQS;UTF8=N;QS=SpNewCompany;stk=2330;Type=1&old=1".
       String sendTelegram = "FUN=GFQS;UTF8=N;QS=SpNewCompany;stk=" + stockId + ";Type=1&old=1";
       // Published with "S" as the first argument. Replies go to typeCallback.
       int result = PublishTelegram.getInstance().publishServerQuery("S", sendTelegram, typeCallback);

       if (result < 0)
       {
           ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
           loadingIndicator.dismissProgressDialog();
       }

     }

//公司基本資料的回應處理
     private PacketListener companyCallback = new PacketListener()
     {
        public void onResponse(TelegramResponse telegramData)
        {
            // The progress dialog is closed first, so it goes away on both the failure path and
            // the success path.
            loadingIndicator.dismissProgressDialog();

            // Success requires both codes to be zero and "000" to occur in the content at an index
            // above zero.
            if ((telegramData.resultCode != 0) || (telegramData.subCode != 0) || (telegramData.content.indexOf("000") <= 0))
            {
                // On failure loading is cleared, but companyData is kept, so a previously loaded
                // result stays on screen.
                loading = false;
                ToastUtil.show(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = MSG_UPDATE_DATA;
                uiHandler.sendMessage(msg);
                return;
            }
        	if (debugEnabled) Log.d(logTag, "telegramData.content=" + telegramData.content);
        	
        	// The adapter gets the new object before the message is posted, so the handler's
        	// notify already sees it.
        	companyData = ParserTelegram.parseCompany(telegramData.content);

        	adapter.setData(companyData);

        	uiHandler.sendEmptyMessage(MSG_UPDATE_DATA);
        }

        // Runs when the query closes without a reply. It shows the configured timeout text and
        // refreshes with loading cleared, so a null companyData produces the no-data view.
        public void onClosed()
        {
           loading = false;
           ToastUtil.show(activity, appConfig.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
           Message msg = uiHandler.obtainMessage();
           msg.what = MSG_UPDATE_DATA;
           uiHandler.sendMessage(msg);
        }
     }; //companyCallback
     
//GFQS 格式查詢的回應處理
     private PacketListener typeCallback = new PacketListener()
     {
        public void onResponse(TelegramResponse telegramData)
        {
            loadingIndicator.dismissProgressDialog();
			// Here the raw bytes are turned into text and the result code is parsed from that
			// text. companyCallback instead searches content.
			String inflatorString = ByteUtil.toText(telegramData.rawContent);
			String resultCode = ParserTelegram.parseResultCode(inflatorString);

            // Success requires both codes to be zero and the parsed result code to equal "000".
            if ((telegramData.resultCode != 0) || (telegramData.subCode != 0) || (!resultCode.equals("000")))
            {
                loading = false;
				// Unlike companyCallback, a failure here clears the data, so the handler shows the
				// no-data text.
				companyData =null;
                ToastUtil.show(activity, telegramData.message);
                Message msg = uiHandler.obtainMessage();
                msg.what = MSG_UPDATE_DATA;
                uiHandler.sendMessage(msg);
                return;
            }
        	if (debugEnabled) Log.d(logTag, "telegramData.content=" + telegramData.content);
        	
        	// Parses the same raw bytes converted to text, not content.
        	companyData = ParserTelegram.parseCompany(ByteUtil.toText(telegramData.rawContent)) ;

        	adapter.setData(companyData);

        	uiHandler.sendEmptyMessage(MSG_UPDATE_DATA);
        }

        public void onClosed()
        {
           loading = false;
           ToastUtil.show(activity, appConfig.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
           Message msg = uiHandler.obtainMessage();
           msg.what = MSG_UPDATE_DATA;
           uiHandler.sendMessage(msg);
        }
     }; //typeCallback

     private Handler.Callback aCallback = new Handler.Callback() {
           public boolean handleMessage(Message msg) {
               switch (msg.what)
               {
               case MSG_UPDATE_DATA:
                  // Notifies first, so the list matches the adapter whatever branch follows.
                  adapter.notifyDataSetChanged();

                  // Still loading with nothing parsed: the visibility is left as it is, to avoid a
                  // no-data flash before the reply arrives.
                  if (companyData == null && loading == true)
                      return true;

                  // Finished with no data: the list area is hidden and the no-data text is shown.
                  if (companyData == null)
                  {
                  		contentLayout.setVisibility(View.GONE);
                      noDataText.setVisibility(View.VISIBLE);
                      return true;
                  }
                  else
                  {
                  	contentLayout.setVisibility(View.VISIBLE);
                      noDataText.setVisibility(View.GONE);
                      adapter.notifyDataSetChanged();
                      return true;
                  }
               default:
                   return false;
               }
           }
       };

     /**
      * Uses the constructor without a Looper, so it binds to the looper of the thread that
      * constructs the fragment. Messages from the network callbacks are handled there.
      */
     private Handler uiHandler = new Handler(aCallback);

     /**
      * Rows depend on the fragment's selectedTab and dataItems. Switching tabs therefore needs
      * only setData and a notify, not a new adapter.
      */
     private class CompanyDataAdapter extends BaseAdapter {
        private ADCompany data;
        private int textSize;
        private int spacing;
        private int rowHeight;

        /**
         * Returns a name only on tab 2, and only when index lies inside item_type_quote and that
         * entry has a non-null marketName; otherwise it returns "".
         */
        public String getMarketName(int index){
			return selectedTab == 2 ?
				(data != null && data.item_type_quote != null && data.item_type_quote.size() > index && data.item_type_quote.get(index).marketName != null) ? data.item_type_quote.get(index).marketName : "" : "";
		
        }


        /**
         * Besides storing the data, it converts 14 dp, 32 dp and 5 dp to pixels. getCount stays 0
         * until data is set, so getView never runs while textSize is still 0.
         */
        public void setData(ADCompany data) {
            this.data = data;

            textSize = (int) DisplayUtil.dpToPx(activity, 14);
            rowHeight = (int) DisplayUtil.dpToPx(activity, 32);
            spacing = (int) DisplayUtil.dpToPx(activity, 5);

        }

        /**
         * Counts the list that belongs to the current tab; a null object, a null list or an empty
         * list all give 0. Any tab other than 0 or 1 counts the industry list.
         */
        public int getCount() {
            if (selectedTab == 0) {
                return (data == null || data.item_company == null || data.item_company.size() == 0) ? 0 : data.item_company.size();
            } else if (selectedTab == 1) {
                return (data == null || data.item_communication == null || data.item_communication.size() == 0) ? 0 : data.item_communication.size();
            } else {
                return (data == null || data.item_type_quote == null || data.item_type_quote.size() == 0) ? 0 : data.item_type_quote.size();

            }
        }

        /**
         * Tabs 0 and 1 hold entries that getView casts to String; tab 2 holds
         * ADCompanyTypeQuoteItem entries. It returns null only when the list is empty.
         */
        public Object getItem(int row) {

            if (selectedTab == 0) {
                return ( data == null || data.item_company == null || data.item_company.size() == 0) ? null : data.item_company.get(row);
            } else if (selectedTab == 1) {

                return ( data == null || data.item_communication == null || data.item_communication.size() == 0) ? null : data.item_communication.get(row);
            } else {
                return ( data == null || data.item_type_quote == null || data.item_type_quote.size() == 0) ? null  : data.item_type_quote.get(row);
            }


        }

        /**
         * The row position itself serves as the id.
         */
        public long getItemId(int id) {
            return id;
        }
        
		public View getView(final int position, View rowView, ViewGroup parent) {

			final RowHolder viewholder;
			View view = rowView;

			// Sizing runs once per inflated row. The title is 6 × textSize wide, and each content
			// column gets half of the screen width minus 7 × textSize. For example, with textSize
			// 42 on a 1080 px screen, the title is 252 and each column is (1080 − 294) / 2 = 393.
			if (view == null) {
				viewholder = new RowHolder();
				view = (activity.getLayoutInflater().inflate(LayoutIds.stockbasedata_item, parent, false));
				AbsListView.LayoutParams lp = (AbsListView.LayoutParams) view.getLayoutParams();

				viewholder.titleView = (TextView) view.findViewById(IdRes.item_title);
				viewholder.titleView.getLayoutParams().width = textSize *6;
				viewholder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);


				viewholder.contentView = (TextView) view.findViewById(IdRes.item_content);
				viewholder.contentView.setGravity(Gravity.LEFT);
				viewholder.contentView.getLayoutParams().width = ((int) DisplayUtil.getScreenWidth(activity) - textSize *7)/2;
				viewholder.contentView.setSingleLine(false);

				viewholder.secondContentView = (TextView) view.findViewById(IdRes.item_content2);
				viewholder.secondContentView.getLayoutParams().width = ((int) DisplayUtil.getScreenWidth(activity) - textSize *7)/2;

				view.setTag(viewholder);
			} else {
				viewholder = (RowHolder) view.getTag();
			}

		   // On tab 2 the title is the market name. On the other tabs it is the config title at
		   // the same position, and rows beyond the title list get a blank title.
		   if( selectedTab == 2){
			   viewholder.titleView.setText(getMarketName(position));
		   }else if (dataItems.length > position && dataItems[position] != null ) {
			   if(!getMarketName(position).equals(""))
				   viewholder.titleView.setText(getMarketName(position));
			   else
				   viewholder.titleView.setText(dataItems[position]);
			   viewholder.titleView.setTextColor(normalTextColor);
			   viewholder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		   } else {
			   viewholder.titleView.setText("");
		   }

		   // Tabs 0 and 1 hide the second column and give the first one the full width (786 in the
		   // example above). Tab 2 restores two half-width columns, because recycled rows may
		   // arrive in either layout.
		   if(selectedTab != 2){
			   viewholder.secondContentView.setVisibility(View.GONE);
			   viewholder.contentView.getLayoutParams().width= (int) DisplayUtil.getScreenWidth(activity) - textSize*7;
		   }else{
			   viewholder.secondContentView.setVisibility(View.VISIBLE);
			   viewholder.contentView.getLayoutParams().width = ((int) DisplayUtil.getScreenWidth(activity) - textSize *7)/2;
		   }
		   if( selectedTab !=2 && (String)getItem(position) != null ) {

			   // A title containing 總機 or 電話 marks a phone row. Its value gets a trailing space,
			   // the selected colour and a phone icon of textSize × textSize on the right.
			   if (dataItems.length > position && dataItems[position] != null && (dataItems[position].indexOf("總機") >= 0 || dataItems[position].indexOf("電話") >= 0))
			   {
				   Drawable dr = getResources().getDrawable(DrawableIds.icon_phone);
				   dr.setBounds(0, 0, textSize, textSize);

				   viewholder.contentView.setText((String) getItem(position) + " ");
				   viewholder.contentView.setTextColor(selectedTextColor);
				   viewholder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				   viewholder.contentView.setCompoundDrawables(null, null, dr, null);
			   }
			   else
			   {
				   // Non-phone values are white, and any phone icon left from a recycled row is
				   // removed.
				   viewholder.contentView.setText((String) getItem(position) + " ");
				   viewholder.contentView.setText((String) getItem(position));
				   viewholder.contentView.setTextColor(Color.WHITE);
				   viewholder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				   viewholder.contentView.setCompoundDrawables(null, null, null, null);
			   }
		   }

		   if (selectedTab  == 2) {
				ADCompanyTypeQuoteItem data = (ADCompanyTypeQuoteItem)getItem(position);

			   // Row 0 shows only the first type name, or a blank when the first industry item
			   // carries none.
			   if(position == 0 ){

				   viewholder.contentView.setText((data.typeNames != null && data.typeNames.size() > 0) ? data.typeNames.get(0) + " " : " ");
				   viewholder.secondContentView.setText(" ");
				   viewholder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				   viewholder.contentView.setCompoundDrawables(null, null, null, null);
			   }
			   else {
				   // Other rows show up to two type names, one per column, with blanks when there
				   // are none. Only these rows recolour the second column.
				   if (data.typeNames == null) {
					   viewholder.contentView.setText(" ");
					   viewholder.secondContentView.setText(" ");
				   }else if(data.typeNames.size() > 1) {
					   viewholder.contentView.setText(data.typeNames.get(0) + " ");
					   viewholder.secondContentView.setText(data.typeNames.get(1) + " ");
				   }else{
					   viewholder.contentView.setText(data.typeNames.get(0) + " ");
					   viewholder.secondContentView.setText(" ");
				   }

				   viewholder.secondContentView.setTextColor(-16727878);
				   viewholder.secondContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				   viewholder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				   viewholder.contentView.setCompoundDrawables(null, null, null, null);
			   }
				   // Applied on every tab-2 row, including row 0.
				   viewholder.contentView.setTextColor(-16727878);

		   }
		   if (selectedTab != 2) {

			   // Clears any industry listener left on a recycled view, so taps on the hidden
			   // second column do nothing.
			   viewholder.secondContentView.setOnClickListener(null);

			   // A row tap reads the clicked row's holder from its tag. It dials the shown value
			   // only when the title contains 總機 or 電話. pendingPhoneUri and the handler receive
			   // the same "tel:" string, so either permission path dials the same number.
			   view.setOnClickListener(new View.OnClickListener() {
				   public void onClick(View v) {

					   RowHolder vh = (RowHolder) v.getTag();
					   String phoneCnt = vh.contentView.getText().toString();
					   String infoTitle = vh.titleView.getText().toString();

					   if (infoTitle != null && (infoTitle.indexOf("總機") >= 0 || infoTitle.indexOf("電話") >= 0)) {
						   if(phoneCnt != null) {
				    		if (debugEnabled) Log.d(logTag, " calling");
								try {
									 pendingPhoneUri = "tel:" + phoneCnt;

									// PermissionHelper decides which PhoneCallHandler method runs.
									// A thrown exception ends in an alert that calling is
									// unavailable.
									new PermissionHelper(activity).request(Manifest.permission.CALL_PHONE, new PhoneCallHandler(activity,"tel:" + phoneCnt));

								} catch (Exception e) {
										e.printStackTrace();
									DialogUtil.createAlert(getActivity(), "目前裝置無法正常撥打電話。").show();
								}
						   }
					   }
				   }
			   });
			   viewholder.contentView.setOnClickListener(new View.OnClickListener() {
				   @Override
				   public void onClick(View v) {

					   TextView listitemv = (TextView) v;
					   String phoneCnt = listitemv.getText().toString();

					   // Tapping the value itself dials only at fixed positions, whatever the
					   // titles say: row 4 on tab 0, and rows 2 and 6 on tab 1.
					   if (((selectedTab == 0) && (position == 4)) || (selectedTab == 1 && (position == 2 || position == 6))) {

								if (debugEnabled) Log.d(logTag, " calling");
					   		try {
								pendingPhoneUri = "tel:" + phoneCnt;
								new PermissionHelper(activity).request(Manifest.permission.CALL_PHONE, new PhoneCallHandler(activity,"tel:" + phoneCnt));
							} catch (Exception e) {
								e.printStackTrace();
								DialogUtil.createAlert(getActivity(), "目前裝置無法正常撥打電話。").show();
							}
							}
					   } //DEFINE OnClick(View.v)
			   		}); // contentView  set listener
		   }else { // type_info OnClickListen
			   // An industry cell tap needs at least one quote code. It first passes
			   // back-navigation extras, including the current tab, to the parent fragment's
			   // onActivityResult with request code 1031. It then fires a FinanceListManager event
			   // whose MarketType is "STK" plus the code, for example "STK12", named after the
			   // first type name.
			   viewholder.contentView.setOnClickListener(new View.OnClickListener() {
				   @Override
				   public void onClick(View v) {
					   ADCompanyTypeQuoteItem data = (ADCompanyTypeQuoteItem) getItem(position);
					   if (data.typeQuoteCodes != null && data.typeQuoteCodes.size() != 0) {
						  String type = "STK";
						   Intent i = new Intent();

						   i.putExtra("NativeBackGroup", backGroup);
						   i.putExtra("NativeBackIndex", backIndex);
						   i.putExtra("NativeBackTab", selectedTab);

						   getParentFragment().onActivityResult(1031, 0, i);
						   String getType = type + data.typeQuoteCodes.get(0);

						   Bundle op = new Bundle();
						   op.putString("FunctionType", "EventManager");
						   Bundle opop = new Bundle();
						   opop.putString("MarketType", getType);
						   opop.putString("FunctionName", data.typeNames.get(0));
						   op.putString("FunctionEvent", "FinanceListManager");
						   op.putBundle("Config", opop);
						   loadingIndicator.doFunctionEvent(op);
					   }
				   }
			   });
			   // Same flow for the second column, using index 1 and requiring at least two quote
			   // codes.
			   viewholder.secondContentView.setOnClickListener(new View.OnClickListener() {
				   @Override
				   public void onClick(View v) {
					   ADCompanyTypeQuoteItem data = (ADCompanyTypeQuoteItem) getItem(position);
					   if (data.typeQuoteCodes != null && data.typeQuoteCodes.size() >=2 ) {
						   String type = "STK";
						   Intent i = new Intent();
						   i.putExtra("NativeBackGroup", backGroup);
						   i.putExtra("NativeBackIndex", backIndex);
						   i.putExtra("NativeBackTab", selectedTab);

						   getParentFragment().onActivityResult(1031, 0, i);
						   String getType = type + data.typeQuoteCodes.get(1);

						   Bundle op = new Bundle();
						   op.putString("FunctionType", "EventManager");
						   Bundle opop = new Bundle();
						   opop.putString("MarketType", getType);
						   opop.putString("FunctionName", data.typeNames.get(1));
						   op.putString("FunctionEvent", "FinanceListManager");
						   op.putBundle("Config", opop);
						   loadingIndicator.doFunctionEvent(op);
					   }
				   }

			   });
			   // Removes the phone row listener a recycled view may carry from tabs 0 and 1, so
			   // industry rows never dial.
			   view.setOnClickListener(null);
		   }
		   // Forces a redraw of each cell after its text, size and width changes.
		   viewholder.titleView.invalidate();
		   viewholder.contentView.invalidate();
		   viewholder.secondContentView.invalidate();
		   view.invalidate();
		   return view;
	}
}
}
