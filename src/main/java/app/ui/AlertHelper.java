/*
 * Static helpers for a stock quote app's screens. They map menu and function codes to drawable
 * ids, and they resolve each stock's menu and function lists from config properties by trying keys
 * from most to least specific. They also turn a stock's class code and status bit flags into
 * status text with matching colors, and draw a five-day trend from tick data. Other helpers format
 * times in GMT+8, read network state, share text and screenshots, register for push with a bitmask
 * of enabled items, and show dialogs. A stack of stock bundles lives in ObserverHub.settingsStore:
 * pushStockItemBundle adds to it, getLastStockBundle reads its top and popStockBundle removes a
 * given bundle. Several methods write AppConfig statics, and a few private statics (order dialog,
 * Wi-Fi lock, one-entry function cache) are shared by every caller.
 */
package app.ui;

import android.app.Activity;
import app.util.TextCodec;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.system.ErrnoException;
import android.system.Os;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.function.BoolRes;
import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.StringIds;
import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.LoginKeys;
import com.drateto.variable.object.PushConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypeUtil;
import com.drateto.widget.DiagramPoint;
import com.drateto.widget.StyledDialog;
import com.drateto.widget.TrendDiagram;

import action.ActionHub;
import common.AppLogger;
import storage.PreferenceStore;
import util.StringEncoder;
import app.customlist.CustomListStore;
import app.sync.AutoSyncTask;
import dialog.DialogUtil;
import app.util.PrefUtil;
import com.drateto.variable.object.PrefKeys;
import app.net.PacketCodec;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.parse.ResponseParser;
import request.RequestBuilder;
import app.request.TopicProvider;
import observer.ObserverHub;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.PhoneDialer;
import app.util.PrefUtil;
import app.util.ToastUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Almost every member is static. The exceptions are the singleton instance near the end and its
 * billReport table, which loadBillReport fills. The static fields declared in the middle of the
 * class hold state shared by all screens.
 */
public class AlertHelper {

	/**
	 * Maps a menu code to the drawable id of its normal-state icon. A null code gives -1, and
	 * codes starting with GID_ or STK_ map by prefix. Each listed code maps to one drawable, and
	 * any other code falls back to the international icon. getMenuIconPressed and
	 * getMenuIconDefault use the same branches for the other two icon states, so a new code must
	 * be added to all three.
	 */
	public static int getMenuIconNormal(String menuCode) {
		if (menuCode == null)
			return -1;
		// Prefix checks come first, so a code such as GID_3 never reaches the exact-match chain
		// below.
		if (menuCode.startsWith("GID_")) {
			return DrawableIds.btn_menu_finance_list_normal;
		} else if (menuCode.startsWith("STK_")) {
			return DrawableIds.btn_menu_after_stock_information_normal;
		} else if (menuCode.equals("MENU_I1")) {
			// Only MENU_I1 depends on AppConfig.marketType, so its icon can change at runtime if
			// that static changes; a value of 100002 selects the other drawable.
			if(AppConfig.marketType == 100002) {
				return DrawableIds.btn_menu_hk_normal;
			} else {
				return DrawableIds.btn_menu_index_quote_normal;
			}
		} else if (menuCode.equals("MENU_I2")) {
			return DrawableIds.btn_menu_type_quote_normal;
		} else if (menuCode.equals("MENU_I3")) {
			return DrawableIds.btn_menu_finance_list_normal;
		} else if (menuCode.equals("MENU_I4")) {
			return DrawableIds.btn_menu_future_normal;
		} else if (menuCode.equals("MENU_I5")) {
			return DrawableIds.btn_menu_option_normal;
		} else if (menuCode.equals("MENU_I6")) {
			return DrawableIds.btn_menu_international_normal;
		} else if (menuCode.equals("MENU_I7")) {
			return DrawableIds.btn_menu_finance_news_normal;
		} else if (menuCode.equals("MENU_I9")) {
			return DrawableIds.btn_menu_after_stock_information_normal;
		} else if (menuCode.equals("MENU_I25")) {
			return DrawableIds.btn_menu_smart_choose_stock_normal;
		} else if (menuCode.equals("MENU_I15")) {
			return DrawableIds.btn_menu_decision_normal;
		} else if (menuCode.equals("MENU_I30")) {
			return DrawableIds.btn_menu_personal_message_normal;
		} else if (menuCode.equals("MENU_I18")) {
			return DrawableIds.btn_menu_warrant_normal;
		} else if (menuCode.equals("MENU_I10")) {
			return DrawableIds.btn_menu_phone_order_normal;
		} else if (menuCode.equals("MENU_I19")) {
			return DrawableIds.btn_menu_alert_setting_normal;
		} else if (menuCode.equals("MENU_I12")) {
			return DrawableIds.btn_menu_system_setting_normal;
		} else if (menuCode.equals("MENU_I13") || menuCode.equals("MENU_I201")) {
			return DrawableIds.btn_menu_international_normal;
		} else if (menuCode.equals("MENU_I16")) {
			return DrawableIds.btn_menu_foundation_information_normal;
		} else if (menuCode.equals("MENU_I22")) {
			return DrawableIds.btn_menu_finance_investment_normal;
		} else if (menuCode.equals("MENU_I204")) {
			return DrawableIds.btn_menu_international_normal;
		} else if (menuCode.equals("More_Up")) {
			return DrawableIds.btn_tab_more_down_normal;
		} else if (menuCode.equals("More_Down")) {
			return DrawableIds.btn_tab_more_up_normal;
		} else if (menuCode.equals("C_MENU_1")) {
			return DrawableIds.btn_menu_index_quote_normal;
		} else if (menuCode.equals("C_MENU_2")) {
			return DrawableIds.btn_menu_cn_news_normal;
		} else if (menuCode.equals("C_MENU_3")) {
			return DrawableIds.btn_menu_hot_order_normal;
		} else if (menuCode.equals("C_MENU_4")) {
			return DrawableIds.btn_menu_message_normal;
		}else if (menuCode.equals("C_MENU_5")) {
			return DrawableIds.btn_menu_after_stock_information_normal;
		} else {
			return DrawableIds.btn_menu_international_normal;
		}
	}

	/**
	 * Shows an alert with the pause and resume times when bit 0 (value 1) of the item's status
	 * flags is set and a pause time is present; otherwise it does nothing. statusFlags is parsed
	 * as a decimal long, so a missing or unparsable value counts as 0 and no dialog appears. The
	 * same bit is labelled SUSPENDED_TRADE by buildStatusText and colored yellow by
	 * getStatusColors.
	 */
	public static void showTradingPauseDialog(Activity context, STKItem item) {
		long dwStctrlStatus = 0;
		// A parse failure is swallowed on purpose, and the flags stay 0.
		try {
			dwStctrlStatus = Long.parseLong(item.statusFlags);
		} catch (Exception e) {
			
		}
		
		// 暫停交易
		if ((dwStctrlStatus & 1L) > 0) {
			// Times are HHmmss text. For example, pauseTime 093000 is shown as 09:30:00, because
			// the third piece is everything from index 4 on.
			if (item.pauseTime != null) {
				// No try guards this line, so a pauseTime shorter than four characters throws out
				// of the method instead of falling back.
				String pauseTime = item.pauseTime.substring(0, 2) + ":" + item.pauseTime.substring(2, 4) + ":" + item.pauseTime.substring(4);

				// The resume time falls back to the DETAIL_QUOTE_PENDING text in three cases:
				// resumeTime is null, it is 999999, or formatting it throws.
				String resumeTime = ConfigLoader.getStrings(context).getProperty("DETAIL_QUOTE_PENDING", "未定");
				try {
					if (item.resumeTime != null)
						resumeTime = item.resumeTime.equals("999999") ? ConfigLoader.getStrings(context).getProperty("DETAIL_QUOTE_PENDING", "未定") : 
						(item.resumeTime.substring(0, 2) + ":" + item.resumeTime.substring(2, 4) + ":" + item.resumeTime.substring(4));	
				} catch (Exception e) {
					resumeTime = ConfigLoader.getStrings(context).getProperty("DETAIL_QUOTE_PENDING", "未定");
				}
				
				String pauseTimeTitle = ConfigLoader.getStrings(context).getProperty("DETAIL_QUOTE_PAUSE_TIME", "暫停時間:");
				String resumeTimeTitle = ConfigLoader.getStrings(context).getProperty("DETAIL_QUOTE_RESUME_TIME", "恢復時間:");
				
				// The title comes from ConfigLoader.getProperties, while the body labels and the
				// button text come from getStrings. The OK button only dismisses the dialog.
				DialogUtil.createAlertDialog(context, android.R.drawable.ic_dialog_alert, ConfigLoader.getProperties(context).getProperty("DETAIL_QUOTE_PAUSE_DEAL", "此商品暫停交易"),
					pauseTimeTitle+pauseTime + "\n" + resumeTimeTitle+resumeTime, 
					ConfigLoader.getStrings(context).getProperty("CONFIRM", "確定"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, false).show();
			}
		}
	}

	/**
	 * Pressed-state twin of getMenuIconNormal. It has the same branches, the same null-to--1 rule
	 * and the same international fallback, but returns the _pressed drawables.
	 */
	public static int getMenuIconPressed(String menuCode) {
		if (menuCode == null)
			return -1;
		if (menuCode.startsWith("GID_")) {
			return DrawableIds.btn_menu_finance_list_pressed;
		} else if (menuCode.startsWith("STK_")) {
			return DrawableIds.btn_menu_after_stock_information_pressed;
		} else if (menuCode.equals("MENU_I1")) {
			if(AppConfig.marketType == 100002) {
				return DrawableIds.btn_menu_hk_pressed;
			} else {
				return DrawableIds.btn_menu_index_quote_pressed;
			}
		} else if (menuCode.equals("MENU_I2")) {
			return DrawableIds.btn_menu_type_quote_pressed;
		} else if (menuCode.equals("MENU_I3")) {
			return DrawableIds.btn_menu_finance_list_pressed;
		} else if (menuCode.equals("MENU_I4")) {
			return DrawableIds.btn_menu_future_pressed;
		} else if (menuCode.equals("MENU_I5")) {
			return DrawableIds.btn_menu_option_pressed;
		} else if (menuCode.equals("MENU_I6")) {
			return DrawableIds.btn_menu_international_pressed;
		} else if (menuCode.equals("MENU_I7")) {
			return DrawableIds.btn_menu_finance_news_pressed;
		} else if (menuCode.equals("MENU_I9")) {
			return DrawableIds.btn_menu_after_stock_information_pressed;
		} else if (menuCode.equals("MENU_I25")) {
			return DrawableIds.btn_menu_smart_choose_stock_pressed;
		} else if (menuCode.equals("MENU_I15")) {
			return DrawableIds.btn_menu_decision_pressed;
		} else if (menuCode.equals("MENU_I30")) {
			return DrawableIds.btn_menu_personal_message_pressed;
		} else if (menuCode.equals("MENU_I18")) {
			return DrawableIds.btn_menu_warrant_pressed;
		} else if (menuCode.equals("MENU_I10")) {
			return DrawableIds.btn_menu_phone_order_pressed;
		} else if (menuCode.equals("MENU_I19")) {
			return DrawableIds.btn_menu_alert_setting_pressed;
		} else if (menuCode.equals("MENU_I12")) {
			return DrawableIds.btn_menu_system_setting_pressed;
		} else if (menuCode.equals("MENU_I13") || menuCode.equals("MENU_I201")) {
			return DrawableIds.btn_menu_international_pressed;
		} else if (menuCode.equals("MENU_I16")) {
			return DrawableIds.btn_menu_foundation_information_pressed;
		} else if (menuCode.equals("MENU_I22")) {
			return DrawableIds.btn_menu_finance_investment_pressed;
		} else if (menuCode.equals("MENU_I204")) {
			return DrawableIds.btn_menu_international_pressed;
		} else if (menuCode.equals("More_Up")) {
			return DrawableIds.btn_tab_more_down_pressed;
		} else if (menuCode.equals("More_Down")) {
			return DrawableIds.btn_tab_more_up_pressed;
		} else if (menuCode.equals("C_MENU_1")) {
			return DrawableIds.btn_menu_index_quote_pressed;
		} else if (menuCode.equals("C_MENU_2")) {
			return DrawableIds.btn_menu_cn_news_pressed;
		} else if (menuCode.equals("C_MENU_3")) {
			return DrawableIds.btn_menu_hot_order_pressed;
		} else if (menuCode.equals("C_MENU_4")) {
			return DrawableIds.btn_menu_message_pressed;
		}else if (menuCode.equals("C_MENU_5")) {
			return DrawableIds.btn_menu_after_stock_information_pressed;
		} else {
			return DrawableIds.btn_menu_international_pressed;
		}
	}

	/**
	 * Compares the named fields of two items and returns, in request order, the names whose values
	 * differ. Each changed value is copied into oldItem, so a second call with the same newItem
	 * reports nothing. DEAL, UPDN_PRICE, RANGE, NAME and BUY are recognized, and other names are
	 * ignored. A field that is null on either side never counts as changed. Example: {DEAL, NAME}
	 * with dealPrice 10.5 against 10.6 and equal names returns [DEAL] and sets oldItem.dealPrice
	 * to 10.6.
	 */
	public static ArrayList<String> getChangedFields(STKItem oldItem, STKItem newItem, String[] fieldName) {
		ArrayList<String> arrayListChangeStockItem = new ArrayList<String>();
		
		// A name repeated in fieldName is reported at most once. After the first match copies the
		// value, the second comparison sees equal values.
		for (String name : fieldName) {
			if (name.equals("DEAL") && oldItem.dealPrice != null && newItem.dealPrice != null && !oldItem.dealPrice.equals(newItem.dealPrice)) {
				arrayListChangeStockItem.add(name);
				oldItem.dealPrice = newItem.dealPrice;
			} else if (name.equals("UPDN_PRICE") && oldItem.updnPrice != null && newItem.updnPrice != null && !oldItem.updnPrice.equals(newItem.updnPrice)) {
				arrayListChangeStockItem.add(name);
				oldItem.updnPrice = newItem.updnPrice;
			} else if (name.equals("RANGE") && oldItem.rangeValue != null && newItem.rangeValue != null && !oldItem.rangeValue.equals(newItem.rangeValue)) {
				arrayListChangeStockItem.add(name);
				oldItem.rangeValue = newItem.rangeValue;
			} else if (name.equals("NAME") && oldItem.name != null && newItem.name != null && !oldItem.name.equals(newItem.name)) {
				arrayListChangeStockItem.add(name);
				oldItem.name = newItem.name;
			} else if (name.equals("BUY") && oldItem.buyValue != null && newItem.buyValue != null && !oldItem.buyValue.equals(newItem.buyValue)) {
				arrayListChangeStockItem.add(name);
				oldItem.buyValue = newItem.buyValue;
			} else if (name.equals("UPDN_PRICE") && oldItem.updnPrice != null && newItem.updnPrice != null && !oldItem.updnPrice.equals(newItem.updnPrice)) {
				arrayListChangeStockItem.add(name);
				oldItem.updnPrice = newItem.updnPrice;
			}
		}
		return arrayListChangeStockItem;
	}
	
	/**
	 * Default-state twin of the two icon methods above. It uses the same branches and null and
	 * fallback rules, and returns the drawables without a state suffix.
	 */
	public static int getMenuIconDefault(String menuCode) {
		if (menuCode == null)
			return -1;
		if (menuCode.startsWith("GID_")) {
			return DrawableIds.btn_menu_finance_list;
		} else if (menuCode.startsWith("STK_")) {
			return DrawableIds.btn_menu_after_stock_information;
		} else if (menuCode.equals("MENU_I1")) {
            if(AppConfig.marketType == 100002) {
                return DrawableIds.btn_menu_hk;
            } else {
                return DrawableIds.btn_menu_index_quote;
            }
		} else if (menuCode.equals("MENU_I2")) {
			return DrawableIds.btn_menu_type_quote;
		} else if (menuCode.equals("MENU_I3")) {
			return DrawableIds.btn_menu_finance_list;
		} else if (menuCode.equals("MENU_I4")) {
			return DrawableIds.btn_menu_future;
		} else if (menuCode.equals("MENU_I5")) {
			return DrawableIds.btn_menu_option;
		} else if (menuCode.equals("MENU_I6")) {
			return DrawableIds.btn_menu_international;
		} else if (menuCode.equals("MENU_I7")) {
			return DrawableIds.btn_menu_finance_news;
		} else if (menuCode.equals("MENU_I9")) {
			return DrawableIds.btn_menu_after_stock_information;
		} else if (menuCode.equals("MENU_I25")) {
			return DrawableIds.btn_menu_smart_choose_stock;
		} else if (menuCode.equals("MENU_I15")) {
			return DrawableIds.btn_menu_decision;
		} else if (menuCode.equals("MENU_I30")) {
			return DrawableIds.btn_menu_personal_message;
		} else if (menuCode.equals("MENU_I18")) {
			return DrawableIds.btn_menu_warrant;
		} else if (menuCode.equals("MENU_I10")) {
			return DrawableIds.btn_menu_phone_order;
		} else if (menuCode.equals("MENU_I19")) {
			return DrawableIds.btn_menu_alert_setting;
		} else if (menuCode.equals("MENU_I12")) {
			return DrawableIds.btn_menu_system_setting;
		} else if (menuCode.equals("MENU_I13") || menuCode.equals("MENU_I201")) {
			return DrawableIds.btn_menu_international;
		} else if (menuCode.equals("MENU_I16")) {
			return DrawableIds.btn_menu_foundation_information;
		} else if (menuCode.equals("MENU_I22")) {
			return DrawableIds.btn_menu_finance_investment;
		} else if (menuCode.equals("MENU_I204")) {
			return DrawableIds.btn_menu_international;
		} else if (menuCode.equals("More_Up")) {
			return DrawableIds.btn_tab_more_down;
		} else if (menuCode.equals("More_Down")) {
			return DrawableIds.btn_tab_more_up;
		} else if (menuCode.equals("C_MENU_1")) {
			return DrawableIds.btn_menu_index_quote;
		} else if (menuCode.equals("C_MENU_2")) {
			return DrawableIds.btn_menu_cn_news;
		} else if (menuCode.equals("C_MENU_3")) {
			return DrawableIds.btn_menu_hot_order;
		} else if (menuCode.equals("C_MENU_4")) {
			return DrawableIds.btn_menu_message;
		}else if (menuCode.equals("C_MENU_5")) {
			return DrawableIds.btn_menu_after_stock_information;
		} else {
			return DrawableIds.btn_menu_international;
		}
	}

	/**
	 * Registers push with a bitmask of the enabled items. Each enabled item with id n adds 2^n,
	 * and BigInteger keeps ids of 63 and above from overflowing. The token suffix is 1 or 0 for
	 * the master switch, followed by the decimal mask. For example, items 0 and 3 enabled with the
	 * switch on give 1 + 9, so the suffix is 19. Unlike savePushSettings, this method does not
	 * store the per-item status string.
	 */
	public static void saveNotificationSettings(Context context) {
		PushConfig config = PushConfig.getInstance();
		String pushAll = "0";
		
		BigInteger number = new BigInteger("0");
		BigInteger theta = new BigInteger("2");
		
		// Every item id must parse as a non-negative int: parseInt throws on other text and pow
		// throws on a negative exponent.
		for (PushConfig.PushItem item : config.getItems()) {
			if (item.enabled) {
				// An id listed twice and enabled twice adds its power twice, which carries into
				// the next bit. For example, id 2 twice adds 8, the value of id 3.
				number = number.add(theta.pow(Integer.parseInt(item.id)));
			}
		}
		if (config.isEnabled()) {
			pushAll = "1";
		}
		
		// The suffix is sent through sendRegistrationToServer together with the push token and the
		// network type.
		sendRegistrationToServer(context, pushAll + number.toString());
	}

	/**
	 * Maps a function key to its icon. A null key gives -1, and any unlisted key gives the
	 * international menu icon. Some keys reuse menu drawables instead of their own _icon
	 * drawables.
	 */
	public static int getFunctionIconResId(String key) {
		int id = -1;
		if (key == null){
			return id;
		}
		if (key.equals("RTDiagram")){
			id = DrawableIds.rtdiagram_icon;
		} else if (key.equals("TechniqueDiagram")){
			id = DrawableIds.techniquediagram_icon;
		} else if (key.equals("AlertNotification")){
			id = DrawableIds.alertnotification_icon;
		} else if (key.equals("TransactionDetail")){
			id = DrawableIds.transactiondetail_icon;
		} else if (key.equals("DetailQuoteFrame")){
			id = DrawableIds.detailquoteframe_icon;
		} else if (key.equals("BestFiveFrame")){
			id = DrawableIds.bestfiveframe_icon;
		} else if (key.equals("DealVolFrame")){
			id = DrawableIds.dealvolframe_icon;
		} else if (key.equals("FullOpen_F10")){
			id = DrawableIds.fullopen_f10_icon;
		} else if (key.equals("UpDownRank")){
			id = DrawableIds.btn_menu_smart_choose_stock_normal;
		} else if (key.equals("UpDownFiveMinute")){
			id = DrawableIds.btn_menu_decision_normal;
		} else if (key.equals("NewsList")){
			id = DrawableIds.newslist_icon;
		} else {
			id = DrawableIds.btn_menu_international_normal;
		}
		return id;
	}

	/**
	 * 分享截圖
	 * @param context
	 * @param shareText 下拉選單傳出來的文字
	 * @param fileName 檔案名稱
	 */
	public static void shareScreenshotImage(Context context, String shareText, String fileName){
		// Builds the same external-storage path that saveViewScreenshot writes to
		// (quoteapp/<fileName>.png), so a screenshot saved under that name can be shared here. The
		// method does not check whether the file exists.
		String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"quoteapp"+File.separator+fileName+".png";

		Intent share = new Intent(Intent.ACTION_SEND);   
		File file = new File(imagePath);
		Uri uri = Uri.fromFile(file);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.setType("image/*");   
		// shareText is used only as the chooser's title; it is not put into the intent itself.
		context.startActivity(Intent.createChooser(share, shareText));
		
	}

	/**
	 * 取得市場資訊支援與否之標誌
	 * @param context
	 * @return String 不支援回 "1" 支援回 "2"
	 */
	public static String getMarketInfoSupportFlag(Context context){
		// Returns 1 when the current device code appears in the comma list under
		// MarketInfoNotSupportSDKAPI, and 2 otherwise, including when the key is missing. Entries
		// are trimmed before comparing, so a list of "21, 22" with deviceCode 22 gives 1.
		String flag = "2";
		if(ConfigLoader.getConfig(context).containsKey("MarketInfoNotSupportSDKAPI")){
			String[]deviceCode = ConfigLoader.getConfig(context).getProperty("MarketInfoNotSupportSDKAPI").split(",");
			
			String presentDeviceCode = String.valueOf(DeviceInfo.deviceCode);
			
			for(int i=0; i<deviceCode.length; i++){
				if(deviceCode[i].trim().equals(presentDeviceCode)){
					flag = "1";
					break;
				}
			}
		}
		
		return flag;
	}

	/**
	 * 分享文字訊息
	 * @param context
	 * @param title 分享的標題
	 * @param clipStr 分享的內容
	 */
	public static void shareText(Context context, String title, String clipStr){
		// Sends plain text with title as both the subject and the chooser heading.
		Intent share = new Intent(Intent.ACTION_SEND); 
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, title); 
		share.putExtra(Intent.EXTRA_TEXT, clipStr);
		context.startActivity(Intent.createChooser(share, title));
	}

