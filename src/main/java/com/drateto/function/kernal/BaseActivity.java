/*
 * Hosts the app's screens as fragments in one content frame and builds the bottom menu bars whose
 * buttons send menu codes to MenuClickHandler. It also runs the progress overlays, a floating
 * share icon that captures the screen, back-key handling that can end in an exit dialog, and the
 * routing of activity results to fragments. Calls that may come from other threads are posted as
 * messages to mainHandler, which shows fragments and progress views in the order they were sent. A
 * static result listener and static AppConfig flags are shared with the rest of the app. Concrete
 * subclasses supply the host services declared as abstract methods at the end.
 */
package com.drateto.function.kernal;


import dialog.DialogUtil;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drateto.function.BaseFragment;
import com.drateto.function.DimenIds;
import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.Menu;
import com.drateto.function.util.OnFinishService;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.MenuBarInterface;
import com.drateto.variable.utility.ScreenCaptureUtility;
import com.drateto.widget.CellToolBar;
import com.drateto.widget.CellToolBarV2;
import com.drateto.widget.DrawerController;
import com.drateto.widget.FloatingIconView;
import com.drateto.widget.DratetoTextView;

import app.callback.ActivityResultCallback;

import app.ui.Analytics;
import com.drateto.function.FragmentLauncher;
import app.ui.InputValidator;
import app.ui.MenuClickHandler;
import app.ui.AlertHelper;
import app.ui.StockRowBinder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import action.ActionHub;
import action.KeyHandlerFragment;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

import storage.PreferenceStore;

import app.ad.AdStatus;

import app.net.NetworkManager;
import app.net.ServerConnection;

import app.log.ErrorLogger;

/**
 * Abstract base that implements the IFunction and MenuBarInterface callbacks for every subclass;
 * the subclass supplies the stock, list, permission, analytics and login services through the
 * abstract methods at the end of the class.
 */
public abstract class BaseActivity extends AppCompatActivity implements IFunction, MenuBarInterface{
	
	/** Result listener for start an activity for result*/
	private static ActivityResultCallback activityResultListener;
	
	/** View for pressing share button*/
	protected FloatingIconView shareView;

	/** Bottom tool bar*/
	private CellToolBar bottomToolBar;
	/** Short-cut tool bar*/
	private CellToolBarV2 shortCutToolBar;

	/** Sub menu tool bar, except the main tool bar*/
	protected RelativeLayout bottomBarLayout;
	/**
	 * Filled by bindBottomBarButtons, one slot per code in the chosen list; setBottomButtonText
	 * reads bottomTextViews by position, so it needs this binding to have run first.
	 */
	private ImageView[] bottomImageViews;
	private DratetoTextView[] bottomTextViews;
	/**
	 * Codes and names of the bound bar, also sent to the current fragment as string arrays.
	 */
	private String[] bottomCodes;
	private String[] bottomNames;
	
	/** Bottom menu layout, below fragment content frame*/
	private LinearLayout bottomMenuLayout;
	
	/** Secondary tool bar*/
	private CellToolBar secondaryToolBar;
	
	/** Fragment in the same activity at content frame*/
	private Fragment contentFragment;
	
	/** When activity start a new fragment, use this progress for waiting*/
	private View activityProgressBar;
	
    /**
     * Filled by buildToolbarButtons with every generated button, in slot order, and kept public so
     * other code can reach the buttons.
     */
    public ImageView[] bottomMenuButtons;
	/** A simple progress view, when statring new activity from another or update data in activity*/
	private View noProgressBar;
	/**
	 * Message codes for mainHandler; any other code makes its callback return false.
	 */
	private final int MSG_SHOW_FRAGMENT = 0;
	private final int MSG_SHOW_ACTIVITY_PROGRESS = 1;
	private final int MSG_HIDE_ACTIVITY_PROGRESS = 2;
	private final int MSG_SHOW_NO_PROGRESS = 3;
	private final int MSG_HIDE_NO_PROGRESS = 4;
	
	/**
	 * Made with no Looper argument, so the handler uses the looper of the thread that constructs
	 * the activity, the main thread. Every case therefore touches views on the UI thread,
	 * whichever thread sent the message.
	 */
	private Handler mainHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			switch( msg.what ){
			case MSG_SHOW_FRAGMENT:
				// The Bundle comes from doFunctionEvent as msg.obj; the fragment is shown with no
				// source fragment and flag 0.
				Bundle args = (Bundle)msg.obj;
				
				// Show content fragment
				FragmentLauncher.show(
					BaseActivity.this, BaseActivity.this.getSupportFragmentManager(), 
					IdRes.content_frame, args, null, 0);
				
				return true;
				
			case MSG_SHOW_ACTIVITY_PROGRESS:
				showActivityProgressBar();
				return true;
				
			case MSG_HIDE_ACTIVITY_PROGRESS:
				// The view is looked up lazily and made INVISIBLE rather than GONE, so it keeps
				// its place in the layout. A hide message for a bar that is not visible does
				// nothing.
				if( activityProgressBar == null ) 
					activityProgressBar = BaseActivity.this.findViewById(IdRes.activity_progress_bar);
				
				if( activityProgressBar != null && activityProgressBar.getVisibility() == View.VISIBLE ){
					activityProgressBar.setVisibility(View.INVISIBLE);
				}
				
				return true;
				
			case MSG_SHOW_NO_PROGRESS:
				
				// Show waiting progress
				noProgressBar = BaseActivity.this.findViewById(IdRes.no_progress_bar);
				// The view is looked up again on each message, which also refreshes the field that
				// isProgressDialogShowing reads. bringToFront raises it above the other children
				// of its parent, so it covers the content.
				noProgressBar.setVisibility(View.VISIBLE);
				noProgressBar.bringToFront();
				
				return true;
				
			case MSG_HIDE_NO_PROGRESS:
				
				// Hide waiting progress
				noProgressBar = BaseActivity.this.findViewById(IdRes.no_progress_bar);
				// GONE also frees the space the view took while it was shown.
				noProgressBar.setVisibility(View.GONE);
				
				return true;
			}
			
