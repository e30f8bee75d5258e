/*
 * Implements the trade-action hooks for menus and quote labels, mostly by forwarding to the
 * account manager of the TPLibAdapter tied to an Activity, and runs account menu functions.
 * doMenuAction maps a function position to a menu item and builds a name, code and command table
 * of every item of that item's menu type. It then either switches to a sub-function screen or
 * hands the command to an AccountCommandExecutor, whose listener, AccountCommandCallback, sends it
 * to the server. When no row matches, the request falls back to the host activity or a message
 * dialog.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.drateto.securities.accounts.AccountCommandExecutor;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper.MenuItem;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TradeMenuBuilder;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoTextView;

import java.util.HashMap;
import java.util.List;

import bridge.MenuFunctionHost;
import bridge.ScreenHost;
import bridge.TradeActionBase;

import storage.PreferenceStore;

import dialog.DialogUtil;

import feature.MenuPopup;

public class AccountMenuHandler extends TradeActionBase{
	Context context;
	/**
	 * bindTradeLabel, doMenuAction and isTradableItem cast this context to Activity, so it must be
	 * an Activity for them to work.
	 */
	public AccountMenuHandler(Context context) {
		super();
		this.context = context;
	}
	@Override
	public boolean matchTradeLabelStyled(final Context context, STKItem stkItem, final int idx, final String stkName, final boolean isUnderlineRed) {
		// The adapter is picked by the context argument here, not by the stored context.
		return TPLibAdapter.getInstanceFor((Activity) context).getAccountManager().matchTradeLabelStyled(context, stkItem, idx, stkName, isUnderlineRed);
	}

	@Override
	public void showMenuPopup(final Activity fromActivity, final View clickView) {
		MenuPopup menuPopup = new MenuPopup(fromActivity);
		menuPopup.showAt(clickView);
	}

	@Override
	public String[] getFunctionNames(final Context context) {
		return TradeUtility.getFunctionNames(context);
	}

	@Override
	public void bindTradeLabel(final View clickView, final STKItem stkItem, final String SEScode, final int strategyIndex) {
		// clickView is cast to DratetoTextView, and the adapter is chosen by the stored context.
		TPLibAdapter.getInstanceFor((Activity) context).getAccountManager().bindTradeLabel((DratetoTextView)clickView, stkItem, SEScode, strategyIndex);
	}

	@Override
	public String[] getOrderMenu(STKItem stkItem, String DBtype, String sessionType,
			String category) {
		TradeMenuBuilder menuBuilder = new TradeMenuBuilder(context);
		return menuBuilder.build(stkItem, DBtype, sessionType, category);
	}

	@Override
	public void doMenuAction(IFunction function, Activity activity, int pos) {
		// The account object's menu helper supplies both the item lookup and the per-type item
		// lists, so UserGroup must already hold an AccountsObject.
		final AccountsObject gAccountObject = UserGroup.getInstance().getAccountsObject();
		final AccountVariable accountVariable = new AccountVariable();
		// productId joins the "G:" prefix, the broker id and the app's unique id with no separator
		// between them.
		accountVariable.productId = "G:" + ACCInfo.getInstance().getBrokerId() + AppConfig.getUniqueId();
		accountVariable.appId = "G:" + AppConfig.getAppId();
		accountVariable.deviceId = DeviceInfo.deviceId;
		accountVariable.appCode = AppConfig.appCode;
		TPLibAdapter adapter = TPLibAdapter.getInstanceFor((Activity) context);
		// This stays -1 unless a row of the item's menu type matches, and -1 sends control to the
		// host fallback at the end.
		int selectedPosition = -1;
		String[] field = TradeUtility.getFunctionNames(activity);
		MenuItem selectMenuItem = null;
		String[][] allAccountMenu = null;
		// pos indexes the function-name array, so it must lie within that array's bounds.
		selectMenuItem = gAccountObject.getAccountMenuHelper().findMenuItem(field[pos]);
		List<MenuItem> accountMenuList = null;
		if(selectMenuItem != null) {// 非此功能可能找不到選單集合的型態
			accountMenuList = gAccountObject.getAccountMenuHelper().getMenuItems(selectMenuItem.menuType);
			if(accountMenuList != null) {
				// Each row holds the name, command code and command in columns 0, 1 and 2;
				// AccountCommandCallback carries this table on as the full menu.
				allAccountMenu = new String[accountMenuList.size()][3];
				for(int j=0; j<accountMenuList.size(); j++) {
					MenuItem menuitem = accountMenuList.get(j);
					// Keeps the first row whose name contains the function name: for the name
					// "Balance" and rows "Cash", "Balance Detail", "Balance", it picks 1.
					if( selectedPosition == -1 && menuitem.itemName.contains(field[pos])) {
						selectedPosition = j;
					}
					allAccountMenu[j][0] = menuitem.itemName;
					allAccountMenu[j][1] = menuitem.itemCommandCode;
					allAccountMenu[j][2] = menuitem.itemCommand;
				}
			}
			// Items of stock type SO record a fixed title through showTitleDialog.
			if( selectMenuItem.menuStockType.name().equals("SO")) {
				showTitleDialog("證券", activity);
			}
		}
		if(-1 != selectedPosition) {

			// command and commandCode come from the item that findMenuItem returned, while the %
			// test below reads the matched table row; these are the same entry only when that item
			// is the first row whose name contains the function name.
			final String command = selectMenuItem.itemCommand;
			final String commandCode = selectMenuItem.itemCommandCode;
            // A command code starting with % opens a sub-function screen with that code instead of
            // running a command; if the activity is not a ScreenHost, nothing happens.
            if(allAccountMenu[selectedPosition][1].startsWith("%")) {
                if(activity instanceof ScreenHost){
                    ((ScreenHost) activity).switchFunction("MENU_SUB_FUNCTION", 100250, allAccountMenu[selectedPosition][1]);
                }
            }else{
                // The executor reports back only through the listener set next, so that listener
                // must be in place before either execute call.
                AccountCommandExecutor executor = new AccountCommandExecutor(adapter.loginHelper, gAccountObject, accountVariable);
                executor.setListener(new AccountCommandCallback(this, function, activity, commandCode, command, selectMenuItem, selectedPosition, allAccountMenu));
                // Commands not wrapped in [ or { are decoded here with an empty map and executed
                // at once; wrapped commands go to executeEncodedCommand together with their
                // command code.
                if(!command.startsWith("[") && !command.startsWith("{")) {// 傳統未編碼命令
                    String decompressedCommand = executor.decodeCommand(command, new HashMap<>());
                    executor.executeCommand(decompressedCommand, true);
                }else {
                    executor.executeEncodedCommand(commandCode, command, null);
                }
            }
		} else {
			// 找不到可執行的動作
			if (activity instanceof MenuFunctionHost) {
	            ((MenuFunctionHost)activity).doMenuAction(function, activity, pos);
	        } else {
	            DialogUtil.createMessageDialog(activity, "無可用帳號可操作功能。").show();
	        }
		}
	
		
	}

	@Override
	public boolean isTradableItem(STKItem stkItem) {
		return TPLibAdapter.getInstanceFor((Activity) context).getAccountManager().isTradableItem(stkItem);
	}

	@Override
	public boolean matchTradeLabel(final Context context, STKItem stkItem, final int idx, final String stkName) {
		return TPLibAdapter.getInstanceFor((Activity) context).getAccountManager().matchTradeLabel(context, stkItem, idx, stkName);
	}
	
	/**
	 * Writes only to the preference store, under the key "thi": first 0 as an int, then the title
	 * as a string. No dialog is created.
	 */
	public void showTitleDialog(String title, final Activity activity){
        PreferenceStore preferenceStore=new PreferenceStore(activity);
        preferenceStore.putInt("thi", 0);
        preferenceStore.putString("thi", title);
    }
}