	/**
	 * Builds two parallel comma lists, market codes in [0] and display names in [1], for the
	 * markets named in AppConfig.getMarketInfo(). indexOf finds each two-digit code anywhere in
	 * that string. Groups are appended in a fixed order: Taiwan codes from config, then CN, 09 and
	 * US. A comma goes before each group only when the code list is already non-empty. Example:
	 * market info holding 01 and 09, with TW_Code "A,B", gives codes "A,B,09".
	 */
	public static String[] getMarketCodes(Activity activity) {
		String[] marketCode = new String[2];
		Properties config = ConfigLoader.getConfig(activity);
		Properties string = ConfigLoader.getStrings(activity);
		String marketInfo = AppConfig.getMarketInfo();
		StringBuffer code = new StringBuffer();
		StringBuffer name = new StringBuffer();
		
		// Any one of 01 to 04 brings in the Taiwan codes once; they are never added twice.
		if (marketInfo.indexOf("01") > -1 || marketInfo.indexOf("02") > -1 || 
				marketInfo.indexOf("03") > -1 || marketInfo.indexOf("04") > -1) {
			// Properties.getProperty returns null when the stored value is not a String. That is
			// how this check tells the single-string form apart from a String[] placed directly in
			// the table.
			if(config.getProperty("TW_Code")!=null) {
				code.append(config.getProperty("TW_Code"));
			} else if (config.get("TW_Code") != null) {
				String[] codeArray = (String[])config.get("TW_Code");
				for(int i=0; i<codeArray.length; i++){
					code.append(",").append(codeArray[i]);
				}
			}
			if(config.getProperty("TW_Name")!=null) {
				name.append(config.getProperty("TW_Name"));
			} else if (config.get("TW_Name") != null) {
				String[] nameArray = (String[])config.get("TW_Name");
				for(int i=0; i<nameArray.length; i++){
					name.append(",").append(nameArray[i]);
				}
			}
		}
		
		if (marketInfo.indexOf("07") > -1 || marketInfo.indexOf("08") > -1) {
			if(code.length() > 0) {
				code.append(",");
				name.append(",");
			}

			code.append("CN");
			name.append(string.getProperty("CHINA_MARKET"));
		}

		if (marketInfo.indexOf("09") > -1) {
			String hkSubFix = "";

			// A market flag of "2" selects the _DELAY display key, so the name comes from
			// HK_MARKET_DELAY instead of HK_MARKET. The US block below follows the same rule.
			if (AppConfig.hkMarketFlag.equalsIgnoreCase("2")) {
				hkSubFix = "_DELAY";
			}
			if(code.length() > 0) {
				code.append(",");
				name.append(",");
			}

			code.append("09");
			name.append(string.getProperty("HK_MARKET" + hkSubFix));
		}

		if (marketInfo.indexOf("11") > -1 || marketInfo.indexOf("12") > -1 || marketInfo.indexOf("13") > -1) {
			String usSubFix = "";
			if (AppConfig.usMarketFlag.equalsIgnoreCase("2")) {
				usSubFix = "_DELAY";
			}

			if(code.length() > 0) {
				code.append(",");
				name.append(",");
			}

			code.append("US");
			name.append(string.getProperty("US_MARKET" + usSubFix));
		}
		
		marketCode[0] = code.toString();
		marketCode[1] = name.toString();
		
		return marketCode;
	}

	/**
	 * Shows a message with one button that only dismisses the dialog.
	 */
	public static void showMessageDialog(Activity activity, String msg) {
		DialogUtil.showMessage(activity, msg, 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, false).show();
	}

	/**
	 * Variant of getMarketCodes for alert settings. Taiwan codes still depend on the market info,
	 * but CN, HK and US depend on their AppConfig flags being non-null and not "0". When
	 * disableOSMarketCode is true, each of those three also needs its IsAlertEnable resource
	 * boolean. TW futures and options entries come last. Example: disableOSMarketCode true,
	 * IsAlertEnableHK false and hkMarketFlag "1" leave HK out.
	 */
	public static String[] getAlertMarketCodes(Activity activity, boolean disableOSMarketCode) {
		String[] result = new String[2];

		Properties config = ConfigLoader.getConfig(activity);
		Properties string = ConfigLoader.getStrings(activity);
		String marketInfo = AppConfig.getMarketInfo();
		StringBuilder code = new StringBuilder();
		StringBuilder name = new StringBuilder();
		
		if (marketInfo.contains("01") || marketInfo.contains("02") || 
				marketInfo.contains("03") || marketInfo.contains("04")) {
			if(config.getProperty("TW_Code")!=null) {
				code.append(config.getProperty("TW_Code"));
			} else if (config.get("TW_Code") != null) {
				String[] codeArray = (String[])config.get("TW_Code");
				for(int i=0; i<codeArray.length; i++){
					code.append(",").append(codeArray[i]);
				}
			}
			if(config.getProperty("TW_Name")!=null) {
				name.append(config.getProperty("TW_Name"));
			} else if (config.get("TW_Name") != null) {
				String[] nameArray = (String[])config.get("TW_Name");
				for(int i=0; i<nameArray.length; i++){
					name.append(",").append(nameArray[i]);
				}
			}
		}
		
		// When disableOSMarketCode is false, the || short-circuits and the resource is never read,
		// so every market with a flag is included.
		boolean enableCN = (disableOSMarketCode == false || activity.getResources().getBoolean(BoolRes.IsAlertEnableCN));
		if (enableCN) {
			// This check uses the CN flag itself, not the market info, so CN can appear here while
			// getMarketCodes leaves it out, and the other way round.
			if (AppConfig.cnMarketFlag != null && !AppConfig.cnMarketFlag.equals("0")) {
				if(code.length() > 0) {
					code.append(",");
					name.append(",");
				}

				code.append("CN");
				name.append(string.getProperty("CHINA_MARKET"));
			}
		}

		boolean enableHK = (disableOSMarketCode == false || activity.getResources().getBoolean(BoolRes.IsAlertEnableHK));
		if (enableHK) {
			if (AppConfig.hkMarketFlag != null && !AppConfig.hkMarketFlag.equals("0")) {
				String hkSubFix = "";

				if (AppConfig.hkMarketFlag.equalsIgnoreCase("2")) {
					hkSubFix = "_DELAY";
				}
				if(code.length() > 0) {
					code.append(",");
					name.append(",");
				}

				code.append("09");
				name.append(string.getProperty("HK_MARKET" + hkSubFix));
			}
		}

		boolean enableUS = (disableOSMarketCode == false || activity.getResources().getBoolean(BoolRes.IsAlertEnableUS));
		if (enableUS) {
			if (AppConfig.usMarketFlag != null && !AppConfig.usMarketFlag.equals("0")) {
				String usSubFix = "";
				if (AppConfig.usMarketFlag.equalsIgnoreCase("2")) {
					usSubFix = "_DELAY";
				}

				if(code.length() > 0) {
					code.append(",");
					name.append(",");
				}

				code.append("US");
				name.append(string.getProperty("US_MARKET" + usSubFix));
			}
		}

		// Futures (03) and options (04) get their own entries after the overseas markets, even
		// though the same codes also brought in the Taiwan group above. A missing config key is
		// appended as the text null.
		if (marketInfo.contains("03")) {

			if(code.length() > 0) {
				code.append(",");
				name.append(",");
			}
			code.append(config.getProperty("TW_FUTURES_CODE_MARKET"));
			name.append(config.getProperty("TW_FUTURES_NAME_MARKET"));
		}
		if (marketInfo.contains("04")) {
			if(code.length() > 0) {
				code.append(",");
				name.append(",");
			}
			code.append(config.getProperty("TW_OPTIONS_CODE_MARKET"));
			name.append(config.getProperty("TW_OPTIONS_NAME_MARKET"));
		}
		
		result[0] = code.toString();
		result[1] = name.toString();
		
		return result;
	}

	/**
	 * 將自選股群組存入偏好設定並更新資料庫
	 * @param context 當前 context
	 */
	public static void syncStockListToDatabase(Context context, String groupName, String stockGroup) {
	    
	    // Writes the group names and the stock list into two preference keys, then pushes the list
	    // into the context's CustomListStore and saves the store. The context must implement
	    // IFunction, because the store is used without a null check.
	    AppLogger.log("updateToPhoneDatabase [START] == "+groupName+" ;; "+stockGroup);
	    CustomListStore customListStore = null;

	    if (context instanceof IFunction) {
	        customListStore = ((IFunction)context).getCustomListStore();
	    }

	    // Preference keys include the product code and appVersion, as the list store reads them, so
	    // each pair keeps its own list.
	    PrefUtil.putString(context, "GSN_" + AppConfig.productCode + "_" + AppConfig.appVersion, groupName);
	    PrefUtil.putString(context, "LIST_STK_" + AppConfig.productCode + "_" + AppConfig.appVersion, stockGroup);
	    customListStore.updateStockList(context, AppConfig.productCode, AppConfig.appVersion, stockGroup, null);
	    customListStore.save(context);
	    // Group names are synced only when group-name editing is turned off in resources and the
	    // market type is not 100003.
	    if (!context.getResources().getBoolean(BoolRes.IsOpenEditGroupName) && AppConfig.marketType != 100003) {
	        customListStore.syncGroupNames(context);
	    }

		AppLogger.log("updateToPhoneDatabase [FINISH]");
	}

	/**
	 * Returns the active network's type name in upper case, optionally renamed through
	 * customTypeName, a bundle keyed by that upper-case name. With no active network it returns
	 * the literal UNKNOW. Example: type wifi gives WIFI, and with {WIFI: W} in the bundle it gives
	 * W. sendRegistrationToServer builds the bundle from the NetworkTypeName config.
	 */
	public static String getNetworkType(Context context, Bundle customTypeName) {
		NetworkInfo activeNetInfo = getActiveNetworkInfo(context);

		if (activeNetInfo != null) {
			String networkTypeName = activeNetInfo.getTypeName().toUpperCase();
			if (customTypeName == null) {
				return networkTypeName;
			} else {
				// A type missing from the bundle keeps its upper-case system name instead of
				// failing.
				String customName = customTypeName.getString(networkTypeName);
				if (customName == null)
					return networkTypeName;
				else
					return customName;
			}
		}
		
		return "UNKNOW";
	}

