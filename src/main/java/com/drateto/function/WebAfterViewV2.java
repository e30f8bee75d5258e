package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.brokerage.*;
import app.ui.AlertHelper;
import brokerage.DealerFragment;
import keys.BundleKeys;

/**
 * A stock information row's page (event WebAfterViewV2, from StockInfoMenuFragment): the stock's native page that the
 * row's functionID names, as this screen's child, or else the after-market web page of BaseWebFragment. The page tells
 * where it was (1031: its tab; 1032: its popup's choice; 1099 and 1002: it leaves for another screen), and is made
 * again on that tab and popup when the user comes back. It also shows the chart of a chip page's row (event
 * TechniqueDiagramAfter, with its stkItem), as the page the event names.
 */
public class WebAfterViewV2 extends BaseWebFragment {
	private WebView webView;
	private int moveTabTo = -1;
	private Bundle popup;
	/** The page last given its stock: a page made anew also shows its choices from their defaults. */
	private BaseFragment shownPage;

	/**
	 * The native page of a function id; null for a web page. The short pages (with a see-more footer, which reports to
	 * the screen above their holder) are held in a host of their own, which makes them when nested.
	 */
	static BaseFragment createPage(String functionId, boolean nested) {
		switch (functionId == null ? "" : functionId) {
			case "NativeSpBroker": return nested ? new BrokerFragment() : new WebAfterViewV2();
			case "NativeSpBrokerPaid": return nested ? new BrokerageTradeFragment() : new WebAfterViewV2();
			case "NativeSpWDealer": return nested ? new DealerFragment() : new WebAfterViewV2();
			case "NativeSpCorp": return nested ? new InstitutionalTradeFragment() : new WebAfterViewV2();
			case "NativeProfitLossList": return new ProfitLossListFragment();
			case "NativeBalanceSheetList": return new NativeBalanceSheetFragment();
			case "NativeCashFlowList": return new CashFlowListFragment();
			case "NativeProfitAblilityList": return new ProfitAbilityFragment();
			case "NativeSolvencyList": return new SolvencyFragment();
			case "NativeOperatingCapacityList": return new OperatingCapacityFragment();
			case "NativeMonthlyIncomeStatement": return new MonthlyIncomeFragment();
			case "NativeProjectionMarketingPortfolio": return new PmPortfolioFragment();
			case "NativeEveryYearDividend": return new EveryYearDividendPage();
			case "NativeXDXRDRList": return new DividendListFragment();
			case "NativeStockBaseData": return new StockBaseDataFragment();
			case "NativeTransInvestInfo": return new NativeTransInvestFragment();
			case "NativeBuyTreasuryStock": return new BuyTreasuryStockFragment();
			case "NativeStockADJornal": return new StockAdjornalFragment();
			case "NativeBrokerageBuySellPaid": return new ChipAnalysisFragment();
			case "NativeSpNewChipPaid": return new ChipTrendFragment();
			case "NativeBrokerageBuySell": return new BrokersEntryExitFragment();
			case "NativeSpNewWDealer": return new NativeSpNewWDealerFragment();
			case "NativeSpNewMDealer": return new SpNewMDealerFragment();
			case "NativeSpNewCorp": return new InstitutionalInvestorsFragment();
			case "NativeSpNewWCorp": return new InstitutionalTradeFragment();
			case "NativeSpNewChip": return new ChipFragment();
			case "NativeStockJurisdictionDistribution": return new StockJurisdictionFragment();
			case "NativeSpNewDeposit": return new NativeSpNewDepositFragment();
			case "NativeDirectorsGetStock": return new NativeDirectorsGetStockFragment();
			case "NativeDirectorsQuality": return new DirectorQualityFragment();
			case "NativeHoldStockTrans": return new HoldStockTransFragment();
			case "NativeSpNewLoan": return new NativeSpNewLoanFragment();
			case "NativeSupportPressure": return new NativeSupportPressureFragment();
			case "NativeSpNewWPrice": return new WarrantPriceFragment();
			case "NativeReleateProduct": return new NativeRelateProductFragment();
			case "TechniqueDiagramAfter": return new TechniqueDiagramFragment();
			default: return null;
		}
	}

