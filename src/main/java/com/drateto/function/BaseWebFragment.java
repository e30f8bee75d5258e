/*
 * Fetches the page for one function from the server, hands it to the subclass to store, and then
 * shows it from local files. onCreate restores functionItem, functionName, functionId, stkId and
 * type from saved state or from the arguments, and onActivityCreated calls loadPage only when the
 * "S" socket is connected. loadPage either sends an HTML query for a page chosen by
 * resolveHtmlPage or publishes a telegram request. Both callbacks pass the reply text to saveHtml
 * and read the functionItem .lst file through readFileContent. On success they set baseUrl and
 * post to the handler, which calls showLocalPage, while every failure path shows a toast and
 * dismisses the progress dialog.
 */
package com.drateto.function;

import config.ConfigManager;

import app.ui.AlertHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import request.RequestBuilder;
import app.net.ByteCodec;
import app.net.ProtocolMessage;
import network.PushManager;
import network.QueryCallback;
import network.QueryResult;
import app.util.ToastUtil;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;

import java.util.HashMap;

public abstract class BaseWebFragment extends BaseFragment
{
	private final boolean flag=false;
	private final String tag="BaseWebAferView";

	/**
	 * Created empty in the constructor for subclasses to fill.
	 */
	protected HashMap<String, String> headers;

	/**
	 * Written only in the success branch of loadPage's callbacks, so it stays null until both a
	 * page and its .lst file have been obtained.
	 */
	private String baseUrl;
	protected String functionName;
	protected String functionId;
	protected String functionItem;
	protected String stkId = "";
	protected String type = "";
	protected String lstFile;
	protected final String mimeType = "text/html";
	protected final String encoding = "utf-8";
	

	

	public BaseWebFragment()
	{
		super();
		headers = new HashMap<String, String>();
	}