	/**
	 * Posts the change to the UI thread, so callers on any thread can use it.
	 * AppConfig.keepScreenOn records the requested state alongside the window flag.
	 */
	public static void setKeepScreenOn(final Activity activity, final boolean flag) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
					if (true == flag) {
						AppConfig.keepScreenOn = true;
						activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
					else {
						AppConfig.keepScreenOn = false;
						activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
					}
			}
		});
	}

	/**
	 * Returns null when no network is active; every caller in this class checks for that.
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * True unless Build.MODEL contains the model text checked here. isLargeScreen uses the
	 * negation to force the tablet layout on that model.
	 */
	public static boolean isNotFlyerDevice(){
		return !Build.MODEL.contains("Flyer");
	}

	/**
	 * Formats the current time plus offset milliseconds as yyyyMMddHHmmss in GMT+8, with every
	 * field after the year zero-padded to two digits. For example, month 3, day 7 and 9:05:02 give
	 * …0307090502. The device time zone does not matter.
	 */
	public static String formatDateTimeOffset(long offset){
		StringBuffer dateBuffer = new StringBuffer();
		
		// Using a fixed GMT+8 calendar keeps the text the same on devices set to other zones.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		Date date = new Date();
		date.setTime(offset + System.currentTimeMillis());
		cal.setTime(date);
		dateBuffer.delete(0, dateBuffer.length());
		dateBuffer.append(cal.get(Calendar.YEAR));
		
		if (cal.get(Calendar.MONTH) + 1 < 10)
			dateBuffer.append("0");
		dateBuffer.append(Integer.toString(cal.get(Calendar.MONTH) + 1));//月裡面要加1
		if (cal.get(Calendar.DATE) < 10)
			dateBuffer.append("0");
		dateBuffer.append(Integer.toString(cal.get(Calendar.DATE)));
		if (cal.get(Calendar.HOUR_OF_DAY) < 10)
			dateBuffer.append("0");
		dateBuffer.append(cal.get(Calendar.HOUR_OF_DAY));
		if (cal.get(Calendar.MINUTE) < 10)
			dateBuffer.append("0");
		dateBuffer.append(cal.get(Calendar.MINUTE));
		if (cal.get(Calendar.SECOND) < 10)
			dateBuffer.append("0");
		dateBuffer.append(cal.get(Calendar.SECOND));
		
		return dateBuffer.toString();
	}

	/**
	 * @param context
	 * @param paramBundle 要開啟的即時走勢圖Function的所有參數
	 * @param queryPostfix 要串在key裡面的後綴
	 * */
	public static String[] getRtDiagramRange(Context context, Bundle paramBundle, String queryPostfix) {
		// Finds the chart range for the instrument in paramBundle in two passes. First it scans
		// Future_RTDiagram_Range2, 3 and so on; each value is "prefixes,a,b", and a CODE starting
		// with any of the underscore-joined prefixes returns {a, b}. Otherwise it tries five keys
		// built from the bundle and queryPostfix, from most to least specific, and returns the
		// first non-empty value split at commas. It returns null when nothing matches.
		String CODE = paramBundle.getString("CODE");
		String MARKET_TYPE = paramBundle.getString("MARKET_TYPE");
		String TYPE = paramBundle.getString("TYPE");
		int number = 2;
		String[]ranges = null;
		// Numbering starts at 2 and stops at the first missing or empty key. With Range2 and
		// Range4 defined but no Range3, Range4 is never read.
		do	{
			String future_RTDiagram_Range_N = ConfigLoader.getConfig(context).getProperty("Future_RTDiagram_Range"+number, "");
			ranges = future_RTDiagram_Range_N.split(",");
			// "".split(",") gives one empty string, so a missing key (default "") ends the scan
			// here.
			if(ranges[0].equals("")){
				break;
			} else {
				String[] codePreFix_N = ranges[0].split("_");
				for(int i=0; i<codePreFix_N.length; i++){
					if(CODE.startsWith(codePreFix_N[i])){
						// A matching entry needs at least three comma parts, or indexing ranges[2]
						// throws. For example, "X_Y,0845,1345" with CODE X1 returns {0845, 1345}.
						return new String[]{ranges[1], ranges[2]};
					}
				}
			}
			number++;
		}while(true);
		
		// A null bundle value becomes the text null inside a key. For example, a missing
		// MARKET_TYPE makes the second key start with nullTYPE.
		String[] keys = {CODE+"_"+queryPostfix, //商品代碼
				MARKET_TYPE+TYPE+"_"+queryPostfix, //市場代碼與商品性質
				"_"+TYPE+"_"+queryPostfix, //商品性質
				MARKET_TYPE+"_"+queryPostfix, //市場代碼
				queryPostfix};
		
		// The last key is queryPostfix alone, which acts as the global default.
		for(int i=0; i<keys.length; i++){
			String pro = ConfigLoader.getConfig(context).getProperty(keys[i], ""); 
			if(!pro.equals("")){
				return pro.split(",");
			}
		}
		
		return null;
	}

	/**
	 * Thin wrappers over the activity's resources; the color and integer helpers below go through
	 * this one.
	 */
	public static Resources getResourcesOf(Activity activity){
		return activity.getResources();
	}

	public static int getColorValue(Activity activity, int colorId){
		return getResourcesOf(activity).getColor(colorId);
	}

	public static int getIntegerValue(Activity activity, int integer_id){
		return getResourcesOf(activity).getInteger(integer_id);
	}

	/**
	 * Returns true when the market belongs to a group whose AppConfig flag is set and is not "1".
	 * Markets 05, 11, 12 and 13 follow usMarketFlag, 07 and 08 follow cnMarketFlag, and 09 follows
	 * hkMarketFlag. A null flag or any other market gives false. A null market throws, because
	 * switching on a String calls hashCode. Example: market 09 with hkMarketFlag "2" returns true,
	 * which makes the lookups below use the DELAY prefix.
	 */
	public static boolean isDelayedMarket(String market) {
		market.hashCode();
		switch (market) {
		case "05":
		case "11":
		case "12":
		case "13":
			if (AppConfig.usMarketFlag != null && !AppConfig.usMarketFlag.equalsIgnoreCase("1"))
				return true;
			break;
		case "07":
		case "08":
			if (AppConfig.cnMarketFlag != null && !AppConfig.cnMarketFlag.equalsIgnoreCase("1"))
				return true;
			break;
		case "09":
			if (AppConfig.hkMarketFlag != null && !AppConfig.hkMarketFlag.equalsIgnoreCase("1"))
				return true;
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * 取得STOCK_DETAIL_FRAME_RIGHT_MENU功能鍵的資料,先找code,再找類型,最後再預設值,讓個股有不同功能鍵
	 */
	public static String[] getStockDetailRightMenuCodes(Context context, String market, String category, String code){
		// Resolves the comma list of a stock's right-menu codes and returns the first config key
		// present, split at commas. Keys are tried in this order: market_category_code,
		// _category_code, _PREFIX_market_category, _PREFIX_market, market_category, _category,
		// market, then the default (its _ODD form in odd-lot mode when present). When market and
		// category are both null, only the default is read. A key that is present with an empty
		// value gives a one-element array holding "", not null.
		if (market == null && category == null) {
			String codeStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_CODE");
			if(codeStr == null || codeStr.length() == 0){
				return null;
			}else{
				return codeStr.split(",");
			}
		}
		
		// Warrants are looked up under the category WARRANT. Because of the else-if, they never
		// get the DELAY prefix, even in a delayed market.
		boolean isWarrant = StockTypeUtil.isWarrant(context, category);

		String PREFIX = "";
		if(isWarrant){
			//權證一律算做 WARRANT
			category = "WARRANT";
		} else if (isDelayedMarket(market)) {
				PREFIX = "DELAY";
		}
		
		// Example: market 09, category A and code 123 give
		// 09_A_123_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE. A null code is formatted as the text null.
		String key = String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", market, category, code);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		key = String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE",category, code);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		// With PREFIX empty the key starts with two underscores, as in __09_A_…. For a delayed
		// market it reads _DELAY_09_A_…, so the two forms need separate config entries.
		key = String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE",PREFIX, market, category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE",PREFIX, market);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", market, category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		key = String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE", category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		key = String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_CODE",  market);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		String defCodeStr = "";
		// The odd-lot default replaces the normal default only when its key exists; otherwise the
		// normal one is used even in odd-lot mode.
		if(AppConfig.oddLotMode && ConfigLoader.getConfig(context).containsKey("STOCK_DETAIL_FRAME_RIGHT_MENU_CODE_ODD")){
				defCodeStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_CODE_ODD");
		}else {
				defCodeStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_CODE");
		}
		if(defCodeStr == null || defCodeStr.length() == 0){
			return null;
		}else {
				return defCodeStr.split(",");
		}
	}
	
	/**
	 * 取得STOCK_DETAIL_FRAME_V3_RIGHT_MENU功能鍵的資料,先找code,再找類型,最後再預設值,讓個股有不同功能鍵
	 */
	public static String[] getStockDetailV3RightMenuCodes(Context context, STKItem stkItem){
		// V3 form of the right-menu lookup, written as one conditional chain. It tries
		// market_category_code, _category_code, market_category, _category, market, then the
		// default. It has no DELAY-prefixed keys and no _ODD variants. Warrants still map to the
		// category WARRANT.
		if (stkItem.market == null && stkItem.category == null){
			String codeStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE");
			if(codeStr == null || codeStr.length() == 0){
				return null;
			}else{
				return codeStr.split(",");
			}
		}
		
		String category = stkItem.category;
		
		if(StockTypeUtil.isWarrant(context, category)){
			//權證一律算做 WARRANT
			category = "WARRANT";
		}
		
		// The first key present wins; each level formats its key twice, once to test it and once
		// to read it.
		String code = ConfigLoader.getConfig(context).containsKey(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", stkItem.market, category, stkItem.code))?
						ConfigLoader.getConfig(context).getProperty(String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", stkItem.market, category, stkItem.code)):
						ConfigLoader.getConfig(context).containsKey(String.format("_%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", category, stkItem.code))?
						ConfigLoader.getConfig(context).getProperty(String.format("_%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", category, stkItem.code)):
						ConfigLoader.getConfig(context).containsKey(String.format("%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE",  stkItem.market, category))?
						ConfigLoader.getConfig(context).getProperty(String.format("%s_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE",  stkItem.market, category)):
						ConfigLoader.getConfig(context).containsKey(String.format("_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", category))?
						ConfigLoader.getConfig(context).getProperty(String.format("_%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE", category)):
						ConfigLoader.getConfig(context).containsKey(String.format("%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE",  stkItem.market))?
						ConfigLoader.getConfig(context).getProperty(String.format("%s_STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE",  stkItem.market)):
						ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V3_RIGHT_MENU_CODE");
		
		// Unlike the sibling lookups, an empty value found at any level gives null here, because
		// the emptiness check runs after the chain.
		if(code == null || code.length() == 0){
			return null;
		}else {
			return code.split(",");
		}
	}
	
	/**
	 * 取得STOCK_DETAIL_FRAME_RIGHT_MENU功能鍵的名稱,先找code,再找類型,最後再預設值,讓個股有不同功能鍵名稱
	 */
	public static String[] getStockDetailRightMenuNames(Context context, String market, String category, String code){
		
		// Name counterpart of getStockDetailRightMenuCodes, with the same key order and _NAME
		// keys. When market and category are both null it returns null without reading the
		// default. Codes and names are resolved separately, so they come from the same level only
		// when both are defined there.
		if (market == null && category == null){
			return null;
		}
		if (market == null && category == null) {
			String nameStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NAME");
			if(nameStr == null || nameStr.length() == 0){
				return null;
			}else{
				return nameStr.split(",");
			}
		}
		// Warrant mapping and the DELAY prefix follow the same rules as in the code lookup, so
		// keys of both kinds line up.
		boolean isWarrant = StockTypeUtil.isWarrant(context, category);

		String PREFIX = "";
		if(isWarrant){
			//權證一律算做 WARRANT
			category = "WARRANT";
		} else if (isDelayedMarket(market)) {
				PREFIX = "DELAY";
		}

		String key = String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", market, category, code);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME",category, code);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME",PREFIX, market, category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME",PREFIX, market);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", market, category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		key = String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME", category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		key = String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NAME",  market);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		String defNameStr = "";
		if(AppConfig.oddLotMode && ConfigLoader.getConfig(context).containsKey("STOCK_DETAIL_FRAME_RIGHT_MENU_NAME_ODD")){
			defNameStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NAME_ODD");
		}else {
			defNameStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NAME");
		}

		if(defNameStr == null || defNameStr.length() == 0){
			return null;
		}else {
			return defNameStr.split(",");
		}
	}
	
	/**
	 * 個股主頁右側功能選單 需開新視窗的Fun
	 * @param code 股票代碼
	 * 如果是Null代表不開新視窗
	 */
	public static String[] getStockDetailRightMenuNewWindow(Context context, String market, String category, String code){
		
		// New-window counterpart of the right-menu lookup, with the same key order and _NEW_WINDOW
		// keys. Unlike the name lookup, it still reads the default when market and category are
		// both null.
		if (market == null && category == null) {
			String newWinStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW");
			if(newWinStr == null || newWinStr.length() == 0){
				return null;
			}else{
				return newWinStr.split(",");
			}
		}
		
		// Warrants use the category WARRANT and a delayed market gets the DELAY prefix, as in the
		// other right-menu lookups.
		boolean isWarrant = StockTypeUtil.isWarrant(context, category);

		String PREFIX = "";
		if(isWarrant){
			//權證一律算做 WARRANT
			category = "WARRANT";
		} else if (isDelayedMarket(market)) {
				PREFIX = "DELAY";
		}
		
		String key = String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", market, category, code);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW",category, code);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW",PREFIX, market, category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW",PREFIX, market);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", market, category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		key = String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		key = String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW",  market);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		// Same odd-lot rule as the other defaults: the _ODD key is used only when it exists.
		String defWindowStr = "";
		if(AppConfig.oddLotMode && ConfigLoader.getConfig(context).containsKey("STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW_ODD")){
			defWindowStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW_ODD");
		}else {
			defWindowStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW");
		}
		if(defWindowStr == null || defWindowStr.length() == 0){
			return null;
		}else {
			return defWindowStr.split(",");
		}
	}

	/**
	 * 依錯誤碼取得錯誤訊息
	 */
	public static String getErrorMessage(Context context, int errorCode) {
		// -1 and -2 map to text keys. Of the other codes, only -4 reaches NoFindServerType; every
		// other code, -3 included, comes back as its decimal text, so 17 gives "17".
		Properties string = ConfigLoader.getStrings(context);
		if (-1 == errorCode) {
			return string.getProperty("ZIPError");
		}
		if (-2 == errorCode) {
			return string.getProperty("NoFindSocket");
		}
		if (-3 == errorCode || -4 != errorCode) {
			return String.valueOf(errorCode);
		}
		return string.getProperty("NoFindServerType");
	}

	/**
	 * 取得捷徑名稱: 群組、個股或功能選單
	 */
	public static String getShortcutName(Context context, String shortcutCode) {
		// Returns a shortcut's display name. GID_ codes return the group name stored under the id
		// after the first underscore. STK_ codes return everything after the second underscore.
		// Any other code returns the SHORT_CUT_<code> string, or "" when that is missing. GID_
		// codes need an IFunction context, since the list store is used without a null check.
		CustomListStore customListStore = context instanceof IFunction ? ((IFunction) context).getCustomListStore() : null;
		String name;
		if (shortcutCode.startsWith("GID_")) {
			name = customListStore.getGroupName(context, shortcutCode.split("_")[1]);
		} else if (shortcutCode.startsWith("STK_")) {
			// The limit of 3 keeps underscores inside the name. For example, STK_09_AB_C gives
			// AB_C. An STK_ code with fewer than two underscores throws here.
			name = shortcutCode.split("_", 3)[2];
		} else {
			name = ConfigLoader.getStrings(context).getProperty("SHORT_CUT_" + shortcutCode, "");
		}
		if (name == null) {
			return "";
		}
		return name;
	}

	/**
	 * 將每個字元的字碼串接後轉為數值
	 */
	private static long charCodesToLong(String str) {
		// Joins the decimal character codes of str and parses the result as a long. For example,
		// "12" gives 49 and 50, so "4950" and the value 4950. Null gives -1, and an empty string
		// throws NumberFormatException. For digit strings of equal length, the results keep
		// numeric order, and a longer string always gives a larger value. Ten or more digit
		// characters make 20 or more digits and overflow the parse.
		if (str == null) {
			return -1L;
		}
		StringBuilder sb = new StringBuilder();
		int length = str.length();
		for (int i = 0; i < length; i++) {
			sb.append((int) str.charAt(i));
		}
		return Long.parseLong(sb.toString());
	}

	/**
	 * @param date yyyyMMddHHmm
	 * @return HH:mm
	 */
	public static String formatHourMinute(String date) {
		// Needs at least 12 characters. For example, yyyyMMdd1230 gives 12:30; shorter text
		// throws.
		return date.substring(8, 10) + ":" + date.substring(10, 12);
	}

	/**
	 * Same clock as formatDateTimeOffset (now plus offset, GMT+8), but only the time is written,
	 * as zero-padded HH:mm:ss.
	 */
	public static String formatTimeOffset(long offset) {
		StringBuffer timeBuffer = new StringBuffer();
		
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		Date date = new Date();
		date.setTime(offset + System.currentTimeMillis());
		cal.setTime(date);
		timeBuffer.delete(0, timeBuffer.length());
		if (cal.get(Calendar.HOUR_OF_DAY) < 10)
			timeBuffer.append("0");
		timeBuffer.append(cal.get(Calendar.HOUR_OF_DAY));
		timeBuffer.append(":");
		if (cal.get(Calendar.MINUTE) < 10)
			timeBuffer.append("0");
		timeBuffer.append(cal.get(Calendar.MINUTE));
		timeBuffer.append(":");
		if (cal.get(Calendar.SECOND) < 10)
			timeBuffer.append("0");
		timeBuffer.append(cal.get(Calendar.SECOND));
		
		return timeBuffer.toString();
	}

	/**
	 * 計算兩個 HHmm 時間之間的分鐘數
	 */
	private static int minutesBetween(int start, int end) {
		// Works on HHmm integers. For example, 900 to 1345 gives 4 hours and 45 minutes, which is
		// 285. It also accepts an end pushed past 2400: 2330 to 2415 gives 1 hour and -15 minutes,
		// which the borrow turns into 45.
		int hours = end / 100 - start / 100;
		int minutes = end % 100 - start % 100;
		// Borrowing an hour handles a minute part that went down. For example, 1350 to 1410 gives
		// 1 hour and -40 minutes, which becomes 0 hours and 20 minutes, so 20.
		if (minutes < 0) {
			hours--;
			minutes += 60;
		}
		return hours * 60 + minutes;
	}

	/** The name of an alert type: the setting ALERT_TYPE_ and its code, else the code. */
	public static String getAlertTypeName(Context context, String type) {
		// A null type looks up ALERT_TYPE_null and falls back to "" instead of null.
		return ConfigLoader.getProperties(context).getProperty("ALERT_TYPE_" + type, type == null ? "" : type);
	}

	public static String appendSuffix(boolean append, String text, String suffix) {
		if (append) {
			return text + suffix;
		}
		return text;
	}

	/**
	 * The tablet layout is used when the display is wider than 600 pixels and the phone layout is
	 * not forced, or on the model that isNotFlyerDevice checks for. && binds tighter than ||, so
	 * that model gets the tablet layout even when forcePhoneLayout is set.
	 */
	public static boolean isLargeScreen(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Display.getWidth reports raw pixels, not dp, so the same 600 threshold matches different
		// physical sizes on different densities.
		return activity.getWindowManager().getDefaultDisplay().getWidth() > 600 && !AppConfig.forcePhoneLayout
				|| !isNotFlyerDevice();
	}

	/**
	 * 取得STOCK_DETAIL_FRAME_V1_NEW_DEFAULT_FUNCTIONS功能鍵的資料,先找code,再找類型,最後再預設值
	 */
	public static String[] getStockDetailV1NewDefaultFunctions(Context context, STKItem stkItem) {
		// Resolves the default functions for a stock through the same chain as
		// getPropertyFunctions, with this fixed property name. In odd-lot mode, each level tries
		// its _ODD key first. Example with market M, category C, code X and odd-lot on:
		// M_C_X_P_ODD, M_C_X_P, _C_X_P_ODD, _C_X_P, __M_C_P_ODD, and so on. The final default has
		// no _ODD form.
		String property = "STOCK_DETAIL_FRAME_V1_NEW_DEFAULT_FUNCTIONS";
		if (stkItem.market == null && stkItem.category == null) {
			String codeStr = ConfigLoader.getConfig(context).getProperty(property);
			if(codeStr == null || codeStr.length() == 0){
				return null;
			}else{
				return codeStr.split(",");
			}
		}
		String category = stkItem.category;
		
		boolean isWarrant = StockTypeUtil.isWarrant(context, category);

		String PREFIX = "";
		if(isWarrant){
			//權證一律算做 WARRANT
			category = "WARRANT";
		}else if (isDelayedMarket(stkItem.market)) {
			PREFIX = "DELAY";
		}
		String key = null;
		// oddLotMode is read on every check, so the _ODD keys are skipped entirely when it is off.
		if(AppConfig.oddLotMode){
			key = String.format("%s_%s_%s_%s_%s", stkItem.market, category, stkItem.code, property, "ODD");
			if (ConfigLoader.getConfig(context).containsKey(key))
				return ConfigLoader.getConfig(context).getProperty(key).split(",");
		}
		
		key = String.format("%s_%s_%s_%s", stkItem.market, category, stkItem.code, property);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		if(AppConfig.oddLotMode){
			key = String.format("_%s_%s_%s_%s",category, stkItem.code, property, "ODD");
			if (ConfigLoader.getConfig(context).containsKey(key))
				return ConfigLoader.getConfig(context).getProperty(key).split(",");
		}
		
		// Levels go from the stock code, to the delayed-market forms, to the market and category,
		// the category, and the market, before the plain property.
		key = String.format("_%s_%s_%s",category, stkItem.code, property);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		if(AppConfig.oddLotMode){
			key = String.format("_%s_%s_%s_%s_%s",PREFIX, stkItem.market, category, property, "ODD");
			if (ConfigLoader.getConfig(context).containsKey(key))
				return ConfigLoader.getConfig(context).getProperty(key).split(",");
		}
		
		key = String.format("_%s_%s_%s_%s",PREFIX, stkItem.market, category, property);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		if(AppConfig.oddLotMode){
			key = String.format("_%s_%s_%s_%s",PREFIX, stkItem.market, property, "ODD");
			if (ConfigLoader.getConfig(context).containsKey(key))
				return ConfigLoader.getConfig(context).getProperty(key).split(",");
		}
		
		key = String.format("_%s_%s_%s",PREFIX, stkItem.market, property);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		if(AppConfig.oddLotMode){
			key = String.format("%s_%s_%s_%s",stkItem.market, category, property, "ODD");
			if (ConfigLoader.getConfig(context).containsKey(key))
				return ConfigLoader.getConfig(context).getProperty(key).split(",");
		}

		key = String.format("%s_%s_%s",stkItem.market, category, property);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		if(AppConfig.oddLotMode){
			key = String.format("_%s_%s_%s", category, property, "ODD");
			if (ConfigLoader.getConfig(context).containsKey(key))
				return ConfigLoader.getConfig(context).getProperty(key).split(",");
		}
		
		key = String.format("_%s_%s", category, property);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		if(AppConfig.oddLotMode){
			key = String.format("%s_%s_%s", stkItem.market, property, "ODD");
			if (ConfigLoader.getConfig(context).containsKey(key))
				return ConfigLoader.getConfig(context).getProperty(key).split(",");
		}
		
		key = String.format("%s_%s", stkItem.market, property);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		{
			// When market and category are both null, the same default is read at the top.
			String codeStr = ConfigLoader.getConfig(context).getProperty(property);
			if(codeStr == null || codeStr.length() == 0){
				return null;
			}else{
				return codeStr.split(",");
			}
		}
	}

	/**
	 * 處理商品選單的功能鍵
	 */
	public static void handleItemMenuAction(Activity activity, String listId, String action, int position, Bundle config,
			String[] menuCodes, Bundle extras, ArrayList<STKItem> list, IFunction function, STKItem item, ImageView voiceIcon) {
		// Dispatches a list item's menu action. Most actions send an EventManager bundle to
		// function.doFunctionEvent, and unknown actions do nothing. STOCK_DETAIL passes the whole
		// list and the position, so the detail page can move between items; TECHNIQUE does the
		// same and asks for the technical chart. ALERT_SETTING refuses overseas futures unless
		// OPEN_OSF_ALERT is Y. VOCAL_SETTING toggles the voice alert for the item within the
		// TTS_Max_Limit cap.
		if (action.equals("STOCK_DETAIL")) {
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "StockDetail");
			Bundle param = new Bundle();
			// Only STOCK_DETAIL forwards isOddFinanceList from the caller's config; the other
			// actions do not pass it.
			param.putBoolean("isOddFinanceList", config.getBoolean("isOddFinanceList", false));
			param.putParcelableArrayList("ItemSet", list);
			param.putInt("ItemPosition", position);
			bundle.putBundle("Config", param);
			function.doFunctionEvent(bundle);
		} else if (action.equals("TECHNIQUE")) {
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "StockDetail");
			Bundle param = new Bundle();
			param.putParcelableArrayList("ItemSet", list);
			param.putInt("ItemPosition", position);
			param.putBoolean("isLongClickTechDiagram", true);
			bundle.putBundle("Config", param);
			function.doFunctionEvent(bundle);
		} else if (action.equals("ALERT_SETTING")) {
			// OPEN_OSF_ALERT must be exactly Y; a missing key also counts as closed.
			boolean osfAlertOpen = ConfigLoader.getConfig(activity).containsKey("OPEN_OSF_ALERT")
					&& ConfigLoader.getConfig(activity).getProperty("OPEN_OSF_ALERT").equals("Y");
			if (!osfAlertOpen && STKItem.isOverseasFutures(item)) {
				ToastUtil.show(activity, ConfigLoader.getStrings(activity).getProperty("OSF_NOT_SUPPORT_ALERT",
						"\u6d77\u671f\u5546\u54c1\u76ee\u524d\u4e0d\u652f\u63f4\u8b66\u793a\u8a2d\u5b9a\u529f\u80fd\u3002"));
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "AlertNotification");
				Bundle param = new Bundle();
				param.putParcelable("stkItem", item);
				bundle.putBundle("Config", param);
				function.doFunctionEvent(bundle);
			}
		} else if (action.equals("VOCAL_SETTING")) {
			// Voice alerts are stored per list id and item code, so the same stock can be on in
			// one list and off in another.
			if (VoiceAlertStore.isEnabled(activity, listId, item.code)) {
				voiceIcon.setVisibility(View.INVISIBLE);
				VoiceAlertStore.setEnabled(activity, listId, item.code, Boolean.FALSE);
			} else if (VoiceAlertStore.getCount(activity, listId) < Integer.parseInt(ConfigLoader.getConfig(activity).getProperty("TTS_Max_Limit"))) {
				// The icon shows the global TTS switch, while the per-item flag makes it visible.
				if (AppConfig.ttsVoiceOn) {
					voiceIcon.setImageResource(DrawableIds.ic_voice_on);
				} else {
					voiceIcon.setImageResource(DrawableIds.ic_voice_off);
				}
				voiceIcon.setVisibility(View.VISIBLE);
				VoiceAlertStore.setEnabled(activity, listId, item.code, Boolean.TRUE);
			} else {
				// The message text is a format string whose %s receives the configured limit.
				DialogUtil.createMessageDialog(activity,
						String.format(ConfigLoader.getStrings(activity).getProperty("TTS_REACH_MAX_LIMIT"),
								ConfigLoader.getConfig(activity).getProperty("TTS_Max_Limit")), null).show();
			}
		} else if (action.equals("CUSTOM_NOTE")) {
			// CUSTOM_NOTE only shows a not-supported toast.
			ToastUtil.show(activity, ConfigLoader.getStrings(activity).getProperty("FUNCTION_NOT_SUPPORT"));
		}
	}

	/**
	 * V1_NEW form of the right-menu code lookup, with the same key order and warrant and DELAY
	 * rules. When market and category are both null it returns null without reading the default.
	 */
	public static String[] getStockDetailV1NewRightMenuCodes(Context context, String market, String category, String code){
		if (market == null && category == null) {
			return null;
		}
		
		boolean isWarrant = StockTypeUtil.isWarrant(context, category);

		String PREFIX = "";
		if(isWarrant){
			//權證一律算做 WARRANT
			category = "WARRANT";
		} else if (isDelayedMarket(market)) {
				PREFIX = "DELAY";
		}
		
		String key = String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", market, category, code);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE",category, code);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE",PREFIX, market, category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE",PREFIX, market);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", market, category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		key = String.format("_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE", category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		key = String.format("%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE",  market);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		String defCodeStr = "";
		if(AppConfig.oddLotMode && ConfigLoader.getConfig(context).containsKey("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE_ODD")){
			defCodeStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE_ODD");
		}else {
			defCodeStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_CODE");
		}
		if(defCodeStr == null || defCodeStr.length() == 0){
			return null;
		}else {
			return defCodeStr.split(",");
		}
	}

	/**
	 * 下單選擇對話框
	 */
	public static void showOrderDialog(final Activity activity) {
		// When CUSTOM_ORDER_DLALOG is Y, no list dialog is shown here and the call returns right
		// after ActionHub.orders.getOrderOptions.
		if (ConfigLoader.getConfig(activity).getProperty("CUSTOM_ORDER_DLALOG", "N").equals("Y")) {
			ActionHub.orders.getOrderOptions(activity);
			return;
		}
		String title = ConfigLoader.getStrings(activity).getProperty("ORDER_DIALOG_TITLE", "\u4e0b\u55ae\u9078\u64c7");
		// The options come from ActionHub.orders, and clicks are matched by their label text, not
		// by position.
		final String[] options = ActionHub.orders.getOrderOptions(activity);
		(orderDialog = DialogUtil.createListDialog(activity, options, title, true, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each label must equal the configured ORDER_VOICE or ORDER_SALES text exactly. A
				// label that matches neither only dismisses the dialog.
				if (options[position].equals(ConfigLoader.getStrings(activity).getProperty("ORDER_VOICE", "\u8a9e\u97f3\u4e0b\u55ae"))) {
					// The number stored under OrderTel (or SaleTel below) is dialled. A missing or
					// empty number shows a prompt instead.
					String tel = PrefUtil.getString(activity, "OrderTel");
					if (tel != null && !tel.equals("")) {
						PhoneDialer.dial(activity, tel);
					} else {
						showMessageDialog(activity, ConfigLoader.getStrings(activity)
								.getProperty("ORDER_VOICE_ALERT_MSG", "\u8acb\u8f38\u5165\u96fb\u8a71\u865f\u78bc!!"));
					}
				} else if (options[position].equals(ConfigLoader.getStrings(activity)
						.getProperty("ORDER_SALES", "\u71df\u696d\u54e1\u96fb\u8a71\u4e0b\u55ae"))) {
					String tel = PrefUtil.getString(activity, "SaleTel");
					if (tel != null && !tel.equals("")) {
						PhoneDialer.dial(activity, tel);
					} else {
						showMessageDialog(activity, ConfigLoader.getStrings(activity)
								.getProperty("ORDER_SALES_ALERT_MSG", "\u8acb\u8f38\u5165\u96fb\u8a71\u865f\u78bc!!"));
					}
				}
				orderDialog.dismiss();
			}
		})).show();
	}

	/**
	 * Name counterpart of getStockDetailV1NewRightMenuCodes. It has the same levels with _NAME
	 * keys and the same null-market rule.
	 */
	public static String[] getStockDetailV1NewRightMenuNames(Context context, String market, String category, String code){
		if (market == null && category == null){
			return null;
		}
		if (market == null && category == null) {
			String nameStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME");
			if(nameStr == null || nameStr.length() == 0){
				return null;
			}else{
				return nameStr.split(",");
			}
		}
		boolean isWarrant = StockTypeUtil.isWarrant(context, category);

		String PREFIX = "";
		if(isWarrant){
			//權證一律算做 WARRANT
			category = "WARRANT";
		} else if (isDelayedMarket(market)) {
				PREFIX = "DELAY";
		}

		String key = String.format("%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", market, category, code);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME",category, code);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME",PREFIX, market, category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME",PREFIX, market);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("%s_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", market, category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		key = String.format("_%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME", category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		key = String.format("%s_STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME",  market);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		String defNameStr = "";
		if(AppConfig.oddLotMode && ConfigLoader.getConfig(context).containsKey("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME_ODD")){
			defNameStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME_ODD");
		}else {
			defNameStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_NEW_RIGHT_MENU_NAME");
		}

		if(defNameStr == null || defNameStr.length() == 0){
			return null;
		}else {
			return defNameStr.split(",");
		}
	}

	/**
	 * 處理由網址呼叫 APP 帶入的下單資料
	 */
	public static void handleUrlCallApp(Activity activity, IFunction iFunction, boolean ignoreAccount) {
		// Acts on an order passed in through a link once a call-app type is pending and at least
		// one account exists. If the link names a different, non-empty account and ignoreAccount
		// is false, a message is shown and the type stays pending. Types SO and FO clear the type
		// before dispatching, so each link order runs once; other types are left as they are.
		if (ActionHub.session.getCallAppType() != null && !ActionHub.session.getCallAppType().equals("")
				&& ActionHub.session.getAccountCount() > 0) {
			String[] data = ActionHub.session.getCallAppData();
			// Because the type is not cleared on this path, a later call, for example one with
			// ignoreAccount true, can still act on the same link data.
			if (!ActionHub.session.getCallAppAccount().equals(ActionHub.session.getLoginAccount()) && !ignoreAccount
					&& !ActionHub.session.getCallAppAccount().equals("")) {
				showMessageDialog(activity, ActionHub.session.getMessage("CBS_URL_CALL_APP_MSG"));
				return;
			}
			if (ActionHub.session.getCallAppType().equals("SO")) {
				ActionHub.session.setCallAppType("");
				Bundle bundle = new Bundle();
				Bundle param = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "SO_Order");
				param.putStringArray("SODATA", data);
				bundle.putBundle("Config", param);
				iFunction.doFunctionEvent(bundle);
			} else if (ActionHub.session.getCallAppType().equals("FO")) {
				ActionHub.session.setCallAppType("");
				Bundle bundle = new Bundle();
				Bundle param = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "FO_Order_Option");
				param.putStringArray("FODATA", data);
				bundle.putBundle("Config", param);
				iFunction.doFunctionEvent(bundle);
			}
		}
	}
	
	/**
	 * Per-stock keys here are the same _NEW_WINDOW keys that getStockDetailRightMenuNewWindow
	 * reads. Only the default and its _ODD form use the V1 key names, so the two methods differ
	 * only when no per-stock key exists.
	 */
	public static String[] getStockDetailV1RightMenuNewWindow(Context context, String market, String category, String code){
		
		if (market == null && category == null) {
			String newWinStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_RIGHT_MENU_NEW_WINDOW");
			if(newWinStr == null || newWinStr.length() == 0){
				return null;
			}else{
				return newWinStr.split(",");
			}
		}
		
		boolean isWarrant = StockTypeUtil.isWarrant(context, category);

		String PREFIX = "";
		if(isWarrant){
			//權證一律算做 WARRANT
			category = "WARRANT";
		}else if (isDelayedMarket(market)) {
				PREFIX = "DELAY";
		}
		
		String key = String.format("%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", market, category, code);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW",category, code);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW",PREFIX, market, category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW",PREFIX, market);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("%s_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", market, category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		key = String.format("_%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW", category);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		key = String.format("%s_STOCK_DETAIL_FRAME_RIGHT_MENU_NEW_WINDOW",  market);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		String defWindowStr = "";
		// Same odd-lot rule as the other defaults, but with the V1 default keys.
		if(AppConfig.oddLotMode && ConfigLoader.getConfig(context).containsKey("STOCK_DETAIL_FRAME_V1_RIGHT_MENU_NEW_WINDOW_ODD")){
			defWindowStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_RIGHT_MENU_NEW_WINDOW_ODD");
		}else {
			defWindowStr = ConfigLoader.getConfig(context).getProperty("STOCK_DETAIL_FRAME_V1_RIGHT_MENU_NEW_WINDOW");
		}
		if(defWindowStr == null || defWindowStr.length() == 0){
			return null;
		}else {
			return defWindowStr.split(",");
		}
	}

	/** get update url
	 */
	public static String getVersionUpdateUrl(Context context) {
		// A configured VersionUpdateUrl wins, with ${PackageName} replaced by the package name.
		// Otherwise the URL is built from product, agent, job, system and client codes plus the
		// device id, and a null package name becomes an empty parameter.
		Properties config = ConfigLoader.getConfig(context);
		if (true == config.containsKey("VersionUpdateUrl"))
			return config.getProperty("VersionUpdateUrl").replace("${PackageName}", AppConfig.getPackageName());
		else
			return "https://updates.example/V/d.asp?p="+AppConfig.productCode+"&a="+AppConfig.agentCode+
				"&j="+AppConfig.getJobId()+"&s="+AppConfig.getSystemCode()+"&c="+AppConfig.getClientCode()+
				"&i="+DeviceInfo.deviceId+"&pg="+(AppConfig.getPackageName()==null?"":AppConfig.getPackageName())+"&dev=phone";
	}

	
	/**
	 * 形成個股資訊的Bundle
	 * @param b
	 */
	public static void pushStockItemBundle(Bundle b){
		// Builds a stock bundle and pushes it onto the stack kept in ObserverHub.settingsStore.
		// The bundle holds the selected item, its position, the full list, a code-to-index map and
		// label strings. The list comes from a CODE_STRING (parsed) or from ItemSet (copied).
		// Example: three items with ItemPosition 7 select the last item, at position 2.
		ArrayList<Bundle> stack = null;
		if(ObserverHub.settingsStore.containsKey(PrefKeys.STACK)){
			stack = ObserverHub.settingsStore.getParcelableArrayList(PrefKeys.STACK);
		}
		
		if(stack == null){
			stack = new ArrayList<Bundle>();
		}

		Bundle ret = new Bundle();
		int position = 0;

		ArrayList<STKItem> list = new ArrayList<STKItem>();
		ArrayList<String> labelList = new ArrayList<String>();
		ArrayList<String> codeList = new ArrayList<String>();
		// CODE_STRING takes precedence. Only the ItemSet path fills labelList, so bundles built
		// from a code string carry an empty label list.
		if (b.containsKey(PrefKeys.CODE_STRING)) {
			String codeString = b.getString(PrefKeys.CODE_STRING);
			list = STKItem.parseList(codeString);
		} else if (b.containsKey("ItemSet")) {
			ArrayList<STKItem> fromList = b.getParcelableArrayList("ItemSet"); 
			for (STKItem item : fromList) {
				// Items with empty codes are dropped without adjusting ItemPosition, so positions
				// past a dropped item point one further along.
				if (TextUtils.isEmpty(item.code)) continue;
				STKItem tmpItem = new STKItem();
				// Each kept item goes into a new STKItem instead of being shared with the caller's
				// list.
				ByteUtil.copyStockItem(tmpItem, item, true);
				list.add(tmpItem);
				// Each label is code,name,market. A missing name repeats the code, and a missing
				// market is written as null.
				labelList.add(tmpItem.code+","+(tmpItem.name==null?tmpItem.code:tmpItem.name)+","+(tmpItem.market==null?"null":tmpItem.market));
			}
		}

		
		// A negative ItemPosition is not clamped, and list.get below would throw.
		if(b.containsKey("ItemPosition")){
			position = b.getInt("ItemPosition");
		}
		
		Bundle position2Index = new Bundle();
		for(int i=0; i<list.size(); i++){
			// With duplicate codes, the map keeps the index of the last occurrence.
			position2Index.putInt(list.get(i).code, i);
		}
		
		// An empty list still yields a bundle, holding a placeholder item with a fixed code at
		// position 0, so readers of the stack always find an item.
		if (list.isEmpty()) {
			STKItem defaultStock = new STKItem();
			defaultStock.code = "POW00";
			ret.putParcelable(PrefKeys.STK_ITEM, defaultStock);
			ret.putInt(PrefKeys.POSITION, 0);
		} else if (position >= list.size()) {
			ret.putParcelable(PrefKeys.STK_ITEM, list.get(list.size()-1));
			ret.putInt(PrefKeys.POSITION, list.size()-1);
		} else {
			ret.putParcelable(PrefKeys.STK_ITEM, list.get(position));
			ret.putInt(PrefKeys.POSITION, position);
		}
		
		ret.putParcelableArrayList(PrefKeys.ITEM_LIST, list);
		ret.putBundle(PrefKeys.INDEX_MAP, position2Index);
		ret.putStringArrayList(PrefKeys.LABELS, labelList);
		
		stack.add(ret);
		
		// Writing the list back matters when the stack was just created, since the new list is not
		// in the store until then.
		ObserverHub.settingsStore.putParcelableArrayList(PrefKeys.STACK, stack);
	}

	/**
	 * 隱藏鍵盤
	 * */
	public static void hideKeyboard(Activity context, View aEditText) {
		// A null view does nothing; the token of a non-null view is used to hide the keyboard for
		// its window.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(aEditText!=null)
			imm.hideSoftInputFromWindow(aEditText.getWindowToken(), 0);	
	}
	

	
	/** 是否為數字
	 * 
	 * @param str
	 * @return
	 */
	private static boolean isNumeric(String str) {
		// Accepts only ASCII digits, with no sign, decimal point or spaces. So " 12" and "1.5" are
		// false, as are null and whitespace-only text.
		if ((str == null) || str.trim().length()==0) return false;
		
		char[] xchar = str.toCharArray();
		for (int i = 0; i < xchar.length; i++) {
			if (xchar[i] < '0' || xchar[i] > '9') return false;
		}
		return true;	
	}

	/**
	 * 導到首頁
	 * @param context
	 */
	public static void navigateStartPage(Activity context) 
	{
		// Routes to the first page after start-up. It sets launch mode 3, and market types 100015
		// and 100016 go straight to their own menus. Otherwise it opens Menu when no login is
		// required. Then, for an authorized session or market type 100004, it opens the
		// first-start page on first start, or the skin page once. FIRST_START is cleared in that
		// branch.
		PreferenceStore systemSettingStore = new PreferenceStore(context);
		systemSettingStore.load();
		Properties config = ConfigLoader.getConfig(context);
		AppConfig.setLaunchMode(3);
		if (AppConfig.marketType == 100015)
		{
			sendEventToFunction(context, "TVMainMenu", new Bundle());
			return;
		}
		else if(AppConfig.marketType == 100016)
		{
			sendEventToFunction(context, "NewEasyMenu", new Bundle());
			return;
		}

		// This branch does not return, so one call can send both Menu and the later first-start or
		// skin event.
		if(!ActionHub.session.isLoginRequired()){
			sendEventToFunction(context, "Menu", new Bundle());
		} 

		if(ActionHub.session.isAuthorized()||AppConfig.marketType == 100004) {
			if(systemSettingStore.getBoolean(LoginKeys.FIRST_START, 
				Boolean.parseBoolean(config.getProperty("SYSTEM_SETTING_IS_FIRST_GO_TO", "false")))) //若為首次登入訪問
			{
				// A develop_show_mode holding a single value is parsed into
				// AppConfig.startFunction and no event is sent. For example, 3 sets startFunction
				// to 3, while 1,2 sends the default_function event instead.
				if(context.getResources().getString(StringIds.develop_show_mode).split(",").length == 1){
					AppConfig.startFunction = Integer.parseInt(context.getResources().getString(StringIds.develop_show_mode));
				}else {
					sendEventToFunction(context, context.getResources().getString(StringIds.default_function), new Bundle());
				}
			}
			else if (AppConfig.skinSettingEnabled && systemSettingStore.getBoolean(LoginKeys.SKIN_SHOWN, true)) {
				// fromMode false is passed to the skin page. SKIN_SHOWN is cleared just below, so
				// the page appears only once.
				Bundle param = new Bundle();
				param.putBoolean("fromMode", false);
				sendEventToFunction(context, "SkinSetting", param);
				systemSettingStore.putBoolean(LoginKeys.SKIN_SHOWN, false);
			}
			// FIRST_START is cleared even when the skin branch ran, so the first-start page is
			// never shown after this point.
			systemSettingStore.putBoolean(LoginKeys.FIRST_START, false);
	    }
	}
	
	/**
	 * 網路連線是否可用
	 * */
	public static boolean isNetworkAvailable(Context context) {
		// Requires both isAvailable and isConnected on the active network; no active network gives
		// false.
		boolean ret = false;
		NetworkInfo info = getActiveNetworkInfo(context);
		
		if(info != null && true == info.isAvailable() && true == info.isConnected()){
			ret = true;
		}

		return ret;
	}
	
	/** 透過WIFI連接 ?
	 * 
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
		// Same test as isNetworkAvailable, plus the active network being of type TYPE_WIFI.
		boolean ret = false;
		
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info != null && true == info.isAvailable() && 
				true == info.isConnected() && ConnectivityManager.TYPE_WIFI == info.getType()) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 是否是期貨或是選擇權
	 * */
	public static boolean isFuturesOrOption(String mainCode){
		// Matches .IF or .IO anywhere in the code, not only as a suffix; a null code throws.
		return mainCode.indexOf(".IF") > -1 || mainCode.indexOf(".IO") > -1;
	}

	/**
	 * Held statically so the item-click listener in showOrderDialog can dismiss the dialog it
	 * belongs to.
	 */
	private static StyledDialog orderDialog;

	/**
	 * Created once, from the first context passed to setWifiLock, and reused afterwards.
	 */
	private static WifiManager.WifiLock wifiLock;
	/**
	 * True after an acquire and until the next release, so a release call without an acquire does
	 * nothing.
	 */
	private static boolean wifiLockAcquired = false;
	
	/**
	 * lastStockCode and cachedFunctions form a one-entry cache for containsItemFunction, keyed by
	 * market_category_code.
	 */
	private static String lastStockCode;
	private static String[] cachedFunctions;

	/**
	 * @param i STKItem
	 * @param key 功能鍵 如 STOCK_ALERT_NOTE
	 * */
	public static boolean containsItemFunction(Context context, STKItem i, String key){
		// Tells whether key is one of the functions configured for the item's market, category and
		// code, using an exact string match. The list is fetched only when the item differs from
		// the last one looked up. A config change for the same item is not seen until another item
		// is looked up. Any exception gives false.
		boolean result = false;
		// An item with no code is rejected before the cache is touched.
		if (i.code == null) return false;
		
		try {
			// A single-entry cache keyed by market, category and stock code.
			String cacheKey = i.market + "_" + i.category + "_" + i.code;
			// A null result from getStockFunctions leaves cachedFunctions null, so the next call
			// fetches again even for the same item.
			if (lastStockCode == null || (lastStockCode != null && !lastStockCode.equals(cacheKey)) || cachedFunctions == null){
				cachedFunctions = ConfigLoader.getStockFunctions(context, i.category, i.market, i.code);
			}
			lastStockCode = cacheKey;
			if(cachedFunctions!=null){
				for(int index=0; index<cachedFunctions.length; index++){
					if(cachedFunctions[index].equals(key)){
						result = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 第一個字元是否為數字
	 */
	public static boolean isStartWithDigit(String str) {
		// Tests the first character against [0-9]*, so only an ASCII digit passes. For example,
		// 9AB is true and AB is false. An empty string throws StringIndexOutOfBoundsException, and
		// null throws NullPointerException.
		if (!Pattern.compile("[0-9]*").matcher("" + str.charAt(0)).matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 播放動畫,結束後隱藏 View
	 */
	public static void playHideAnimation(Context context, final View view, int animId) {
		// Plays the animation and leaves the view INVISIBLE when it ends. An INVISIBLE view is
		// shown first so the animation is seen, while a GONE view stays GONE. A null animation or
		// a null view does nothing.
		Animation animation = AnimationUtils.loadAnimation(context, animId);
		if (animation != null && view != null) {
			if (view.getVisibility() == View.INVISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
			// The end callback is what hides the view, so cancelling the animation before its end
			// can leave the view visible.
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation anim) {
					view.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation anim) {}

				@Override
				public void onAnimationStart(Animation anim) {}
			});
			view.startAnimation(animation);
		}
	}

	/**
	 * 商品是否支援警示設定
	 */
	public static boolean isAlertSupported(Context context, STKItem item) {
		// An item qualifies only if ALERT_LIST has an entry for market plus category (for example
		// 09A), and a null item or market fails here. Hong Kong, US and China items then also need
		// their resource switch on, and overseas futures need IsAlertEnableOversea.
		if ((item != null && item.market != null ? getAlertListValue(context, item.market + item.category) : null) == null) {
			return false;
		}
		if (STKItem.isHongKong(item) && !context.getResources().getBoolean(BoolRes.IsAlertEnableHK)) {
			return false;
		}
		if (STKItem.isUS(item) && !context.getResources().getBoolean(BoolRes.IsAlertEnableUS)) {
			return false;
		}
		if (STKItem.isChina(item) && !context.getResources().getBoolean(BoolRes.IsAlertEnableCN)) {
			return false;
		}
		return !STKItem.isOverseasFutures(item) || context.getResources().getBoolean(BoolRes.IsAlertEnableOversea);
	}

	/**
	 * 設定動畫並啟動,結束後隱藏 View
	 */
	public static void setHideAnimation(Context context, final View view, int animId) {
		// Same effect as playHideAnimation, but the view must not be null. setAnimation with
		// start() runs the animation from the view's next draw rather than right away.
		Animation animation = AnimationUtils.loadAnimation(context, animId);
		if (animation != null) {
			if (view.getVisibility() == View.INVISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation anim) {
					view.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation anim) {}

				@Override
				public void onAnimationStart(Animation anim) {}
			});
			view.setAnimation(animation);
			animation.start();
		}
	}

	/**
	 * true acquires the lock on every call. false releases it only when the last call acquired it,
	 * and then clears the flag.
	 */
	public static void setWifiLock(Context context, boolean acquire) {
		if (wifiLock == null) {
			wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).createWifiLock("Quoteapp");
		}
		if (true == acquire) {
			wifiLockAcquired = true;
			wifiLock.acquire();
		} else if (true == wifiLockAcquired) {
			wifiLockAcquired = false;
			wifiLock.release();
		}
	}

	/**
	 * 從 ALERT_LIST.lst 取得設定值,依序比對完整 key、數字區間、前兩碼加 "**"
	 */
	public static String getAlertListValue(Context context, String key) {
		// Reads ALERT_LIST.lst on every call; each CRLF-separated line is key=value. A key is
		// matched in three steps: exactly; then, for an all-digit key, against range keys a-b
		// compared through charCodesToLong; then against keys containing ** whose first two
		// characters equal the key's. Example: 1234 falls in 1000-1999, because 49505152 lies
		// between 49484848 and 49575757.
		if (key == null) {
			return null;
		}
		byte[] data = ConfigLoader.readFile(context, "ALERT_LIST.lst");
		if (data == null) {
			return null;
		}
		String text;
		try {
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			text = bytesToString(data);
			e.printStackTrace();
		}
		Hashtable<String, String> table = new Hashtable<String, String>();
		// split drops trailing empty strings, so a final CRLF is harmless. A line in the middle
		// without = makes substring(0, -1) throw.
		String[] lines = text.split("\r\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int index = line.indexOf("=");
			// A repeated key keeps the value from the later line.
			table.put(line.substring(0, index), line.substring(index + 1));
		}
		if (table.containsKey(key)) {
			return table.get(key);
		}
		// Hashtable iteration order is unspecified, so when several ranges or wildcards match,
		// which one wins is not fixed.
		if (isNumeric(key)) {
			for (String rangeKey : table.keySet()) {
				if (rangeKey.contains("-")) {
					int index = rangeKey.indexOf("-");
					String start = rangeKey.substring(0, index).trim();
					String end = rangeKey.substring(index + 1).trim();
					long value = charCodesToLong(key);
					if (value >= charCodesToLong(start) && value <= charCodesToLong(end)) {
						return table.get(rangeKey);
					}
				}
			}
		}
		// The key must have at least two characters by now, or substring throws.
		String prefix = key.substring(0, 2);
		for (String wildcardKey : table.keySet()) {
			if (wildcardKey.contains("**") && wildcardKey.substring(0, 2).equals(prefix)) {
				return table.get(wildcardKey);
			}
		}
		return null;
	}

	public static FileDescriptor getFileDescriptor(Context context, String fileName) {
		try {
			// Any IOException, including a missing file, or a failed duplicate gives null.
			FileInputStream in = context.openFileInput(fileName);
			try {
				// The duplicate stays open after the stream closes, and the caller owns it and
				// must close it.
				return Os.dup(in.getFD());
			} finally {
				in.close();
			}
		} catch (IOException | ErrnoException e) {
			return null;
		}
	}

	/**
	 * 取得STOCK_DETAIL_LAYOUT_EDIT_REGION_n_DEFAULT_FUNCTIONS的資料,先找code,再找類型,最後再預設值
	 */
	public static String[] getLayoutEditRegionFunctions(Context context, int region, STKItem stkItem) {
		// Layout-region version of the lookup, with the region number put into every key. For
		// example, region 2 reads STOCK_DETAIL_LAYOUT_EDIT_REGION_2_DEFAULT_FUNCTIONS as the
		// default. Levels run from market_category_code down to market, with no warrant mapping,
		// DELAY prefix or _ODD keys.
		if (stkItem.market == null && stkItem.category == null) {
			String codeStr = ConfigLoader.getConfig(context).getProperty(String.format("STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", Integer.valueOf(region)));
			if(codeStr == null || codeStr.length() == 0){
				return null;
			}else{
				return codeStr.split(",");
			}
		}
		
		// Integer.valueOf boxes the region to match %d; the category is used as given, with no
		// warrant mapping.
		String key = String.format("%s_%s_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", stkItem.market, stkItem.category, stkItem.code, Integer.valueOf(region));
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", stkItem.category, stkItem.code, Integer.valueOf(region));
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("%s_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", stkItem.market, stkItem.category, Integer.valueOf(region));
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("_%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", stkItem.category, Integer.valueOf(region));
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		key = String.format("%s_STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", stkItem.market, Integer.valueOf(region));
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		String codeStr = ConfigLoader.getConfig(context).getProperty(String.format("STOCK_DETAIL_LAYOUT_EDIT_REGION_%d_DEFAULT_FUNCTIONS", Integer.valueOf(region)));
		if(codeStr == null || codeStr.length() == 0){
			return null;
		}else{
			return codeStr.split(",");
		}
	}

	/**
	 * 指紋登入可用時,更新指紋登入記錄並依設定導向首頁或指紋設定頁
	 * @param activity
	 */
	public static void checkFingerTouchLogin(Activity activity, IFunction iFunction) {
		// Runs after login. Without a usable fingerprint function it goes to the start page.
		// Otherwise it encodes an account id, updates the stored user for that account and product
		// when it changed, and then either goes to the start page (sync on) or opens the
		// FingerTouch page. The page opens when the FINGER_TOUCH setting is on or no record
		// exists, unless a function is already pending.
		if (ActionHub.dispatcher.findFunction(activity, "FingerTouch") == null || !ActionHub.dispatcher.isFingerReady() || !ActionHub.dispatcher.isFingerEnabled()) {
			navigateStartPage(activity);
			return;
		}
		
		// The finance database helper doubles as the store for fingerprint records.
		AutoSyncTask fingerTouch = ((AutoSyncTask) SQLiteHelperFactory.getHelper(activity, SQLiteHelperFactory.Database.FinanceDatabase));
		
		String accountId = null;
		// A sub-account is keyed by branch-subaccount. A main account in sub-account mode is keyed
		// by branch-account, and otherwise by the account number alone, all passed through
		// TextCodec.encode.
		if (ActionHub.session.isSubAccount()) {
			accountId = TextCodec.encode(ActionHub.session.getBranchCode() + "-" + ActionHub.session.getSubAccountNo());
		}
		else {
			accountId = TextCodec.encode(ActionHub.session.getAccountNo());
			if (ActionHub.session.isSubAccountMode())
				accountId = TextCodec.encode(ActionHub.session.getBranchCode() + "-" + ActionHub.session.getAccountNo());
		}
		
		// Both reads use the same account id and product code, so records are kept per product.
		boolean hasUser = fingerTouch.hasRecord(accountId, AppConfig.productCode);
		boolean sync = fingerTouch.isEnabled(accountId, AppConfig.productCode);
		
		if (hasUser) {
			String temp;

			temp = TextCodec.encode(ActionHub.session.getUserId());
			// The record is rewritten only when the stored value differs from the encoded current
			// user id, and the sync flag read above is kept.
			if (!temp.equals(fingerTouch.getRecordValue(accountId, AppConfig.productCode))) {
				fingerTouch.saveRecord(accountId, temp, AppConfig.productCode, sync ? "1" : "0");
			} else {
				temp = TextCodec.encode(ActionHub.session.getUserId());
				if (!temp.equals(fingerTouch.getRecordValue(accountId, AppConfig.productCode))) {
					fingerTouch.saveRecord(accountId, temp, AppConfig.productCode, sync ? "1" : "0");
				}
			}
		}
		
		if (sync) {
			navigateStartPage(activity);
		} else {
			// Focus is released before any page change in the non-sync path.
			iFunction.releaseFocus();
			PreferenceStore systemSettingStore = new PreferenceStore(activity);
			systemSettingStore.load();
			if (systemSettingStore.getBoolean(LoginKeys.FINGER_TOUCH, true) || !hasUser) {
				// A pending function takes priority, and the FingerTouch page is then not opened.
				if (!iFunction.hasPendingFunction()) {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "FingerTouch");
					Bundle param = new Bundle();
					param.putBoolean("Back", false);
					bundle.putBundle("Config", param);
					
					iFunction.doFunctionEvent(bundle);					
				}
			} else {
				navigateStartPage(activity);
			}
		}
	}

	/**
	 * @param  value : Integer
	 * */
	public static byte[] intToBytes(int value)	{
		// Writes value little-endian, low byte first. For example, 0x01020304 gives {04, 03, 02,
		// 01}. bytesToInt reads it back.
		byte[] src = new byte[4];
		src[0] = (byte) (value & 0xFF);
		src[1] = (byte) ((value >> 8) & 0xFF);
		src[2] = (byte) ((value >> 16) & 0xFF);
		src[3] = (byte) ((value >> 24) & 0xFF);
		return src;
	}
	
	/**
	 * Subscribes to the smart-push topic and returns the shared codec at once, before any response
	 * arrives. Each response is decoded into the codec's user name, and its raw payload is saved
	 * under the setting key RD2Smart_1004.
	 */
	public static PacketCodec subscribeSmartPush(final Context context) {
		final PacketCodec packetCodec = PacketCodec.getInstance();
		PublishTelegram.getInstance().subscribe(TopicProvider.getTopic(), new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {
				// Every response overwrites the user name, so the last message received wins.
				String text = ResponseParser.decode(response.payload);
				packetCodec.setUserName(text);
				ConfigLoader.saveSetting(context, "RD2Smart_1004", response.payload);
			}
			
			@Override
			public void onClosed() {
				
			}
		});
		
		return packetCodec;
	}

	/**
	 * 以郵局代碼往回取得郵局名稱
	 * @param context
	 * @param code : 郵局代碼
	 * @return String : 郵局中文名稱
	 * */
	public static String getMailCenterName(Context context, String code) {
		// Looks up a mail center name in two parallel lists, Mail_Center_Code and
		// Mail_Center_Name. The lists are either comma strings or String[] values stored directly
		// in the config table. The first matching code returns the name at the same index; a null
		// code or no match gives "". The name list must be at least as long as the index of the
		// match.
		String[] Mail_Center_Code = null;
		String[] Mail_Center_Name = null;
		String sNAME = "";
		if (code == null) return "";
		// getProperty returns null for non-String values, so both keys being null here also covers
		// the String[] form.
		if ((ConfigLoader.getConfig(context).getProperty("Mail_Center_Code") == null)
				&& (ConfigLoader.getConfig(context).getProperty("Mail_Center_Name") == null)) {
			if ((ConfigLoader.getConfig(context).get("Mail_Center_Code") != null)
					|| (ConfigLoader.getConfig(context).get("Mail_Center_Name") != null)) {
				Mail_Center_Code = (String[]) ConfigLoader.getConfig(context).get("Mail_Center_Code");
				Mail_Center_Name = (String[]) ConfigLoader.getConfig(context).get("Mail_Center_Name");
			}
		} else {
			Mail_Center_Code = ConfigLoader.getConfig(context).getProperty("Mail_Center_Code").split(",");
			Mail_Center_Name = ConfigLoader.getConfig(context).getProperty("Mail_Center_Name").split(",");
		}
		if (Mail_Center_Code != null) {
			for (int i = 0; i < Mail_Center_Code.length; i++) {
				if (code.equals(Mail_Center_Code[i])) {
					sNAME = Mail_Center_Name[i];
					break;
				}
			}
		}
		return sNAME;
	}

	/**
	 * 將String轉換成UTF8的位元資料
	 * */
	public static byte[] getUtf8Bytes(String date){
		// UTF-8 is a charset every Java platform must support, so the null return is effectively
		// unreachable; a null argument still throws.
		byte[] bytes;
		try {
			bytes = date.getBytes("UTF-8");
			
			return bytes;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 取得功能鍵的資料,先找code,再找類型,最後再預設值,讓個股有不同功能鍵
	 */
	public static String[] getPropertyFunctions(Context context, STKItem stkItem, String property){
		// General form of the functions lookup for any property name, with the same levels and
		// _ODD rules as getStockDetailV1NewDefaultFunctions. Example with odd-lot mode off: market
		// M, category C and code X try M_C_X_P, _C_X_P, __M_C_P, __M_P, M_C_P, _C_P, M_P, then P.
		if (stkItem.market == null && stkItem.category == null) {
			// property goes through String.format on its own, so it must not contain a % sign.
			String codeStr = ConfigLoader.getConfig(context).getProperty(String.format(property));
			if(codeStr == null || codeStr.length() == 0){
				return null;
			}else{
				return codeStr.split(",");
			}
		}
		String category = stkItem.category;
		
		boolean isWarrant = StockTypeUtil.isWarrant(context, category);

		String PREFIX = "";
		if(isWarrant){
			//權證一律算做 WARRANT
			category = "WARRANT";
		}else if (isDelayedMarket(stkItem.market)) {
			PREFIX = "DELAY";
		}
		String key = null;
		if(AppConfig.oddLotMode){
			key = String.format("%s_%s_%s_%s_%s", stkItem.market, category, stkItem.code, property, "ODD");
			if (ConfigLoader.getConfig(context).containsKey(key))
				return ConfigLoader.getConfig(context).getProperty(key).split(",");
		}
		
		key = String.format("%s_%s_%s_%s", stkItem.market, category, stkItem.code, property);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		if(AppConfig.oddLotMode){
			key = String.format("_%s_%s_%s_%s",category, stkItem.code, property, "ODD");
			if (ConfigLoader.getConfig(context).containsKey(key))
				return ConfigLoader.getConfig(context).getProperty(key).split(",");
		}
		
		key = String.format("_%s_%s_%s",category, stkItem.code, property);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		if(AppConfig.oddLotMode){
			key = String.format("_%s_%s_%s_%s_%s",PREFIX, stkItem.market, category, property, "ODD");
			if (ConfigLoader.getConfig(context).containsKey(key))
				return ConfigLoader.getConfig(context).getProperty(key).split(",");
		}
		
		key = String.format("_%s_%s_%s_%s",PREFIX, stkItem.market, category, property);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");
		
		if(AppConfig.oddLotMode){
			key = String.format("_%s_%s_%s_%s",PREFIX, stkItem.market, property, "ODD");
			if (ConfigLoader.getConfig(context).containsKey(key))
				return ConfigLoader.getConfig(context).getProperty(key).split(",");
		}
		
		key = String.format("_%s_%s_%s",PREFIX, stkItem.market, property);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		if(AppConfig.oddLotMode){
			key = String.format("%s_%s_%s_%s",stkItem.market, category, property, "ODD");
			if (ConfigLoader.getConfig(context).containsKey(key))
				return ConfigLoader.getConfig(context).getProperty(key).split(",");
		}

		key = String.format("%s_%s_%s",stkItem.market, category, property);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		if(AppConfig.oddLotMode){
			key = String.format("_%s_%s_%s", category, property, "ODD");
			if (ConfigLoader.getConfig(context).containsKey(key))
				return ConfigLoader.getConfig(context).getProperty(key).split(",");
		}
		
		key = String.format("_%s_%s", category, property);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		if(AppConfig.oddLotMode){
			key = String.format("%s_%s_%s", stkItem.market, property, "ODD");
			if (ConfigLoader.getConfig(context).containsKey(key))
				return ConfigLoader.getConfig(context).getProperty(key).split(",");
		}
		
		key = String.format("%s_%s", stkItem.market, property);
		if (ConfigLoader.getConfig(context).containsKey(key))
			return ConfigLoader.getConfig(context).getProperty(key).split(",");

		{
			String codeStr = ConfigLoader.getConfig(context).getProperty(String.format(property));
			if(codeStr == null || codeStr.length() == 0){
				return null;
			}else{
				return codeStr.split(",");
			}
		}
	}
	
	/** 將位元資料轉為字串
	 * 
	 * @param bytes
	 * @return
	 */
	public static String bytesToString(byte[] bytes)
	{
		// Decodes the whole array as UTF-8 and trims it; a null array gives null.
		return bytes == null ? null : AlertHelper.decodeUtf8(bytes, 0,bytes.length);
	}

	/** Text that is already decoded is returned as it is. */
	public static String bytesToString(String text) {
		return text;
	}

	/**
	 * A bundle without FRAME throws IllegalArgumentException. Otherwise one of two stored heights
	 * is read from settingsStore: FRAME_UP when FRAME equals the literal compared below, and
	 * FRAME_DOWN for any other value.
	 */
	public static int getFrameHeight(Bundle bundle) {
		if (bundle.getString("FRAME") == null) {
			throw new IllegalArgumentException("沒有Frame參數");
		}
		
		if (bundle.getString("FRAME").equals("FRAME_UP ")) {
			return ObserverHub.settingsStore.getInt(PrefKeys.FRAME_UP);
		} else {
			return ObserverHub.settingsStore.getInt(PrefKeys.FRAME_DOWN);
		}
	}
	
	/**
	 * 解碼為UTF8的String
	 * */
	public static String decodeUtf8(byte[] data,int pos, int len){
		// trim removes every leading and trailing character up to U+0020, NUL padding included.
		// For example, the bytes A B 0 0 decode to AB. A pos or len outside the array throws a
		// RuntimeException, which is caught, and "" is returned.
		try	{
			return new String(data, pos, len, "UTF-8").trim();
		}catch (UnsupportedEncodingException e)	{
			e.printStackTrace();
		} catch (RuntimeException e2) {
			e2.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the most recently pushed bundle without removing it, or null when the stack is
	 * missing or empty.
	 */
	public static Bundle getLastStockBundle() {
		if(ObserverHub.settingsStore.containsKey(PrefKeys.STACK)) {
			ArrayList<Bundle> stack = ObserverHub.settingsStore.getParcelableArrayList(PrefKeys.STACK); 
			if (stack != null && stack.size() > 0) {
				return stack.get(stack.size() - 1);
			}
		}
		return null;
	}

	/** Takes the bundle a page pushed off the stack: a page opened in another's place is attached before the other is detached, so the other's bundle is not the last. */
	public static void popStockBundle(Bundle bundle) {
		// Removes a given bundle from any position in the stack, not just the top.
		if(ObserverHub.settingsStore.containsKey(PrefKeys.STACK)){
			ArrayList<Bundle> stack = ObserverHub.settingsStore.getParcelableArrayList(PrefKeys.STACK);
			if (stack != null && stack.size() > 0) {
				// Bundle does not override equals, so only the same object is removed; a copy with
				// equal contents leaves the stack unchanged.
				stack.remove(bundle);
			}
		}
	}
	
	/**
	 * @param date yyyyMMddHHmm 
	 * @return yyyy/MM/dd  HH:mm
	 * **/
	public static String formatDateTime(String date) {
		
		// Needs at least 12 characters, and the date and time are separated by two spaces.
		String preData = date.substring(0, 4)+"/"+date.substring(4, 6)+"/"+date.substring(6, 8);
		String afterData = date.substring(8, 10)+":"+date.substring(10, 12);
		
		return preData+"  "+afterData;
	}

	/** 儲存推播設定並註冊
	 * 
	 * @param context
	 */
	public static void savePushSettings(Context context) {
		// Builds the same token suffix as saveNotificationSettings, and also stores each item's
		// state under pushMessageStatus. Example: item 1 on, item 2 off and the switch on give
		// "1,Y;2,N;" and the suffix 12.
		PushConfig config = PushConfig.getInstance();
		String pushAll = "0";
		
		BigInteger number = new BigInteger("0");
		BigInteger theta = new BigInteger("2");
		
		String pushMessageData = "";
		for (PushConfig.PushItem item : config.getItems()) {
			if (item.enabled) {
				number = number.add(theta.pow(Integer.parseInt(item.id)));
			}
			// Every item is listed, enabled or not, each as id,Y or id,N followed by a semicolon.
			pushMessageData = pushMessageData + item.id + ',' + (item.enabled ? "Y" : "N") + ';';
		}
		if (config.isEnabled()) {
			pushAll = "1";
		}

		pushAll += number.toString();
		PrefUtil.putString(context, "pushMessageStatus", pushMessageData);

		sendRegistrationToServer(context, pushAll);
	}

	/**
	 * 處置 注意 漲停 跌停 等狀態文字
	 * @param item 個股item
	 * @param properties strings.properties內容
	 * @param showAltStatus 是否改以備用狀態顯示
	 * @return
	 */
	public static String buildStatusText(STKItem item, Properties properties, boolean showAltStatus)
	{
		// Joins the status labels for an item with commas. Class-code labels come first, then one
		// label per set flag in a fixed order: 0x20, 0x40, 4, 2, 0x10, 1, 0x800, 8, 0x80 and
		// 0x400. Example: class code 3 with flags 5 gives the dispose, notice, limit-up and
		// suspended labels. A null item reads as class 0 with unparsable flags, which gives "". A
		// missing property is appended as the text null.
		String classCodeString = item == null ? "0" : item.classCode;
		String stctrlStatusString = "";
		long dwStctrlStatus = 0;
		try {
			// showAltStatus chooses statusFlagsAlt instead of statusFlags. A null or unparsable
			// value counts as no flags.
			dwStctrlStatus = Long.parseLong(showAltStatus ? item.statusFlagsAlt : item.statusFlags);
		} catch (Exception e) {
			e.printStackTrace();
			dwStctrlStatus = 0;
		}
		StringBuilder arrayListStatus = new StringBuilder(stctrlStatusString);
		boolean hasStatusBefore = false;
		// Class codes 2 to 5 add the dispose label, and 1, 3 and 5 add the notice label, so 3 and
		// 5 add both.
		if (classCodeString != null && !classCodeString.equals("0")) {
			if (classCodeString.equals("2") || classCodeString.equals("3")
					|| classCodeString.equals("4") || classCodeString.equals("5")) {
				arrayListStatus.append(properties
						.getProperty("CLASS_DISPOSE"));
				hasStatusBefore = true;
			}

			if (classCodeString.equals("1") || classCodeString.equals("3")
					|| classCodeString.equals("5")) {
				if (hasStatusBefore) {
					arrayListStatus.append(",");
				}
				arrayListStatus.append(properties.getProperty("CLASS_NOTICE"));
				hasStatusBefore = true;
			}
		}
		// hasStatusBefore puts a comma between labels but never before the first one.
		if ((dwStctrlStatus & 0x20L) > 0) {
			if (hasStatusBefore) {
				arrayListStatus.append(",");
			}
			arrayListStatus.append(properties.getProperty("PROMOTE_EXCEPTION"));
			hasStatusBefore = true;
		}
		if ((dwStctrlStatus & 0x40L) > 0) {
			if (hasStatusBefore) {
				arrayListStatus.append(",");
			}
			arrayListStatus
					.append(properties.getProperty("PARTICULAR_EXCEPTION"));
			hasStatusBefore = true;
		}

		if ((dwStctrlStatus & 4L) > 0) {
			if (hasStatusBefore) {
				arrayListStatus.append(",");
			}
			arrayListStatus.append(properties.getProperty("INCREASE_UP"));
			hasStatusBefore = true;
		}

		if ((dwStctrlStatus & 2L) > 0) {
			if (hasStatusBefore) {
				arrayListStatus.append(",");
			}
			arrayListStatus.append(properties.getProperty("INCREASE_DN"));
			hasStatusBefore = true;
		}

		if ((dwStctrlStatus & 0x10L) > 0) {
			if (hasStatusBefore) {
				arrayListStatus.append(","); 
			}
			arrayListStatus.append(properties.getProperty("NOT_TEN_DOLLAR"));
			hasStatusBefore = true;
		}

		if ((dwStctrlStatus & 1L) > 0) {
			if (hasStatusBefore) {
				arrayListStatus.append(","); 
			}
			arrayListStatus.append(properties.getProperty("SUSPENDED_TRADE"));
			hasStatusBefore = true;
		}

		if ((dwStctrlStatus & 0x800L) > 0) {
			if (hasStatusBefore) {
				arrayListStatus.append(",");
			}
			arrayListStatus.append(properties.getProperty("DELAY_OPEN"));
			hasStatusBefore = true;
		}

		if ((dwStctrlStatus & 8L) > 0) {
			if (hasStatusBefore) {
				arrayListStatus.append(",");
			}
			arrayListStatus.append(properties.getProperty("DELAY_CLOSE"));
			hasStatusBefore = true;
		}

		// The first-sell label always appears for the main status. For the alternate status it
		// appears only when AppConfig.allowFirstSell is set.
		if ((!showAltStatus || AppConfig.allowFirstSell)
				&& (dwStctrlStatus & 0x80L) > 0) {
			// Bit 0x200 chooses between the two first-sell labels.
			boolean FirstSellFlag = ((dwStctrlStatus & 0x200L) > 0);
			String canFirstSell = FirstSellFlag ? properties.getProperty("CAN_REALTIME_SELL")
			// 可即時賣出
					: properties.getProperty("CAN_FIRST_SELL");// 可先賣後買
			if (hasStatusBefore) {
				arrayListStatus.append(",");
			}
			arrayListStatus.append(canFirstSell);
			hasStatusBefore = true;
		}

		// Flag 0x400 appends the item's own extraText, and only when that text is present.
		if ((dwStctrlStatus & 0x400L) > 0 && item.extraText != null) {
			if (hasStatusBefore) {
				arrayListStatus.append(",");
			}
			arrayListStatus.append(item.extraText);
			hasStatusBefore = true;
		}

		stctrlStatusString = arrayListStatus.toString();

		return stctrlStatusString;
	}

	/**
	 * 截圖並存檔
	 * 
	 * @param v 要截圖的 View
	 * @param fileName 檔案名稱
	 * @return 是否存檔成功
	 */
	public static boolean saveViewScreenshot(View v, String fileName) {
		// Draws the view into a bitmap kept in the view's tag and writes it as a PNG to
		// quoteapp/<fileName>.png on external storage. The directory is created if needed. It
		// returns false when opening or writing the file fails. A view with zero width and height
		// is first measured with unspecified specs and laid out at its measured size.
		Bitmap bmp = null;
		int backgroundColor = Color.BLACK;
		Bitmap.Config bmpConfig = Bitmap.Config.RGB_565;
		boolean forceDrawThrough = true;
		// The cached bitmap and its dirty flag live in view tags, so each view keeps its own
		// buffer across calls.
		Bitmap cache = (Bitmap) v.getTag(IdRes.ScreenshotCacheBitmapKey);
		Boolean drawThrough = (Boolean) v.getTag(IdRes.ScreenshotCacheBitmapDirtyKey);

		// Zero size means the view was never laid out. A view that still measures zero in either
		// direction makes createBitmap throw.
		if(0==v.getWidth() + v.getHeight()){
			v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		}
		
		int vWidth = v.getWidth();
		int vHeight = v.getHeight();
		// A cache of the wrong size is recycled and replaced by a new RGB_565 bitmap of the view's
		// current size.
		if (cache == null || cache.getWidth() != vWidth || cache.getHeight() != vHeight) {
			if (cache != null && !cache.isRecycled()) {
				cache.recycle();
			}
			// 建立Bitmap
			cache = Bitmap.createBitmap(vWidth, vHeight, bmpConfig);
			v.setTag(IdRes.ScreenshotCacheBitmapKey, cache);
			drawThrough = true;
	    }
	
		// forceDrawThrough is always true, so the view is redrawn on every call.
		if (drawThrough || forceDrawThrough) {
		    // 清理畫布
		    cache.eraseColor(backgroundColor);
		    // The bitmap is filled with black first, so transparent parts of the view come out
		    // black in the file.
		    v.draw(new Canvas(cache));
		    v.setTag(IdRes.ScreenshotCacheBitmapDirtyKey, false);
		}
		
		bmp = cache;
		
		// The folder here must match the one shareScreenshotImage reads.
		String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"quoteapp";
		File temp = new File(imagePath);
        if(!temp.exists()){
        	temp.mkdirs();
        }
		imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"quoteapp"+File.separator+fileName+".png";
		File file = new File(imagePath);
		FileOutputStream os;
		try {
			// PNG is lossless, so Bitmap.compress ignores the quality argument of 0.
			os = new FileOutputStream(file);
			// 將圖片壓縮至 PNG 且其質量為 0的圖像輸出到指定輸檔案串
			bmp.compress(Bitmap.CompressFormat.PNG, 0, os);
            os.flush();
            os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
        return true;
	}

	/**
	 * Returns five colors that line up with the comma-separated parts of buildStatusText, because
	 * both walk the flags in the same order. Unused slots stay white. Example: class code 1 with
	 * flag 2 gives red, green, white, white, white. A null item reads as class 0 with no flags,
	 * which gives all white.
	 */
	public static int[] getStatusColors(STKItem item, boolean showAltStatus) {
		String classCodeString = item == null ? "0" : item.classCode;
		long dwStctrlStatus = 0;
		try {
			dwStctrlStatus = Long.parseLong(showAltStatus ? item.statusFlagsAlt : item.statusFlags);
		} catch (Exception e) {
			e.printStackTrace();
			dwStctrlStatus = 0;
		}

		// Five color slots are returned, all starting as white. buildStatusSpannable colors at most
		// five parts, and any parts beyond that are left out. The array has room for every status
		// (two class codes and ten flags) before it is cut to five.
		int[] colors = new int[12];
		int cnt = 0;
		// Only the first five slots are set to white up front; the rest stay 0 and are cut off by
		// the copy at the end.
		for (int i = 0;i < 5; i++) {
			colors[i] = Color.WHITE;
		}

		// Notice is counted before dispose here, while buildStatusText writes dispose first. Both
		// are red, so the colors still match the text.
		if (!classCodeString.equals("0")) {
			if (classCodeString.equals("1") || classCodeString.equals("3")
					|| classCodeString.equals("5")) {       //注意
				colors[cnt++] = Color.RED;
			}

			if (classCodeString.equals("2") || classCodeString.equals("3")
					|| classCodeString.equals("4") || classCodeString.equals("5")) {  //處置
				colors[cnt++] = Color.RED;
			}
		}
		if ((dwStctrlStatus & 0x20L) > 0) {
			colors[cnt++] = Color.RED;
		}
		if ((dwStctrlStatus & 0x40L) > 0) {
			colors[cnt++] = Color.RED;
		}

		if ((dwStctrlStatus & 4L) > 0) {   //漲停
			colors[cnt++] = Color.RED;
		}

		if ((dwStctrlStatus & 2L) > 0) {  //跌停
			colors[cnt++] = Color.GREEN;
		}

		if ((dwStctrlStatus & 0x10L) > 0) { //不以十元計
			colors[cnt++] = Color.WHITE;
		}

		if ((dwStctrlStatus & 1L) > 0) { //暫停交易
			colors[cnt++] = Color.YELLOW;
		}

		if ((dwStctrlStatus & 0x800L) > 0) {
			colors[cnt++] = Color.YELLOW;
		}

		if ((dwStctrlStatus & 8L) > 0) {
			colors[cnt++] = Color.YELLOW;
		}

		// Uses the same first-sell condition as buildStatusText, so the slot is taken only when
		// that label was written.
		if ((!showAltStatus || AppConfig.allowFirstSell)
				&& (dwStctrlStatus & 0x80L) > 0) {
			colors[cnt++] = Color.YELLOW;
		}

		if ((dwStctrlStatus & 0x400L) > 0) {
			colors[cnt++] = Color.YELLOW;
		}

		// Later statuses past the fifth are dropped here, and buildStatusSpannable colors at most
		// five parts.
		return Arrays.copyOf(colors, 5);
	}

	/**
	 * Sends a push registration that carries the current token, tokenSuffix (the master switch
	 * plus the item mask) and the network type name. The request goes out through PublishTelegram
	 * on channel S, and its response is ignored.
	 */
	public static void sendRegistrationToServer(Context context, String tokenSuffix) {
		Bundle networkNaming = null;
		// NetworkTypeName is a comma list of SYSTEM=CUSTOM pairs such as WIFI=W. Each entry must
		// contain =, or pairs[1] throws.
		if (ConfigLoader.getConfig(context).containsKey("NetworkTypeName")) {
			String[] names = ConfigLoader.getConfig(context).getProperty("NetworkTypeName").split(",");
			networkNaming = new Bundle();

			for (int i = 0; i < names.length; i++) {
				String[] pairs = names[i].split("=");
				networkNaming.putString(pairs[0], pairs[1]);
			}
		}

		PreferenceStore systemSettingStore = new PreferenceStore(context);
		systemSettingStore.load();

		String token = null;
		// A new token is fetched for every market type except 100003, where only one product code
		// fetches it.
		if (!(AppConfig.marketType == 100003 && !AppConfig.productCode.equals("CHT"))) {
			token = FirebaseInstanceId.getInstance().getToken();
		}
		if (token != null) {
			ObserverHub.fcmRegId = token;
			systemSettingStore.putString("FcmRegId", token);
		}
		// If no token was fetched, the last one saved under FcmRegId is used, so registration can
		// go ahead with a stored token.
		if (ObserverHub.fcmRegId == null) {
			ObserverHub.fcmRegId = systemSettingStore.getString("FcmRegId", null);
		} 

		PublishTelegram publishTelegram = PublishTelegram.getInstance();
		// ObserverHub.fcmRegId can still be null here when no token was ever fetched or saved.
		publishTelegram.publish("S", RequestBuilder.create().buildRegister(
				context, AppConfig.productCode, ObserverHub.fcmRegId, tokenSuffix, getNetworkType(context, networkNaming)), 
			new PacketListener() {
				@Override
				public void onResponse(TelegramResponse telegramResponse) { }

				@Override
				public void onClosed() { }
			});
	}

	/**
	 * Colored status for the main flags (statusFlags, not the alternate ones).
	 */
	public static CharSequence getStatusSpannable(STKItem item, Properties properties) {
		return buildStatusSpannable(item, properties, false);
	}

	/**
	 * Uses whatever color setBackgroundColorByIndex last stored; a null view does nothing.
	 */
	public static void setDefaultBackground(View v) {
		if (v != null)
			v.setBackgroundColor(AppConfig.currentBackgroundColor);
	}

	/**
	 * 處置 注意 漲停 跌停 等狀態文字,依狀態上色
	 * @param item 個股item
	 * @param properties strings.properties內容
	 * @param showAltStatus 是否改以備用狀態顯示
	 * @return
	 */
	public static CharSequence buildStatusSpannable(STKItem item, Properties properties,
													  boolean showAltStatus) {
		// Colors each comma-separated status label with the color at the same index from
		// getStatusColors, and every separating comma in white. For example, "A,B" with red and
		// green gives a red A, a white comma and a green B. Only the first five parts are kept. A
		// label that itself contains a comma would split into two parts and shift the colors.
		String stctrlStatusString = buildStatusText(item, properties, showAltStatus);

		// An empty status is returned as the plain empty string, not as a spannable.
		if (stctrlStatusString.equals("")) {
			return stctrlStatusString;
		} else {
			int[] colors = getStatusColors(item, showAltStatus);
			String[] statusArray = stctrlStatusString.split(",");
			SpannableStringBuilder arrayListStatus = new SpannableStringBuilder();

			int len = Math.min(statusArray.length, colors.length);
			int pos = 0;
			for (int i=0; i<len; i++) {
				// pos is the current length, so each label's span starts right after its comma.
				if ((pos = arrayListStatus.length()) > 0) {  //加逗號
					arrayListStatus.append(",");
					arrayListStatus.setSpan(new ForegroundColorSpan(Color.WHITE), pos, pos+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					pos ++;
				}
				arrayListStatus.append(statusArray[i]);
				arrayListStatus.setSpan(new ForegroundColorSpan(colors[i]), pos, pos + statusArray[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			return arrayListStatus;
		}
	}

	/**
	 * 依據index值設置背景顏色
	 * @param index 背景顏色索引 0 ~ 3
	 * @return current background color
	 */
	public static int setBackgroundColorByIndex(int index)
	{
		// Stores the chosen color in AppConfig.currentBackgroundColor and returns it. Indices 0 to
		// 3 pick the four configured colors, and any other index gives black.
		switch(index)
		{
		case 0:
			AppConfig.currentBackgroundColor = AppConfig.backgroundColor0;
			break;
		case 1:
			AppConfig.currentBackgroundColor = AppConfig.backgroundColor1;
			break;
		case 2:
			AppConfig.currentBackgroundColor = AppConfig.backgroundColor2;
			break;
		case 3:
			AppConfig.currentBackgroundColor = AppConfig.backgroundColor3;
			break;
		default:
			AppConfig.currentBackgroundColor = Color.BLACK;
		}
		return AppConfig.currentBackgroundColor;
	}

	/**
	 * 取得F10
	 * @param context
	 * @param stkItem
	 * @return
	 */
	public static String[] getF10Functions(Context context, STKItem stkItem){
		// F10 lookup with five levels: market_category_code, _category_code, market_category,
		// _category, market, then F10. It has no warrant mapping, DELAY prefix or _ODD keys.
		if (stkItem.market == null && stkItem.category == null) {
			String codeStr = ConfigLoader.getConfig(context).getProperty(String.format("F10"));
			if(codeStr == null || codeStr.length() == 0){
				return null;
			}else{
				return codeStr.split(",");
			}
		}
		
		// A key that is present with an empty value returns [""] here. Only the final default
		// turns empty into null.
		if (ConfigLoader.getConfig(context).containsKey(String.format("%s_%s_%s_F10", stkItem.market, stkItem.category, stkItem.code)))
			return ConfigLoader.getConfig(context).getProperty(String.format("%s_%s_%s_F10", stkItem.market, stkItem.category, stkItem.code)).split(",");
		if (ConfigLoader.getConfig(context).containsKey(String.format("_%s_%s_F10", stkItem.category, stkItem.code)))
			return ConfigLoader.getConfig(context).getProperty(String.format("_%s_%s_F10",stkItem.category, stkItem.code)).split(",");
		if (ConfigLoader.getConfig(context).containsKey(String.format("%s_%s_F10", stkItem.market, stkItem.category)))
			return ConfigLoader.getConfig(context).getProperty(String.format("%s_%s_F10", stkItem.market, stkItem.category)).split(",");
		if (ConfigLoader.getConfig(context).containsKey(String.format("_%s_F10",stkItem.category)))
			return ConfigLoader.getConfig(context).getProperty(String.format("_%s_F10",stkItem.category)).split(",");
		if (ConfigLoader.getConfig(context).containsKey(String.format("%s_F10", stkItem.market)))
			return ConfigLoader.getConfig(context).getProperty(String.format("%s_F10", stkItem.market)).split(",");
	
		{
			String codeStr = ConfigLoader.getConfig(context).getProperty(String.format("F10"));
			if(codeStr == null || codeStr.length() == 0){
				return null;
			}else{
				return codeStr.split(",");
			}
		}
	}
	
	/**
	 * 補齊TrendDiagram
	 * @param aa5Dtrend
	 * @param trendDiagram
	 * @param stkItem
	 */
	public static void populateTrendDiagram(AA5Dtrend aa5Dtrend, TrendDiagram trendDiagram, STKItem stkItem){
		// Fills trendDiagram with up to five days of ticks. td5 lists the days and tt5 gives each
		// day's sessions as packed HHmm pairs. Max and min prices are found, then widened to sit
		// at equal distances from the reference price. Each tick becomes a point with a
		// five-minute slot and prices scaled to between -1 and 1 around the reference. A null
		// trend or any exception clears the diagram.
		if (aa5Dtrend != null) {
			try {
				ArrayList<DiagramPoint> diagramData = new ArrayList<DiagramPoint>();
				ArrayList<ArrayList<Integer>> timeData = new ArrayList<ArrayList<Integer>>();

				DiagramPoint minMaxData = new DiagramPoint();
				float max = -Float.MAX_VALUE;
				float min = Float.MAX_VALUE;
				String strMax = null;
				String strMin = null;
				float volume_max = -Float.MAX_VALUE;
				String strVolume_max = null;

				// The reference price is the trend's close when present, otherwise the item's
				// refPrice.
				float refData = 0f;
				if(aa5Dtrend.close != null) {
					refData = Float.parseFloat(aa5Dtrend.close);
				} else {
					refData = Float.parseFloat(stkItem.refPrice);
				}

				// td5 and tt5 are read by the same index below, so tt5 needs at least as many
				// entries as td5.
				String[] dayArray = aa5Dtrend.td5.split(",");
				String[] timeArray = aa5Dtrend.tt5.split(",");

				for (int i=0; i<timeArray.length; i++) {
					ArrayList<Integer> listData = new ArrayList<Integer>();
					// Each four characters form one HHmm. For example, 0900113013301500 gives
					// [900, 1130, 1330, 1500], which is two sessions.
					for (int j=0; j<timeArray[i].length()/4; j++) {
						listData.add(Integer.parseInt(timeArray[i].substring(j*4, (j+1)*4)));
					}
					timeData.add(listData);
				}

				// Without ticks, strMax stays null and the BigDecimal below is skipped, and then
				// only the time axes are set.
				if(aa5Dtrend.tick!=null) {
					for (int i = 0; i < aa5Dtrend.tick.length; i++) {
						float max_tmp = Float.parseFloat(aa5Dtrend.tick[i].high);
						float min_tmp = Float.parseFloat(aa5Dtrend.tick[i].low);
						float volume_tmp = 0;
						try {
							if (aa5Dtrend.tick[i].volume != null)
								volume_tmp = Float.parseFloat(aa5Dtrend.tick[i].volume);
						} catch (NumberFormatException maybeMinusSignOrNAN) {
							// 無法解析的成交量以0計
							volume_tmp = 0;
						}
						// On equal highs the first tick is kept; minMaxData records where the
						// extremes occurred.
						if (max_tmp > max) {
							max = max_tmp;
							minMaxData.maxDay = aa5Dtrend.tick[i].td;
							minMaxData.maxTime = aa5Dtrend.tick[i].time;
							strMax = aa5Dtrend.tick[i].high;
						}

						if (min_tmp < min) {
							min = min_tmp;
							minMaxData.minDay = aa5Dtrend.tick[i].td;
							minMaxData.minTime = aa5Dtrend.tick[i].time;
							strMin = aa5Dtrend.tick[i].low;
						}

						if (volume_tmp > volume_max) {
							volume_max = volume_tmp;
							strVolume_max = aa5Dtrend.tick[i].volume;
						}

					}

					// An empty tick array leaves strMax null, so this throws and the catch clears
					// the diagram.
					BigDecimal bigIntMax = new BigDecimal(strMax);
					BigDecimal bigIntMin = new BigDecimal(strMin);
					BigDecimal bigIntRef = new BigDecimal(aa5Dtrend.close != null ? aa5Dtrend.close : stkItem.refPrice);

					BigDecimal xMax = bigIntMax.subtract(bigIntRef);
					BigDecimal xMin = bigIntMin.subtract(bigIntRef);
					
					// The widest scale among the reference, max and min is used, so the mirrored
					// value keeps enough decimals.
					int scale = bigIntRef.scale();
					if(bigIntMin.scale()>scale)
						scale = bigIntMin.scale();
					if(bigIntMax.scale()>scale)
						scale = bigIntMax.scale();
					
					// 讓最大最小值與平盤價等距
					if(xMax.abs().compareTo(xMin.abs()) > 0) {
						// Example: reference 100, high 103 and low 98.5 give distances 3 and 1.5.
						// The min moves to 100 - 3 = 97, written as 97.0 at scale 1.
						BigDecimal newMaxBigInt = bigIntRef.subtract(xMax.abs());
						newMaxBigInt = newMaxBigInt.setScale(scale, BigDecimal.ROUND_DOWN);
						min = newMaxBigInt.floatValue();
						strMin = newMaxBigInt.toPlainString();
					} else if(xMax.abs().compareTo(xMin.abs()) < 0) {
						// Mirror case: a low farther from the reference than the high raises the
						// max to reference plus that distance.
						BigDecimal newMinBigInt = bigIntRef.add(xMin.abs());
						newMinBigInt = newMinBigInt.setScale(scale, BigDecimal.ROUND_DOWN);
						max = newMinBigInt.floatValue();
						strMax = newMinBigInt.toPlainString();
					}
				}

				// tickPos only moves forward. Ticks must be sorted by day in td5 order, and ticks
				// of a day missing from td5 stop the walk.
				int tickPos = 0;
				for (int i=0; i<dayArray.length; i++) {
					String nowDay = dayArray[i];
					// Two sessions make 16 characters, so 16/8 gives a count of 2.
					int timeRangeCount = timeArray[i].length()/8;

					while (aa5Dtrend.tick != null && tickPos < aa5Dtrend.tick.length && aa5Dtrend.tick[tickPos].td.equals(nowDay)) {
						// Tick times are yyyyMMddHHmm, so characters 8 to 12 give HHmm.
						String nowTime = aa5Dtrend.tick[tickPos].time.substring(8, 12);

						float aa5Deal=Float.parseFloat(aa5Dtrend.tick[tickPos].close);
						float aa5High=Float.parseFloat(aa5Dtrend.tick[tickPos].high);
						float aa5Low=Float.parseFloat(aa5Dtrend.tick[tickPos].low);

						// A time at or before the day's first session start counts as after
						// midnight. For example, start 1500 and tick 0100 become 2500, 600 minutes
						// in.
						int nowTimeInt = Integer.parseInt(nowTime);
						// 跨日的時間加 2400
						if(nowTimeInt <= timeData.get(i).get(0))
							nowTimeInt += 2400;

						DiagramPoint dp = new DiagramPoint();
						// After the break, the slot is the first session's full length plus the
						// minutes into the second. For example, sessions 900 to 1130 and 1330 to
						// 1500 with a tick at 1400 give 150 + 30 = 180, which is slot 36.
						if(timeRangeCount==2 && nowTimeInt > timeData.get(i).get(2)) {
							int timeIndex = minutesBetween(timeData.get(i).get(0), timeData.get(i).get(1));
							timeIndex += minutesBetween(timeData.get(i).get(2), nowTimeInt);
							// Integer division puts each tick into its five-minute slot.
							dp.timeIndex = timeIndex/5;
						} else {
							int timeIndex = minutesBetween(timeData.get(i).get(0), nowTimeInt);
							dp.timeIndex = timeIndex/5;
						}

						dp.day = aa5Dtrend.tick[tickPos].td;
						// Prices above the reference scale by max, and prices below by min. For
						// example, reference 100, max 103 and min 97: a deal of 101.5 gives 0.5,
						// and 98.5 gives -(−1.5)/(−3) = -0.5.
						if(aa5Deal>refData)
							dp.open = (aa5Deal-refData)/(max - refData);
						else if(aa5Deal<refData)
							dp.open = -(aa5Deal-refData)/(min - refData);
						else
							dp.open = 0;

						if(aa5High>refData)
							dp.high = (aa5High-refData)/(max - refData);
						else if(aa5Deal<refData)
							dp.high = -(aa5High-refData)/(min - refData);
						else
							dp.high = 0;

						if(aa5Low>refData)
							dp.low = (aa5Low-refData)/(max - refData);
						else if(aa5Low<refData)
							dp.low = -(aa5Low-refData)/(min - refData);
						else
							dp.low = 0;

						// All volumes being zero would divide by zero, so the volume is 0 in that
						// case.
						if (volume_max == 0) {
							dp.volume = 0;
						} else {
							dp.volume = parseVolume(aa5Dtrend.tick[tickPos].volume) / volume_max;
						}

						dp.time = aa5Dtrend.tick[tickPos].time;
						diagramData.add(dp);

						tickPos++;
					}
				}

				// With a null diagram the data is computed and then dropped.
				if(trendDiagram != null) {
					trendDiagram.setRecentFiveDay(aa5Dtrend.td5);
					trendDiagram.setPriceLevels(aa5Dtrend.close, strMax, strMin, strVolume_max);
					trendDiagram.setRangeTime(aa5Dtrend.tt5);
					trendDiagram.setMinMaxObject(minMaxData);
					trendDiagram.setDiagramData(diagramData);
					trendDiagram.invalidate();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// After a failure, all diagram inputs are set to null, so no partial data from an
				// earlier call stays on screen.
				if(trendDiagram != null) {
					trendDiagram.setRecentFiveDay(null);
					trendDiagram.setPriceLevels(null, null, null, null);
					trendDiagram.setRangeTime(null);
					trendDiagram.setMinMaxObject(null);
					trendDiagram.setDiagramData(null);
					trendDiagram.invalidate();
			}
			}
		} else {
			// A null trend clears the diagram the same way as a failure does.
			if(trendDiagram != null) {
				trendDiagram.setRecentFiveDay(null);
				trendDiagram.setPriceLevels(null, null, null, null);
				trendDiagram.setRangeTime(null);
				trendDiagram.setMinMaxObject(null);
				trendDiagram.setDiagramData(null);
				trendDiagram.invalidate();
			}
		}
	}

	private static float parseVolume(String volume) {
		// 無法解析的成交量以0計
		try {
			// Null or unparsable volumes count as 0, like the inline parse in
			// populateTrendDiagram.
			return volume == null ? 0 : Float.parseFloat(volume);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Reads four bytes little-endian from index, the inverse of intToBytes; for example {04, 03,
	 * 02, 01} gives 0x01020304. The array needs index+3 to be in range.
	 */
	public static int bytesToInt(byte[] bytes, int index)	{
		int value = 0;
		int secector0 = 0x000000FF;
		int secector1 = 0x0000FF00;
		int secector2 = 0x00FF0000;
		int secector3 = 0xFF000000;
		// Each mask cuts off the sign extension of a byte promoted to int. For example, byte 0xFF
		// is -1 as an int, and & 0xFF turns it into 255.
		value = (bytes[0 + index] & secector0)
				| ((bytes[1 + index] << 8) & secector1)
				| ((bytes[2 + index] << 16) & secector2)
				| ((bytes[3 + index] << 24) & secector3);
		return value;
	}

	/**
	 * Wraps b as the Config of an EventManager bundle named typer. Nothing happens when the
	 * activity does not implement IFunction.
	 */
	private static void sendEventToFunction(Activity activity, String typer, Bundle b){
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", typer);
		bundle.putBundle("Config", b);
		if(activity instanceof IFunction)	{
			((IFunction)activity).doFunctionEvent(bundle);
		}
	}

	/** The code a stock links to, or null when it links to none. */
	public static String getRelatedCode(Context context, String linkCode) {
		return TextUtils.isEmpty(linkCode) ? null : linkCode;
	}

	/** Overseas codes are tickers; local codes start with a digit. */
	public static boolean isOverseasCode(String code) {
		return !TextUtils.isEmpty(code) && !isStartWithDigit(code);
	}

	/** Keeps the push switch and conditions, as "pushStatus", for the next push registration. */
	public static void savePushStatus(Context context, String status) {
		PrefUtil.putString(context, "pushStatus", status);
	}

	public static void showTradeUnavailable(Activity activity) {
		// The message comes from ConfigLoader.getProperties, with a built-in fallback text when
		// TRADE_NOT_SUPPORT is missing.
		showMessageDialog(activity, ConfigLoader.getProperties(activity).getProperty("TRADE_NOT_SUPPORT",
				"\u6b64\u5546\u54c1\u66ab\u4e0d\u63d0\u4f9b\u4ea4\u6613"));
	}

	/** Whether the start-up flow is done (no login required, or logged in), so the app can act on intents and links. */
	public static boolean isAppReady(Context context) {
		return !ActionHub.session.isLoginRequired() || ActionHub.session.isAuthorized();
	}
	/** The one instance the trade bridge reaches. */
	public static final AlertHelper instance = new AlertHelper();

	/** The bill report's files as unpacked from billreport.zip into the app's files, by name. */
	public final Hashtable<String, byte[]> billReport = new Hashtable<>();

	/** Reads the bill report's files again from what is on disk. */
	public void loadBillReport(Context context) {
		// Clearing first drops entries for files deleted since the last load. Only regular files
		// whose names start with billreport are read, each one whole into memory. A file that
		// fails to read is skipped while the others still load, and a null listing counts as
		// empty. Files.readAllBytes needs Android API level 26 or higher.
		billReport.clear();
		File[] files = context.getFilesDir().listFiles();
		// listFiles returns null when the directory cannot be listed, and that case is treated as
		// no files.
		for (File file : files == null ? new File[0] : files) {
			if (file.isFile() && file.getName().startsWith("billreport")) {
				try {
					billReport.put(file.getName(), java.nio.file.Files.readAllBytes(file.toPath()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same as getFrameHeight, so the bundle must carry FRAME or this throws.
	 */
	public static int getPage(Bundle bundle) {
		return getFrameHeight(bundle);
	}

	/**
	 * Same value as getPage, read through getFrameHeight.
	 */
	public static int getCurrentPage(Bundle bundle) {
		return getFrameHeight(bundle);
	}
}