	/** The stock of the row: the stock page's, or one of the row's code. */
	private STKItem stock() {
		Bundle last = AlertHelper.getLastStockBundle();
		STKItem item = last == null ? null : (STKItem) last.getParcelable(BundleKeys.STOCK_ITEM);
		if (item == null || !item.code.equals(stkId)) {
			item = new STKItem();
			item.code = stkId;
		}
		return item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (functionId == null && arguments.getParcelable("stkItem") != null) {
			// an event's page: the event is the screen's tag
			functionId = getTag();
			stkId = ((STKItem) arguments.getParcelable("stkItem")).code;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(activity);
		root.setId(R.id.entry_exit_content);
		webView = new WebView(activity);
		root.addView(webView);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadingIndicator.setTitleText(functionName);
		BaseFragment page = createPage(functionId, arguments.getBoolean("Nested"));
		if (page == null) {
			// a web page (a smart-pick screening's) is a screen of its own: its bar names it, its back button leaves it
			View bar = LayoutInflater.from(activity).inflate(LayoutIds.actionbar_normal, null);
			((TextView) bar.findViewWithTag("Text")).setText(functionName);
			((TextView) bar.findViewWithTag("BtnLeft")).setText(properties.getProperty("BACK", ""));
			bar.findViewWithTag("BtnLeft").setOnClickListener(v -> activity.onBackPressed());
			bar.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);
			getSupportActionBar().setCustomView(bar);
			return;
		}
		webView.setVisibility(View.GONE);
		// the native after-market pages are on while one is shown
		AppConfig.enableNativeAfter = true;
		Bundle args = new Bundle();
		args.putString("stkID", stkId);
		args.putString("idCode", stkId);
		args.putParcelable("stkItem", stock());
		args.putString("fun_id", functionId);
		args.putInt("moveTabTo", moveTabTo);
		if (popup != null) {
			args.putAll(popup);
		}
		if (page instanceof WebAfterViewV2) {
			args.putString("functionID", functionId);
			args.putString("functionName", functionName);
			args.putBoolean("Nested", true);
		}
		// a nested host's page is the short one
		args.putBoolean("Simple", arguments.getBoolean("Nested"));
		page.setArguments(args);
		getChildFragmentManager().beginTransaction().replace(R.id.entry_exit_content, page).commitNow();
	}

	@Override
	public void onResume() {
		super.onResume();
		BaseFragment page = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.entry_exit_content);
		if (page != null) {
			page.setStockItem(stock());
			page.onRefresh();
			if (page != shownPage && page instanceof BaseStockFragment) {
				((BaseStockFragment) page).resetToDefaults();
			}
			shownPage = page;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1031) {
			moveTabTo = data.getIntExtra("NativeBackTab", -1);
		} else if (requestCode == 1032) {
			popup = new Bundle();
			popup.putBoolean("needShowCMPintPop", true);
			popup.putInt("CMPintPopDType", data.getIntExtra("popDType", 0));
			popup.putInt("CMPintPopFType", data.getIntExtra("popFType", 0));
			popup.putInt("CMPintPopPosition", data.getIntExtra("popPosition", 0));
		} else if (requestCode == 1099 || requestCode == 1002) {
			popup = null;
		}
	}

	@Override
	protected void loadPage(String stkid, String type, String functionID) {
		if (createPage(functionID, false) != null) {
			loadingIndicator.dismissProgressDialog();
		} else {
			super.loadPage(stkid, type, functionID);
		}
	}

	@Override
	protected void showLocalPage(String lst) {
		webView.loadDataWithBaseURL(getBaseUrl(), lst, mimeType, encoding, null);
	}

	@Override
	protected String readFileContent(String fileName) {
		// the app's web files (files/web), else the layouts that it ships (assets/web)
		byte[] content = app.util.ConfigLoader.readFile(activity, "web/" + fileName);
		return content == null ? null : new String(content, StandardCharsets.UTF_8);
	}

	@Override
	protected void saveHtml(String data) {
		try {
			File file = new File(activity.getFilesDir(), "web/" + functionItem + ".htm");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			// the page is shown without the reply
		}
	}
}