	// 依功能代碼取得對應的網頁
	private String resolveHtmlPage(String functionId)
	{
		// Each branch compares functionId with the value configured under a fixed key, so the
		// mapping follows the properties file, and the first key whose value matches wins. The
		// four keys AHD_2_19 to AHD_2_22 return an index page at once (index "1" to "4"); every
		// other match falls through to getHtmlPage with a page name. An id that matches no key
		// asks getHtmlPage for the empty name.
		String HtmlPage;
		if (configProperties.getProperty("AHD_1_11").equals(functionId))
		{
			HtmlPage = "ADTwAnaly";
		}
		else if (configProperties.getProperty("AHD_1_12").equals(functionId))
		{
			HtmlPage = "ADRank1";
		}
		else if (configProperties.getProperty("AHD_1_13").equals(functionId))
		{
			HtmlPage = "ADCorpRank";
		}
		else if (configProperties.getProperty("AHD_1_14").equals(functionId))
		{
			HtmlPage = "ADCorpHold";
		}
		else if (configProperties.getProperty("AHD_1_15").equals(functionId))
		{
			HtmlPage = "ADLoanMkt";
		}
		else if (configProperties.getProperty("AHD_1_16").equals(functionId))
		{
			HtmlPage = "ADLoanRank";
		}
		else if (configProperties.getProperty("AHD_1_17").equals(functionId))
		{
			HtmlPage = "ADCorpPK";
		}
		else if (configProperties.getProperty("AHD_1_18").equals(functionId))
		{
			HtmlPage = "ADRank10";
		}
		else if (configProperties.getProperty("AHD_2_19").equals(functionId))
		{
			String index = "1";
			return ConfigManager.getInstance().getIndexPage(index); 
		}
		else if (configProperties.getProperty("AHD_2_20").equals(functionId))
		{
			String index = "2";
			return ConfigManager.getInstance().getIndexPage(index); 
		}
		else if (configProperties.getProperty("AHD_2_21").equals(functionId))
		{
			String index = "3";
			return ConfigManager.getInstance().getIndexPage(index); 
		}
		else if (configProperties.getProperty("AHD_2_22").equals(functionId))
		{
			String index = "4";
			return ConfigManager.getInstance().getIndexPage(index); 
		}
		else if (configProperties.getProperty("AHD_2_23").equals(functionId))
		{
			HtmlPage = "ADPeRatio";
		}
		else if (configProperties.getProperty("AHD_2_24").equals(functionId))
		{
			HtmlPage = "ADNetRatio";
		}
		else if (configProperties.getProperty("AHD_2_25").equals(functionId))
		{
			HtmlPage = "ADRateRatio";
		}
		else if (configProperties.getProperty("AHD_2_26").equals(functionId))
		{
			HtmlPage = "ADToRatio";
		}
		else if (configProperties.getProperty("AHD_4_27").equals(functionId))
		{
			HtmlPage = "ADJornal";
		}
		else if (configProperties.getProperty("AHD_4_28").equals(functionId))
		{
			HtmlPage = "ADStkRemark";
		}
		else if (configProperties.getProperty("AHD_4_29").equals(functionId))
		{
			HtmlPage = "ADShrTribt";
		}
		else if (configProperties.getProperty("AHD_4_30").equals(functionId))
		{
			HtmlPage = "ADShrMtg";
		}
		else if (configProperties.getProperty("AHD_4_31").equals(functionId))
		{
			HtmlPage = "ADApply";
		}
		else if (configProperties.getProperty("AHD_4_32").equals(functionId))
		{
			HtmlPage = "ADTransfer";
		}
		else if (configProperties.getProperty("AHD_4_33").equals(functionId))
		{
			HtmlPage = "ADPledge";
		}
		else if (configProperties.getProperty("AHD_4_34").equals(functionId))
		{
			HtmlPage = "ADTreasury";
		}
		else if (configProperties.getProperty("AHD_3_35").equals(functionId))
		{
			HtmlPage = "ADFutCorp";
		}
		else if (configProperties.getProperty("AHD_3_36").equals(functionId))
		{
			HtmlPage = "ADFutTrader";
		}
		else if (configProperties.getProperty("AHD_3_37").equals(functionId))
		{
			HtmlPage = "ADOptCorp";
		}
		else if (configProperties.getProperty("AHD_3_38").equals(functionId))
		{
			HtmlPage = "ADOptTrader";
		}
		else if (configProperties.getProperty("AHD_3_40").equals(functionId))
		{
			HtmlPage = "ADFutOptOI";
		}
		else if (configProperties.getProperty("AHD_3_41").equals(functionId))
		{
			HtmlPage = "ADFORes";
		}
		else if (configProperties.getProperty("NSW_1_40").equals(functionId))
		{
			HtmlPage = "ADTShortBull";
		}
		else if (configProperties.getProperty("NSW_1_41").equals(functionId))
		{
			HtmlPage = "ADTShortBear";
		}
		else if (configProperties.getProperty("NSW_1_42").equals(functionId))
		{
			HtmlPage = "ADTBullback";
		}
		else if (configProperties.getProperty("NSW_1_43").equals(functionId))
		{
			HtmlPage = "ADTBRebound";
		}
		else if (configProperties.getProperty("NSW_1_44").equals(functionId))
		{
			HtmlPage = "ADTLongBull";
		}
		else if (configProperties.getProperty("NSW_1_45").equals(functionId))
		{
			HtmlPage = "ADTLongBear";
		}
		else if (configProperties.getProperty("NSW_2_46").equals(functionId))
		{
			HtmlPage = "ADFinAllBlue";
		}
		else if (configProperties.getProperty("NSW_2_47").equals(functionId))
		{
			HtmlPage = "ADFinMBlue";
		}
		else if (configProperties.getProperty("NSW_2_48").equals(functionId))
		{
			HtmlPage = "ADFinRWarn";
		}
		else if (configProperties.getProperty("NSW_2_49").equals(functionId))
		{
			HtmlPage = "ADFinOBlue";
		}
		else if (configProperties.getProperty("NSW_2_50").equals(functionId))
		{
			HtmlPage = "ADFinOStrong";
		}
		else if (configProperties.getProperty("NSW_2_51").equals(functionId))
		{
			HtmlPage = "ADFinRBlue";
		}
		else if (configProperties.getProperty("NSW_2_52").equals(functionId))
		{
			HtmlPage = "ADFinEpsRank";
		}
		else if (configProperties.getProperty("NSW_2_53").equals(functionId))
		{
			HtmlPage = "ADFinNetRank";
		}
		else if (configProperties.getProperty("NSW_2_54").equals(functionId))
		{
			HtmlPage = "ADFinLowerNet";
		}
		else
		{
			HtmlPage = "";
		}
		return ConfigManager.getInstance().getHtmlPage(HtmlPage);
	}
	protected String getBaseUrl()
	{
		return this.baseUrl;
	}
	private void setBaseUrl(String url)
	{
		this.baseUrl = url;
	}

