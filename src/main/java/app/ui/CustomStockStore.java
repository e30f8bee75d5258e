package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.customlist.ActionListener;
import app.customlist.CustomStockManager;
import app.customlist.CustomStockUtility;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.portfolio.CustomStockData;

import java.util.ArrayList;

/**
 * 自選股相關作業。
 * 
 */
public class CustomStockStore implements CustomStockManager, ActionListener{

    protected Context context;
    
	protected IFunction function;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param function
	 */
	public CustomStockStore(Context context, IFunction function){
		this.context = context;
		this.function = function;
		// Registers this object as the utility's listener, so onComplete receives its update
		// events.
		CustomStockUtility.setListener(this);
	}

	/**
	 * 取得自選股資料.
	 * 
	 * @param context
	 */
	@Override
	public CustomStockData loadStockData(Context context) {
		return CustomStockUtility.getStockData(context);
	}

	/**
	 * 取得自選股.
	 * 
	 * @param context
	 * @param str
	 */
	@Override
	public String getUnlistedCodes(Context context, String str) {
		return CustomStockUtility.getUnlistedCodes(context, str);
	}

	/**
	 * 儲存自選股資料.
	 * 
	 * @param data
	 */
	@Override
	public void setStockData(CustomStockData data) {
		CustomStockUtility.setStockData(data);
	}

	/**
	 * 組自選股字串.
	 * 
	 * @param context
	 * @param preStr
	 * @param postStr
	 */
	@Override
	public String buildGroupString(Context context, String preStr,
			String postStr) {
		return CustomStockUtility.buildPortfolioString(context, preStr,
				postStr);
	}

	    /**
	     * Gets codes of portfolio.
	     * 
	     * @param context
	     * @param gid	Group id.
	     */
	@Override
	 public String[] getGroupCodes (Context context, String gid) {
		 return CustomStockUtility.getGroupCodes (context, gid);
	 }

	/**
	 * 計算組別個股出現次數。
	 * 
	 * @param context
	 * @param preStr
	 * @param postStr
	 */
	@Override
	public int countMatches(Context context, String preStr, String postStr) {
		return CustomStockUtility.countStockInGroups(context, preStr, postStr);
	}

	/**
	 * 更新自選股名稱，並儲存。
	 * 
	 * @param context
	 * @param key
	 * @param newStr
	 * @param replacedStr
	 */
	@Override
	public void updateGroup(Context context, String key, String newStr,
			String replacedStr) {
		CustomStockUtility.updateAndSave(context, key, newStr, replacedStr);
	}

	/**
	 * 自選股資料。
	 * 
	 * @param context
	 */
	@Override
	public CustomStockData getCurrentData(Context context) {
		// Uses fetchStockData, not getStockData as loadStockData does.
		return CustomStockUtility.fetchStockData(context);
	}

	/**
	 * 計算商品個數。
	 * 
	 * @param preStr
	 */
	@Override
	public int countSecurities(String preStr) {
		return CustomStockUtility.countSecurities(preStr);
	}

	/**
	 * 組別是否可編輯。
	 * 
	 * @param context
	 */
	@Override
	public boolean isEditable(Context context) {
		return CustomStockUtility.canEditGroupName(context);
	}

	/**
	 * 取得自選股列表顯示字串。
	 * 
	 * @param context
	 * @param unlisted
	 * @param postStr
	 */
	@Override
	public String formatGroup(Context context, String unlisted, String postStr) {
		return CustomStockUtility.buildUpdatedGroups(context, unlisted, postStr);
	}

	/**
	 * 取得瀏覽商品列表顯示字串。
	 * 
	 * @param context
	 * @param preStr
	 * @param postStr
	 */
	@Override
	public String formatEntries(Context context, String preStr, String postStr) {
		return CustomStockUtility.getUnassignedCodes(context, preStr, postStr);
	}

	/**
	 * 自選股組別。
	 * 
	 * @param context
	 */
	@Override
	public ArrayList<String> listGroupNames(Context context) {
		return CustomStockUtility.getGroupNames(context);
	}

	/**
	 * 自選股編修視窗。
	 * 
	 * @param activity
	 */
	@Override
	public void openEditor(final Activity activity) {
		// Only reloads the stock data for the given activity.
		CustomStockUtility.reloadStockData(activity);
	}

	/**
	 * 打包自選股檔至bundle。
	 * 
	 * @param context
	 */
	@Override
	public Bundle getBundle(Context context) {
		return CustomStockUtility.toBundle(context);
	}

	/**
	 * 刷新自選股。
	 * 
	 * @param context
	 */
	@Override
	public void clear(Context context) {
		// Delegates to CustomStockUtility.clear.
		CustomStockUtility.clear(context);
	}

	/**
	 * 自選股更新事件。
	 * @param baseContext Context
	 * @param action Event
	 * @param data The data
	 * @param token The token
	 */
	@Override
	public void onComplete(Context baseContext, String action, Bundle data, Object token) {
		// Only the "updateAndSaveData" action is handled, and all others are ignored. A null
		// action throws.
		if(action.equals("updateAndSaveData")) {
			String gstkOrg = "";
			String gstkMemory = "";
			
			if(data != null) {
				// getString with a default returns "" for an absent key, so missing and empty
				// values both stay as "".
				if(!data.getString("GSTK.MEMORY","").equals("")) {
					gstkMemory = data.getString("GSTK.MEMORY");
				}
				if(!data.getString("GSTK.ORG","").equals("")) {
					gstkOrg = data.getString("GSTK.ORG");
				}
			}
			// Runs even when data is null, passing two empty strings. Memory comes first and the
			// original second.
			Analytics.getInstance().trackEvent("CustomStock", gstkMemory, gstkOrg);
		}
	}
}