			return false;
		}
		
	});
	
	@Override
	public void showFragmentInManager(Bundle args, FragmentManager fm, int contentFrameId) {
		// Uses flag 0 and no source fragment; unlike showFragmentOnContent, the caller picks both
		// the manager and the frame.
		showFragmentOnUi(args, fm, contentFrameId, 0, null );
	}
	
	@Override
	public void showFragmentOnContent(Bundle args, int flag, Fragment fromFragment) {
		showFragmentOnUi(args, getSupportFragmentManager(), IdRes.content_frame, flag, fromFragment);
	}
	
	@Override
	public void showFragmentOnUi(final Bundle args, final FragmentManager fm, final int contentFrameId, final int flag, final Fragment fromFragment) {
		
		// runOnUiThread runs the show at once on the UI thread and posts it from any other thread,
		// so callers on worker threads can use this method.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				FragmentLauncher.show(BaseActivity.this, fm, contentFrameId, args,
					fromFragment, flag);
			}
		});
	}

	@Override
	public void onFunctionStart(Activity activity, String code){
	}

	/** Notify must exit function*/
	private Handler exitHandler = new Handler(){
		
		public void handleMessage(Message msg){
			
			if( msg.what == 1 )
				showExitDialog();
		}
	};
	
	/** set to listen activity result
	 * @param listener
	 */
	public static void setActivityResultListener( ActivityResultCallback listener ){
		// Overwrites any earlier listener; passing null stops the forwarding in onActivityResult.
		activityResultListener = listener;
	}

	/**
	 * Builds the version-2 bar only when a layout has been set and still has no children, so
	 * repeated showBottomMenu calls don't add buttons twice. The null root view is fine because
	 * version 2 never reads it.
	 */
	private void setupBottomBarIfEmpty(int bottomBarVersion){
		if(bottomMenuLayout!=null){
			if(bottomMenuLayout.getChildCount()==0){
				setupBottomBar(bottomBarVersion,null);
			}
		}
	}
	/**
	 * 依設定的 code 產生底部按鈕，並放上對應的 image。
	 * 該 tag 保留按鈕對應的 code。
	 */
	private void buildToolbarButtons(){

		// put the buttons into layout
		bottomMenuLayout.removeAllViews();
		// Clearing the old children first lets the bar be rebuilt without duplicates; height comes
		// from the toolbar_height dimension.
		bottomMenuLayout.setBackgroundColor(Color.rgb(41, 47, 50));
		bottomMenuLayout.getLayoutParams().height = (int)getResources().getDimension(DimenIds.toolbar_height);

		// get button code
		String[] buttonCodes;
		try {
			// When BUTTON_Code is absent, getProperty gives null and split throws. The catch then
			// switches to BUTTON_CODE_DEFAULT and logs the exception together with the servers in
			// use.
			buttonCodes = (ConfigLoader.getConfig(this).getProperty("BUTTON_Code")).split(",");
		} catch (Exception head) {
			// 若有異常則使用此組
			buttonCodes = (ConfigLoader.getConfig(this).getProperty("BUTTON_CODE_DEFAULT")).split(",");
			// Builds one "name=domain=====" entry per connection; two connections A and B give
			// "A=dA=====B=dB=====". The current server is used when set, otherwise the first IP.
			StringBuffer err = new StringBuffer();
			
			NetworkManager networkManager = NetworkManager.getInstance();
			
			ServerConnection[] scs = networkManager.getServerConnections();
			
			if( scs != null ){
				for( ServerConnection sc : scs ){
					
					err.append(sc.serverName);
					err.append("=");
					err.append(networkManager.extractDomain(sc.currentServer != null?sc.currentServer:sc.getIps()[0]));
					err.append("====="); 
				}
			}
			ErrorLogger.log(head, err.toString());
		}

		// Each button has weight 1, so the row's spare width is split evenly among the buttons.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		lp.weight = 1;

		Drawable[] buttonDrawable = new Drawable[buttonCodes.length];

		// For these three app types slot 4 shows the code at index 5, so one code fewer becomes a
		// button.
		boolean supdv = AppConfig.appType == 100002 ||
				        AppConfig.appType == 100003 ||
		                AppConfig.appType == 100004;
		ImageView[] btn;
		// With six codes and supdv set, five buttons are made and slot 4 takes code 5. In every
		// other case exactly five buttons are made from indexes 0 to 4, so the list needs at least
		// five codes.
		if( supdv ){ 
			btn = new ImageView[ buttonCodes.length-1 ];
		} else {
			btn = new ImageView[5];
		}
		bottomMenuButtons = new ImageView[btn.length];
		// button image
		for( int i=0; i<buttonCodes.length; i++ ) {

			// A drawable is loaded for every code, including ones with no button, from the app's
			// private file "<code>.png"; a missing file gives a plain black drawable.
			try {
				buttonDrawable[i] = readCachedDrawable(buttonCodes[i] + ".png");
			} catch (FileNotFoundException e) {
				buttonDrawable[i] = new ColorDrawable(Color.BLACK);
			}
		}

		for( int i=0; i<btn.length; i++ ) {

			btn[i] = new ImageView(this);
			btn[i].setScaleType(ImageView.ScaleType.FIT_XY);

			// Copied into finals so each click listener keeps its own slot and code.
			final int position = i;
			final String code;
			// Slot 4 under supdv takes its image, tag and click code from index 5; every other
			// slot uses its own index.
			if( !supdv || i != 4 ){

				btn[i].setImageDrawable(buttonDrawable[i]);
				btn[i].setTag(buttonCodes[i]);
				btn[i].setContentDescription(buttonCodes[i]);
				code = buttonCodes[i];

			} else {

				btn[i].setImageDrawable(buttonDrawable[5]);
				btn[i].setTag(buttonCodes[5]);
				btn[i].setContentDescription(buttonCodes[i]);
				code = buttonCodes[5];

			}
			
			btn[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In this mode each click first writes "9" to the FBS_MenuMode preference,
					// then tracks and handles the click.
					if(AppConfig.isFbsMenuMode){
						PreferenceStore fbsPerf = new PreferenceStore(BaseActivity.this);
						fbsPerf.load();
						fbsPerf.putString("FBS_MenuMode", "9");
					}
					// The click is tracked with its code and slot, then handled with this activity
					// passed both as the context and as the menu bar interface.
					Analytics.getInstance().trackMenuClick(BaseActivity.this, code, position);

					MenuClickHandler.handleMenuClick(BaseActivity.this, code, null, BaseActivity.this, null);
				}
			});

			// Kept in the public array as well as added to the layout, so both hold the same view
			// objects.
			this.bottomMenuButtons[i] = btn[i];

			bottomMenuLayout.addView(btn[i],lp);
		}
	}

	/**
	 * 綁定 xml 中定義的底部按鈕，
	 * 並設定每個按鈕的圖示、名稱與點擊動作。
	 */
	private void bindBottomBarButtons(View rootView){

		final String[] codeList;
		String[] nameList;

		// rootView must contain this layout. findViewById on a view returns the view itself when
		// its own id matches, so the next line makes the bottom layout itself visible.
		bottomBarLayout = rootView.findViewById(IdRes.stock_detail_frame_bottom);
		bottomBarLayout.findViewById(IdRes.stock_detail_frame_bottom).setVisibility(View.VISIBLE);
		// Lifting the bar 10dp in Z and elevation draws it above the content with a shadow.
		ViewCompat.setTranslationZ(bottomBarLayout , DisplayUtil.dpToPx(this, 10));
		ViewCompat.setElevation(bottomBarLayout, DisplayUtil.dpToPx(this, 10));

		// The trade lists are used when trading is on, unless the app type is 100003 and
		// showTradeButtons is off.
		if (AppConfig.hasTrade && (AppConfig.appType != 100003 || AppConfig.showTradeButtons)) {
			codeList = (ConfigLoader.getConfig(this).getProperty("BUTTON_CODE_V1_DEFAULT_TRADE")).split(",");
			nameList = (ConfigLoader.getConfig(this).getProperty("BUTTON_NAME_V1_DEFAULT_TRADE")).split(",");
		} else {
			codeList = (ConfigLoader.getConfig(this).getProperty("BUTTON_CODE_V1_DEFAULT")).split(",");
			nameList = (ConfigLoader.getConfig(this).getProperty("BUTTON_NAME_V1_DEFAULT")).split(",");
		}


		// The arrays are sized by the code count, while the loop below runs over the layout's
		// children, so the layout must not have more children than there are codes and names.
		bottomImageViews = new ImageView[codeList.length];
		bottomTextViews = new DratetoTextView[codeList.length];
		bottomCodes = codeList;
		bottomNames = nameList;

		// 通知目前的 Fragment 底部按鈕的代碼與名稱
		Bundle bottomArgs = new Bundle();
		// The codes and names go to the fragment in the content frame as an onActivityResult call
		// with request 1011 and result 0, so a fragment must be present when the bar is bound.
		bottomArgs.putStringArray("bottomCodeArray", bottomCodes);
		bottomArgs.putStringArray("bottomNameArray", bottomNames);
		Intent intent = new Intent();
		intent.putExtras(bottomArgs);
		getCurrentFragment().onActivityResult(1011, 0, intent);

		for (int i = 0; i < bottomBarLayout.getChildCount(); i++) {
			final int position = i;
			ViewGroup btn = (ViewGroup)bottomBarLayout.getChildAt(i);
			// Each child is expected to be a ViewGroup holding the ImageView at index 0 and the
			// DratetoTextView at index 1.
			ImageView imageView = (ImageView) btn.getChildAt(0);

			// Each button's icon is fixed at 24dp high and scaled to fit inside it.
			imageView.getLayoutParams().height = (int) DisplayUtil.dpToPx(this, 24);

			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			DratetoTextView tv = (DratetoTextView) btn.getChildAt(1);

			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(DisplayUtil.dpToPx(this, 8));
			tv.setTextColor(Color.WHITE);
			tv.setText(nameList[i]);

			btn.setContentDescription(codeList[i]);

			// set listener
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A failure while tracking is printed and ignored, so the click is still
					// handled.
					try {
						Analytics.getInstance().trackMenuClick(BaseActivity.this, codeList[position], position);
					}catch (Exception ex) {
						ex.printStackTrace();
					}
					MenuClickHandler.handleMenuClick( BaseActivity.this, codeList[position],
							null, BaseActivity.this, null);
				}
			});

			// 如果是首頁按鈕
			if (codeList[position].equals("BUTTOM_B1")) {
				imageView.setImageResource(DrawableIds.btn_short_home);
			// 如果是選股精靈按鈕
			} else if (codeList[position].equals("BUTTOM_B2")) {
				imageView.setImageResource(DrawableIds.btn_short_chooseprice2);
			// 智能理財
			} else if (codeList[position].equals("BUTTOM_B3")) {
				imageView.setImageResource(DrawableIds.btn_short_intfinance);
			//加入選股
			} else if (codeList[position].equals("BUTTOM_B4")) {
				imageView.setImageResource(DrawableIds.btn_short_addchoose);
			} else if (codeList[position].equals("BUTTOM_B51")) {
				imageView.setImageResource(DrawableIds.btn_short_voicebuy);
			//語音下單
			} else if (codeList[position].equals("BUTTOM_B52")) {
				imageView.setImageResource(DrawableIds.btn_short_voicebuy);
			} else if (codeList[position].equals("CUSTOM_ORDER_DLALOG")) {
				imageView.setImageResource(DrawableIds.btn_short_voicebuy);
			} else if (codeList[position].equals("BUTTOM_B11")){
				imageView.setImageResource(DrawableIds.btn_short_tradecheck);
			}  else if (codeList[position].equals("BUTTOM_CHANNEL_SMARTORDER")){
				imageView.setImageResource(DrawableIds.btn_short_smartorder);
			} else if (codeList[position].equals("BUTTOM_I1")){
				imageView.setImageResource(DrawableIds.btn_short_index);
			} else{
				Drawable[] buttonDrawable = new Drawable[1];
				try {
					// 嘗試由手機快取取得圖片
					buttonDrawable[0] = readCachedDrawable(codeList[position] + ".png");
				} catch (FileNotFoundException e) {
					// 若找不到就顯示黑底圖案
					buttonDrawable[0] = new ColorDrawable(Color.BLACK);
				}
				imageView.setImageDrawable(buttonDrawable[0]);
			}

			// save image for showing/hiding
			bottomImageViews[i] = imageView;
			bottomTextViews[i] = tv;
		}

	}
	
	/**
	 * openFileInput reads from the app's private files and throws FileNotFoundException when the
	 * file is absent, which callers turn into a black drawable. The stream is always closed, and a
	 * failure to close is ignored.
	 */
	private Drawable readCachedDrawable(String fileName) throws FileNotFoundException {
		InputStream in = openFileInput(fileName);
		try {
			return Drawable.createFromStream(in, fileName);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void postExitDialog(){
		// Only sends the message; the dialog appears on a later pass of the handler's loop.
		exitHandler.sendEmptyMessage(1);
	}
		
	private void showExitDialog(){
		
		// The dialog texts come from the messages properties. When OPEN_RELOGIN is set and not
		// "N", the dialog has confirm, relogin and cancel buttons; otherwise it has confirm and
		// cancel plus a cancel listener.
		Properties properties = ConfigLoader.getMessages(this);
		
		if (ConfigLoader.getConfig(this).getProperty("OPEN_RELOGIN") != null && !ConfigLoader.getConfig(this).getProperty("OPEN_RELOGIN").equals("N")) {
			DialogUtil.createThreeButtonDialog(this, properties.getProperty("EXIT_APP_ASK"),
				properties.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitApp();
					}
				}, properties.getProperty("RELOGIN"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Relogin order: connections are reconnected and the trade host is reset
						// (the trade user signed out) before the flow state changes and the dispatch fires.
						dialog.dismiss();
						// The login state is set first, then connections are reconnected and the
						// dispatcher is reset, so the flow state change and the dispatch see the
						// reset session.
						AppConfig.setLoginState(1);
						NetworkManager nm = NetworkManager.getInstance();
						nm.reconnectAll();
						ActionHub.dispatcher.reset();
						FlowManager fm = FlowManager.getInstance();
						fm.setState(6);
						if(ActionHub.listener != null){
							ActionHub.listener.dispatch(1, null);
						}
						// the login manager logs in again and opens the menu, as the menu's exit button does
						relogin();
					}
				}, properties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		} else {
			DialogUtil.createConfirmDialog(this, properties.getProperty("EXIT_APP_ASK"), properties
					.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BaseActivity.this.exitApp();
				}
			}, properties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			}).show();
		}
	}

	/**
	 * Analytics is stopped and then released, ad state is released and, when the flag is set,
	 * OnFinishService is started. Only after that does the activity finish and System.exit(0) end
	 * the process.
	 */
	protected void exitApp() {

		Analytics.getInstance().stop();

		Analytics.getInstance().release();
		AdStatus.getInstance().release();
		if(AppConfig.startFinishService){
			startService(new Intent(getApplicationContext(), OnFinishService.class));
		}

		finish();
		System.exit(0);
	}
	
	/**
	 * Returns the name of the top back-stack entry, or "" when the stack is empty or that entry
	 * has no name.
	 */
	public String getCurrentFragmentName(){

		String fragmentName = "";

		if( getSupportFragmentManager().getBackStackEntryCount() != 0 ){

			String name = getSupportFragmentManager().
				getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount()-1).getName();
			fragmentName = name != null? name:fragmentName;
		}

		return fragmentName;
	}
	
	@Override
	public Fragment getCurrentFragment() {
		
		// Returns whatever fragment the support manager holds in content_frame, or null when it
		// holds none.
		return getSupportFragmentManager().findFragmentById(IdRes.content_frame);
	}
	
	public ViewGroup getContentFrame() {
		
		return (ViewGroup)findViewById(IdRes.content_frame);
	}
	
	@Override
	public View getBottomMenuView() {
		return bottomMenuLayout;
	}
	
	protected void showActivityProgressBar(){
		
		// Looked up lazily; bringToFront is called before showing so the bar covers the content.
		// Calling it while the bar is visible does nothing.
		if( activityProgressBar == null ) 
			activityProgressBar = findViewById(IdRes.activity_progress_bar);
		
		if( activityProgressBar != null && activityProgressBar.getVisibility() != View.VISIBLE ){
			activityProgressBar.bringToFront();
			activityProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public RelativeLayout getBottomBarLayout() {
		return bottomBarLayout;
	}
	
	@Override
	public void forwardResultToFragment(int requestCode, Bundle data) {

		// With three fragments listed as [X, A, B], A is the one before last and gets the result
		// if it is a BaseFragment. With one fragment, its target fragment gets the result instead;
		// an empty list does nothing.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
            if (fragments.size() > 1) {
                Fragment previousFragment = fragments.get(fragments.size() - 2);

                if (previousFragment instanceof BaseFragment) {
                    BaseFragment previousBaseFragment = (BaseFragment) previousFragment;

                    previousBaseFragment.onFragmentResult(requestCode, data);
                }
            } else if (getCurrentFragment() != null && getCurrentFragment().getTargetFragment() instanceof BaseFragment) {
                // the manager lists the shown screen alone: the previous one is the screen that opened it
                ((BaseFragment) getCurrentFragment().getTargetFragment()).onFragmentResult(requestCode, data);
            }
		}
	}
	
	/**
	 * Created on first use by getOverlayView and reused afterwards; the back key closes it when it
	 * is open.
	 */
	private DrawerController overlayView;
	
	/**
	 * The back-stack size last seen by the change listener; a drop below it marks a pop, which is
	 * the only case that gets tracked.
	 */
	private int backStackCount = 0;
	
    @Override
	public View getOverlayView() {
		if (overlayView == null) {
			overlayView = new DrawerController(this);
		}
		return overlayView;
	}

	public void setBottomMenuView(LinearLayout rootView) {
		// Must be called before setupBottomBar with version 2, since buildToolbarButtons draws
		// into this layout.
		bottomMenuLayout = rootView;
	}
	
	@Override
	public void setupBottomBar(int bottomBarVersion,View rootView) {
		// Version 2 builds buttons from the config codes into bottomMenuLayout; any other version
		// binds the buttons already defined inside rootView.
		if(bottomBarVersion == 2){
			buildToolbarButtons();
		}else{
			bindBottomBarButtons(rootView);
		}
	}
	
	@Override
	public LinearLayout getBottomMenuLayout() {

		return bottomMenuLayout;
	}

	@Override
	public void showDelayHint(String queryCode) {
		// Looked up once and cached. StockRowBinder fills the hint and decides whether it shows,
		// and clearing the compound drawables removes any icon set by showDelayHintWithIcon.
		if (delayHintView == null) {
			delayHintView = findViewById(IdRes.activity_delay_hint);
		}

		delayHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(this, 12));
		final boolean isShowDelay = StockRowBinder.bindDelayHint(this, queryCode, delayHintView );
		delayHintView.setCompoundDrawables(null , null , null, null);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only the visibility change is posted to the UI thread; the text and size were
				// set on the caller's thread.
				delayHintView.setVisibility(isShowDelay? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void setShortCutVisible(boolean isVisible) {
		// The flag is kept even when neither toolbar exists; the title view is looked up on each
		// call and must exist in the layout.
		isShortCutBarVisible = isVisible;
		if (shortCutToolBar != null) {
			shortCutToolBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
		if (secondaryToolBar != null) {
			secondaryToolBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
		findViewById(IdRes.short_cut_title).setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 是否已經有進度條
	 */
	@Override
	public boolean isActivityProgressShowing() {
		// Reports only the activity progress bar, not the no-progress view, and is false until
		// that bar has been looked up at least once.
		if(activityProgressBar!=null && activityProgressBar.getVisibility()==View.VISIBLE){
			return true;
		}
		return false;
	}

	@Override
	public boolean isBottomMenuLocked() {
		// Never locked here; a subclass can override this.
		return false;
	}

	@Override
	public boolean checkCredentials(String userId, String idNumberLast4, String birthday) {
		return InputValidator.matchesRule(
			userId, idNumberLast4, birthday);
	}

	@Override
	public View getBaselineView() {
		return findViewById(IdRes.activity_baseline);
	}

	@Override
	public void updateBottomMenuVisibility(boolean isVisible) {
		// Style 3 uses the shortcut toolbar instead of the bottom menu. The content frame is
		// placed above short_cut_title, and shortCutToolBar is updated only when it exists.
		if (AppConfig.bottomMenuStyle == 3) {
			// addRule with ABOVE replaces any earlier ABOVE rule, so switching between the two
			// styles moves the content frame instead of stacking rules.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(IdRes.content_frame).getLayoutParams();
			lp.addRule(RelativeLayout.ABOVE, IdRes.short_cut_title);
			findViewById(IdRes.content_frame).setLayoutParams(lp);

			if (bottomMenuLayout != null && bottomMenuLayout.getVisibility() == View.VISIBLE) {
				bottomMenuLayout.setVisibility(View.GONE);
			}

			if (isVisible) {
				if (shortCutToolBar != null)
					shortCutToolBar.setVisibility(View.VISIBLE);
				// When showing, the shortcut title appears only while the shortcut list is
				// expanded.
				findViewById(IdRes.short_cut_title).setVisibility(isShortCutExpanded ? View.VISIBLE : View.GONE);
			} else {
				if (shortCutToolBar != null)
					shortCutToolBar.setVisibility(View.GONE);
				findViewById(IdRes.short_cut_title).setVisibility(View.GONE);
			}
		} else if (bottomMenuLayout != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(IdRes.content_frame).getLayoutParams();
			// In this style the content sits above the bottom menu, and a visible shortcut bar and
			// its title are hidden first.
			lp.addRule(RelativeLayout.ABOVE, IdRes.content_bottom_menu);
			findViewById(IdRes.content_frame).setLayoutParams(lp);

			if (shortCutToolBar != null && shortCutToolBar.getVisibility() == View.VISIBLE) {
				shortCutToolBar.setVisibility(View.GONE);
				findViewById(IdRes.short_cut_title).setVisibility(View.GONE);
			}

			if (isVisible) {
				bottomMenuLayout.setVisibility(View.VISIBLE);
			} else {
				bottomMenuLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onBottomBarShown() {
	}

	@Override
	public void onBottomBarHidden() {
	}

	@Override
	public void setBottomButtonText(int position , String text){
		// position must be below the number of codes bound by bindBottomBarButtons.
		bottomTextViews[position].setText(text);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
		if( requestCode == 9901 ){ // 9901 is from sharing view
			showShareView();
			return;
		}
		
		// Order of delivery: the static listener first, then the pending content fragment once,
		// which is then cleared, or super when there is none. Requests 998 and 111 are also sent
		// to the fragment in content_frame.
		if( activityResultListener != null ){
			activityResultListener.onActivityResult(requestCode, resultCode, data);
		}
		
		if( contentFragment != null ) {
			contentFragment.onActivityResult(requestCode, resultCode, data);
			contentFragment = null;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		if( requestCode == 998 || requestCode == 111 ){ // 如果結果為998或111則通知目前的Fragment
			
			final Fragment f = getSupportFragmentManager().findFragmentById(IdRes.content_frame);
			if( f != null ){
				
				// onActivityResult already runs on the UI thread, so runOnUiThread runs this at
				// once rather than later.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						f.onActivityResult(requestCode, resultCode, data);
					}
				});
			}
		}
	}
	
	@Override
	public View showShareView(){
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		if( shareView == null ){
			
			// The params are static, so every FloatingIconView shares them. Not focusable and not
			// touch modal lets touches outside the icon reach the activity window.
			FloatingIconView.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			FloatingIconView.layoutParams.format = PixelFormat.RGBA_8888;
			FloatingIconView.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			FloatingIconView.layoutParams.gravity = Gravity.LEFT|Gravity.TOP;
			// x puts the icon one and a half icon widths from the right edge: with a 1080px screen
			// and 40dp equal to 120px, x = 1080 - 180 = 900. y is half the screen height.
			FloatingIconView.layoutParams.x = (int)(DisplayUtil.getScreenWidth(this) - (int)DisplayUtil.dpToPx(this,40) * 3 / 2);
		    FloatingIconView.layoutParams.y = (int) (DisplayUtil.getScreenHeight(this) / 2.0f);
		    FloatingIconView.layoutParams.width = (int)DisplayUtil.dpToPx(this,40);
		    FloatingIconView.layoutParams.height = (int)DisplayUtil.dpToPx(this,40);
		    
		    shareView = new FloatingIconView(this);
		    shareView.setScaleType(ImageView.ScaleType.FIT_XY);
		    shareView.setBackgroundResource(DrawableIds.btn_share_view_normal);
		    shareView.setIconOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					// 移除分享按鈕
					wm.removeViewImmediate(shareView);
					// 取得分享畫面
					Bitmap bitmap = ScreenCaptureUtility.capture(BaseActivity.this);
					try {
						// The PNG goes to the external cache as appCode + "share.png". A failure
						// anywhere from writing the file to starting the chooser only prints the
						// trace and shows a toast.
						File file = new File(getExternalCacheDir(), AppConfig.appCode+"share.png");
						FileOutputStream fos = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
						// 利用FileProvider取的圖片的Uri
						Uri uri = FileProvider.getUriForFile(BaseActivity.this, getPackageName() + ".fileprovider", file);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						intent.setType("image/*");
						startActivityForResult(Intent.createChooser(intent, 
								ConfigLoader.getMessages(BaseActivity.this).getProperty("COMMUNITY_SHARE", "社群分享")), 9901);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show(BaseActivity.this, "分享失敗");
					}
				}
			});
		    // 顯示分享按鈕
		    wm.addView(shareView, FloatingIconView.layoutParams);
		}
		else{
			
			// An icon created earlier is added again only when it is detached, so repeated calls
			// never add it twice.
			if(shareView.getParent() == null){
				wm.addView(shareView, FloatingIconView.layoutParams);
			}
		}
		
		return shareView;
	}
	
	@Override
	public void removeShareView(){
		
    	// Removes the icon only while it is attached, so calling this when it is absent or already
    	// removed is harmless.
    	if( shareView != null && shareView.getParent() != null ){
    		
    		((WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE)).removeView(shareView);
    	}
 	}
	
	@Override
	public void refreshOverlayView() {
		
		((DrawerController)getOverlayView()).refresh();
	}
	
	@Override
	public void hideActivityProgressBar(){
		// Sent through mainHandler so any thread may call this; the view change happens on the UI
		// thread.
		mainHandler.sendEmptyMessage(MSG_HIDE_ACTIVITY_PROGRESS);
	}
	
	@Override
	public void requestActivityProgressBar() {
		// Like hiding, showing goes through mainHandler and ends in showActivityProgressBar.
		mainHandler.sendEmptyMessage(MSG_SHOW_ACTIVITY_PROGRESS);
	}
	
	@Override
	protected void onStop() {

		super.onStop();

		// If the bottom menu is missing, bottomMenuOpened keeps its previous value. That value is
		// saved as IsOpenBottom.
		if( bottomMenuLayout == null )
			return;
		
		// The menu counts as open when either the bottom menu layout or the bottom toolbar is
		// visible; the result is saved as IsOpenBottom.
		if( bottomMenuLayout.getVisibility() == View.VISIBLE || (bottomToolBar != null && bottomToolBar.getVisibility() == View.VISIBLE) ){
			bottomMenuOpened = true;
		} else {
			bottomMenuOpened = false;
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// The floating icon lives in the window manager, not the activity's views, so it is
		// removed explicitly when the activity is destroyed.
		removeShareView();
	}
	
	/**
	 * 監聽返回鍵事件，將事件交給Fragment，若Fragment自行消化則不對事件作其他處理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// For the back key an open drawer is closed first, then the back-stack depth decides
		// between the exit dialog and the fragment. Every other key, and a back key not handled
		// above, goes to the fragment and then to the default handling.
		Fragment currentFragment = getCurrentFragment();

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果側邊意圖選單正在顯示，則關閉意圖選單
			if (((DrawerController)getOverlayView()).isOpen()) {
				((DrawerController)getOverlayView()).close();
				return true;
			}

			int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
			// With an empty stack, a BaseFragment or KeyHandlerFragment may handle the key;
			// otherwise the exit dialog is posted and the key is consumed.
			if( backStackEntryCount == 0 ){
				if(currentFragment != null) {
					if(currentFragment instanceof BaseFragment
							&& ((BaseFragment)currentFragment).onKeyDown(keyCode, event))
						return true;
					if(currentFragment instanceof KeyHandlerFragment
							&& ((KeyHandlerFragment)currentFragment).onKeyDown(keyCode, event))
						return true;

					postExitDialog();

					return true;
				}else{
					postExitDialog();
					return true;
				}
			} else if ( backStackEntryCount == 1 ) {
				
				FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(0);
				
				// When the single entry is the menu, the fragment gets the key only while its ad
				// is expanded; in every other case the exit dialog is posted.
				if (entry.getName().equals(EnumSet.EventType.MENU.name())) {
					
					boolean isAdShowing = false;
					if( currentFragment instanceof Menu && 
							 ((Menu)currentFragment).adExpanded == true ){
						isAdShowing = true;
					}
										
					if( isAdShowing && currentFragment instanceof BaseFragment
							&& ((BaseFragment)currentFragment).onKeyDown(keyCode, event) ) {
						return true;
					}
					postExitDialog();
					return true;
				} else {
					String appCode = AppConfig.appCode;
					// A Menu shown under a CUSTOM_FUNCTION entry also asks to exit; other single
					// entries fall through to the fragment.
					if(currentFragment instanceof Menu &&
							entry.getName().equals("CUSTOM_FUNCTION")){
						postExitDialog();	
						return true;
					}
				}
			}
		}
		
		if(currentFragment != null) {
			// 將返回鍵事件交由Fragment作處理
			if(currentFragment instanceof BaseFragment
					&& ((BaseFragment)currentFragment).onKeyDown(keyCode, event))
				return true;
			if(currentFragment instanceof KeyHandlerFragment
					&& ((KeyHandlerFragment)currentFragment).onKeyDown(keyCode, event))
				return true;
		}
		// Reached only when no fragment handled the key; the activity's default handling applies.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();

		// Checked on every resume, so a changed share setting takes effect the next time the
		// activity comes back.
		if (ConfigLoader.isShareEnabled(this)) { // 如果允許截圖分享，顯示分享圖示

			showShareView();
		} else {

			removeShareView();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Stored in static config as the current activity for other code to reach.
		AppConfig.currentActivity = this;
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			
			@Override
			public void onBackStackChanged() {
				
				Fragment fragment = getSupportFragmentManager().findFragmentById(IdRes.content_frame);
				int currentBackStackCount = getSupportFragmentManager().getBackStackEntryCount();

				// Returning to the Menu hides the bottom bar. Tracking runs only on a pop: going
				// from 2 entries to 1 is tracked, while pushing from 1 to 2 is not.
				if(fragment instanceof Menu){
					// The menu is the home screen, which the bottom bar's screens leave it for: the bar goes.
					updateBottomMenuVisibility(false);
					if(backStackCount > currentBackStackCount){
						Analytics.getInstance().trackScreen("Menu");
					}
				}else{

					if(fragment instanceof BaseFragment){
						if(backStackCount > currentBackStackCount){
							// A BaseFragment shown again after a pop is tracked with the request
							// arguments it was opened with.
							Bundle reqArgs = ((BaseFragment)fragment).getRequestArgs();
							Analytics.getInstance().trackFragment(BaseActivity.this,null,fragment,reqArgs);
						}
					}
				}
				// Updated only after the comparisons above, which need the previous count.
				backStackCount = getSupportFragmentManager().getBackStackEntryCount();
                String tag = fragment.getTag();

                if(tag != null){
                    if(!fragment.getTag().equals("MENU")) {
                        if (tag.equals(EnumSet.EventType.FINANCE_LIST_MANAGERV2.name())) {

                        } else if (tag.equals(EnumSet.EventType.FINANCE_LIST_MANAGER_V3.name())) {

                        } else if (tag.equals(EnumSet.EventType.FINANCE_LIST_MANAGER_SIMPLE_V3.name())) {

                        } else if (tag.equals(EnumSet.EventType.FINANCE_LIST_MANAGER_BIG_QUOTE_V3.name())) {
                        } else {

                        }
                    }
                }
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the flag recorded by onStop; it keeps its default false if onStop never set it.
		if(bottomMenuOpened)
			outState.putBoolean("IsOpenBottom", true);
		else
			outState.putBoolean("IsOpenBottom", false);
	}

	/**
	 * Does nothing here; subclasses may override it.
	 */
	public void progressbarClick(View v){
	}
	
	/**
	 * 功能：顯示全螢幕載入等待畫面
	 */
	@Override
	public void showFullScreenProgress(final CharSequence msg){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The overlay's text is replaced only when msg is non-empty, otherwise the
				// previous text stays. The touch listener consumes every touch, so views below
				// can't be used while the overlay is shown.
				ViewGroup progressBg = (ViewGroup) findViewById(IdRes.activity_full_screen_progress_bar);
				TextView progressText = (TextView) progressBg.findViewById(IdRes.full_screen_progress_text);
				if (!TextUtils.isEmpty(msg)) {
					progressText.setText(msg);
				}
				
				progressBg.setVisibility(View.VISIBLE);
				progressBg.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 攔截觸控事件，避免傳到下層畫面
						return true;
					}
				});
			}
		});
		
	}
	
	@Override
	public void logFileSaveError(Exception e, String error) {
		// Logs the exception with a "FileSave_Error :" prefix on the message.
		ErrorLogger.log(e, "FileSave_Error :"+error);
	}

	@Override
	public void showDelayHintWithIcon(final boolean isShow){
		if (delayHintView == null){
			delayHintView = (TextView) findViewById(IdRes.activity_delay_hint);
		}
		// The hint text from the FINANCE_LIST_DELAY_HINT message, or "" when it is absent, is
		// fitted to the full screen width at 12dp in orange.
		DisplayUtil.setAutoFitText(this.delayHintView, 
				ConfigLoader.getMessages(this).getProperty("FINANCE_LIST_DELAY_HINT", ""),
				(int)(DisplayUtil.getScreenWidth(this)), 
				DisplayUtil.dpToPx(this, 12),
				Color.parseColor("#FF5500"));
		Drawable draw= getResources().getDrawable(DrawableIds.ic_delay);
		// setCompoundDrawables uses the drawable's own bounds, so they are set to 12dp square here
		// to match the text size.
		draw.setBounds( 0, 0, (int)DisplayUtil.dpToPx(this, 12), (int)DisplayUtil.dpToPx(this, 12));
		this.delayHintView.setCompoundDrawables(draw , null , null, null);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				delayHintView.setVisibility(isShow ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void refreshShortCutList() {
		if (shortCutToolBar != null) {
			PreferenceStore p = new PreferenceStore(this);
			p.load();
			// Reads the comma list SHORT_CUT_LIST_2 and always builds ten cells; an empty value
			// gives ten blank items.
			String ss = p.getString("SHORT_CUT_LIST_2", "");
			ArrayList<CellToolBar.CellItem> data = new ArrayList<>();

			if (ss.length() > 0) {
				String[] mainCode = ss.split(",");

				// A non-empty list must hold at least ten entries. "More" gets an Up or Down icon
				// depending on whether the list is expanded and is disabled, "Empty" stays a blank
				// item, and any other code gets its icon or null when the id is -1.
				for (int i = 0; i < 10; i++) {
					CellToolBar.CellItem item = new CellToolBar.CellItem();
					if (mainCode[i].equals("More")) {
						item.code = mainCode[i];
						if (isShortCutExpanded) {
							item.icon = getResources().getDrawable(AlertHelper.getFunctionIconResId(mainCode[i] + "_Up"));
						} else {
							item.icon = getResources().getDrawable(AlertHelper.getFunctionIconResId(mainCode[i] + "_Down"));
						}
						item.label = AlertHelper.getShortcutName(this, mainCode[i]);
						item.enabled = false;
					} else if (mainCode[i].equals("Empty")) {

					} else {
						item.code = mainCode[i];
						int index = AlertHelper.getFunctionIconResId(item.code);
						if (index == -1) {
							item.icon = null;
						} else {
							item.icon = getResources().getDrawable(index);
						}
						item.label = AlertHelper.getShortcutName(this, mainCode[i]);
					}
					data.add(item);
				}
			} else {
				for (int i = 0; i < 10; i++) {
					CellToolBar.CellItem item = new CellToolBar.CellItem();
					data.add(item);
				}
			}
			// The new list replaces the old one before the cells are redrawn.
			shortCutToolBar.setCellList(data);
			shortCutToolBar.refreshCells();
		}
	}

	@Override
	public void refreshBottomButtonIcons() {
		if (bottomMenuLayout != null && bottomMenuLayout.getChildCount() > 0) {
			// Reloads BUTTON_Code with no fallback and updates the buttons already in the layout;
			// each child must be an ImageView, as buildToolbarButtons makes them.
			String[] mButtonList = (ConfigLoader.getConfig(this).getProperty("BUTTON_Code")).split(",");

			for (int i = 0; i < bottomMenuLayout.getChildCount(); i++) {
				ImageView childBtn = (ImageView) bottomMenuLayout.getChildAt(i);

				final String code;
				// Uses the same slot rule as buildToolbarButtons, so for these app types slot 4
				// shows code 5.
				if ((AppConfig.appType == 100002 ||
						AppConfig.appType == 100003 ||
						AppConfig.appType == 100004) && i == 4) {

					Drawable d;
					try {
						d = readCachedDrawable(mButtonList[5] + ".png");
					} catch (FileNotFoundException e) {
						d = new ColorDrawable(Color.BLACK);
					}
					childBtn.setImageDrawable(d);
					childBtn.setTag(mButtonList[5]);
					code = mButtonList[5];
				} else {
					Drawable d;
					try {
						d = readCachedDrawable(mButtonList[i] + ".png");
					} catch (FileNotFoundException e) {
						d = new ColorDrawable(Color.BLACK);
					}
					childBtn.setImageDrawable(d);
					childBtn.setTag(mButtonList[i]);
					code = mButtonList[i];
				}

				// The replacement listener handles the click without the analytics tracking or
				// menu-mode write that the first build adds.
				childBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						MenuClickHandler.handleMenuClick(BaseActivity.this, code, null, BaseActivity.this, null);
					}
				});
			}
		}
	}

	@Override
	public void showDefaultFragment(Bundle arg) {
		// Shows the request in the content frame with flag 0 and no source fragment.
		showFragmentOnContent(arg, 0, null);
	}

	@Override
	public void showBottomMenu() {
		// Builds the version-2 bar only when it has no buttons yet.
		setupBottomBarIfEmpty(2);
	}

	/**
	 * isShortCutExpanded selects the More icon and whether the shortcut title shows.
	 */
	private boolean isShortCutBarVisible;
	private boolean isShortCutExpanded;
    private boolean bottomMenuOpened;
    /**
     * Looked up lazily and shared by both delay-hint methods.
     */
    private TextView delayHintView;

    public interface BottomBarListener{

	}

	/** Opens the screen a request names, on the UI thread. */
	@Override
	public void doFunctionEvent(Bundle request) {
		// The request Bundle travels as msg.obj, so fragment shows are queued in order with the
		// progress messages sent through the same handler.
		mainHandler.sendMessage(mainHandler.obtainMessage(MSG_SHOW_FRAGMENT, request));
	}

	@Override
	public void showProgressDialog() {
		// Goes through mainHandler so that any thread can call it.
		mainHandler.sendEmptyMessage(MSG_SHOW_NO_PROGRESS);
	}

	@Override
	public void dismissProgressDialog() {
		mainHandler.sendEmptyMessage(MSG_HIDE_NO_PROGRESS);
	}

	@Override
	public boolean isProgressDialogShowing() {
		// Reflects the field set when mainHandler handles a show or hide message; it is false
		// before the first such message is handled.
		return noProgressBar != null && noProgressBar.getVisibility() == View.VISIBLE;
	}

	/** Asks each screen shown to load its data again. */
	public void refreshFragments() {
		// Each added fragment that is a BaseFragment is refreshed, not only the one in the content
		// frame.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof BaseFragment) {
				((BaseFragment) fragment).refresh();
			}
		}
	}

	/* The host's own services, made by MainActivity. */
	public abstract void checkFingerLogin(Activity activity);
	/**
	 * Implemented by each concrete activity; this class only declares these services.
	 */
	public abstract app.customlist.CustomStockManager getStockManager();
	public abstract app.customlist.CustomListStore getCustomListPicker();
	public abstract String getGroupValue(Context context, String groupKey);
	public abstract String getCustomValue(Context context, String groupKey, String expression);
	public abstract String getCustomValueFlag(Context context, String groupKey, String expression, boolean takeLast);
	public abstract String getStockDisplayText(Context context, String expression, String separator);
	public abstract void trackEvent(String category, String action, String label);
	public abstract void syncStockList(Context context, String groupKey, String keyword);
	public abstract void showPopup(com.drateto.variable.object.SearchCallback callback, String value, int mode);
	public abstract void requestPermissions(String[] permissionNames, int requestCode, security.PermissionCallback callback);
	public abstract Fragment createFragmentByName(String name);
	public abstract void onSubBrokerageCheck();
	public abstract void onExitRequested();
	public abstract void routeEvent(String eventType, String message);
	public abstract void updateLeftMenuInfo();
	public abstract void buildLogoLayout(LinearLayout linearLayout, String appName);
	public abstract boolean shouldShowLogin();
	public abstract void logError(String s);
	public abstract void sendAnalytics(String eventName);
	public abstract String getLoginName(Context context);
	public abstract void showSettingsDialog(String permissionLabel);
	public abstract void showPermissionDialog(DialogInterface.OnClickListener listener, String permissionLabel);
}