	/**
	 * Sends one request per call and leaves the rest to its callbacks; the progress dialog is
	 * expected to be showing already, since every outcome dismisses it. stkid and type are used
	 * only in the telegram branch; in HTML file mode only functionID matters.
	 */
	protected void loadPage(String stkid, String type, String functionID)
	{
		// Both branches overwrite this; a negative value from either send is reported through
		// AlertHelper below.
		int ret = -1;
		if(AppConfig.isHtmlFileMode())
		{
			String htmlFile = resolveHtmlPage(functionID);
		
			ret = PublishTelegram.getInstance().sendHtmlQuery(htmlFile, new QueryCallback() {
	
				@Override
				public void onResponse(QueryResult results)
				{
					// Both codes must be zero; any other combination counts as a failed query and
					// shows GetStockInfoError.
					if (results.resultCode == 0 && results.errorCode == 0)
					{
						if(results.content!=null)
						{
							saveHtml(results.content);
							// The list file is named after functionItem, e.g. functionItem "A1"
							// reads "A1.lst". A null result stops the page from being shown even
							// though saveHtml has already stored the HTML.
							lstFile = readFileContent(functionItem + ".lst");
							if(lstFile == null)
							{
								// The [M0] placeholder in the message is replaced by functionItem,
								// so the toast names the list that could not be read.
								String s = languageProps.getProperty("GetLstError").replace("[M0]", functionItem);
								ToastUtil.show(activity, s);
								pageNavigator.dismissProgressDialog();
							}
							else
							{
								// Gives subclasses a file URL for the web folder under the app's
								// private files directory.
								setBaseUrl("file://" + activity.getFilesDir().getPath() + "/web/");
								// showLocalPage runs through the handler rather than inside this
								// callback; lstFile has to be assigned before the message is sent
								// because the handler reads it.
								handler.sendEmptyMessage(0);
							}
						}
						else
						{
							//沒有電文回傳
							ToastUtil.show(activity, languageProps.getProperty("GetStockInfoError"));
							pageNavigator.dismissProgressDialog();
						}		
					}
					else
					{
						ToastUtil.show(activity, languageProps.getProperty("GetStockInfoError"));
						pageNavigator.dismissProgressDialog();
					}
				}
	
				@Override
				public void onClosed()
				{
					//載入資料TimeOut回傳
					ToastUtil.show(activity, languageProps.getProperty("GetStockInfoTimeout"));
						pageNavigator.dismissProgressDialog();
					return;
				}
			});
		}
		else
		{
			// Publishes on the "S" connection, the same one onActivityCreated checks before
			// calling loadPage; a null stkid is sent as an empty string.
			ret = PublishTelegram.getInstance().publish(
				"S",
				ConfigManager.getInstance().buildTelegram(stkid == null ? "" : stkid, type, "00000000000000", "", functionID, "Y"), "TDATA", new QueryCallback() {

				@Override
				public void onResponse(QueryResult results)
				{
					if (results.resultCode == 0 && results.errorCode == 0)
					{
						if(results.data!=null)
						{
							// This reply arrives as bytes and is turned into text by ByteCodec
							// before saving, whereas the HTML query branch receives text directly
							// in content.
							byte [] result = results.data;
							String s = "";
							s=ByteCodec.toText(result);
							saveHtml(s);
							lstFile = readFileContent(functionItem + ".lst");
							if(lstFile == null)
							{
								String s2 = languageProps.getProperty("GetLstError").replace("[M0]", functionItem);
								ToastUtil.show(activity, s2);
								pageNavigator.dismissProgressDialog();
							}
							else
							{
								setBaseUrl("file://" + activity.getFilesDir().getPath() + "/web/");
								handler.sendEmptyMessage(0);
							}
						}
						else
						{
							//沒有電文回傳
							ToastUtil.show(activity, languageProps.getProperty("GetStockInfoError"));
							pageNavigator.dismissProgressDialog();
						}		
					}
					else
					{
						ToastUtil.show(activity, languageProps.getProperty("GetStockInfoError"));
						pageNavigator.dismissProgressDialog();
					}
				}
	
				@Override
				public void onClosed()
				{
					//載入資料TimeOut回傳
					ToastUtil.show(activity, languageProps.getProperty("GetStockInfoTimeout"));
						pageNavigator.dismissProgressDialog();
					return;
				}
			}, ProtocolMessage.NOTIFY_ON_TIMEOUT);
		}
		
		// Handles a send that failed immediately in either branch; here the dialog is closed
		// through loadingIndicator, the object that showed it in onActivityCreated.
		if( ret < 0 )
		{
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, ret));
			loadingIndicator.dismissProgressDialog();
			return;
		}
	}
	/**
	 * Built with a Callback and no explicit Looper, so it binds to the looper of the thread that
	 * constructs the fragment. Every message, whatever its what value, shows the page from lstFile
	 * and dismisses the dialog.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			showLocalPage(lstFile);
			 pageNavigator.dismissProgressDialog();
			return true;
		}
	
	});
	/**
	 * Subclass hooks, used by loadPage in this order: saveHtml stores the fetched text,
	 * readFileContent loads the .lst file and returns null on failure, and showLocalPage displays
	 * the result.
	 */
	protected abstract void showLocalPage(String lst);
	protected abstract String readFileContent(String fileName);
	protected abstract void saveHtml(String data);
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Without a connected "S" socket nothing is requested and no progress dialog is shown.
		if(PushManager.getInstance().isSocketConnected("S"))
		{
			loadingIndicator.showProgressDialog();
			loadPage(stkId, type,functionId);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over the arguments, and its keys must match those written
		// in onSaveInstanceState, including the upper-case "functionID" and "stkID". Only the
		// argument path defaults type to ""; a key missing from saved state leaves the field null.
		if(savedInstanceState!=null){
			functionItem = savedInstanceState.getString("functionItem");
			functionName = savedInstanceState.getString("functionName");
			functionId = savedInstanceState.getString("functionID");
			stkId = savedInstanceState.getString("stkID");
			type = savedInstanceState.getString("type");
		}else{
			functionItem = arguments.getString("functionItem");
			functionName = arguments.getString("functionName");
			functionId = arguments.getString("functionID");
			stkId = arguments.getString("stkID");
			type = arguments.getString("type","");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("functionItem", functionItem);
		outState.putString("functionName", functionName);
		outState.putString("functionID", functionId);
		outState.putString("stkID", stkId);
		outState.putString("type", type);
		
	}

}
